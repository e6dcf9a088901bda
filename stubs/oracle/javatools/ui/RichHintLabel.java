// Stand-in for the IDE host API (not rebuilt here): a hint text in HTML whose links run registered actions.
package oracle.javatools.ui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

public class RichHintLabel extends JEditorPane
{
  private final Map<String, Action> _actions = new ConcurrentHashMap<String, Action>();

  public RichHintLabel()
  {
    super("text/html", "");
    setEditable(false);
    setOpaque(false);
    addHyperlinkListener(e -> {
      if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
      {
        Action a = _actions.get(e.getDescription());
        if (a != null)
        {
          a.actionPerformed(new java.awt.event.ActionEvent(this, 0, e.getDescription()));
        }
      }
    });
  }

  public void setHtmlText(String html)
  {
    setText(html);
  }

  /** Runs action when the link whose href is name is clicked. */
  public void registerAction(String name, Action action)
  {
    _actions.put(name, action);
  }
}
