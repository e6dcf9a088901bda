// Stand-in for the maker's JDBC driver (not used here): an INTERVAL DAY TO SECOND datum, held in its SQL text form (e.g. the database's own interval value).
package oracle.sql;

public class INTERVALDS extends Datum
{
  public INTERVALDS(Object value)
  {
    super(value);
  }
}
