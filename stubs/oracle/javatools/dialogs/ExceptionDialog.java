// Stand-in for the IDE host API (not rebuilt here): shows an exception with its stack trace.
package oracle.javatools.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class ExceptionDialog
{
  private ExceptionDialog()
  {
  }

  public static void showExceptionDialog(Component parent, Throwable t)
  {
    showExceptionDialog(parent, t, null, null, null);
  }

  public static void showExceptionDialog(Component parent, Throwable t, String message)
  {
    showExceptionDialog(parent, t, null, message, null);
  }

  public static void showExceptionDialog(Component parent, Throwable t, String title, String message, String helpId)
  {
    StringWriter trace = new StringWriter();
    if (t != null)
    {
      t.printStackTrace(new PrintWriter(trace));
    }
    JTextArea area = new JTextArea(trace.toString());
    area.setEditable(false);
    area.setCaretPosition(0);
    JScrollPane scroll = new JScrollPane(area);
    scroll.setPreferredSize(new Dimension(600, 250));
    JPanel panel = new JPanel(new BorderLayout(0, 6));
    String text = message != null ? message : t == null ? "" : String.valueOf(t.getLocalizedMessage());
    panel.add(new JLabel(text), BorderLayout.NORTH);
    panel.add(scroll, BorderLayout.CENTER);
    JOptionPane.showMessageDialog(parent, panel, title != null ? title : "Error", JOptionPane.ERROR_MESSAGE);
  }
}
