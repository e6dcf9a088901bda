// Stand-in for the maker's JDBC driver (not used here): a BFILE datum (a locator of a file outside the database, directory alias and file name).
package oracle.sql;

public class BFILE extends Datum
{
  public BFILE(Object value)
  {
    super(value);
  }
}
