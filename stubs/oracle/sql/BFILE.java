// Stand-in for the maker's JDBC driver (not used here): a BFILE datum, a locator of a file outside the database (directory alias, file name and, where known, the file itself).
package oracle.sql;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;

public class BFILE extends Datum
{
  private final String dirAlias;
  private final String name;
  private final Path file;
  private boolean open;

  /** file: where the directory alias points, or null when the database does not tell. */
  public BFILE(String dirAlias, String name, Path file)
  {
    super(dirAlias + ":" + name);
    this.dirAlias = dirAlias;
    this.name = name;
    this.file = file;
  }

  public String getDirAlias()
  {
    return dirAlias;
  }

  public String getName()
  {
    return name;
  }

  public boolean fileExists()
  {
    return file != null && Files.isRegularFile(file);
  }

  public long length() throws SQLException
  {
    try
    {
      return fileExists() ? Files.size(file) : 0;
    }
    catch (IOException e)
    {
      throw new SQLException(e);
    }
  }

  public void openFile() throws SQLException
  {
    if (!fileExists())
    {
      throw new SQLException("ORA-22288: file " + dirAlias + ":" + name + " does not exist");
    }
    open = true;
  }

  public boolean isFileOpen()
  {
    return open;
  }

  public void closeFile()
  {
    open = false;
  }

  public InputStream getBinaryStream() throws SQLException
  {
    try
    {
      return Files.newInputStream(file);
    }
    catch (IOException | NullPointerException e)
    {
      throw new SQLException("ORA-22288: cannot read " + dirAlias + ":" + name, e);
    }
  }
}
