// Stand-in for the IDE host API (not rebuilt here): an editor plugin that shows a breadcrumb bar above a code editor's text.
package oracle.ide.ceditor;

import java.awt.Cursor;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.plugins.EditorPlugin;
import oracle.javatools.ui.breadcrumbs.Breadcrumb;
import oracle.javatools.ui.breadcrumbs.BreadcrumbsListener;
import oracle.javatools.ui.breadcrumbs.BreadcrumbsModel;
import oracle.javatools.ui.breadcrumbs.BreadcrumbsModelListener;

public abstract class BreadcrumbsPlugin implements EditorPlugin
{
  /** The bar that shows the crumbs. */
  protected final BreadcrumbsBar breadcrumbs = new BreadcrumbsBar();
  /** The pane the plugin is installed in. */
  protected BasicEditorPane editor;

  protected BreadcrumbsPlugin()
  {
  }

  public void install(BasicEditorPane pane)
  {
    editor = pane;
    CodeEditor ce = CodeEditor.getCodeEditor(pane);
    if (ce != null && ce.getFixedTopMargin() instanceof JComponent)
    {
      ((JComponent) ce.getFixedTopMargin()).add(breadcrumbs);
      ((JComponent) ce.getFixedTopMargin()).revalidate();
    }
  }

  public void deinstall(BasicEditorPane pane)
  {
    if (breadcrumbs.getParent() != null)
    {
      java.awt.Container p = breadcrumbs.getParent();
      p.remove(breadcrumbs);
      p.revalidate();
    }
    editor = null;
  }

  public void propertyChange(PropertyChangeEvent evt)
  {
  }

  /** A row of crumbs from a model; a click on a crumb tells the listeners. */
  public static class BreadcrumbsBar extends JPanel implements BreadcrumbsModelListener
  {
    private final List<BreadcrumbsListener> _listeners = new ArrayList<BreadcrumbsListener>();
    private BreadcrumbsModel _model;

    BreadcrumbsBar()
    {
      super(new FlowLayout(FlowLayout.LEFT, 2, 0));
    }

    public void setModel(BreadcrumbsModel model)
    {
      if (_model != null)
        _model.removeBreadcrumbsModelListener(this);
      _model = model;
      if (model != null)
        model.addBreadcrumbsModelListener(this);
      breadcrumbsUpdated();
    }

    public BreadcrumbsModel getModel()
    {
      return _model;
    }

    public void addBreadcrumbsListener(BreadcrumbsListener l)
    {
      _listeners.add(l);
    }

    public void removeBreadcrumbsListener(BreadcrumbsListener l)
    {
      _listeners.remove(l);
    }

    @SuppressWarnings("unchecked")
    public void breadcrumbsUpdated()
    {
      removeAll();
      if (_model != null)
      {
        for (int i = 0; i < _model.getBreadcrumbCount(); i++)
        {
          final Breadcrumb crumb = _model.getBreadcrumb(i);
          if (i > 0)
            add(new JLabel(">"));
          JButton b = new JButton(String.valueOf(crumb.getShortName()));
          b.setBorderPainted(false);
          b.setContentAreaFilled(false);
          b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
          b.addActionListener(e -> {
            for (BreadcrumbsListener l : new ArrayList<BreadcrumbsListener>(_listeners))
              l.breadcrumbClicked(crumb);
          });
          // The crumb under the mouse is the bar's "breadcrumb" property; popup clicks go to the bar.
          b.addMouseListener(new java.awt.event.MouseAdapter()
          {
            @Override
            public void mouseEntered(java.awt.event.MouseEvent e)
            {
              putClientProperty("breadcrumb", crumb);
            }

            @Override
            public void mousePressed(java.awt.event.MouseEvent e)
            {
              if (javax.swing.SwingUtilities.isRightMouseButton(e))
                BreadcrumbsBar.this.dispatchEvent(javax.swing.SwingUtilities.convertMouseEvent(b, e, BreadcrumbsBar.this));
            }
          });
          add(b);
        }
      }
      revalidate();
      repaint();
    }
  }
}
