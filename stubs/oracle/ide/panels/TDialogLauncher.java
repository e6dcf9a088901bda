// Stand-in for the IDE host API (not rebuilt here): shows one Traversable page in a dialog: the page is entered, and on OK it is left (a refusal keeps the dialog open).
package oracle.ide.panels;

import java.awt.Component;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.util.Namespace;

public class TDialogLauncher implements DialogCallbacks
{
  private final Component _parent;
  private final String _title;
  private final Traversable _page;
  private final TraversableContext _context;
  private boolean _pack;
  private JEWTDialog _dialog;

  public TDialogLauncher(Component parent, String title, Traversable page, Namespace data)
  {
    _parent = parent;
    _title = title;
    _page = page;
    _context = new TraversableContext(data, TraversableContext.FORWARD_TRAVERSAL);
    _context.setDialogCallbacks(this);
  }

  public void setPackDialog(boolean pack)
  {
    _pack = pack;
  }

  /** The dialog (made on the first call) holding the page. */
  public JEWTDialog initDialog()
  {
    if (_dialog == null)
    {
      _dialog = JEWTDialog.createDialog(_parent, _title, JEWTDialog.BUTTON_OK | JEWTDialog.BUTTON_CANCEL);
      _dialog.setContent(_page.getComponent());
      _dialog.setResizable(true);
      if (_pack)
        _dialog.pack();
    }
    return _dialog;
  }

  /** Enters the page and shows the dialog; true when closed with OK and the page let itself be left. */
  public boolean showDialog()
  {
    JEWTDialog dlg = initDialog();
    _page.onEntry(_context);
    while (WizardLauncher.runDialog(dlg))
    {
      try
      {
        _page.onExit(_context);
        return true;
      }
      catch (TraversalException e)
      {
        e.showMessageDialog(dlg);
      }
    }
    return false;
  }

  public void enableOKButton(boolean enable)
  {
    if (_dialog != null)
      _dialog.setOKButtonEnabled(enable);
  }

  public void dispose()
  {
    if (_dialog != null)
    {
      _dialog.dispose();
      _dialog = null;
    }
  }
}
