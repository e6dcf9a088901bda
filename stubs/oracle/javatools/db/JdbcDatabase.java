// Stand-in for the IDE host API (not rebuilt here): the Database over one JDBC connection (a connect opens a new
// session once it is closed); lists come from the connection's DatabaseMetaData, PL/SQL source and timestamps (and
// an Oracle connection's indexes, sequences and routines) from the dictionary views; it tells its listeners of the
// objects made, and of a new session (reloaded).
package oracle.javatools.db;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import oracle.javatools.db.event.DBObjectProviderListener;
import oracle.javatools.db.ora.OracleDatabaseDescriptor;
import oracle.javatools.db.ora.OracleDatabaseFactory;

class JdbcDatabase implements Database
{
  private static final List<String> SOURCE_TYPES = Arrays.asList("PACKAGE", "PACKAGE BODY", "TYPE", "TYPE BODY",
                                                                 "TRIGGER", "JAVA SOURCE", "LIBRARY", "OPERATOR");
  private static final Set<String> DICTIONARY_TYPES = Set.of("INDEX", "SEQUENCE", "PROCEDURE", "FUNCTION");
  private static final Pattern COLUMN_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_$#]*|\"[^\"]+\"");

  private final String _id;
  private volatile Connection _conn;
  private final Callable<Connection> _connector;
  private final CopyOnWriteArrayList<DBObjectProviderListener> _listeners = new CopyOnWriteArrayList<DBObjectProviderListener>();

  /** connector opens another session of the connection (null for a bare connection). */
  JdbcDatabase(String id, Connection conn, Callable<Connection> connector)
  {
    _id = id;
    _conn = conn;
    _connector = connector;
    setUp(conn);
  }

  private void setUp(Connection conn)
  {
    if (_id != null)
    {
      try
      {
        conn.setAutoCommit(OracleDatabaseFactory.getDefaultAutocommit());
      }
      catch (SQLException e)
      {
        // the driver keeps its own setting
      }
    }
  }

  public Connection getConnection()
  {
    return _conn;
  }

  /** With connect, a new session takes the place of one that is closed (a bare connection has no other). */
  public synchronized Connection getConnection(boolean connect) throws DBException
  {
    if (connect && isClosed())
    {
      if (_connector == null)
      {
        throw new DBException(null, "The connection is closed");
      }
      try
      {
        _conn = _connector.call();
      }
      catch (Exception e)
      {
        throw new DBException(e);
      }
      setUp(_conn);
      // the provider is reloaded on its new session: its listeners set that session up (a connection's initializers)
      for (DBObjectProviderListener l : _listeners)
      {
        l.providerReloaded(this);
      }
    }
    return _conn;
  }

  /** Whether the session still answers (a session the server ended reads as open until used). */
  public boolean isConnectionAlive()
  {
    try
    {
      return _conn != null && _conn.isValid(0);
    }
    catch (SQLException e)
    {
      return false;
    }
  }

  private boolean isClosed()
  {
    try
    {
      return _conn == null || _conn.isClosed();
    }
    catch (SQLException e)
    {
      return true;
    }
  }

  /** The held connection for the Database's own queries. */
  private Connection held() throws DBException
  {
    if (isClosed())
    {
      throw new DBException(null, "The connection is closed");
    }
    return _conn;
  }

  public void close()
  {
    Connection c = _conn;
    _conn = null;
    if (c != null)
    {
      try
      {
        c.close();
      }
      catch (SQLException e)
      {
        // already gone
      }
    }
  }

  /** The connection's qualified name as the add-ins name connections: store#name, URL-encoded (IdeConnections%23HR). */
  public String getQualifiedName()
  {
    return _id == null ? null : URLEncoder.encode(_id, StandardCharsets.UTF_8);
  }

  public String getConnectionStore()
  {
    int i = _id == null ? -1 : _id.indexOf('#');
    return i < 0 ? null : _id.substring(0, i);
  }

  public String getConnectionName()
  {
    int i = _id == null ? -1 : _id.indexOf('#');
    return i < 0 ? _id : _id.substring(i + 1);
  }

  private DatabaseMetaData meta() throws DBException
  {
    try
    {
      return held().getMetaData();
    }
    catch (SQLException e)
    {
      throw new DBException(e);
    }
  }

