/*
 * Holds an Oracle driver BLOB and passes it to the JDBC-based superclass as a java.sql.Blob
 * through toJdbc, so streams and lengths come from the superclass. The extra queries ask the
 * driver object; with no BLOB the value counts as empty, not temporary and not open.
 */
package oracle.dbtools.raptor.extendedtype;

import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;

/**
 * A BLOB read through the Oracle driver, which also tells whether it is temporary, empty or open.
 */
public class BLOBType extends GenericBlobType
{
  private BLOB m_blob;

  public BLOBType(BLOB blob)
  {
    m_blob = blob;
  }

  @Override
  public BLOB getOrigBlob()
  {
    return m_blob;
  }

  @Override
  protected Blob getBlob() throws SQLException
  {
    return m_blob != null ? (Blob) m_blob.toJdbc() : null;
  }

  @Override
  protected void refresh(ResultSet rs) throws SQLException
  {
    // Read as the driver's own type; any other value, such as NULL, clears the BLOB.
    Object value = ((OracleResultSet) rs).getOracleObject(1);
    m_blob = value instanceof BLOB ? (BLOB) value : null;
  }

  public boolean isTemporary() throws SQLException
  {
    return m_blob != null && m_blob.isTemporary();
  }

  public boolean isEmptyLob() throws SQLException
  {
    return m_blob == null || m_blob.isEmptyLob();
  }

  public boolean isOpen() throws SQLException
  {
    return m_blob != null && m_blob.isOpen();
  }
}
