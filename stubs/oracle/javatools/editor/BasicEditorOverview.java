// Stand-in for the IDE host API (not rebuilt here): the margin beside a pane that marks, for the whole
// text, where issues are; a click on a mark moves the caret there.
package oracle.javatools.editor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

import oracle.javatools.ui.overview.OverviewStatus;

public class BasicEditorOverview extends JPanel
{
  private final BasicEditorPane _pane;
  private final OverviewStatus _status = new OverviewStatus();
  private final Map<String, List<BasicEditorOverviewMark>> _marks = new LinkedHashMap<String, List<BasicEditorOverviewMark>>();
  private final JComponent _strip = new JComponent()
  {
    @Override
    protected void paintComponent(Graphics g)
    {
      int lines = Math.max(1, _pane.getLineCount());
      for (BasicEditorOverviewMark m : allMarks())
      {
        int y = (int) ((long) _pane.getLineFromOffset(m.getStartOffset()) * getHeight() / lines);
        g.setColor(m.getColor());
        g.fillRect(2, y, getWidth() - 4, 3);
      }
    }
  };

  public BasicEditorOverview(BasicEditorPane pane)
  {
    super(new BorderLayout());
    _pane = pane;
    setPreferredSize(new Dimension(12, 0));
    add(_status, BorderLayout.NORTH);
    add(_strip, BorderLayout.CENTER);
    _strip.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        int lines = Math.max(1, _pane.getLineCount());
        for (BasicEditorOverviewMark m : allMarks())
        {
          int y = (int) ((long) _pane.getLineFromOffset(m.getStartOffset()) * _strip.getHeight() / lines);
          if (Math.abs(y - e.getY()) <= 3)
          {
            _pane.setCaretPosition(m.getStartOffset());
            _pane.requestFocusInWindow();
            return;
          }
        }
      }
    });
  }

  private synchronized List<BasicEditorOverviewMark> allMarks()
  {
    List<BasicEditorOverviewMark> all = new ArrayList<BasicEditorOverviewMark>();
    for (List<BasicEditorOverviewMark> l : _marks.values())
    {
      all.addAll(l);
    }
    return all;
  }

  public synchronized void addMark(BasicEditorOverviewMark mark, String category)
  {
    List<BasicEditorOverviewMark> l = _marks.get(category);
    if (l == null)
    {
      l = new ArrayList<BasicEditorOverviewMark>();
      _marks.put(category, l);
    }
    l.add(mark);
    _strip.repaint();
  }

  public synchronized void removeMarks(String category)
  {
    _marks.remove(category);
    _strip.repaint();
  }

  public OverviewStatus getStatus()
  {
    return _status;
  }
}
