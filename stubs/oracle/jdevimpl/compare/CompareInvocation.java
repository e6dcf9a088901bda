// Stand-in for the IDE host (not rebuilt here): what a comparison was asked for: the node, the two sides and their kind.
package oracle.jdevimpl.compare;

import oracle.ide.model.Node;
import oracle.javatools.compare.CompareContributor;
import oracle.jdeveloper.compare.StreamType;

public class CompareInvocation
{
  private final Node _node;
  private final CompareContributor _first;
  private final CompareContributor _second;
  private final StreamType _type;

  public CompareInvocation(Node node, CompareContributor first, CompareContributor second, StreamType type)
  {
    _node = node;
    _first = first;
    _second = second;
    _type = type;
  }

  public Node getNode()
  {
    return _node;
  }

  public CompareContributor getFirst()
  {
    return _first;
  }

  public CompareContributor getSecond()
  {
    return _second;
  }

  public StreamType getStreamType()
  {
    return _type;
  }
}
