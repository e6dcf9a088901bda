/*
 * Wraps an INTERVAL YEAR TO MONTH value for editing. META orders the fields sign, years, months.
 * Values enter by parsing the driver object's text and leave as a new INTERVALYM built from
 * toString.
 */
package oracle.dbtools.raptor.datatypes.objects;

import oracle.sql.Datum;
import oracle.sql.INTERVALYM;

/**
 * An INTERVAL YEAR TO MONTH value (leading precision 2 by default).
 */
public class OraINTERVALYM extends OraIntervalDatum
{
  private static final MetaData META = new MetaData(Field.SIGN, Field.YEARS, Field.MONTHS);

  protected OraINTERVALYM()
  {
    // The fractional precision is 0 and the field list has no NANOS, so toString never prints a
    // fraction.
    super(2, 0);
  }

  public static OraINTERVALYM getInstance()
  {
    return new OraINTERVALYM();
  }

  public static OraINTERVALYM getInstance(INTERVALYM interval)
  {
    OraINTERVALYM value = new OraINTERVALYM();
    if (interval != null)
    {
      value.parse(interval.toString());
    }
    return value;
  }

  @Override
  public MetaData getMetaData()
  {
    return META;
  }

  @Override
  public Datum getDatum()
  {
    return new INTERVALYM(toString());
  }
}
