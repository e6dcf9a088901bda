// Stand-in for the IDE host API (not rebuilt here): how a kind of document is named.
package oracle.ide.model;

public class DocumentInfo
{
  private final String _label;

  public DocumentInfo(String label)
  {
    _label = label;
  }

  public String getLabel()
  {
    return _label;
  }
}
