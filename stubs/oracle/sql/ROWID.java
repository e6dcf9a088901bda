// Stand-in for the maker's JDBC driver (not used here): a ROWID datum, held as the bytes of its text form.
package oracle.sql;

import java.nio.charset.StandardCharsets;
import java.sql.RowId;

public class ROWID extends Datum implements RowId
{
  private final byte[] bytes;

  public ROWID(byte[] bytes)
  {
    super(new String(bytes, StandardCharsets.US_ASCII));
    this.bytes = bytes.clone();
  }

  @Override
  public byte[] getBytes()
  {
    return bytes.clone();
  }
}
