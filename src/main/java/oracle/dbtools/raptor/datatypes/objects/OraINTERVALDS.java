/*
 * Wraps an INTERVAL DAY TO SECOND value for editing. META fixes the field order OraIntervalDatum
 * uses by ordinal: sign, days, hours, minutes, seconds, nanos. Values come in through parse of the
 * driver object's text and go out as a new INTERVALDS built from toString.
 */
package oracle.dbtools.raptor.datatypes.objects;

import oracle.sql.Datum;
import oracle.sql.INTERVALDS;

/**
 * An INTERVAL DAY TO SECOND value (leading precision 2 and fractional precision 6 by default).
 */
public class OraINTERVALDS extends OraIntervalDatum
{
  private static final MetaData META = new MetaData(Field.SIGN, Field.DAYS, Field.HOURS, Field.MINUTES, Field.SECONDS, Field.NANOS);

  protected OraINTERVALDS()
  {
    // These are the defaults (leading 2, fractional 6). parse can raise the fractional precision
    // to the digits it reads, e.g. ".1234567" makes it max(6, 7) = 7.
    super(2, 6);
  }

  public static OraINTERVALDS getInstance()
  {
    return new OraINTERVALDS();
  }

  public static OraINTERVALDS getInstance(INTERVALDS interval)
  {
    OraINTERVALDS value = new OraINTERVALDS();
    // A null interval leaves the constructor's state, +0, not a null value.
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
    return new INTERVALDS(toString());
  }
}
