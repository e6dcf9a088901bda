// Stand-in for the IDE host API (not rebuilt here): section and weight numbers of the host's menus.
package oracle.jdeveloper;

public final class JDeveloperMenuConstants
{
  public static final float SECTION_EDIT_PROPERTIES_CTXT_MENU = 5.0f;
  public static final float SECTION_CONNECTION_WINDOW_FILTER_CTXT = 6.0f;
  public static final float SECTION_RUN_CTXT_MENU = 3.0f;
  public static final float SECTION_WINDOW_CTXT_MENU = 7.0f;
  public static final float WEIGHT_RUN_RUN_FILE = 1.0f;
  public static final float WEIGHT_SOURCE_MENU = 1.0f;

  private JDeveloperMenuConstants()
  {
  }
}
