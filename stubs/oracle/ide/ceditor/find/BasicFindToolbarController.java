// Stand-in for the IDE host API (not rebuilt here): a find bar: a search field with next and previous buttons that select the matches in the pane.
package oracle.ide.ceditor.find;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.javatools.editor.BasicEditorPane;

public class BasicFindToolbarController extends AbstractFindToolbarController
{
  private final JPanel _bar = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 1));
  private final JTextField _field = new JTextField(20);

  public BasicFindToolbarController(BasicEditorPane pane)
  {
    super(pane);
    JButton next = new JButton("Next");
    JButton previous = new JButton("Previous");
    _bar.add(new JLabel("Find:"));
    _bar.add(_field);
    _bar.add(next);
    _bar.add(previous);
    _field.addActionListener(e -> find(true));
    next.addActionListener(e -> find(true));
    previous.addActionListener(e -> find(false));
  }

  public JComponent getToolbarsComponent()
  {
    return _bar;
  }

  /** Selects the next (or previous) match after (or before) the caret, wrapping around; case is ignored. */
  public boolean find(boolean forward)
  {
    BasicEditorPane pane = getEditorPane();
    String what = _field.getText();
    if (pane == null || what.isEmpty())
      return false;
    String text = pane.getText().toLowerCase();
    String w = what.toLowerCase();
    int at;
    if (forward)
    {
      at = text.indexOf(w, pane.getSelectionEnd());
      if (at < 0)
        at = text.indexOf(w);
    }
    else
    {
      at = pane.getSelectionStart() > 0 ? text.lastIndexOf(w, pane.getSelectionStart() - 1) : -1;
      if (at < 0)
        at = text.lastIndexOf(w);
    }
    if (at < 0)
      return false;
    pane.select(at, at + w.length());
    return true;
  }

  @Override
  public void dispose()
  {
    _bar.removeAll();
    super.dispose();
  }
}
