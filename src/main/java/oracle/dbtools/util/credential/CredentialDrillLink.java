/*
 * Opens an object from a grid link in the navigator: setArgs takes the owner, type and name,
 * setConnName takes the connection, and performDrill builds a sqldev.nav URL, appends the name and
 * goes to it.
 */
package oracle.dbtools.util.credential;

import java.net.URL;

import oracle.dbtools.parser.plsql.IdentifierDefinitionLookup;
import oracle.dbtools.raptor.controls.grid.IDrillLink;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;

public class CredentialDrillLink implements IDrillLink{
    String _name, _type, _owner, _conn;
    
    @Override
    public void setArgs(String[] args) {
         // args needs at least three entries in owner, type, name order.
         _owner = args[0];
         _type = args[1];
         _name = args[2];
    }

    @Override
    public void performDrill() {
        URL depURL= DBURLFormatHelper.getURL("sqldev.nav", _conn, null , _owner, _type);
        URL gotoURL = DBURLFormatHelper.getURL(depURL, _name);
        IdentifierDefinitionLookup.goTo(gotoURL, false);
    }

    @Override
    public void setConnName(String name) {
        _conn = name;
        
    }
}
