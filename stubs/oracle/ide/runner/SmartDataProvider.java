// Stand-in for the IDE host API (not rebuilt here): finds the expressions a debugger shows as smart data for a node's text.
package oracle.ide.runner;

import java.util.List;

import oracle.ide.model.Node;
import oracle.javatools.buffer.ReadTextBuffer;

public interface SmartDataProvider
{
  boolean canUnderstand(Node node);

  /** Adds the expressions between start and end of the buffer to result. */
  void getExpressions(ReadTextBuffer buffer, int start, int end, List result);
}
