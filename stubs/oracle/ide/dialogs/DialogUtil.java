// Stand-in for the IDE host API (not rebuilt here): sets up the IDE's file choosers.
package oracle.ide.dialogs;

import oracle.ide.Context;
import oracle.ide.net.URLChooser;

public final class DialogUtil
{
  private DialogUtil()
  {
  }

  /** Nothing to set up beyond the chooser's own defaults. */
  public static void initURLChooser(URLChooser chooser, Context context)
  {
  }

  /** The chooser keeps its own buttons; no shortcut providers are registered here. */
  public static void addShortcutButtons(URLChooser chooser, Context context)
  {
  }
}
