package oracle.dbtools.raptor.plsql.structure;

import javax.swing.MenuSelectionManager;
import javax.swing.plaf.basic.BasicCheckBoxMenuItemUI;

/**
 * A check box menu item that toggles without closing its menu.
 */
public class StayOpenCheckBoxMenuItemUI extends BasicCheckBoxMenuItemUI {
  @Override
  protected void doClick( MenuSelectionManager msm ) {
    menuItem.doClick(0);
  }
}
