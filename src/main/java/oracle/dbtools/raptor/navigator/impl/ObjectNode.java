/*
 * Represents one database object as a navigator tree node and combines two sources of data. setURL
 * parses the object's URL into its name, connection name, base type and schema. setNodeInstance
 * attaches the DBObjectInstance that supplies the node's other properties, its labels and its
 * icon, and decides whether the node can have children. getIcon, getToolTipText and getLongLabel
 * use the instance without a null check, so setNodeInstance must be called before them. When the
 * instance gives no label, the text is built from the URL by getDefaultLongDisplay, which
 * localizes the type through the static resource map.
 */
package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;

import javax.swing.Icon;

import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.navigator.DatabaseOverlayClient;
import oracle.dbtools.raptor.navigator.db.model.ChildType;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseObject;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.db.model.BaseDBObjectNode;
import oracle.ide.explorer.IconOverlayTracker;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.util.ModelUtil;

public final class ObjectNode extends BaseDBObjectNode implements DatabaseNode {
    private String m_name;
    private String m_cName;
    private String m_type;
    private String m_schema;

    /**
     * Maps a base object type taken from the URL to a message key. A type that is not in the map
     * is shown as its raw text.
     */
    private static final HashMap< String, String > resource;
    public static final String UNKOWN_OBJECTNODE = "Unknown ObjectNode";
    public static final String DBOBJECT_KEY = "DBObject";
    public static final String PROVIDER_KEY = "DBObjectProvider";

    static {
        resource = new HashMap< String, String >();
        resource.put("TABLE", "Navigator.Table");
        resource.put("VIEW", "Navigator.View");
        resource.put("DATABASE LINK", "Navigator.Dblink");
        resource.put("DIRECTORY", "Navigator.Directory");
        resource.put("FUNCTION", "Navigator.Function");
        resource.put("INDEX", "Navigator.Index");
        resource.put("QUEUE", "Navigator.Queue");
        resource.put("QUEUE TABLE", "Navigator.QueueTable");
        resource.put("JAVA", "Navigator.Java");
        resource.put("MATERIALIZED VIEW", "Navigator.MatView");
        resource.put("MATERIALIZED VIEW LOG", "Navigator.MatViewLog");
        resource.put("PACKAGE", "Navigator.Package");
        resource.put("PACKAGE BODY", "Navigator.PkgBody");
        resource.put("BLOCK", "Navigator.PkgBlk");
        resource.put("PROCEDURE", "Navigator.Procedure");
        resource.put("RECYCLEBIN", "Navigator.Rcbin");
        resource.put("SCHEMAS", "Navigator.Schemas");
        resource.put("SEQUENCE", "Navigator.Seq");
        resource.put("SYNONYM", "Navigator.Syn");
        resource.put("TRIGGER", "Navigator.Trigger");
        resource.put("TYPE", "Navigator.Type");
        resource.put("APEX", "Navigator.apex");
        resource.put("JOBS", "Navigator.Job");
        resource.put("XML SCHEMA", "Navigator.xmlschema");
    }

    /*
         The folder state is maintained per ObjectNode
         per instance and therefore this must not be static
     */
    private boolean m_isFolder = true;
    /**
     * Overrides what mayHaveChildren reports, but the next setNodeInstance call recomputes the
     * flag from the descriptor, so whichever call comes last wins.
     */
    protected void setIsFolder( boolean isFolder) {
        m_isFolder = isFolder;
    }

    @Override
    public void setURL(URL url) {
        // The superclass runs first so that getURL returns the new URL. The four cached fields are
        // then derived again from it on every call.
        super.setURL(url);
        m_name = DBURLFormatHelper.getName(url);
        m_cName = DBURLFormatHelper.getConnectionName(url);
        m_type = DBURLFormatHelper.getBaseType(url);
        m_schema = DBURLFormatHelper.getSchema(url);
    }

    private DBObjectInstance m_node;
    public void setNodeInstance(DBObjectInstance node) {
        // Keeps the previous instance so it can be compared with the new one before listeners are
        // told.
        DBObjectInstance oldNode = m_node;
        m_node = node;
        // The first assignment, when oldNode is null, fires nothing. Only replacing the instance
        // with a different one reports a structure change.
        if (oldNode != null && ModelUtil.areDifferent(oldNode, m_node)) {
            UpdateMessage.fireStructureChanged(this);

            // The icon overlay is revalidated only when the INVALID property differs between the
            // old and new instance, for example when a recompile clears it.
            if (ModelUtil.areDifferent(oldNode.getProperty("INVALID"), m_node.getProperty("INVALID"))) {
                IconOverlayTracker iot = DatabaseOverlayClient.getTracker();
                // No tracker may be registered, and in that case the overlay update is skipped.
                if (iot != null) {
                    iot.validateOverlay(this);
                    iot.repaintOverlays();
                }
            }
        }
        // Requires a non-null instance whose descriptor is a DatabaseObject. The node counts as a
        // folder only if at least one child type is declared; a null or empty array makes it a
        // leaf.
        ChildType[] ct = ((DatabaseObject) m_node.getDescriptor()).getChildTypes();
        m_isFolder = ct != null && ct.length > 0;
    }

