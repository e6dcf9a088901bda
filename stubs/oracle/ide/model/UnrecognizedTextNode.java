// Stand-in for the IDE host API (not rebuilt here): a text file of no known kind.
package oracle.ide.model;

import java.net.URL;

public class UnrecognizedTextNode extends TextNode
{
  public UnrecognizedTextNode()
  {
  }

  public UnrecognizedTextNode(URL url)
  {
    super(url);
  }
}
