// Stand-in for the IDE host API (not rebuilt here): Swing helpers.
package oracle.javatools.util;

import java.awt.Component;
import java.awt.Dialog;

import javax.swing.SwingUtilities;

public final class SwingUtils
{
  private SwingUtils()
  {
  }

  public static Dialog getAncestorDialog(Component c)
  {
    return (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, c);
  }
}
