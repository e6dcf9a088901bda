package oracle.dbtools.raptor.extendedtype;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A BLOB read through plain JDBC.
 */
public class GenericBlobType extends AbstractExtendedType
{
  private Blob m_blob;

  public GenericBlobType()
  {
    this(null);
  }

  public GenericBlobType(Blob blob)
  {
    m_blob = blob;
  }

  /**
   * @return the value read from the database, or null for a new value
   */
  public Object getOrigBlob()
  {
    return m_blob;
  }

  /**
   * @return the length of the value in bytes, the loaded file's when one is chosen
   */
  public long length() throws SQLException
  {
    if (getLoadFromFile() != null)
    {
      return getLoadFromFile().length();
    }
    return getSavedLength() < 0 ? 0 : getSavedLength();
  }

  protected Blob getBlob() throws SQLException
  {
    return m_blob;
  }

  @Override
  protected InputStream getSavedStream() throws SQLException
  {
    Blob blob = getBlob();
    return blob != null ? blob.getBinaryStream() : null;
  }

  @Override
  protected long getSavedLength() throws SQLException
  {
    Blob blob = getBlob();
    return blob != null ? blob.length() : -1;
  }

  @Override
  protected void refresh(ResultSet rs) throws SQLException
  {
    m_blob = rs.getBlob(1);
  }

  @Override
  public String toString()
  {
    return isSetNULL() ? "" : "(BLOB)";
  }
}
