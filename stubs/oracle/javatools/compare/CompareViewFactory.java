// Stand-in for the IDE host API (not rebuilt here): makes side-by-side views of a comparison: the two texts
// next to each other, the lines that are not common to both (by longest common subsequence) marked.
package oracle.javatools.compare;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;

public final class CompareViewFactory
{
  private CompareViewFactory()
  {
  }

  public static CompareView createCompareView(CompareModel model) throws CompareFailedException
  {
    String[] a = model.getFirstText().split("\n", -1);
    String[] b = model.getSecondText().split("\n", -1);
    int[][] lcs = new int[a.length + 1][b.length + 1];
    for (int i = a.length - 1; i >= 0; i--)
    {
      for (int j = b.length - 1; j >= 0; j--)
      {
        lcs[i][j] = a[i].equals(b[j]) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
      }
    }
    boolean[] changedA = new boolean[a.length];
    boolean[] changedB = new boolean[b.length];
    int i = 0;
    int j = 0;
    while (i < a.length || j < b.length)
    {
      if (i < a.length && j < b.length && a[i].equals(b[j]))
      {
        i++;
        j++;
      }
      else if (j < b.length && (i == a.length || lcs[i][j + 1] >= lcs[i + 1][j]))
      {
        changedB[j++] = true;
      }
      else
      {
        changedA[i++] = true;
      }
    }
    final JPanel panel = new JPanel(new GridLayout(1, 2, 4, 0));
    panel.add(new JScrollPane(area(model.getFirstText(), changedA, new Color(0xFFD7D7))));
    panel.add(new JScrollPane(area(model.getSecondText(), changedB, new Color(0xD7FFD7))));
    return new CompareView()
    {
      public JComponent getGUI()
      {
        return panel;
      }
    };
  }

  private static JTextArea area(String text, boolean[] changed, Color color)
  {
    JTextArea area = new JTextArea(text);
    area.setEditable(false);
    area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
    DefaultHighlighter.DefaultHighlightPainter painter = new DefaultHighlighter.DefaultHighlightPainter(color);
    for (int line = 0; line < changed.length; line++)
    {
      if (changed[line])
      {
        try
        {
          area.getHighlighter().addHighlight(area.getLineStartOffset(line), area.getLineEndOffset(line), painter);
        }
        catch (BadLocationException e)
        {
          // past the end
        }
      }
    }
    return area;
  }
}
