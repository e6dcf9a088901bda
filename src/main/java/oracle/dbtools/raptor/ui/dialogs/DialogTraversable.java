package oracle.dbtools.raptor.ui.dialogs;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import oracle.ide.panels.Traversable;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * The page of a one-page dialog: its component is made once, when first asked for; leaving the
 * page keeps any cell edit in progress.
 */
public abstract class DialogTraversable implements Traversable
{
  private Component _component;
  private TraversableContext _context;

  /**
   * @return the page's component
   */
  protected abstract Component createComponent();

  public abstract String getHelpID();

  public Component getComponent()
  {
    if (_component == null)
    {
      _component = createComponent();
    }
    return _component;
  }

  public void onEntry(TraversableContext context)
  {
    _context = context;
  }

  /**
   * Ends the edits of table cells on the page, so what was typed is kept.
   */
  public void onExit(TraversableContext context) throws TraversalException
  {
    stopCellEditing(_component);
  }

  /**
   * @return the context the page was entered with, or null before
   */
  protected TraversableContext getContext()
  {
    return _context;
  }

  /**
   * @return the default transition (the page leads nowhere else)
   */
  public Object getExitTransition()
  {
    return null;
  }

  /**
   * @return the component to focus first: the first editable text field on the page, else the
   *         first component that can take the focus
   */
  public Component getInitialFocusComponent()
  {
    Component text = find(getComponent(), true);
    return text != null ? text : find(getComponent(), false);
  }

  private static Component find(Component c, boolean textOnly)
  {
    if (c == null || !c.isEnabled())
    {
      return null;
    }
    boolean wanted = textOnly ? c instanceof JTextComponent && ((JTextComponent) c).isEditable() :
      c.isFocusable() && !(c instanceof Container && ((Container) c).getComponentCount() > 0 && !(c instanceof JTable));
    if (wanted)
    {
      return c;
    }
    if (c instanceof Container)
    {
      for (Component child : ((Container) c).getComponents())
      {
        Component found = find(child, textOnly);
        if (found != null)
        {
          return found;
        }
      }
    }
    return null;
  }

  private static void stopCellEditing(Component c)
  {
    if (c instanceof JTable && ((JTable) c).isEditing())
    {
      ((JTable) c).getCellEditor().stopCellEditing();
    }
    if (c instanceof Container)
    {
      for (Component child : ((Container) c).getComponents())
      {
        stopCellEditing(child);
      }
    }
  }
}
