/*
 * Represents a database source object as a text node whose identity comes from its URL and whose
 * other data comes from an attached DBObjectInstance. Setting the URL parses the name, connection,
 * type and schema into fields. getProperty answers those keys from the fields and passes every
 * other key to the instance. Replacing the instance with a different one fires a structure-change
 * message, and if the INVALID property also changes it refreshes the icon overlay.
 */
package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;

import oracle.dbtools.raptor.controls.ViewerOpener;
import oracle.dbtools.raptor.navigator.DatabaseOverlayClient;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.ceditor.OffsetNavigationPoint;
import oracle.ide.db.model.BaseDBObjectTextNode;
import oracle.ide.explorer.IconOverlayTracker;
import oracle.ide.model.UpdateMessage;
import oracle.ide.navigation.NavigationPoint;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.db.DBObject;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.util.ModelUtil;

/**
 * A DB object node that encapsulates a database object. The node will fire update
 * messages to notify structure changes.
 */
public class DatabaseSourceNode extends BaseDBObjectTextNode implements DatabaseNode
{
    /**
     * Name parsed from the URL; getProperty returns it for NAME in preference to the instance's
     * own value.
     */
    protected  String m_name;
    protected  String m_cName;
    protected  String m_type;
    protected   String m_schema;
    /**
     * Attached instance, null until setNodeInstance is called; while null, unknown keys read as
     * null and setProperty does nothing.
     */
    protected   DBObjectInstance m_node;
    /**
     * Cached DBObject and provider, filled either by init or lazily from the superclass on first
     * request.
     */
    private DBObject m_obj;
    private DBObjectProvider m_prov;
    private static ViewerOpener viewerOpener;

    @Override
	public void setURL(URL url)
    {
      super.setURL(url);
      // Parsing runs after the superclass has stored the URL, because parseURL reads it back
      // through getURL.
      parseURL();
    }

    protected void parseURL()
    {
      URL url = getURL();
      // A URL that is not a database URL leaves the previously parsed fields as they were.
      if (DBURLFormatHelper.isDBURL(url))
      {
        m_name = DBURLFormatHelper.getName(url);
        // setConnectionName also clears m_schema!
        setConnectionName(DBURLFormatHelper.getConnectionName(url));
        m_type = DBURLFormatHelper.getBaseType(url);
        // The schema is read last because setConnectionName has just nulled m_schema, so reading
        // it earlier would lose the value.
        m_schema = DBURLFormatHelper.getSchema(url);
      }
    }



    public void setNodeInstance(DBObjectInstance inst)
    {
      DBObjectInstance old = m_node;
      m_node = inst;
      // The first assignment (old is null) and re-setting an equal instance fire nothing; only a
      // real replacement notifies listeners.
      if (old != null && ModelUtil.areDifferent(old, m_node))
      {
        // The object has changed, tell folder to refresh its children...
        UpdateMessage.fireStructureChanged(this);
        // Treat invalidation as change in validation of the overlay
        if (ModelUtil.areDifferent(old.getProperty("INVALID"), m_node.getProperty("INVALID")))
        {
          IconOverlayTracker tracker = DatabaseOverlayClient.getTracker();
          if (tracker != null)
          {
            tracker.validateOverlay(this);
            tracker.repaintOverlays();
          }
        }
      }
    }

    public DBObjectInstance getNodeInstance()
    {
      return m_node;
    }

    public void setProperty(String key, Object value)
    {
      if (m_node != null)
        m_node.setProperty(key, value);
    }

    public Object getProperty(String key)
    {
      Object ret = null;
      // NAME, SCHEMA and ConnectionName come from the URL-parsed fields, so they stay null for a
      // node whose URL was never a database URL.
      if ("NAME".equals(key))
      { // get node name from URL, in preference to inst
        ret = this.m_name;
      }
      else if ("SCHEMA".equals(key))
      {
        ret = this.m_schema;
      }
      else if ("TYPE".equals(key))
      {
        m_type = getType();
        ret = m_type;
      }
      else if ("ConnectionName".equals(key))
      {
        ret = this.m_cName;
      }
      else if ("RUNNABLE".equals(key))
      {
        // always reported as runnable
        return Boolean.TRUE.toString();
      }
      else
      {
        // Any other key, such as SHORT_NAME, LONG_NAME or TOOLTIP, is read from the attached
        // instance.
        ret = m_node == null ? null : m_node.getProperty(key);
      }
      return ret;
    }

    public void setConnectionName(String conName)
    {
      m_cName = conName;
      m_schema = null;
    }

    public String getConnectionName()
    {
      return m_cName;
    }



