// Stand-in for the IDE host API (not rebuilt here): listener of settings structure changes.
package oracle.javatools.data;

import java.util.EventListener;

public abstract class StructureChangeListener implements EventListener
{
  public abstract void structureValuesChanged(StructureChangeEvent event);
}
