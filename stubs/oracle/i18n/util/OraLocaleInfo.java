// Stand-in for the maker's globalization library (not used here): hands on to java.util.Locale.
package oracle.i18n.util;

public class OraLocaleInfo
{
}
