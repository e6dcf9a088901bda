/*
 * Serves navigator database URLs to the IDE's file system layer. Only stored source objects
 * (packages, types, functions, procedures, triggers, operators) get database checks. Every other
 * base type is reported writable and is modified at -1. Write permission comes from a
 * session_privs query whose answer is cached per user, schema and privilege type. The query runs
 * while the connection is held through Connections.lock. Source text is fetched once through
 * DBURLStreamHandlerFactory and served from an in-memory char array reader.
 */
package oracle.dbtools.raptor.navigator.net;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.RaptorExtensionConstants;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.net.URLFileSystemHelper;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.javatools.util.Log;

public class DBURLFileSystemHelper extends URLFileSystemHelper
{
  public static final String DB_PROTOCOL = "sqldev.nav";
  public static final String EDITOR_PROTOCOL = "sqldev.worksheet";

  public Icon getDefaultIcon(URL url)
  {
    return super.getDefaultIcon(url);
  }

  public Icon getSystemIcon(URL file)
  {
    return super.getSystemIcon(file);
  }

  public boolean isReadOnly(URL url)
  {
    return !canWrite(url);
  }

  public boolean canRead(URL url)
  {
    return true;
  }

  /**
   * Cache of privilege answers keyed by "owner/schema/type". It is filled only after a query
   * succeeds and is never cleared by this class.
   */
  private Map<String, Boolean> writeableSchemas = new HashMap();

  public boolean canWrite(URL url)
  {
    boolean result = false;
    String baseType = DBURLFormatHelper.getBaseType(url);

    // Only these source types are checked against privileges; any other base type, including null,
    // is writable.
    if (!("PACKAGE".equals(baseType)) && !("PACKAGE BODY".equals(baseType)) && !("TYPE".equals(baseType)) && !("TYPE BODY".equals(baseType)) && !("FUNCTION".equals(baseType)) && !("PROCEDURE".equals(baseType)) && !("TRIGGER".equals(baseType)) && !("OPERATOR".equals(baseType)))
    {
      result = true;
    }
    else
    {
      String schema = DBURLFormatHelper.getSchema(url);
      String type = "PROCEDURE";
      // Packages, functions and procedures all need the PROCEDURE privilege, and TYPE BODY needs
      // the TYPE privilege.
      if ("TRIGGER".equals(baseType))
        type = "TRIGGER";
      else if ("OPERATOR".equals(baseType))
        type = "OPERATOR";
      else if (("TYPE".equals(baseType)) || ("TYPE BODY".equals(baseType))) {
        type = "TYPE";
      }
      Database db = getDatabase(url);
      if (db != null)
      {
        Connection con = db.getConnection();
        // If the lock is not obtained, no query runs and the result stays false without being
        // cached.
        if (Connections.getInstance().lock(con))
        {
          ResultSet rs = null;
          try
          {
            String owner = db.getUserName();
            // the privilege check depends on the target schema and object type, not only on the user
            String cacheKey = owner + "/" + schema + "/" + type;
            Boolean cachedWriteable = this.writeableSchemas.get(cacheKey);
            if (cachedWriteable != null) {
              // Returning from inside the try still runs the finally block, so the connection is
              // unlocked on a cache hit too.
              return cachedWriteable.booleanValue();
            }

            // A null schema throws here; the exception is logged and the result stays false.
            boolean crossSchema = !schema.equals(owner);
            // For user HR editing a SCOTT procedure this checks CREATE ANY PROCEDURE or ALTER ANY
            // PROCEDURE. In HR's own schema it checks CREATE PROCEDURE or ALTER PROCEDURE. Any
            // returned row grants write.
            String sql = "SELECT 1 FROM session_privs \nWHERE privilege = 'CREATE" + (crossSchema ? " ANY " : " ") + type + "' \n" + "OR privilege = 'ALTER" + (crossSchema ? " ANY " : " ") + type + "'";

            rs = DBUtil.getInstance(con).executeQuery(sql, new HashMap());

            if (rs.next()) {
              result = true;
            }
            // A failed query skips this put, so it is retried on the next call.
            this.writeableSchemas.put(cacheKey, Boolean.valueOf(result));
          }
          catch (Exception e)
          {
            Log.error(e.getMessage());
          }
          finally
          {
            DBUtil.closeResultSet(rs);
            Connections.getInstance().unlock(con);
          }
        }
      }
    }
    return result;
  }

