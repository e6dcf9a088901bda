/*
 * Holds what any editable large value shares: an optional file URL to load and a NULL flag, which
 * exclude each other, plus the output stream and task used for copies. saveToDisk reads either the
 * saved data a subclass supplies or the loaded file and copies it in 8 KB chunks to the set
 * stream, reporting percent progress. saveToDb builds an UPDATE that sets NULL or binds the new
 * value through the subclass's bind expression and hook. duplicate runs saveToDisk into a
 * temporary file that then becomes the file to load, so setToDiskStream must come before
 * saveToDisk.
 */
package oracle.dbtools.raptor.extendedtype;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;

/**
 * What every extended type shares: the file to load, the NULL flag, the copy to disk and the
 * UPDATE that writes the new value. A subclass supplies the saved data and how a value is bound.
 */
public abstract class AbstractExtendedType implements ExtendedType
{
  private static final Logger LOGGER = Logger.getLogger(AbstractExtendedType.class.getName());

  private URL m_loadFromURL;
  private boolean m_setNull;
  /**
   * Volatile because saveToDisk reads it again for every chunk, so another thread that sets it to
   * null stops a running copy at the next chunk.
   */
  private volatile OutputStream m_toDiskStream;
  private RaptorTaskDescriptor m_descriptor;
  /**
   * Opened by bindNewValue and kept here so the finally block of saveToDb can close and clear it
   * after the update has run.
   */
  private InputStream m_bindStream;

  public URL getLoadFromURL()
  {
    return m_loadFromURL;
  }

  public void setLoadFromURL(URL url)
  {
    m_loadFromURL = url;
    // Choosing a file clears NULL; passing null leaves the flag as it was.
    if (url != null)
    {
      m_setNull = false;
    }
  }

  public boolean isSetNULL()
  {
    return m_setNull;
  }

  public void setNULL(boolean setNull)
  {
    m_setNull = setNull;
    // Setting NULL drops any file, while setNULL(false) leaves the file unchanged.
    if (setNull)
    {
      m_loadFromURL = null;
    }
  }

  /**
   * @return the saved data, or null when there is none
   */
  protected abstract InputStream getSavedStream() throws SQLException, IOException;

  /**
   * @return the length of the saved data, or -1 when it is unknown
   */
  protected abstract long getSavedLength() throws SQLException;

  /**
   * Reads the saved data afresh from column of the row (a subclass replaces its value with it).
   */
  protected abstract void refresh(ResultSet rs) throws SQLException;

  /**
   * Binds the new value at index (the loaded file); the default binds the file's bytes.
   */
  protected void bindNewValue(PreparedStatement ps, int index) throws SQLException, IOException
  {
    File file = getLoadFromFile();
    // Not closed here, because the driver reads it only when the statement executes.
    m_bindStream = new java.io.FileInputStream(file);
    ps.setBinaryStream(index, m_bindStream, file.length());
  }

  /**
   * @return the SQL expression that takes the bound new value, e.g. "?" or "XMLTYPE(?)"
   */
  protected String getBindExpression()
  {
    return "?";
  }

  public InputStream getBinaryStream(boolean savedData) throws SQLException, IOException
  {
    if (savedData)
    {
      return getSavedStream();
    }
    File file = getLoadFromFile();
    // Each call opens a new stream that the caller must close.
    return file != null ? new java.io.FileInputStream(file) : null;
  }

  public Reader getReader(boolean savedData, String encoding) throws SQLException, IOException
  {
    InputStream in = getBinaryStream(savedData);
    if (in == null)
    {
      return null;
    }
    // Without an encoding the reader uses the platform's default charset.
    return encoding != null ? new InputStreamReader(in, encoding) : new InputStreamReader(in);
  }

  public boolean isToDiskInDeterministic()
  {
    try
    {
      // A negative length means unknown, and a failing query is treated as unknown as well.
      return getSavedLength() < 0;
    }
    catch (SQLException e)
    {
      return true;
    }
  }

  public void setToDiskStream(OutputStream out)
  {
    m_toDiskStream = out;
  }

  public void setToDiskTaskDescriptor(RaptorTaskDescriptor descriptor)
  {
    m_descriptor = descriptor;
  }

