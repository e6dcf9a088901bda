package oracle.dbtools.raptor.nls;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Java date-time formats for the time editors.
 */
public final class JavaFormat
{
  private JavaFormat()
  {
  }

  /**
   * @param precision the digits of the fraction of a second to show (Java shows at most three)
   * @return a format of date and time of day
   */
  public static DateFormat getDateFormat(int precision, Locale locale)
  {
    StringBuilder p = new StringBuilder("yyyy-MM-dd HH:mm:ss");
    int digits = Math.max(0, Math.min(3, precision));
    if (digits > 0)
    {
      p.append('.');
      for (int i = 0; i < digits; i++)
      {
        p.append('S');
      }
    }
    return new SimpleDateFormat(p.toString(), locale != null ? locale : Locale.getDefault());
  }
}