  private static Database getDatabase(URL url) {
    Database db = null;
    try
    {
      db = Connections.getInstance().getDatabase(DBURLFormatHelper.getConnectionName(url), false);
    }
    catch (DBException ex)
    {
    }

    return db;
  }

  public boolean exists(URL url)
  {
    String baseType = DBURLFormatHelper.getBaseType(url);

    // Only these seven source types can exist. They count as existing whenever a connection can be
    // obtained; the object itself is not looked up.
    if (("PACKAGE".equals(baseType)) || ("PACKAGE BODY".equals(baseType)) || ("TYPE".equals(baseType)) || ("TYPE BODY".equals(baseType)) || ("FUNCTION".equals(baseType)) || ("PROCEDURE".equals(baseType)) || ("TRIGGER".equals(baseType)))
    {
      String connName = DBURLFormatHelper.getConnectionName(url);

      Connection conn = null;
      try
      {
        conn = Connections.getInstance().getConnection(connName, false);
      }
      catch (DBException ex)
      {
        return false;
      }

      return conn != null;
    }
    return false;
  }

  public Reader createReader(URL url, String encoding)
    throws IOException
  {
    Reader sourceReader = null;

    // Oracle and TimesTen source is read from the fetched char array. A null fetch or any other
    // URL falls back to the superclass reader.
    if ((DBURLStreamHandlerFactory.isOracleSource(url)) || (DBURLStreamHandlerFactory.isOracleTimesTenSource(url)))
    {
      char[] buf = DBURLStreamHandlerFactory.fetchSource(url);

      if (buf != null)
      {
        sourceReader = new CharBufferReader(buf);
      }

    }

    return sourceReader != null ? sourceReader : super.createReader(url, encoding);
  }

  public String getPlatformPathName(URL url)
  {
    return ObjectNode.getDefaultLongDisplay(url, null);
  }

  public long lastModified(URL url)
  {
    if (RaptorExtensionConstants.isStandAlone()) {
      // Standalone mode skips the database lookup and reports the modification time as unknown.
      return -1L;
    }
    long start = System.currentTimeMillis();
    Long result = null;

    String baseType = DBURLFormatHelper.getBaseType(url);

    if (("PACKAGE".equals(baseType)) || ("PACKAGE BODY".equals(baseType)) || ("TYPE".equals(baseType)) || ("TYPE BODY".equals(baseType)) || ("FUNCTION".equals(baseType)) || ("PROCEDURE".equals(baseType)) || ("TRIGGER".equals(baseType)) || ("OPERATOR".equals(baseType)))
    {
      String schema = DBURLFormatHelper.getSchema(url);
      String name = DBURLFormatHelper.getName(url);

      Database db = getDatabase(url);
      if (db != null)
        try {
          result = db.getTimestamp(baseType, db.getSchema(schema), name);
          long ms = System.currentTimeMillis();
          // Lookups slower than 500 ms are logged with their elapsed time.
          if (500L < ms - start) {
            Log.error("slow lastModified(" + url.toString() + ")=" + (ms - start));
          }
          // A missing timestamp or a DBException yields -1.
          return result == null ? -1L : result.longValue();
        } catch (DBException e) {
          return -1L;
        }
    }
    return -1L;
  }

  private static class CharBufferReader extends Reader
  {
    private int m_pos;
    private char[] m_buf;

    private CharBufferReader(char[] buf)
    {
      assert (buf != null);
      this.m_buf = buf;
    }

    public int read(char[] cbuf, int off, int len) throws IOException
    {
      // A position of -1 marks the reader closed, so reads after close throw.
      if (this.m_pos == -1) {
        throw new IOException("Reader closed");
      }

      // With a 10-char buffer at position 8 and len 5, two chars are copied and the position
      // becomes 10. The next read returns -1.
      int bytesToMove = Math.min(len, this.m_buf.length - this.m_pos);
      if (bytesToMove == 0) {
        return -1;
      }

      System.arraycopy(this.m_buf, this.m_pos, cbuf, off, bytesToMove);
      this.m_pos += bytesToMove;
      return bytesToMove;
    }

    public void close() {
      this.m_pos = -1;
    }
  }

  public String toDisplayString(URL url)
  {
    return super.toDisplayString(url);
  }
}
