// Stand-in for the IDE host API (not rebuilt here): a node was opened, saved, closed, ...
package oracle.ide.model;

import java.util.EventObject;

public class NodeEvent extends EventObject
{
  public NodeEvent(Node node)
  {
    super(node);
  }

  public Node getNode()
  {
    return (Node) getSource();
  }
}
