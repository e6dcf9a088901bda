/*
 * Wraps a driver BFILE read from a row together with an optional new directory and file name. The
 * accessors pass through to the BFILE and answer null, 0 or false when there is none. saveToDb
 * writes BFILENAME(directory, file) when both new parts are set and leaves every other case to the
 * superclass. duplicate copies the current location into the new fields so that a copied row
 * writes the same pointer.
 */
package oracle.dbtools.raptor.extendedtype;

import java.io.InputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.BFILE;

/**
 * A BFILE: a pointer to a file in a server directory. A new value names another directory and
 * file, written as BFILENAME(directory, file).
 */
public class BFILEType extends AbstractExtendedType
{
  /**
   * Replaced by refresh when saveToDisk reads the row again.
   */
  private BFILE m_bfile;
  private BFILEDirectory m_newDir;
  private String m_newFileName;

  public BFILEType(BFILE bfile)
  {
    m_bfile = bfile;
  }

  public BFILE getOrigBFile()
  {
    return m_bfile;
  }

  public String getName() throws SQLException
  {
    return m_bfile != null ? m_bfile.getName() : null;
  }

  public String getDirAlias() throws SQLException
  {
    return m_bfile != null ? m_bfile.getDirAlias() : null;
  }

  public boolean fileExists() throws SQLException
  {
    return m_bfile != null && m_bfile.fileExists();
  }

  public long length() throws SQLException
  {
    return m_bfile != null ? m_bfile.length() : 0;
  }

  public void openFile() throws SQLException
  {
    if (m_bfile != null)
    {
      m_bfile.openFile();
    }
  }

  public boolean isFileOpen() throws SQLException
  {
    return m_bfile != null && m_bfile.isFileOpen();
  }

  public void closeFile() throws SQLException
  {
    if (m_bfile != null)
    {
      m_bfile.closeFile();
    }
  }

  public BFILEDirectory getDirAlias_new()
  {
    return m_newDir;
  }

  public void setDirAlias_new(BFILEDirectory dir)
  {
    m_newDir = dir;
  }

  public String getFileName_new()
  {
    return m_newFileName;
  }

  public void setFileName_new(String fileName)
  {
    m_newFileName = fileName;
  }

  @Override
  protected InputStream getSavedStream() throws SQLException
  {
    return m_bfile != null ? m_bfile.getBinaryStream() : null;
  }

  @Override
  protected long getSavedLength() throws SQLException
  {
    // A missing server file gives -1, so a copy reports an unknown size.
    return m_bfile != null && m_bfile.fileExists() ? m_bfile.length() : -1;
  }

  @Override
  protected void refresh(ResultSet rs) throws SQLException
  {
    Object value = rs.getObject(1);
    // Anything that is not a BFILE, such as a NULL column, leaves no saved data.
    m_bfile = value instanceof BFILE ? (BFILE) value : null;
  }

  /**
   * A new location is written when a directory and file are chosen; a loaded file is not, since
   * a BFILE only points at a server file.
   */
  @Override
  public boolean saveToDb(java.sql.Connection conn, String table, String column, String rowid, String rowscn, boolean checkScn,
                          java.util.List<String> log)
  {
    // NULL becomes UPDATE ... = NULL in the superclass. With neither a new location nor a file,
    // the superclass returns true untouched; with only a loaded file, bindNewValue throws, so the
    // write returns false and logs the message.
    if (isSetNULL() || m_newDir == null || m_newFileName == null)
    {
      return super.saveToDb(conn, table, column, rowid, rowscn, checkScn, log);
    }
    // Drops any loaded file, since only the location is written.
    setLoadFromURL(null);
    String sql = "UPDATE " + table + " SET " + column + " = BFILENAME(?, ?) WHERE ROWID = ?" + (checkScn && rowscn != null ? " AND ORA_ROWSCN = ?" : "");
    try (PreparedStatement ps = conn.prepareStatement(sql))
    {
      // The directory goes by name only; ROWID is parameter 3, and the SCN is parameter 4 only
      // when it is checked.
      ps.setString(1, m_newDir.getName());
      ps.setString(2, m_newFileName);
      ps.setString(3, rowid);
      if (checkScn && rowscn != null)
      {
        ps.setString(4, rowscn);
      }
      if (log != null)
      {
        log.add(sql);
      }
      return ps.executeUpdate() == 1;
    }
    catch (SQLException e)
    {
      if (log != null)
      {
        log.add(e.getLocalizedMessage());
      }
      return false;
    }
  }

  /**
   * A duplicated row points at the same file.
   */
  @Override
  public void duplicate() throws SQLException
  {
    // A new location already chosen is kept, and without a BFILE there is nothing to copy.
    if (m_newDir == null && m_bfile != null)
    {
      m_newDir = new BFILEDirectory(getDirAlias());
      m_newFileName = getName();
    }
  }

  @Override
  protected void bindNewValue(PreparedStatement ps, int index) throws SQLException, IOException
  {
    throw new SQLException("A BFILE takes a directory and a file name, not file data");
  }

  @Override
  public String toString()
  {
    try
    {
      if (m_newDir != null && m_newFileName != null)
      {
        return "(BFILE) " + m_newDir.getName() + "/" + m_newFileName;
      }
      // No BFILE shows as empty text.
      return m_bfile != null ? "(BFILE) " + getDirAlias() + "/" + getName() : "";
    }
    catch (SQLException e)
    {
      return "(BFILE)";
    }
  }
}
