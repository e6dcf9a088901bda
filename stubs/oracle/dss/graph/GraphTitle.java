// Stand-in for the maker's charting library (not used here): the main title of a chart.
package oracle.dss.graph;

public class GraphTitle extends BaseGraphTitle
{
}
