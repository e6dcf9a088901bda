/*
 * Represents one schema of a connection as a navigator folder. The connection name and schema are
 * parsed from the URL. Every other property is read from and written to the wrapped
 * DBSchemaInstance. The folder reports the fixed object type SCHEMA and the provider type db, and
 * it looks up its store name from the connection name. Observer calls are forwarded to a private
 * IdeSubject.
 */
package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.model.DBSchemaInstance;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.model.DefaultFolder;
import oracle.ide.model.IdeSubject;
import oracle.ide.model.Observer;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;

public class SchemaFolder extends DefaultFolder implements DatabaseElement, 
                                                           Subject {
    private String m_cName;
    private String m_schema;
    private Subject m_subjectProxy = new IdeSubject();
    private URL m_url;
    private DBSchemaInstance m_inst;

    public SchemaFolder(URL url, DBSchemaInstance inst, String type) {
        super();
        // setURL needs no instance, but the instance must be assigned before setProperty, which
        // writes the connection type into it.
        setURL(url);
        m_inst = inst;
        setProperty("ConnectionType", type);
    }

    public DBSchemaInstance getSchemaInstance() {
        return m_inst;
    }

    public String getShortLabel() {
        return m_schema;
    }

    public void setProperty(String key, Object value) {
        m_inst.setProperty(key, value);
    }

    /**
     * SCHEMA and ConnectionName come from the URL, and all other keys come from the instance.
     * Values stored under these two keys through setProperty are therefore hidden here.
     */
    public Object getProperty(String key) {
        Object ret = null;
        if ("SCHEMA".equals(key)) {
            ret = m_schema;
        } else if ("ConnectionName".equals(key)) {
            ret = m_cName;
        } else {
            ret = m_inst.getProperty(key);
        }
        return ret;
    }

    public URL getURL() {
        return m_url;
    }

    /**
     * Both derived fields are refreshed with the URL, so the label, schema and connection name
     * always follow the latest URL.
     */
    public void setURL(URL url) {
        m_cName = DBURLFormatHelper.getConnectionName(url);
        m_schema = DBURLFormatHelper.getSchema(url);
        m_url = url;
    }

    public Icon getIcon() {
        return m_inst.getDescriptor().getIcon();
    }

    public String getObjectType() {
        return "SCHEMA"; // our internal naming
    }
    
    /**
     * The connection name serves as the provider identifier, as it does for object nodes.
     */
    public Object getProviderIdentifier() {
        return getProperty("ConnectionName");
    }
    
    public String getProviderType() {
        return "db";
    }
    
    /**
     * The store is looked up by the connection name parsed from the URL.
     */
    public String getStoreName() {
        return Connections.getStoreName((String)getProperty("ConnectionName"));
    }

    public String getSchemaName() {
        return (String)getProperty("SCHEMA");
    }

    public void attach(Observer observer) {
        m_subjectProxy.attach(observer);
    }

    public void detach(Observer observer) {
        m_subjectProxy.detach(observer);
    }

    public void notifyObservers(Object observer, UpdateMessage message) {
        m_subjectProxy.notifyObservers(observer, message);
    }
}
