// Stand-in for the maker's globalization library (not used here): the database's locale settings for a language and territory.
package oracle.i18n.util;

import java.util.Locale;
import java.util.Set;

public final class OraLocaleInfo
{
  /** Languages whose default sort is not BINARY. */
  private static final Set<String> LINGUISTIC = Set.of("GERMAN", "FRENCH", "SPANISH", "ITALIAN", "DUTCH", "SWEDISH", "DANISH",
                                                       "FINNISH", "NORWEGIAN", "POLISH", "CZECH", "HUNGARIAN", "RUSSIAN",
                                                       "TURKISH", "GREEK");

  private final Locale locale;
  private final String language;

  private OraLocaleInfo(Locale locale, String language)
  {
    this.locale = locale;
    this.language = language;
  }

  public static OraLocaleInfo getInstance(String language, String territory)
  {
    Locale locale = LocaleMapper.getJavaLocale(language, territory);
    String oraLanguage = LocaleMapper.getOraLanguage(locale);
    return new OraLocaleInfo(locale, oraLanguage == null ? "AMERICAN" : oraLanguage);
  }

  public static OraLocaleInfo getInstance(Locale locale)
  {
    String language = LocaleMapper.getOraLanguage(locale);
    return new OraLocaleInfo(locale, language == null ? "AMERICAN" : language);
  }

  public Locale getLocale()
  {
    return locale;
  }

  /** The language's default sort, e.g. BINARY for AMERICAN, GERMAN for GERMAN. */
  public String getLinguisticSort()
  {
    return LINGUISTIC.contains(language) ? language : "BINARY";
  }
}
