// Stand-in for the maker's globalization library (not used here): a territory's default date, number and currency formats.
package oracle.i18n.text;

import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

import oracle.i18n.util.OraLocaleInfo;

public final class OraTerritory
{
  private final Locale locale;
  private final String territory;

  private OraTerritory(Locale locale, String territory)
  {
    this.locale = locale;
    this.territory = territory;
  }

  public static OraTerritory getInstance(String language, String territory)
  {
    return new OraTerritory(OraLocaleInfo.getInstance(language, territory).getLocale(), territory);
  }

  /** DD-MON-RR for AMERICA and UNITED KINGDOM; else the locale's short date pattern in database form (d.M.yy gives DD.MM.RR). */
  public String getOracleDateFormatString()
  {
    if ("AMERICA".equals(territory) || "UNITED KINGDOM".equals(territory))
    {
      return "DD-MON-RR";
    }
    String p = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale)).toPattern();
    return p.replaceAll("y+", "RR").replaceAll("M+", "MM").replaceAll("d+", "DD");
  }

  public String getNLSTimestampFormatString()
  {
    return getOracleDateFormatString() + ("AMERICA".equals(territory) ? " HH.MI.SSXFF AM" : " HH24:MI:SSXFF");
  }

  public String getNLSTimestampAndTimezoneFormatString()
  {
    return getNLSTimestampFormatString() + " TZR";
  }

  public String getDecimalCharacter()
  {
    return String.valueOf(DecimalFormatSymbols.getInstance(locale).getDecimalSeparator());
  }

  public String getGroupSeparator()
  {
    return String.valueOf(DecimalFormatSymbols.getInstance(locale).getGroupingSeparator());
  }

  public String getLocalCurrencySymbol()
  {
    return DecimalFormatSymbols.getInstance(locale).getCurrencySymbol();
  }
}
