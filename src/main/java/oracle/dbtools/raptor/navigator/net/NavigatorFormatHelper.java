package oracle.dbtools.raptor.navigator.net;

/**
 * The format helper for the connections navigator's "sqldev.nav" URLs:
 * connection/catalog/schema/TYPE/NAME[#CHILDTYPE/CHILDNAME], parsed by DefaultFormatHelper.
 */
public class NavigatorFormatHelper extends DefaultFormatHelper
{
  public static final String PROTOCOL = "sqldev.nav";

  public NavigatorFormatHelper()
  {
    super(PROTOCOL);
  }
}