  public String getUserName()
  {
    try
    {
      return meta().getUserName();
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public int getDatabaseVersion() throws DBException
  {
    try
    {
      DatabaseMetaData md = meta();
      return md.getDatabaseMajorVersion() * 10 + md.getDatabaseMinorVersion();
    }
    catch (SQLException e)
    {
      throw new DBException(e);
    }
  }

  public String getDatabaseType()
  {
    try
    {
      return meta().getDatabaseProductName();
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public Object getProperty(String key)
  {
    return null;
  }

  public Schema getSchema(String name)
  {
    return name == null ? null : new Schema(name);
  }

  public Schema getDefaultSchema() throws DBException
  {
    try
    {
      String name = held().getSchema();
      return new Schema(name != null ? name : meta().getUserName());
    }
    catch (SQLException e)
    {
      throw new DBException(e);
    }
  }

  public Schema[] listSchemas() throws DBException
  {
    List<Schema> schemas = new ArrayList<Schema>();
    try (ResultSet rs = meta().getSchemas())
    {
      while (rs.next())
      {
        schemas.add(new Schema(rs.getString("TABLE_SCHEM")));
      }
    }
    catch (SQLException e)
    {
      throw new DBException(e);
    }
    return schemas.toArray(new Schema[0]);
  }

  public String[] listObjectTypes() throws DBException
  {
    List<String> types = new ArrayList<String>();
    try (ResultSet rs = meta().getTableTypes())
    {
      while (rs.next())
      {
        types.add(rs.getString("TABLE_TYPE"));
      }
    }
    catch (SQLException e)
    {
      throw new DBException(e);
    }
    types.add("PROCEDURE");
    types.add("FUNCTION");
    return types.toArray(new String[0]);
  }

  private static String name(Schema schema)
  {
    return schema == null ? null : schema.getName();
  }

  public SchemaObject[] listObjects(String[] types, Schema schema) throws DBException
  {
    List<SchemaObject> objects = new ArrayList<SchemaObject>();
    DatabaseMetaData md = meta();
    try
    {
      for (String type : types)
      {
        if ("PROCEDURE".equals(type))
        {
          try (ResultSet rs = md.getProcedures(null, name(schema), "%"))
          {
            while (rs.next())
            {
              if (rs.getShort("PROCEDURE_TYPE") != DatabaseMetaData.procedureReturnsResult)
              {
                objects.add(new MetaObjects.Routine(this, schema, rs.getString("PROCEDURE_NAME"), type));
              }
            }
          }
        }
        else if ("FUNCTION".equals(type))
        {
          // the driver's functions, and the routines its procedures list as returning a result
          Set<String> names = new LinkedHashSet<String>();
          try (ResultSet rs = md.getFunctions(null, name(schema), "%"))
          {
            while (rs.next())
            {
              names.add(rs.getString("FUNCTION_NAME"));
            }
          }
          try (ResultSet rs = md.getProcedures(null, name(schema), "%"))
          {
            while (rs.next())
            {
              if (rs.getShort("PROCEDURE_TYPE") == DatabaseMetaData.procedureReturnsResult)
              {
                names.add(rs.getString("PROCEDURE_NAME"));
              }
            }
          }
          for (String n : names)
          {
            objects.add(new MetaObjects.Func(this, schema, n));
          }
        }
        else
        {
          try (ResultSet rs = md.getTables(null, name(schema), "%", new String[] { type }))
          {
            while (rs.next())
            {
              objects.add(new MetaObjects.Plain(this, schema, rs.getString("TABLE_NAME"), type));
            }
          }
        }
      }
    }
    catch (SQLException e)
    {
      throw new DBException(e);
    }
    return objects.toArray(new SchemaObject[0]);
  }

  public SchemaObject getObject(String type, Schema schema, String name) throws DBException
  {
    if (type == null || name == null)
    {
      return null;
    }
    DatabaseMetaData md = meta();
    try
    {
      if (DICTIONARY_TYPES.contains(type) && "Oracle".equals(getDatabaseType()))
      {
        // the driver's metadata has no indexes, sequences or the database's PL/SQL units: the dictionary lists them
        try (PreparedStatement ps = held().prepareStatement(
               "SELECT 1 FROM all_objects WHERE owner = ? AND object_name = ? AND object_type = ?"))
        {
          ps.setString(1, name(schema));
          ps.setString(2, name);
          ps.setString(3, type);
          try (ResultSet rs = ps.executeQuery())
          {
            return !rs.next() ? null : "PROCEDURE".equals(type) ? new MetaObjects.Routine(this, schema, name, type)
              : "FUNCTION".equals(type) ? new MetaObjects.Func(this, schema, name) : new MetaObjects.Plain(this, schema, name, type);
          }
        }
      }
      if ("PROCEDURE".equals(type))
      {
        try (ResultSet rs = md.getProcedures(null, name(schema), name))
        {
          return rs.next() ? new MetaObjects.Routine(this, schema, name, type) : null;
        }
      }
      if ("FUNCTION".equals(type))
      {
        try (ResultSet rs = md.getFunctions(null, name(schema), name))
        {
          return rs.next() ? new MetaObjects.Func(this, schema, name) : null;
        }
      }
      if (SOURCE_TYPES.contains(type))
      {
        return getDatabaseSource(type, schema, name, null) == null ? null
          : new MetaObjects.Source(this, schema, name, type);
      }
      try (ResultSet rs = md.getTables(null, name(schema), name, null))
      {
        while (rs.next())
        {
          String tableType = rs.getString("TABLE_TYPE");
          if (type.equals(tableType) || ("TABLE".equals(type) && tableType != null && tableType.endsWith("TABLE")))
          {
            return new MetaObjects.Plain(this, schema, name, type);
          }
        }
      }
    }
    catch (SQLException e)
    {
      throw new DBException(e);
    }
    return null;
  }

  /** The parameters of a procedure or function, with the function's return type first when asked. */
  List<String[]> routineColumns(Schema schema, String name, boolean function) throws DBException
  {
    List<String[]> columns = new ArrayList<String[]>();
    DatabaseMetaData md = meta();
    try (ResultSet rs = function ? md.getFunctionColumns(null, name(schema), name, "%")
                                 : md.getProcedureColumns(null, name(schema), name, "%"))
    {
      while (rs.next())
      {
        short kind = rs.getShort("COLUMN_TYPE");
        boolean isReturn = function ? kind == DatabaseMetaData.functionReturn : kind == DatabaseMetaData.procedureColumnReturn;
        columns.add(new String[] { isReturn ? null : rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME") });
      }
    }
    catch (SQLException e)
    {
      throw new DBException(e);
    }
    return columns;
  }

  public String getDatabaseSource(String type, Schema schema, String name, String extension) throws DBException
  {
    String sourceType = "Body".equals(extension) ? type + " BODY" : type;
    StringBuilder sb = new StringBuilder();
    try (PreparedStatement ps = held().prepareStatement(
           "SELECT text FROM all_source WHERE owner = ? AND name = ? AND type = ? ORDER BY line"))
    {
      ps.setString(1, name(schema));
      ps.setString(2, name);
      ps.setString(3, sourceType);
      try (ResultSet rs = ps.executeQuery())
      {
        boolean found = false;
        while (rs.next())
        {
          found = true;
          String line = rs.getString(1);
          sb.append(line == null ? "" : line);
        }
        return found ? sb.toString() : null;
      }
    }
    catch (SQLException e)
    {
      throw new DBException(e);
    }
  }

  public Long getTimestamp(String type, Schema schema, String name) throws DBException
  {
    try (PreparedStatement ps = held().prepareStatement(
           "SELECT last_ddl_time FROM all_objects WHERE owner = ? AND object_name = ? AND object_type = ?"))
    {
      ps.setString(1, name(schema));
      ps.setString(2, name);
      ps.setString(3, type);
      try (ResultSet rs = ps.executeQuery())
      {
        Timestamp t = rs.next() ? rs.getTimestamp(1) : null;
        return t == null ? null : Long.valueOf(t.getTime());
      }
    }
    catch (SQLException e)
    {
      throw new DBException(e);
    }
  }

  public void fireSchemaObjectsAdded(Schema schema, Collection<? extends SchemaObject> objects)
  {
    for (DBObjectProviderListener l : _listeners)
    {
      l.schemaObjectsAdded(this, schema, objects);
    }
  }

  public void validateName(String type, String name) throws InvalidNameException
  {
    boolean quoted = name != null && name.startsWith("\"");
    if (name == null || !COLUMN_NAME.matcher(name).matches()
        || (!quoted && !new OracleDatabaseDescriptor().isValidOracleIdentifier(name, false)))
    {
      throw new InvalidNameException("Invalid " + (type == null ? "" : type.toLowerCase() + " ") + "name: " + name);
    }
  }

  public boolean isValidName(String type, String name)
  {
    try
    {
      validateName(type, name);
      return true;
    }
    catch (InvalidNameException e)
    {
      return false;
    }
  }

  /** A listener is told once however often it is added (the navigator adds its one listener each time a session is set up). */
  public void addProviderListener(DBObjectProviderListener listener)
  {
    _listeners.addIfAbsent(listener);
  }

  public void removeProviderListener(DBObjectProviderListener listener)
  {
    _listeners.remove(listener);
  }
}
