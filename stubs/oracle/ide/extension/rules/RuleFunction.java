// Stand-in for the IDE host API (not rebuilt here): a test that manifest rules (action enablement) call by name.
package oracle.ide.extension.rules;

import java.util.Map;

public abstract class RuleFunction
{
  public abstract boolean evaluate(RuleEvaluationContext context, Map<String, RuleFunctionParameter> parameters)
    throws RuleEvaluationException;

  protected RuleFunctionParameter getRequiredParameterOrThrow(Map<String, RuleFunctionParameter> parameters, String name)
    throws RuleEvaluationException
  {
    RuleFunctionParameter p = parameters.get(name);
    if (p == null)
    {
      throw new RuleEvaluationException("missing parameter " + name);
    }
    return p;
  }
}
