// Stand-in for the IDE host API (not rebuilt here): lets Tab move between fields of a pane: the fields are
// selected in turn; Escape or Enter ends the tabbing.
package oracle.javatools.editor;

import java.util.ArrayList;
import java.util.List;

public class TextTabber implements ActionPreInvoker
{
  private static final double PRIORITY = 1.0;

  private final BasicEditorPane _pane;
  private final List<TextRange> _ranges = new ArrayList<TextRange>();
  private int _current = -1;
  private boolean _active;

  public TextTabber(BasicEditorPane pane)
  {
    _pane = pane;
  }

  public TextRange addRange(int startOffset, int endOffset)
  {
    TextRange range = new TextRange(((BasicDocument) _pane.getDocument()).getTextBuffer(), startOffset, endOffset);
    _ranges.add(range);
    return range;
  }

  public void setActive(boolean active)
  {
    if (active == _active)
    {
      return;
    }
    _active = active;
    if (active && !_ranges.isEmpty())
    {
      java.util.Collections.sort(_ranges);
      _pane.addPreActionInvoker(this, PRIORITY);
      select(0);
    }
    else
    {
      _pane.removePreActionInvoker(this, PRIORITY);
      for (TextRange r : _ranges)
      {
        r.dispose();
      }
      _ranges.clear();
      _active = false;
    }
  }

  private void select(int index)
  {
    _current = (index + _ranges.size()) % _ranges.size();
    TextRange r = _ranges.get(_current);
    _pane.setCaretPosition(r.getStartOffset());
    _pane.moveCaretPosition(r.getEndOffset());
  }

  public boolean invokeAction(String actionName)
  {
    if ("insert-tab".equals(actionName))
    {
      select(_current + 1);
      return true;
    }
    if ("reverse-tab".equals(actionName))
    {
      select(_current - 1);
      return true;
    }
    if ("cancel".equals(actionName) || "insert-break".equals(actionName))
    {
      setActive(false);
      return "cancel".equals(actionName);
    }
    return false;
  }
}
