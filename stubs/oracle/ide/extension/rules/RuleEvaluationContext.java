// Stand-in for the IDE host API (not rebuilt here): what a manifest rule is evaluated against.
package oracle.ide.extension.rules;

import oracle.ide.Context;

public class RuleEvaluationContext
{
  private final Context _context;

  public RuleEvaluationContext(Context context)
  {
    _context = context;
  }

  public Context getIdeContext()
  {
    return _context;
  }
}
