// Stand-in for the IDE host API (not rebuilt here): hears the mouse resting over a component.
package oracle.javatools.ui;

import java.awt.event.MouseEvent;
import java.util.EventListener;

public interface MouseHoverListener extends EventListener
{
  void mouseHovered(MouseEvent e);
}
