// Stand-in for the IDE host API (not rebuilt here): a history of clipboard contents: copies push the old
// contents; a paste from the history lets the user pick which one becomes current.
package oracle.javatools.clipboard;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

public final class ClipboardStack
{
  private static final int MAX = 20;
  private static final LinkedList<String> s_history = new LinkedList<String>();

  private ClipboardStack()
  {
  }

  private static String current()
  {
    try
    {
      Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
      return clip.isDataFlavorAvailable(DataFlavor.stringFlavor) ? (String) clip.getData(DataFlavor.stringFlavor) : null;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /** Keeps the clipboard's current text in the history. */
  public static synchronized void pushCurrentClipboard()
  {
    String text = current();
    if (text != null)
    {
      s_history.remove(text);
      s_history.addFirst(text);
      while (s_history.size() > MAX)
      {
        s_history.removeLast();
      }
    }
  }

  /**
   * Lets the user pick a text of the history to become the clipboard's; false when the user
   * cancels. With no history the clipboard stays as it is.
   */
  public static boolean adjustCurrentClipboard()
  {
    List<String> choices = new ArrayList<String>();
    String text = current();
    if (text != null)
    {
      choices.add(text);
    }
    synchronized (ClipboardStack.class)
    {
      for (String s : s_history)
      {
        if (!choices.contains(s))
        {
          choices.add(s);
        }
      }
    }
    if (choices.size() <= 1)
    {
      return true;
    }
    Object picked = JOptionPane.showInputDialog(null, null, "Paste", JOptionPane.PLAIN_MESSAGE, null,
                                                choices.toArray(), choices.get(0));
    if (picked == null)
    {
      return false;
    }
    StringSelection sel = new StringSelection((String) picked);
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel);
    return true;
  }
}
