// Stand-in for the IDE host (not rebuilt here): builds comparisons of two contributors.
package oracle.jdevimpl.compare;

import oracle.ide.model.Node;
import oracle.javatools.compare.CompareContributor;
import oracle.javatools.compare.CompareFailedException;
import oracle.javatools.compare.CompareModel;
import oracle.javatools.compare.CompareModelFactory;
import oracle.jdeveloper.compare.StreamType;

public final class CompareUtil
{
  private CompareUtil()
  {
  }

  public static CompareInvocation createInvocationContext(Node node, CompareContributor first, CompareContributor second, StreamType type)
  {
    return new CompareInvocation(node, first, second, type);
  }

  public static CompareModel createCompareModel(CompareContributor first, CompareContributor second, CompareInvocation invocation)
    throws CompareFailedException
  {
    return CompareModelFactory.createCompareModel(first, second);
  }
}
