// Stand-in for the IDE host API (not rebuilt here): a manifest rule cannot be evaluated.
package oracle.ide.extension.rules;

public class RuleEvaluationException extends Exception
{
  public RuleEvaluationException(String message)
  {
    super(message);
  }
}
