// Stand-in for the maker's globalization library (not used here): maps Java locales to the database's language and territory names.
package oracle.i18n.util;

import java.util.Locale;
import java.util.Map;

public final class LocaleMapper
{
  /**
   * In this stub only these twenty languages map, so a locale in any other language, such as
   * Arabic, gives null from getOraLanguage and getOraLocale, while the library it imitates knows
   * many more database languages.
   */
  private static final Map<String, String> LANGUAGES = Map.ofEntries(
    Map.entry("en", "AMERICAN"), Map.entry("de", "GERMAN"), Map.entry("fr", "FRENCH"), Map.entry("es", "SPANISH"),
    Map.entry("it", "ITALIAN"), Map.entry("pt", "BRAZILIAN PORTUGUESE"), Map.entry("nl", "DUTCH"), Map.entry("sv", "SWEDISH"),
    Map.entry("da", "DANISH"), Map.entry("fi", "FINNISH"), Map.entry("no", "NORWEGIAN"), Map.entry("pl", "POLISH"),
    Map.entry("cs", "CZECH"), Map.entry("hu", "HUNGARIAN"), Map.entry("ru", "RUSSIAN"), Map.entry("ja", "JAPANESE"),
    Map.entry("ko", "KOREAN"), Map.entry("zh", "SIMPLIFIED CHINESE"), Map.entry("tr", "TURKISH"), Map.entry("el", "GREEK"));
  private static final Map<String, String> TERRITORIES = Map.ofEntries(
    Map.entry("US", "AMERICA"), Map.entry("GB", "UNITED KINGDOM"), Map.entry("DE", "GERMANY"), Map.entry("AT", "AUSTRIA"),
    Map.entry("CH", "SWITZERLAND"), Map.entry("FR", "FRANCE"), Map.entry("ES", "SPAIN"), Map.entry("IT", "ITALY"),
    Map.entry("BR", "BRAZIL"), Map.entry("PT", "PORTUGAL"), Map.entry("NL", "THE NETHERLANDS"), Map.entry("SE", "SWEDEN"),
    Map.entry("DK", "DENMARK"), Map.entry("FI", "FINLAND"), Map.entry("NO", "NORWAY"), Map.entry("PL", "POLAND"),
    Map.entry("CZ", "CZECH REPUBLIC"), Map.entry("HU", "HUNGARY"), Map.entry("RU", "RUSSIA"), Map.entry("JP", "JAPAN"),
    Map.entry("KR", "KOREA"), Map.entry("CN", "CHINA"), Map.entry("TR", "TURKEY"), Map.entry("GR", "GREECE"),
    Map.entry("CA", "CANADA"), Map.entry("AU", "AUSTRALIA"), Map.entry("IN", "INDIA"));
  /** The territory of a language given alone. */
  private static final Map<String, String> HOME = Map.ofEntries(
    Map.entry("en", "US"), Map.entry("de", "DE"), Map.entry("fr", "FR"), Map.entry("es", "ES"), Map.entry("it", "IT"),
    Map.entry("pt", "BR"), Map.entry("nl", "NL"), Map.entry("sv", "SE"), Map.entry("da", "DK"), Map.entry("fi", "FI"),
    Map.entry("no", "NO"), Map.entry("pl", "PL"), Map.entry("cs", "CZ"), Map.entry("hu", "HU"), Map.entry("ru", "RU"),
    Map.entry("ja", "JP"), Map.entry("ko", "KR"), Map.entry("zh", "CN"), Map.entry("tr", "TR"), Map.entry("el", "GR"));

  private LocaleMapper()
  {
  }

  /** LANGUAGE_TERRITORY (e.g. AMERICAN_AMERICA), or null when the locale has no mapping. */
  public static String getOraLocale(Locale locale)
  {
    String language = getOraLanguage(locale);
    String territory = getOraTerritory(locale);
    return language == null || territory == null ? null : language + "_" + territory;
  }

  public static String getOraLanguage(Locale locale)
  {
    return LANGUAGES.get(locale.getLanguage());
  }

  /** The locale's territory, or for a language alone that of its home country. */
  public static String getOraTerritory(Locale locale)
  {
    String country = locale.getCountry().isEmpty() ? HOME.get(locale.getLanguage()) : locale.getCountry();
    return country == null ? null : TERRITORIES.get(country);
  }

  /** The Java locale of a language and territory name; null parts match any. */
  static Locale getJavaLocale(String language, String territory)
  {
    String lang = null;
    for (Map.Entry<String, String> e : LANGUAGES.entrySet())
    {
      if (e.getValue().equalsIgnoreCase(language))
      {
        lang = e.getKey();
      }
    }
    String country = "";
    for (Map.Entry<String, String> e : TERRITORIES.entrySet())
    {
      if (e.getValue().equalsIgnoreCase(territory))
      {
        country = e.getKey();
      }
    }
    if (lang == null)
    {
      lang = "en";
    }
    return new Locale(lang, country.isEmpty() && HOME.containsKey(lang) ? HOME.get(lang) : country);
  }
}
