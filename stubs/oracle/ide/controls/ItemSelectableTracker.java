// Stand-in for the IDE host API (not rebuilt here): enables a set of components while a check box (or other item selectable) is selected.
package oracle.ide.controls;

import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class ItemSelectableTracker implements ItemListener
{
  private final Component[] _components;

  public ItemSelectableTracker(ItemSelectable source, Component[] components)
  {
    _components = components;
    source.addItemListener(this);
    update(source.getSelectedObjects() != null);
  }

  public void itemStateChanged(ItemEvent e)
  {
    update(e.getStateChange() == ItemEvent.SELECTED);
  }

  private void update(boolean enabled)
  {
    for (Component c : _components)
    {
      if (c != null)
        c.setEnabled(enabled);
    }
  }
}
