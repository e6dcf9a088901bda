// Stand-in for the maker's charting library (not used here): lets the caller rewrite the tool tip of a chart part.
package oracle.dss.graph;

import oracle.dss.dataView.ComponentHandle;

public interface CustomToolTipCallback
{
  /** text: the chart's own tip, e.g. "Series: S" and "Group: G" and "Value: 1" on separate lines. */
  String getToolTipText(String text, ComponentHandle handle);
}
