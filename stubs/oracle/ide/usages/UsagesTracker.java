// Stand-in for the IDE host API (not rebuilt here): the product's usage reporting; it is off here, so no usage data is made or sent.
package oracle.ide.usages;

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

  /** Null: usage reporting is off. */
  public UsageData createUsageData()
  {
    return null;
  }

  public void report(UsageData data)
  {
  }
}
