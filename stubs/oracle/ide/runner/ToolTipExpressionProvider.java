// Stand-in for the IDE host API (not rebuilt here): finds the expression under the mouse that a debugger evaluates in a tooltip.
package oracle.ide.runner;

import oracle.ide.model.Node;

public interface ToolTipExpressionProvider
{
  boolean canUnderstand(Node node);

  boolean isLanguageCaseInsensitive();

  String getExpression(String contextCode, int offset);
}
