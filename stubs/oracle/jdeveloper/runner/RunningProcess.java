// Stand-in for the IDE host API (not rebuilt here): a plain run (not a debug session).
package oracle.jdeveloper.runner;

import oracle.ide.Context;

public class RunningProcess extends JRunProcess
{
  public RunningProcess(Context context)
  {
    super(context);
  }
}
