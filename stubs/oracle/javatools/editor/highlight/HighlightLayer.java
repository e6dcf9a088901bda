// Stand-in for the IDE host API (not rebuilt here): a set of highlights of one editor pane, painted by
// the pane's Swing highlighter.
package oracle.javatools.editor.highlight;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

public class HighlightLayer
{
  private final JTextComponent _pane;
  private final List<HighlightedText> _highlights = new ArrayList<HighlightedText>();

  public HighlightLayer(JTextComponent pane)
  {
    _pane = pane;
  }

  public HighlightedText addHighlight(HighlightStyle style, int start, int end)
  {
    Highlighter.HighlightPainter painter = style.getBackgroundColor() != null
      ? new DefaultHighlighter.DefaultHighlightPainter(style.getBackgroundColor())
      : new Underline(style.getUnderlineColor() == null ? Color.RED : style.getUnderlineColor());
    try
    {
      HighlightedText h = new HighlightedText(_pane.getHighlighter().addHighlight(start, end, painter), style, start, end);
      _highlights.add(h);
      return h;
    }
    catch (BadLocationException e)
    {
      return new HighlightedText(null, style, start, end);
    }
  }

  /** The flags say whether the start and the end move with text inserted at them. */
  public HighlightedText addHighlight(HighlightStyle style, int start, boolean startMoves, int end, boolean endMoves)
  {
    return addHighlight(style, start, end);
  }

  public void removeHighlight(HighlightedText highlight)
  {
    if (_highlights.remove(highlight) && highlight._tag != null)
    {
      _pane.getHighlighter().removeHighlight(highlight._tag);
    }
  }

  public void removeAllHighlights()
  {
    for (HighlightedText h : new ArrayList<HighlightedText>(_highlights))
    {
      removeHighlight(h);
    }
  }

  public void beginBlockUpdate()
  {
  }

  public void endBlockUpdate()
  {
    _pane.repaint();
  }

  /** An underline in the style's color. */
  private static final class Underline extends DefaultHighlighter.DefaultHighlightPainter
  {
    Underline(Color color)
    {
      super(color);
    }

    @Override
    public Shape paintLayer(Graphics g, int p0, int p1, Shape bounds, JTextComponent c, View view)
    {
      try
      {
        Shape s = view.modelToView(p0, javax.swing.text.Position.Bias.Forward, p1,
                                   javax.swing.text.Position.Bias.Backward, bounds);
        Rectangle r = s.getBounds();
        g.setColor(getColor());
        g.drawLine(r.x, r.y + r.height - 1, r.x + r.width, r.y + r.height - 1);
        return r;
      }
      catch (BadLocationException e)
      {
        return null;
      }
    }
  }
}
