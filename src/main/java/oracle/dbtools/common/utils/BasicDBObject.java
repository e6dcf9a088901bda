package oracle.dbtools.common.utils;

import java.net.URL;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;

/**
 * A database object as its navigator URL ("sqldev.nav") names it: connection, catalog, schema,
 * type, name and child. A URL of a type with no name stands for the folder of that type (type
 * "X_FOLDER"). Subclasses fill the fields from other sources.
 */
public class BasicDBObject
{
  /** The suffix of the type of a folder of objects. */
  public static final String FOLDER_SUFFIX = "_FOLDER";

  protected String m_type;
  protected String m_folderType;
  protected String m_connType;
  protected String m_schema;
  protected URL m_url;
  protected String m_name;
  protected String m_connName;
  protected String m_catalog;
  protected String m_childName;
  protected Connection m_conn;

  protected BasicDBObject()
  {
  }

  public BasicDBObject(URL url)
  {
    m_url = url;
    if (url != null)
    {
      m_connName = DBURLFormatHelper.getConnectionName(url);
      m_catalog = empty(DBURLFormatHelper.getCatalog(url));
      m_schema = empty(DBURLFormatHelper.getSchema(url));
      m_name = empty(DBURLFormatHelper.getName(url));
      m_childName = empty(DBURLFormatHelper.getChildName(url));
      String type = empty(DBURLFormatHelper.getBaseType(url));
      m_folderType = type;
      m_type = m_name == null && type != null ? createFolderType(type) : type;
    }
  }

  private static String empty(String s)
  {
    return s == null || s.length() == 0 ? null : s;
  }

  /**
   * @return the type that stands for a folder of objects of the type ("TABLE" gives
   *         "TABLE_FOLDER")
   */
  protected String createFolderType(String type)
  {
    return type == null || type.endsWith(FOLDER_SUFFIX) ? type : type + FOLDER_SUFFIX;
  }

  /**
   * @return the registry key of a connection type and object type: "Oracle#TABLE"
   */
  public static String getKey(String connType, String objectType)
  {
    return connType + "#" + objectType;
  }

  public String getKey()
  {
    return getKey(getConnectionType(), getObjectType());
  }

  /**
   * Fills the fields on first use; the getters call it first. Subclasses that read their fields
   * from another source (a navigator node) override it.
   */
  public void loadDBData()
  {
  }

  public String getConnectionType()
  {
    loadDBData();
    return m_connType;
  }

  public String getObjectType()
  {
    loadDBData();
    return m_type;
  }

  /**
   * @return the type of the objects a folder holds (for an object, its own type)
   */
  public String getObjectFolderType()
  {
    loadDBData();
    return m_folderType;
  }

  public boolean isObjectFolderType()
  {
    String type = getObjectType();
    return type != null && type.endsWith(FOLDER_SUFFIX);
  }

  public String getObjectName()
  {
    loadDBData();
    return m_name;
  }

  public String getSchemaName()
  {
    loadDBData();
    return m_schema;
  }

  public String getCatalog()
  {
    loadDBData();
    return m_catalog;
  }

  public String getChildName()
  {
    loadDBData();
    return m_childName;
  }

  public String getConnectionName()
  {
    loadDBData();
    return m_connName;
  }

  public URL getURL()
  {
    loadDBData();
    return m_url;
  }

  /**
   * @return the connection the object lives in (opened if needed), or null
   */
  public Connection getConnection()
  {
    loadDBData();
    if (m_conn == null && m_connName != null)
    {
      m_conn = DefaultConnectionIdentifier.createIdentifier(m_connName, null).getConnection();
    }
    return m_conn;
  }

  /**
   * @return the binds that describe the object: from the host's handler, else OBJECT_NAME,
   *         OBJECT_OWNER, OBJECT_TYPE, CHILD_NAME, COLUMN_NAME and CONNECTION_NAME
   */
  public Map<String, Object> getDictionary()
  {
    IDBObjectHandler handler = DBObjectHandler.getHandler();
    if (handler != null)
    {
      return handler.getDictionary(this);
    }
    Map<String, Object> dict = new HashMap<String, Object>();
    dict.put("OBJECT_NAME", getObjectName());
    dict.put("OBJECT_OWNER", getSchemaName());
    dict.put("OBJECT_TYPE", getObjectType());
    dict.put("OBJECT_FOLDER_TYPE", getObjectFolderType());
    dict.put("CHILD_NAME", getChildName());
    dict.put("COLUMN_NAME", getChildName());
    dict.put("CONNECTION_NAME", getConnectionName());
    return dict;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    if (m_schema != null)
    {
      sb.append(m_schema).append('.');
    }
    sb.append(m_name != null ? m_name : m_type);
    if (m_childName != null)
    {
      sb.append('.').append(m_childName);
    }
    return sb.toString();
  }
}
