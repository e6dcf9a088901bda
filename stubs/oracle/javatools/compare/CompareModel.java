// Stand-in for the IDE host API (not rebuilt here): the two texts of a comparison.
package oracle.javatools.compare;

public class CompareModel
{
  private final String _first;
  private final String _second;

  public CompareModel(String first, String second)
  {
    _first = first == null ? "" : first;
    _second = second == null ? "" : second;
  }

  public String getFirstText()
  {
    return _first;
  }

  public String getSecondText()
  {
    return _second;
  }
}
