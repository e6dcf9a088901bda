// Stand-in for the maker's charting library (not used here): a part of a chart that the user points at.
package oracle.dss.dataView;

public class ComponentHandle
{
}
