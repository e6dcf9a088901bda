// Stand-in for the maker's charting library (not used here): a title of a chart or of an axis.
package oracle.dss.graph;

public class BaseGraphTitle extends GraphText
{
  private String text = "";

  public String getText()
  {
    return text;
  }

  public void setText(String text)
  {
    this.text = text == null ? "" : text;
  }
}
