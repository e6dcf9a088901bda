// Stand-in for the maker's JDBC driver (not used here): an INTERVAL YEAR TO MONTH datum, held in its SQL text form (e.g. the database's own interval value).
package oracle.sql;

public class INTERVALYM extends Datum
{
  public INTERVALYM(Object value)
  {
    super(value);
  }
}