    public NavigationPoint getNavigationPoint(ChildObjectElement child)
    {
      OffsetNavigationPoint np = null;
      Integer value = (Integer)child.getProperty("CODE_OFFSET");
      // An offset mark on the child overrides the CODE_OFFSET property. For example, CODE_OFFSET
      // 120 with no mark and no CODE_LENGTH gives a point at offset 120 with length 0, and with no
      // offset at all the result is null.
      if (child.getOffsetMark() != null)
      {
        value = child.getOffsetMark().getOffset();
      }
      if (value != null)
      {
        Integer nValue = (Integer)child.getProperty("CODE_LENGTH");
        np = new OffsetNavigationPoint(Context.newIdeContext(this), value, nValue != null ? nValue.intValue() : 0);
        // preferred editor is going to be CODE_EDITOR
        np.setPreferredEditorType(CodeEditor.class);
      }
      return np;
    }

    /**
     * Need to return the buffer as a string
     * 
     * @return the source code as a string
     */
    public String getSource()
    {
      TextBuffer source = getTextBufferDirectly();
      if (source == null)
        source = acquireTextBuffer();
      // the acquired buffer may be null too
      if (source == null)
        return null;
      char[] constChars = source.getChars(0, source.getLength());
      return new String(constChars);
    }

    /**
     * Get the label for the Navigator folder child
     * 
     * @return String label for the object
     */
    public String getShortLabel()
    {
      String ret = null;
      if (DBURLFormatHelper.isDBURL(getURL()))
      {
        // SHORT_NAME is looked up on the instance through getProperty, and the URL-parsed name is
        // the fallback.
        ret = (String)getProperty("SHORT_NAME");
        if (ret == null)
          ret = m_name;
      }
      else
      {
        ret = URLFileSystem.getFileName(getURL());
      }
      return ret;
    }

    public String getObjectType()
    {
      return (String)getProperty("TYPE");
    }

    public Object getProviderIdentifier()
    {
      return getConnectionName();
    }

    public String getStoreName()
    {
      return Connections.getStoreName(getConnectionName());
    }

    public DBObject getDBObject()
    {
      if (m_obj == null)
      {
        // The object is fetched from the superclass only once; a value already set by init is
        // returned as it is.
        m_obj = super.getDBObject();
      }
      return m_obj;
    }

    public DBObjectProvider getProvider()
    {
      if (m_prov == null)
      {
        m_prov = super.getProvider();
      }
      return m_prov;
    }

    public void init(DBObject obj, DBObjectProvider prov)
    {
      m_obj = obj;
      m_prov = prov;
    }

    public String getSchemaName()
    {
      return (String)getProperty("SCHEMA");
    }

    public String getObjectName()
    {
      return (String)getProperty("NAME");
    }
    public String getLongLabel()
    {
      String ret = null;
      // The instance-based label needs both a database URL and an attached instance; otherwise the
      // superclass label is used.
      if (DBURLFormatHelper.isDBURL(getURL()) && m_node != null)
      {
        ret = m_node.getProperty("LONG_NAME") != null ? (String)m_node.getProperty("LONG_NAME") : ObjectNode.getDefaultLongDisplay(getURL(), getShortLabel());
      }
      else
      {
        ret = super.getLongLabel();
      }
      return ret;
    }

    public String getToolTipText()
    {
      String ret = null;
      if (DBURLFormatHelper.isDBURL(getURL()))
      {
        // Unlike getLongLabel, a missing instance here still yields the URL-based default display
        // rather than the superclass tooltip.
        ret = m_node != null && m_node.getProperty("TOOLTIP") != null ? (String)m_node.getProperty("TOOLTIP") : ObjectNode.getDefaultLongDisplay(getURL(), getShortLabel());
      }
      else
      {
        ret = super.getToolTipText();
      }
      return ret;
    }

    public String getType() {
        return m_type;
    }

    public String getOwner() {
        // This may be null just after setConnectionName, until the URL is parsed again.
        return m_schema;
    }
    
    /**
     * register an opener for the preferred file editor for this node..
     * @param newOpener
     */
    public static void registerViewerOpener(ViewerOpener newOpener) {
        // The field is static, so the opener registered last replaces any earlier one for every
        // node of this class.
        viewerOpener = newOpener;
    }

    public final boolean isReadOrWriteLockedOverride() {
        // These final methods call the superclass lock checks directly, so they bypass any
        // override of those checks.
        return super.isReadOrWriteLocked();
    }

    public final boolean isReadLockedOverride() {
        return super.isReadLocked();
    }

    public final boolean isWriteLockedOverride() {
        return super.isWriteLocked();
    }

}
