// Stand-in for the maker's globalization library (not used here): hands on to java.util.Locale.
package oracle.gss.util;

public class NLSLocale
{
}
