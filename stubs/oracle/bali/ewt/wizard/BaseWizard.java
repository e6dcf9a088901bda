// Stand-in for the maker's EWT widget library (not rebuilt here): a wizard panel with a page area and Back, Next, Finish and Cancel buttons; subclasses supply the pages.
package oracle.bali.ewt.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class BaseWizard extends JPanel
{
  private final JPanel _pageArea = new JPanel(new BorderLayout());
  private final JButton _back = new JButton("< Back");
  private final JButton _next = new JButton("Next >");
  private final JButton _finish = new JButton("Finish");
  private final JButton _cancel = new JButton("Cancel");
  private WizardDialog _dialog;
  private Dimension _needed;

  public BaseWizard()
  {
    super(new BorderLayout());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(_back);
    buttons.add(_next);
    buttons.add(_finish);
    buttons.add(_cancel);
    _pageArea.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    add(_pageArea, BorderLayout.CENTER);
    add(buttons, BorderLayout.SOUTH);
    _back.addActionListener(e -> back());
    _next.addActionListener(e -> next());
    _finish.addActionListener(e -> {
      if (finish())
      {
        end(true);
      }
    });
    _cancel.addActionListener(e -> {
      cancel();
      end(false);
    });
  }

  /** Shows page in the page area. */
  protected void setPage(Component page)
  {
    _pageArea.removeAll();
    if (page != null)
    {
      _pageArea.add(page, BorderLayout.CENTER);
    }
    _pageArea.revalidate();
    _pageArea.repaint();
  }

  /**
   * The dialog grows to the width its pages need and to its preferred height when those change: a page that needs more
   * room shows whole, also once it has built its form after it was entered and where the program set a narrower
   * preferred size (a wish; the height stays the wish, as a page's preferred height counts a table's default view, 400
   * pixels high); a size the user gave the dialog is kept while the pages need no more.
   */
  @Override
  public void doLayout()
  {
    super.doLayout();
    SwingUtilities.invokeLater(() -> {
      if (_dialog == null || !_dialog.isShowing())
      {
        return;
      }
      // laid out first: a size read while the dialog is not laid out (a glass pane just set) stays cached past the page's growth
      _dialog.validate();
      Dimension need = new Dimension(_dialog.getLayout().preferredLayoutSize(_dialog).width, _dialog.getPreferredSize().height);
      if (!need.equals(_needed))
      {
        _needed = need;
        _dialog.setSize(Math.max(need.width, _dialog.getWidth()), Math.max(need.height, _dialog.getHeight()));
      }
    });
  }

  public void setBackEnabled(boolean enabled)
  {
    _back.setEnabled(enabled);
  }

  public void setNextEnabled(boolean enabled)
  {
    _next.setEnabled(enabled);
  }

  public void setFinishEnabled(boolean enabled)
  {
    _finish.setEnabled(enabled);
  }

  /** Goes to the previous page; a subclass that has pages says how. */
  protected void back()
  {
  }

  /** Goes to the next page; a subclass that has pages says how. */
  protected void next()
  {
  }

  /** Applies the wizard's work; false keeps the wizard open. */
  protected boolean finish()
  {
    return true;
  }

  protected void cancel()
  {
  }

  private void end(boolean finished)
  {
    if (_dialog != null)
    {
      _dialog.wizardEnded(finished);
    }
  }

  public void setDialog(WizardDialog dialog)
  {
    _dialog = dialog;
  }

  /** The dialog that shows this wizard, made for owner the first time. */
  public WizardDialog getDialog(Window owner)
  {
    if (_dialog == null)
    {
      _dialog = owner instanceof Dialog ? new WizardDialog(this, (Dialog) owner) : new WizardDialog(this, (Frame) owner);
    }
    return _dialog;
  }
}
