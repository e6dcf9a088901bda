// Stand-in for the IDE host API (not rebuilt here): a log page showing its messages as text; styled messages keep
// their attributes, links are underlined and followed on a click.
package oracle.ide.log;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import oracle.ide.layout.ViewId;

public class DefaultLogPage extends AbstractLogPage
{
  /** A flag of the constructor: no "fix source" entry in the page's menu. */
  public static final int HIDE_FIX_SOURCE_MENU = 1;

  private static final String HREF = "oracle.ide.log.Href";

  private final JTextPane _text = new JTextPane();
  private final JScrollPane _scroll = new JScrollPane(_text);

  public DefaultLogPage(ViewId viewId, Icon icon, boolean closeable)
  {
    this(viewId, icon, closeable, 0);
  }

  public DefaultLogPage(ViewId viewId, Icon icon, boolean closeable, int flags)
  {
    super(viewId, icon, closeable);
    _text.setEditable(false);
    _text.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        int pos = _text.viewToModel2D(e.getPoint());
        Object href = pos >= 0 ? _text.getStyledDocument().getCharacterElement(pos).getAttributes().getAttribute(HREF) : null;
        if (href instanceof Href)
        {
          ((Href) href).go();
        }
      }
    });
  }

  @Override
  public Component getGUI()
  {
    return _scroll;
  }

  /** Appends the message: a line of text, a StyledMessage with its attributes, or an Href as a link. */
  @Override
  public void logMsg(Object message)
  {
    if (message == null)
    {
      return;
    }
    final String text;
    final AttributeSet attrs;
    if (message instanceof StyledMessage)
    {
      text = ((StyledMessage) message).getMessage();
      attrs = ((StyledMessage) message).getAttributes();
    }
    else if (message instanceof Href)
    {
      SimpleAttributeSet a = new SimpleAttributeSet();
      StyleConstants.setUnderline(a, true);
      a.addAttribute(HREF, message);
      text = message + System.lineSeparator();
      attrs = a;
    }
    else
    {
      // a message is a line of its own (one that ends its line already is not given another end)
      text = message.toString().endsWith("\n") ? message.toString() : message + System.lineSeparator();
      attrs = null;
    }
    Runnable r = () -> {
      StyledDocument doc = _text.getStyledDocument();
      try
      {
        doc.insertString(doc.getLength(), text, attrs);
        _text.setCaretPosition(doc.getLength());
        // as the host's log window, the page comes forward when a message is logged to it
        if (oracle.ide.Ide.getMainWindow() != null && (_scroll.getParent() == null || !_scroll.isVisible()))
        {
          show();
        }
      }
      catch (BadLocationException e)
      {
        throw new IllegalStateException(e);
      }
    };
    if (SwingUtilities.isEventDispatchThread())
    {
      r.run();
    }
    else
    {
      SwingUtilities.invokeLater(r);
    }
  }

  @Override
  public void clearAll()
  {
    SwingUtilities.invokeLater(() -> _text.setText(""));
  }
}
