// Stand-in for the IDE host API (not rebuilt here): base of completion plugins: Ctrl+Space, or a trigger
// character while auto popup is on, asks the provider for choices and shows them in a popup list
// at the caret; Enter or a double click completes, Escape closes.
package oracle.javatools.editor.insight;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.plugins.EditorPlugin;

public abstract class AbstractInsight implements Insight, EditorPlugin
{
  private BasicEditorPane _pane;
  private InsightProvider _provider;
  private JPopupMenu _popup;

  private final KeyAdapter _keys = new KeyAdapter()
  {
    @Override
    public void keyPressed(KeyEvent e)
    {
      if (e.getKeyCode() == KeyEvent.VK_SPACE && (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0)
      {
        e.consume();
        showInsight(false);
      }
    }

    @Override
    public void keyTyped(KeyEvent e)
    {
      final char c = e.getKeyChar();
      if (!Character.isISOControl(c) && !e.isControlDown())
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            if (_pane != null)
            {
              characterTyped(_pane, _pane.getCaretPosition(), c);
            }
          }
        });
      }
    }
  };

  protected abstract InsightProvider createInsightProvider();

  public abstract ListInsightView getInsightView();

  public void install(BasicEditorPane pane)
  {
    _pane = pane;
    _provider = createInsightProvider();
    pane.addKeyListener(_keys);
    pane.getActionMap().put("completion-insight", new AbstractAction("completion-insight")
    {
      public void actionPerformed(ActionEvent e)
      {
        showInsight(false);
      }
    });
  }

  public void deinstall(BasicEditorPane pane)
  {
    hideInsight();
    pane.removeKeyListener(_keys);
    _pane = null;
  }

  public void propertyChange(PropertyChangeEvent evt)
  {
  }

  public BasicEditorPane getEditorPane()
  {
    return _pane;
  }

  public BasicDocument getDocument()
  {
    return _pane == null ? null : (BasicDocument) _pane.getDocument();
  }

  public int getCaretPosition()
  {
    return _pane == null ? 0 : _pane.getCaretPosition();
  }

  /** Opens the popup after a trigger character when the pane allows auto popup. */
  public void characterTyped(BasicEditorPane pane, int offset, char c)
  {
    Object auto = pane.getProperty("completion-enable-autopopup");
    if (Boolean.TRUE.equals(auto) && _provider != null && _provider.isInsightTriggerChar(c) && !isShowing())
    {
      showInsight(true);
    }
  }

  protected boolean isAutomaticPartialComplete(InsightData data)
  {
    return false;
  }

  private boolean isShowing()
  {
    return _popup != null && _popup.isVisible();
  }

  public void showInsight(boolean autoInvoke)
  {
    if (_pane == null || _provider == null)
    {
      return;
    }
    InsightData data = _provider.getInsightData(_pane);
    if (!(data instanceof ListInsightData) || ((ListInsightData) data).getMatchingDataCount() == 0)
    {
      return;
    }
    if (isAutomaticPartialComplete(data))
    {
      data.partialComplete();
    }
    final ListInsightView view = getInsightView();
    view.setData((ListInsightData) data);
    hideInsight();
    _popup = new JPopupMenu();
    _popup.setFocusable(false);
    _popup.add(new JScrollPane(view));
    view.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "insight-complete");
    view.getActionMap().put("insight-complete", new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        completeAndHide(view);
      }
    });
    view.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "insight-hide");
    view.getActionMap().put("insight-hide", new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        hideInsight();
      }
    });
    view.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        if (e.getClickCount() == 2)
        {
          completeAndHide(view);
        }
      }
    });
    try
    {
      Rectangle r = _pane.modelToView(_pane.getCaretPosition());
      Point p = r == null ? new Point(0, 0) : new Point(r.x, r.y + r.height);
      _popup.show(_pane, p.x, p.y);
      view.requestFocusInWindow();
    }
    catch (BadLocationException e)
    {
      _popup = null;
    }
  }

  private void completeAndHide(ListInsightView view)
  {
    view.complete(this);
    hideInsight();
    if (_pane != null)
    {
      _pane.requestFocusInWindow();
    }
  }

  public void hideInsight()
  {
    if (_popup != null)
    {
      _popup.setVisible(false);
      _popup = null;
    }
  }
}
