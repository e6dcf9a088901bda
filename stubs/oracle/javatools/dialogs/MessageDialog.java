// Stand-in for the IDE host API (not rebuilt here): message and confirmation dialogs (JOptionPane).
package oracle.javatools.dialogs;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public final class MessageDialog
{
  private MessageDialog()
  {
  }

  public static void information(Component parent, Object message, String title, String helpId)
  {
    JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
  }

  /** helpId: the help topic (a caller may pass an icon there, a null one; neither is shown here). */
  public static void error(Component parent, Object message, String title, Object helpId)
  {
    // A caller that gives no title gets the host's default one.
    JOptionPane.showMessageDialog(parent, message, title != null ? title : "Error", JOptionPane.ERROR_MESSAGE);
  }

  public static void critical(Component parent, Object message, String title, String helpId)
  {
    JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
  }

  /** True when the user answers Yes. */
  public static boolean confirm(Component parent, Object message, String title, String helpId)
  {
    return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION,
                                         JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
  }

  /** defaultYes: whether Yes is the button Enter presses. */
  public static boolean confirm(Component parent, Object message, String title, String helpId, boolean defaultYes)
  {
    Object[] options = { UIManager.getString("OptionPane.yesButtonText"), UIManager.getString("OptionPane.noButtonText") };
    return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                                        null, options, options[defaultYes ? 0 : 1]) == 0;
  }

  /** True when the user presses the button labelled yesText; noText labels the other one. */
  public static boolean confirm(Component parent, Object message, String title, String helpId, boolean defaultYes,
                                String yesText, String noText)
  {
    Object[] options = { yesText, noText };
    return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                                        null, options, options[defaultYes ? 0 : 1]) == 0;
  }

  /** 1 for Yes, 0 for No, -1 for Cancel or a closed dialog. */
  public static int confirmOrCancel(Component parent, Object message, String title, String helpId)
  {
    int answer = JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_CANCEL_OPTION,
                                               JOptionPane.QUESTION_MESSAGE);
    return answer == JOptionPane.YES_OPTION ? 1 : answer == JOptionPane.NO_OPTION ? 0 : -1;
  }

  public static int confirmOrCancel(Component parent, Object message, String title)
  {
    return confirmOrCancel(parent, message, title, null);
  }
}
