// Stand-in for the IDE host API (not rebuilt here): a text field that offers completions of what is typed in a popup.
package oracle.javatools.ui.completion;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CompletionTextField extends JTextField
{
  /** Shows the providers' completions under the field. */
  public class PopupHandler
  {
    private final List<StringCompletionProvider> _providers = new CopyOnWriteArrayList<StringCompletionProvider>();
    private JPopupMenu _popup;

    public void registerInsightProvider(StringCompletionProvider provider)
    {
      _providers.add(provider);
    }

    public void unregisterInsightProvider(StringCompletionProvider provider)
    {
      _providers.remove(provider);
    }

    /** Offers every completion of the field's text (all values when it is empty). */
    public void showPopup()
    {
      hidePopup();
      if (!isShowing())
      {
        return;
      }
      _popup = new JPopupMenu();
      _popup.setFocusable(false);
      for (StringCompletionProvider p : _providers)
      {
        for (final String s : p.getCompletions(_adjusting ? "" : getText()))
        {
          JMenuItem item = new JMenuItem(s);
          item.addActionListener(e -> {
            _adjusting = true;
            setText(s);
            _adjusting = false;
          });
          _popup.add(item);
        }
      }
      if (_popup.getComponentCount() > 0)
      {
        _popup.show(CompletionTextField.this, 0, getHeight());
      }
    }

    public void hidePopup()
    {
      if (_popup != null)
      {
        _popup.setVisible(false);
        _popup = null;
      }
    }
  }

  private final PopupHandler _handler = new PopupHandler();
  private boolean _adjusting;

  public CompletionTextField()
  {
    getDocument().addDocumentListener(new DocumentListener()
    {
      public void insertUpdate(DocumentEvent e)
      {
        changed();
      }

      public void removeUpdate(DocumentEvent e)
      {
        changed();
      }

      public void changedUpdate(DocumentEvent e)
      {
      }
    });
  }

  private void changed()
  {
    if (!_adjusting && hasFocus())
    {
      SwingUtilities.invokeLater(_handler::showPopup);
    }
  }

  public PopupHandler getPopupHandler()
  {
    return _handler;
  }
}
