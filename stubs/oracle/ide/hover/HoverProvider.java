// Stand-in for the IDE host API (not rebuilt here): supplies the hover at a point of a component for the flavors that are ready.
package oracle.ide.hover;

import java.awt.Point;
import java.util.List;

import javax.swing.JComponent;

public interface HoverProvider
{
  Hover hover(JComponent component, Point location, List<HoverFlavor> flavors);
}
