// Stand-in for the maker's charting library (not used here): listens to mouse events on a chart.
package oracle.dss.dataView;

import java.util.EventListener;

public interface ViewMouseListener extends EventListener
{
  void mousePressed(ViewMouseEvent event);

  void mouseReleased(ViewMouseEvent event);

  void mouseClicked(ViewMouseEvent event);

  void mouseEntered(ViewMouseEvent event);

  void mouseExited(ViewMouseEvent event);
}
