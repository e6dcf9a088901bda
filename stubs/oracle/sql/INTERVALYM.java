// Stand-in for the maker's JDBC driver (not used here): an INTERVAL YEAR TO MONTH datum, held in the text the driver gives (e.g. +01-02), which the database also takes.
package oracle.sql;

public class INTERVALYM extends Datum
{
  public INTERVALYM(Object value)
  {
    super(value);
  }
}
