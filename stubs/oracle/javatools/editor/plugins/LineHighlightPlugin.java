// Stand-in for the IDE host API (not rebuilt here): highlights the caret's line.
package oracle.javatools.editor.plugins;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.beans.PropertyChangeEvent;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import oracle.javatools.editor.BasicEditorPane;

public class LineHighlightPlugin implements EditorPlugin, CaretListener, Highlighter.HighlightPainter
{
  private static final Color LINE = new Color(0xE8F2FE);

  private BasicEditorPane _pane;
  private Object _tag;

  public void install(BasicEditorPane pane)
  {
    _pane = pane;
    pane.addCaretListener(this);
    try
    {
      _tag = pane.getHighlighter().addHighlight(0, 0, this);
    }
    catch (BadLocationException e)
    {
      _tag = null;
    }
  }

  public void deinstall(BasicEditorPane pane)
  {
    pane.removeCaretListener(this);
    if (_tag != null)
    {
      pane.getHighlighter().removeHighlight(_tag);
    }
    _pane = null;
  }

  public void caretUpdate(CaretEvent e)
  {
    if (_pane != null)
    {
      _pane.repaint();
    }
  }

  public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c)
  {
    try
    {
      Rectangle r = c.modelToView(c.getCaretPosition());
      if (r != null)
      {
        g.setColor(LINE);
        g.fillRect(0, r.y, c.getWidth(), r.height);
      }
    }
    catch (BadLocationException e)
    {
      // nothing to paint
    }
  }

  public void propertyChange(PropertyChangeEvent evt)
  {
  }
}
