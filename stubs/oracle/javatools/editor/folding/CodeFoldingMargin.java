// Stand-in for the IDE host API (not rebuilt here): the margin that shows a pane's folding blocks: a mark at
// the first line of each block (- open, + folded); a click flips it, the right button shows the
// provider's menu.
package oracle.javatools.editor.folding;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;

import oracle.javatools.editor.BasicEditorPane;

public class CodeFoldingMargin extends JComponent implements ChangeListener
{
  private final BasicEditorPane _pane;
  private final CodeFoldingModel _model;
  private final CodeFoldingProvider _provider;

  public CodeFoldingMargin(BasicEditorPane pane, CodeFoldingModel model, CodeFoldingProvider provider)
  {
    _pane = pane;
    _model = model;
    _provider = provider;
    model.addChangeListener(this);
    addMouseListener(new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent e)
      {
        if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
        {
          JPopupMenu menu = _provider.getPopupMenu();
          if (menu != null)
          {
            menu.show(CodeFoldingMargin.this, e.getX(), e.getY());
          }
          return;
        }
        int line = _pane.getLineFromOffset(_pane.viewToModel(new java.awt.Point(0, e.getY())));
        DefaultFoldingBlock block = find(_model.getRoot(), line);
        if (block != null)
        {
          block.setExpanded(!block.isExpanded());
          _model.reload();
        }
      }
    });
  }

  private DefaultFoldingBlock find(DefaultFoldingBlock block, int line)
  {
    if (block == null)
    {
      return null;
    }
    for (Iterator<?> it = block.getChildren(); it.hasNext();)
    {
      DefaultFoldingBlock child = (DefaultFoldingBlock) it.next();
      if (_pane.getLineFromOffset(Math.min(child.getStartOffset(), _pane.getDocument().getLength())) == line)
      {
        return child;
      }
      DefaultFoldingBlock inner = find(child, line);
      if (inner != null)
      {
        return inner;
      }
    }
    return null;
  }

  public void stateChanged(ChangeEvent e)
  {
    repaint();
  }

  @Override
  public Dimension getPreferredSize()
  {
    return new Dimension(12, _pane.getPreferredSize().height);
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    g.setColor(Color.GRAY);
    paintBlocks(g, _model.getRoot());
  }

  private void paintBlocks(Graphics g, DefaultFoldingBlock block)
  {
    if (block == null)
    {
      return;
    }
    for (Iterator<?> it = block.getChildren(); it.hasNext();)
    {
      DefaultFoldingBlock child = (DefaultFoldingBlock) it.next();
      try
      {
        Rectangle r = _pane.modelToView(Math.min(child.getStartOffset(), _pane.getDocument().getLength()));
        if (r != null)
        {
          int y = r.y + r.height / 2;
          g.drawRect(2, y - 4, 8, 8);
          g.drawLine(4, y, 8, y);
          if (!child.isExpanded())
          {
            g.drawLine(6, y - 2, 6, y + 2);
          }
        }
      }
      catch (BadLocationException e)
      {
        // the block lies past the text
      }
      paintBlocks(g, child);
    }
  }
}
