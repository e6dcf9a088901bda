package oracle.dbtools.raptor;

import java.awt.Component;

import javax.swing.JMenu;

import oracle.ide.controller.MenuFilter;

/**
 * Tidies the context menus of database objects: submenus that ended up with no items are left
 * out.
 */
public class ContextMenuFilter implements MenuFilter
{
  private static final ContextMenuFilter INSTANCE = new ContextMenuFilter();

  private ContextMenuFilter()
  {
  }

  public static ContextMenuFilter getInstance()
  {
    return INSTANCE;
  }

  @Override
  public boolean accept(Component component)
  {
    return !(component instanceof JMenu) || ((JMenu) component).getItemCount() > 0;
  }
}
