// Stand-in for the IDE host API (not rebuilt here): told when a check box in a CustomJTree is clicked.
package oracle.ide.controls.tree;

import java.util.EventObject;

public interface TreeCellCheckedListener
{
  void cellChecked(EventObject event);
}
