// Stand-in for the maker's JDBC driver (not used here): an INTERVAL DAY TO SECOND datum, held in the text the driver gives (e.g. +02 03:04:05.500000), which the database also takes.
package oracle.sql;

public class INTERVALDS extends Datum
{
  public INTERVALDS(Object value)
  {
    super(value);
  }
}
