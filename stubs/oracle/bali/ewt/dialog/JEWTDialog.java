// Stand-in for the maker's EWT widget library (not rebuilt here): a modal dialog with a content area and a row of standard buttons.
package oracle.bali.ewt.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class JEWTDialog extends JDialog
{
  public static final int BUTTON_OK = 1;
  public static final int BUTTON_CANCEL = 2;
  public static final int BUTTON_HELP = 4;
  public static final int BUTTON_YES = 8;
  public static final int BUTTON_CLOSE = 16;

  private static final int[] BUTTONS = { BUTTON_YES, BUTTON_OK, BUTTON_CANCEL, BUTTON_CLOSE, BUTTON_HELP };

  private final JPanel _headerArea = new JPanel(new BorderLayout());
  private final JPanel _contentArea = new JPanel(new BorderLayout());
  private final JPanel _customButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
  private final JPanel _standardButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
  private final Map<Integer, JButton> _buttons = new LinkedHashMap<>();
  private final List<ActionListener> _actionListeners = new ArrayList<>();
  private final VetoableChangeSupport _vetoSupport = new VetoableChangeSupport(this);

  private Component _content;
  private int _buttonMask;
  private int _defaultButton;
  private boolean _okEnabled = true;
  private boolean _cancelled = true;
  private Component _initialFocus;
  private int _initialFocusButton;
  private Component _centerOver;
  private Dimension _maxInitialSize;

  public JEWTDialog(Frame owner, String title, int buttonMask)
  {
    super(owner, title, true);
    init(buttonMask);
  }

  public JEWTDialog(Dialog owner, String title, int buttonMask)
  {
    super(owner, title, true);
    init(buttonMask);
  }

  public JEWTDialog(Window owner, String title, int buttonMask)
  {
    super(owner, title, ModalityType.APPLICATION_MODAL);
    init(buttonMask);
  }

  /** A dialog owned by the window that holds parent. */
  public static JEWTDialog createDialog(Component parent, String title, int buttonMask)
  {
    Window w = parent == null ? null : parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
    return new JEWTDialog(w, title, buttonMask);
  }

  private void init(int buttonMask)
  {
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(WindowEvent e)
      {
        cancel();
      }
    });
    JPanel south = new JPanel(new BorderLayout());
    south.add(_customButtons, BorderLayout.WEST);
    south.add(_standardButtons, BorderLayout.EAST);
    _contentArea.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(_headerArea, BorderLayout.NORTH);
    getContentPane().add(_contentArea, BorderLayout.CENTER);
    getContentPane().add(south, BorderLayout.SOUTH);
    setButtonMask(buttonMask);
  }

  public void setButtonMask(int buttonMask)
  {
    _buttonMask = buttonMask;
    _buttons.clear();
    _standardButtons.removeAll();
    for (int b : BUTTONS)
    {
      if ((buttonMask & b) != 0)
      {
        JButton button = new JButton(label(b));
        button.addActionListener(e -> buttonPressed(b));
        _buttons.put(b, button);
        _standardButtons.add(button);
      }
    }
    setOKButtonEnabled(_okEnabled);
    setDefaultButton(_defaultButton);
    _standardButtons.revalidate();
  }

  public int getButtonMask()
  {
    return _buttonMask;
  }

  private static String label(int button)
  {
    switch (button)
    {
      case BUTTON_OK:
      case BUTTON_YES:
        return "OK";
      case BUTTON_CANCEL:
        return "Cancel";
      case BUTTON_CLOSE:
        return "Close";
      default:
        return "Help";
    }
  }

  public JButton getButton(int button)
  {
    return _buttons.get(button);
  }

  private void buttonPressed(int button)
  {
    if (button == BUTTON_OK || button == BUTTON_YES)
    {
      _cancelled = false;
      if (_actionListeners.isEmpty())
      {
        closeDialog(false);
      }
      else
      {
        // The listeners decide when the dialog closes (closeDialog).
        ActionEvent ev = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "apply");
        for (ActionListener l : new ArrayList<>(_actionListeners))
        {
          l.actionPerformed(ev);
        }
      }
    }
    else if (button == BUTTON_HELP)
    {
      oracle.bali.ewt.help.HelpUtils.showHelp(_content);
    }
    else
    {
      cancel();
    }
  }

  private void cancel()
  {
    _cancelled = true;
    try
    {
      _vetoSupport.fireVetoableChange(new PropertyChangeEvent(this, "closed", Boolean.FALSE, Boolean.FALSE));
    }
    catch (PropertyVetoException e)
    {
      // A cancel is never vetoed.
    }
    setVisible(false);
  }

  /**
   * Closes the dialog with the given result. A vetoable "closed" change goes first (TRUE when the
   * dialog is accepted), and a veto keeps the dialog open.
   */
  public void closeDialog(boolean cancelled)
  {
    _cancelled = cancelled;
    try
    {
      _vetoSupport.fireVetoableChange(new PropertyChangeEvent(this, "closed", Boolean.FALSE, Boolean.valueOf(!cancelled)));
    }
    catch (PropertyVetoException e)
    {
      return;
    }
    setVisible(false);
  }

  public boolean isCancelled()
  {
    return _cancelled;
  }

  /** Shows the dialog modally; true when it was closed with OK. */
  public boolean runDialog()
  {
    setModal(true);
    // A dialog is packed only when it has no size yet: a size set before it shows (e.g. one the user gave it) is kept.
    if (getWidth() == 0)
    {
      pack();
    }
    setLocationRelativeTo(_centerOver != null ? _centerOver : getOwner());
    setVisible(true);
    return !_cancelled;
  }

  @Override
  public void pack()
  {
    // The dialog opens no smaller than its content needs, even where the content's preferred size is set smaller. It is
    // sized once: the window system's answer to a first size may come after a second one and be kept. A window made here
    // only to measure is let go again, so that it is made at its final size and place when it shows: the answer to a size
    // given to a made window may come after the place set next, and the program then takes the dialog to stand at 0,0.
    boolean made = !isDisplayable();
    if (made)
    {
      addNotify();
    }
    Dimension pref = getPreferredSize();
    Dimension min = getMinimumSize();
    Dimension d = new Dimension(Math.max(pref.width, min.width), Math.max(pref.height, min.height));
    if (_maxInitialSize != null)
    {
      d = new Dimension(Math.min(d.width, _maxInitialSize.width), Math.min(d.height, _maxInitialSize.height));
    }
    if (made)
    {
      removeNotify();
    }
    setSize(d);
    validate();
  }

  @Override
  public void setVisible(boolean visible)
  {
    if (visible && getWidth() == 0)
    {
      pack();
    }
    if (visible && !isVisible())
    {
      _cancelled = true;
      Component focus = _initialFocus != null ? _initialFocus : _buttons.get(_initialFocusButton);
      if (focus != null)
      {
        SwingUtilities.invokeLater(focus::requestFocusInWindow);
      }
    }
    super.setVisible(visible);
  }

  public void addActionListener(ActionListener l)
  {
    _actionListeners.add(l);
  }

  public void removeActionListener(ActionListener l)
  {
    _actionListeners.remove(l);
  }

  public void addVetoableChangeListener(VetoableChangeListener l)
  {
    _vetoSupport.addVetoableChangeListener(l);
  }

  public void removeVetoableChangeListener(VetoableChangeListener l)
  {
    _vetoSupport.removeVetoableChangeListener(l);
  }

  public void setContent(Component content)
  {
    _contentArea.removeAll();
    _content = content;
    if (content != null)
    {
      _contentArea.add(content, BorderLayout.CENTER);
    }
    _contentArea.revalidate();
  }

  public Component getContent()
  {
    return _content;
  }

  public void setDialogHeader(DialogHeader header)
  {
    _headerArea.removeAll();
    if (header != null)
    {
      _headerArea.add(header, BorderLayout.CENTER);
    }
    _headerArea.revalidate();
  }


  public void addCustomButton(JButton button)
  {
    _customButtons.add(button);
    _customButtons.revalidate();
  }

  public void setOKButtonEnabled(boolean enabled)
  {
    _okEnabled = enabled;
    for (int b : new int[] { BUTTON_OK, BUTTON_YES })
    {
      JButton button = _buttons.get(b);
      if (button != null)
      {
        button.setEnabled(enabled);
      }
    }
  }


  public void setDefaultButton(int button)
  {
    _defaultButton = button;
    getRootPane().setDefaultButton(_buttons.get(button));
  }

  public int getDefaultButton()
  {
    return _defaultButton;
  }

  public void setInitialFocus(Component c)
  {
    _initialFocus = c;
  }

  public void setInitialFocus(int button)
  {
    _initialFocus = null;
    _initialFocusButton = button;
  }

  public Component getInitialFocus()
  {
    return _initialFocus;
  }

  public void setCenterOver(Component c)
  {
    _centerOver = c;
  }

  public void setMaximumInitialSize(int width, int height)
  {
    _maxInitialSize = new Dimension(width, height);
  }

  public void setPreferredSize(int width, int height)
  {
    setPreferredSize(new Dimension(width, height));
  }

  public void setMinimumSize(int width, int height)
  {
    setMinimumSize(new Dimension(width, height));
  }
}
