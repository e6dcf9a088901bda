// Stand-in for the IDE host API (not rebuilt here): the product's usage reporting; nothing is sent, each report is
// kept as a line of the log.
package oracle.ide.usages;

import java.util.logging.Logger;

public final class UsagesTracker
{
  private static final UsagesTracker INSTANCE = new UsagesTracker();

  private UsagesTracker()
  {
  }

  public static UsagesTracker getUsagesTracker()
  {
    return INSTANCE;
  }

  public UsageData createUsageData()
  {
    return new UsageData();
  }

  public void report(UsageData data)
  {
    Logger.getLogger(UsagesTracker.class.getName()).info("usage " + data);
  }
}
