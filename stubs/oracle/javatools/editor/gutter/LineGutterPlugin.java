// Stand-in for the IDE host API (not rebuilt here): the line number gutter of a pane (shown while the
// editor setting show-line-numbers is on); put it in the pane's scroll pane as row header.
package oracle.javatools.editor.gutter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.EditorProperties;
import oracle.javatools.editor.plugins.EditorPlugin;

public class LineGutterPlugin extends Gutter implements EditorPlugin, DocumentListener
{
  private final PropertyChangeListener _settings = new PropertyChangeListener()
  {
    public void propertyChange(PropertyChangeEvent evt)
    {
      if ("show-line-numbers".equals(evt.getPropertyName()))
      {
        revalidate();
        repaint();
      }
    }
  };

  public LineGutterPlugin()
  {
    setBackground(new Color(0xF4F4F4));
    setOpaque(true);
  }

  public void install(BasicEditorPane pane)
  {
    _pane = pane;
    setFont(pane.getFont());
    pane.getDocument().addDocumentListener(this);
    EditorProperties.getProperties().addPropertyChangeListener(_settings);
  }

  public void deinstall(BasicEditorPane pane)
  {
    pane.getDocument().removeDocumentListener(this);
    EditorProperties.getProperties().removePropertyChangeListener(_settings);
    _pane = null;
  }

  public void propertyChange(PropertyChangeEvent evt)
  {
    if ("document".equals(evt.getPropertyName()))
    {
      if (evt.getOldValue() instanceof javax.swing.text.Document)
      {
        ((javax.swing.text.Document) evt.getOldValue()).removeDocumentListener(this);
      }
      if (evt.getNewValue() instanceof javax.swing.text.Document)
      {
        ((javax.swing.text.Document) evt.getNewValue()).addDocumentListener(this);
      }
    }
    revalidate();
    repaint();
  }

  private boolean showing()
  {
    return EditorProperties.getProperties().getBooleanProperty("show-line-numbers");
  }

  @Override
  public Dimension getPreferredSize()
  {
    if (_pane == null || !showing())
    {
      return new Dimension(4, 0);
    }
    FontMetrics fm = getFontMetrics(getFont());
    int digits = Math.max(3, String.valueOf(_pane.getLineCount()).length());
    return new Dimension(fm.charWidth('0') * digits + 10, _pane.getPreferredSize().height);
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    g.setColor(getBackground());
    g.fillRect(0, 0, getWidth(), getHeight());
    if (_pane == null || !showing())
    {
      return;
    }
    g.setColor(Color.GRAY);
    g.setFont(getFont());
    FontMetrics fm = g.getFontMetrics();
    Rectangle clip = g.getClipBounds();
    int first = _pane.getLineFromOffset(_pane.viewToModel(new java.awt.Point(0, clip.y)));
    int last = _pane.getLineFromOffset(_pane.viewToModel(new java.awt.Point(0, clip.y + clip.height)));
    for (int line = first; line <= last; line++)
    {
      try
      {
        Rectangle r = _pane.modelToView(_pane.getLineStartOffset(line));
        if (r == null)
        {
          continue;
        }
        String text = String.valueOf(line + 1);
        g.drawString(text, getWidth() - 5 - fm.stringWidth(text), r.y + fm.getAscent());
      }
      catch (BadLocationException e)
      {
        break;
      }
    }
  }

  public void insertUpdate(DocumentEvent e)
  {
    revalidate();
    repaint();
  }

  public void removeUpdate(DocumentEvent e)
  {
    revalidate();
    repaint();
  }

  public void changedUpdate(DocumentEvent e)
  {
  }
}
