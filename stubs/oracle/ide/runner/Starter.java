// Stand-in for the IDE host API (not rebuilt here): starts the target of a run.
package oracle.ide.runner;

import java.io.File;
import java.util.List;

public interface Starter
{
  File getStartDirectory();

  String[] getStartCommand();

  /** True when the target can start; otherwise the reasons go to problems. */
  boolean canStart(List problems);

  boolean start();
}
