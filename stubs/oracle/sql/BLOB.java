// Stand-in for the maker's JDBC driver (not used here): a BLOB datum over the JDBC Blob it was read as (a LOB stored in a table, never a temporary one); a java.sql.Blob itself, as the driver's is.
package oracle.sql;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class BLOB extends Datum implements Blob
{
  private final Blob blob;

  public BLOB(Blob value)
  {
    super(value);
    blob = value;
  }

  public boolean isEmptyLob() throws SQLException
  {
    return ((Blob) toJdbc()).length() == 0;
  }

  public boolean isTemporary()
  {
    return false;
  }

  /** LOBs read through the stand-in are never opened explicitly. */
  public boolean isOpen()
  {
    return false;
  }

  public long length() throws SQLException
  {
    return blob.length();
  }

  public byte[] getBytes(long pos, int length) throws SQLException
  {
    return blob.getBytes(pos, length);
  }

  public InputStream getBinaryStream() throws SQLException
  {
    return blob.getBinaryStream();
  }

  public InputStream getBinaryStream(long pos, long length) throws SQLException
  {
    return blob.getBinaryStream(pos, length);
  }

  public long position(byte[] pattern, long start) throws SQLException
  {
    return blob.position(pattern, start);
  }

  public long position(Blob pattern, long start) throws SQLException
  {
    return blob.position(pattern, start);
  }

  public int setBytes(long pos, byte[] bytes) throws SQLException
  {
    return blob.setBytes(pos, bytes);
  }

  public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException
  {
    return blob.setBytes(pos, bytes, offset, len);
  }

  public OutputStream setBinaryStream(long pos) throws SQLException
  {
    return blob.setBinaryStream(pos);
  }

  public void truncate(long len) throws SQLException
  {
    blob.truncate(len);
  }

  public void free() throws SQLException
  {
    blob.free();
  }
}
