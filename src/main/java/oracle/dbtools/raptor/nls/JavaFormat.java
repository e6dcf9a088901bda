package oracle.dbtools.raptor.nls;

import java.text.DateFormat;
import java.util.Locale;

import oracle.dbtools.raptor.datatypes.objects.OraTemporalDatum;

/**
 * Java date-time formats for the temporal editors.
 */
public final class JavaFormat
{
  private JavaFormat()
  {
  }

  /**
   * @return a format of the date alone (precision DATE) or of date and time of day (seconds; the
   *         fraction of a second is edited apart)
   */
  public static DateFormat getDateFormat(OraTemporalDatum.Precision precision, Locale locale)
  {
    Locale l = locale != null ? locale : Locale.getDefault();
    return precision == OraTemporalDatum.Precision.DATE ? DateFormat.getDateInstance(DateFormat.MEDIUM, l)
        : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, l);
  }
}
