// Stand-in for the IDE host API (not rebuilt here): keeps a dialog's size in the IDE properties under a key, restoring it when the dialog opens.
package oracle.ide.dialogs;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import oracle.ide.Ide;

public final class DialogSizeKeeper
{
  private DialogSizeKeeper()
  {
  }

  public static void attachToComponent(final Window dialog, final String key)
  {
    try
    {
      String w = Ide.getProperty(key + ".width");
      String h = Ide.getProperty(key + ".height");
      if (w != null && h != null)
        dialog.setSize(new Dimension(Integer.parseInt(w), Integer.parseInt(h)));
    }
    catch (NumberFormatException e)
    {
      // a broken stored size is ignored
    }
    dialog.addComponentListener(new ComponentAdapter()
    {
      @Override
      public void componentResized(ComponentEvent e)
      {
        Ide.setProperty(key + ".width", Integer.toString(dialog.getWidth()));
        Ide.setProperty(key + ".height", Integer.toString(dialog.getHeight()));
      }
    });
  }
}