    public DBObjectInstance getNodeInstance() {
        return m_node;
    }

    public Icon getIcon() {
        // Always get icon from objectFactory, falling back to the descriptor's icon.
        Icon ic = m_node.getObjectFactory().getConnectionTypeDescriptor().getImpl()
                .getIcon(m_node);
        // The connection-type implementation may return null for this instance, and the
        // descriptor's own icon is then used.
        if(ic==null){
            ic=m_node.getDescriptor().getIcon();
        }
        return ic;
    }

    public void setProperty(String key, Object value) {
        m_node.setProperty(key, value);
    }

    /**
     * INTERNAL_NAME, SCHEMA and ConnectionName are answered from the URL fields and never from the
     * instance. A value stored under these keys through setProperty is therefore hidden here.
     */
    public Object getProperty(String key) {
        Object ret = null;
        if ("INTERNAL_NAME".equals(key)) {
            ret = m_name;
        } else if ("SCHEMA".equals(key)) {
            ret = m_schema;
        } else if ("TYPE".equals(key)) {
            // TYPE prefers the instance's value and falls back to the URL's base type when there
            // is no instance or it has no TYPE.
            ret = m_node != null ? m_node.getProperty("TYPE") : null;
            if (ret == null) {
                ret = m_type;
            }
        } else if ("ConnectionName".equals(key)) {
            ret = m_cName;
        } else if (DBOBJECT_KEY.equals(key)) {
            ret = getDBObject();
        } else if (PROVIDER_KEY.equals(key)) {
            ret = getProvider();
        } else {
            ret = m_node.getProperty(key);
        }
        return ret;
    }

    public String getToolTipText() {
        // A null or empty TOOLTIP property falls back to the default long display, built from the
        // current URL and short label.
        return m_node.getProperty("TOOLTIP") != null &&
            !m_node.getProperty("TOOLTIP").equals("") ?
            (String)m_node.getProperty("TOOLTIP") :
            getDefaultLongDisplay(getURL(), getShortLabel());
    }

    /**
     * Computes the default long display text from the URL: the localized object type,
     * the schema, the name and the connection's display name.
     */
    public static String getDefaultLongDisplay(URL url, String shortLabelPossiblyCached) {
        // For type TABLE, schema HR, name EMP and connection display name dev, the result is the
        // localized text for Navigator.Table followed by " HR.EMP@dev". An unmapped type such as
        // CLUSTER gives "CLUSTER HR.EMP@dev".
        String cname = Connections.getDisplayName(DBURLFormatHelper.getConnectionName(url));
        String type = DBURLFormatHelper.getBaseType(url);
        String schema = DBURLFormatHelper.getSchema(url);
        // A short label supplied by the caller takes precedence over the name parsed from the URL.
        String name = shortLabelPossiblyCached != null ? shortLabelPossiblyCached
                      : DBURLFormatHelper.getName(url);
        String typeLocalized = resource.get(type);
        typeLocalized = typeLocalized != null ? Messages.getString(typeLocalized) : null;
        return MessageFormat.format(LONG_DISPLAY_FORMAT,
                                    typeLocalized != null ? typeLocalized : type,
                                    schema, name, cname);
    }
    /**
     * The placeholders are 0 for the type, 1 for the schema, 2 for the object name and 3 for the
     * connection display name.
     */
    private static final String LONG_DISPLAY_FORMAT = "{0} {1}.{2}@{3}";
    
    /**
         * @return the long label. If it is not set the default long display
         * is used instead.
         */
    public String getLongLabel() {
        return m_node.getProperty("LONG_NAME") != null && !m_node.getProperty("LONG_NAME").equals("") ?
            (String)m_node.getProperty("LONG_NAME") : getDefaultLongDisplay(getURL(), getShortLabel());
    }

    public boolean mayHaveChildren() {
        return m_isFolder;
    }

    public String getConnectionName() {
        return m_cName;
    }

    public String getShortLabel() {
        // Uses a non-empty SHORT_NAME, otherwise the name from the URL. Without an instance it
        // returns the UNKOWN_OBJECTNODE constant.
        if (m_node != null) {
            return m_node.getProperty("SHORT_NAME") != null &&
                !m_node.getProperty("SHORT_NAME").equals("") ?
                (String)m_node.getProperty("SHORT_NAME") : m_name;
        } else {
            return UNKOWN_OBJECTNODE;
        }
    }

    public String getObjectName() {
        return (String)getProperty("INTERNAL_NAME");
    }

    
    /**
     * The connection name serves as the provider identifier.
     */
    public Object getProviderIdentifier() {
        return getConnectionName();
    }
    
    public String getStoreName() {
        return Connections.getStoreName(getConnectionName());
    }

    public String getObjectType() {
        return (String)getProperty("TYPE");
    }

    public String getSchemaName() {
        return (String)getProperty("SCHEMA");
    }

}
