// Stand-in for the IDE host API (not rebuilt here): section weights of the context menus.
package oracle.ide.controller;

public final class MenuConstants
{
  public static final float SECTION_EDIT_CTXT_MENU = 10.0f;
  public static final float SECTION_EDIT_PROPERTIES_CTXT_MENU = 20.0f;
  public static final float SECTION_TOOLS_CTXT_MENU = 80.0f;
  public static final float SECTION_ADDITIONAL_CTXT_MENU = 90.0f;

  private MenuConstants()
  {
  }

  /** A weight just before the given one. */
  public static float decrement(float weight)
  {
    return Math.nextDown(weight);
  }
}
