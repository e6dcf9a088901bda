/*
 * Acts as the navigator folder that groups a connection's other schemas and wraps a
 * DBSchemasInstance. The URL is stored as given, and the connection name is derived from it. The
 * label and icon come from the instance. Observer attach, detach and notify calls are forwarded to
 * a private IdeSubject, so listeners are kept per folder.
 */
package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.model.DBSchemasInstance;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.ide.model.DefaultFolder;
import oracle.ide.model.IdeSubject;
import oracle.ide.model.Locatable;
import oracle.ide.model.Observer;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;

public class OtherSchemasFolder extends DefaultFolder implements Locatable, RefreshableFolder, Subject {
    public static final String SCHEMAS_TYPE = "Schemas";
    private DBSchemasInstance m_inst;
    private String m_cName;
    private URL m_url;
    /**
     * Each folder has its own delegate, so observers attached to one folder are never notified
     * through another.
     */
    private Subject m_subjectProxy = new IdeSubject();
    public OtherSchemasFolder(URL url, DBSchemasInstance inst) {
        super();
        // setURL only touches the URL and connection name, so it can run before the instance is
        // assigned.
        setURL(url);
        m_inst = inst;
    }

    @Override
    public String getShortLabel() {
        return ObjectFolder.getShortLabel(m_inst);
    }

    public DBSchemasInstance getDBSchemasInstance() {
        return m_inst;
    }

    public String getConnectionName() {
        return m_cName;
    }

    public Icon getIcon() {
        return m_inst.getDescriptor().getIcon();
    }

    @Override
    public URL getURL() {
        return m_url;
    }

    @Override
    public void setURL(URL url) {
        m_url = url;
        // The connection name is derived again each time the URL is set, so getConnectionName
        // always matches getURL.
        m_cName = DBURLFormatHelper.getConnectionName(url);
    }

    @Override
    public void attach(Observer observer) {
        m_subjectProxy.attach(observer);
    }

    @Override
    public void detach(Observer observer) {
        m_subjectProxy.detach(observer);
    }

    @Override
    public void notifyObservers(Object observer, UpdateMessage message) {
        m_subjectProxy.notifyObservers(observer, message);
    }

}