  public boolean saveToDisk(Connection conn, String table, String column, String rowid, boolean local) throws SQLException, IOException
  {
    // The row is read again only when all four are given; duplicate passes nulls, so it copies the
    // value already held.
    if (conn != null && table != null && column != null && rowid != null)
    {
      try (PreparedStatement ps = conn.prepareStatement("SELECT " + column + " FROM " + table + " WHERE ROWID = ?"))
      {
        ps.setString(1, rowid);
        try (ResultSet rs = ps.executeQuery())
        {
          if (rs.next())
          {
            refresh(rs);
          }
        }
      }
    }
    // A total of -1 or 0 turns off progress. With 20000 bytes, the first 8192-byte chunk reports
    // 8192*100/20000 = 40.
    long total = local ? (getLoadFromFile() != null ? getLoadFromFile().length() : -1) : getSavedLength();
    InputStream in = getBinaryStream(!local);
    if (in == null)
    {
      return false;
    }
    try
    {
      byte[] buffer = new byte[8192];
      long done = 0;
      int n;
      while ((n = in.read(buffer)) > 0)
      {
        // Both are read again for each chunk, so clearing the stream or cancelling the task
        // returns false, leaving a partial copy in a stream this method does not close.
        OutputStream out = m_toDiskStream;
        RaptorTaskDescriptor descriptor = m_descriptor;
        if (out == null || (descriptor != null && descriptor.isCancelled()))
        {
          return false;
        }
        out.write(buffer, 0, n);
        done += n;
        if (descriptor != null && total > 0)
        {
          descriptor.setProgress((int) (done * 100 / total));
        }
      }
      return true;
    }
    finally
    {
      in.close();
    }
  }

  public boolean saveToDb(Connection conn, String table, String column, String rowid, String rowscn, boolean checkScn, List<String> log)
  {
    // Nothing was changed, so success is reported without running any SQL.
    if (!m_setNull && m_loadFromURL == null)
    {
      return true;
    }
    // With the ORA_ROWSCN condition, a row changed since it was read matches nothing, so the count
    // is 0 and the result false.
    String where = " WHERE ROWID = ?" + (checkScn && rowscn != null ? " AND ORA_ROWSCN = ?" : "");
    String sql = "UPDATE " + table + " SET " + column + " = " + (m_setNull ? "NULL" : getBindExpression()) + where;
    try (PreparedStatement ps = conn.prepareStatement(sql))
    {
      // Parameters run value, ROWID, then SCN; for a NULL with a checked SCN, the ROWID is 1 and
      // the SCN 2.
      int index = 1;
      if (!m_setNull)
      {
        bindNewValue(ps, index++);
      }
      ps.setString(index++, rowid);
      if (checkScn && rowscn != null)
      {
        ps.setString(index, rowscn);
      }
      if (log != null)
      {
        log.add(sql);
      }
      // Only exactly one updated row counts as written.
      return ps.executeUpdate() == 1;
    }
    catch (SQLException | IOException e)
    {
      LOGGER.log(Level.WARNING, e.getMessage(), e);
      if (log != null)
      {
        log.add(e.getLocalizedMessage());
      }
      return false;
    }
    finally
    {
      if (m_bindStream != null)
      {
        try
        {
          m_bindStream.close();
        }
        catch (IOException e)
        {
          LOGGER.log(Level.FINE, e.getMessage(), e);
        }
        m_bindStream = null;
      }
    }
  }

  /**
   * Copies the saved data into a temporary file that becomes the file to load.
   */
  public void duplicate() throws SQLException
  {
    // A NULL or a file to load already stands apart from the row.
    if (m_setNull || m_loadFromURL != null)
    {
      return;
    }
    try
    {
      File copy = File.createTempFile("sqldev", ".lob");
      copy.deleteOnExit();
      boolean copied = false;
      try (OutputStream out = new FileOutputStream(copy))
      {
        setToDiskStream(out);
        copied = saveToDisk(null, null, null, null, false);
      }
      finally
      {
        // Cleared in all cases so that no later copy writes to the closed file.
        setToDiskStream(null);
      }
      // A cancelled or empty copy leaves the value as it was and removes the file.
      if (!copied)
      {
        copy.delete();
        return;
      }
      setLoadFromURL(copy.toURI().toURL());
    }
    catch (IOException e)
    {
      throw new SQLException(e.getMessage(), e);
    }
  }

  /**
   * @return the file to load, or null
   */
  protected File getLoadFromFile()
  {
    if (m_loadFromURL == null)
    {
      return null;
    }
    try
    {
      // The URI form decodes escaped characters; File rejects a URI that is not a plain file URI,
      // so that case falls back to the URL's raw path.
      return new File(m_loadFromURL.toURI());
    }
    catch (URISyntaxException | IllegalArgumentException e)
    {
      return new File(m_loadFromURL.getPath());
    }
  }
}
