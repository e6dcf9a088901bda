// Stand-in for the IDE host API (not rebuilt here): drag and drop helpers.
package oracle.javatools.dnd;

import java.awt.datatransfer.DataFlavor;

public final class DndUtils
{
  /** The flavor a drag offers to carry the event that started it. */
  public static final DataFlavor FLAVOR_TRIGGER_EVENT =
    new DataFlavor(java.awt.event.InputEvent.class, "Drag trigger event");

  private DndUtils()
  {
  }
}
