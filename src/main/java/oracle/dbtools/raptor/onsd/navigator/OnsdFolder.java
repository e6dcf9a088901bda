/*
 * Represents a navigator folder that groups one kind of object under a connection. Its label,
 * icon, type name and path all come from the OnsdObjectType set through setObjectType, so that
 * must be set before any of them is asked for, or they fail with a null reference.
 */
package oracle.dbtools.raptor.onsd.navigator;

import java.net.URL;

import javax.swing.Icon;

import oracle.ide.model.DefaultContainer;

public class OnsdFolder extends DefaultContainer {
    private String m_cName;
    private OnsdObjectType m_type;

    public OnsdFolder(URL url) {
        setURL(url);
    }

    void setObjectType(OnsdObjectType type) {
        m_type = type;
    }

    OnsdObjectType getObjectType() {
        return m_type;
    }

    @Override
    public void setURL(URL url) {
        super.setURL(url);
        
    }

    public void setConnectionName(String cname) {
        m_cName = cname;
    }

    public String getTypeName() {
        return m_type.getType();
    }

    @Override
    public String getShortLabel() {
        return m_type.getLabel();
    }

    @Override
    public String getLongLabel() {
        return getShortLabel();
    }

    public String getConnectionName() {
        return m_cName;
    }

    public Icon getIcon() {
        return m_type.getFolderIcon();
    }
    public String getPath(){
        return m_type.getPath();
    }

}
