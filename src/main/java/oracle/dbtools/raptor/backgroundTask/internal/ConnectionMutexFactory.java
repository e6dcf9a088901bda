package oracle.dbtools.raptor.backgroundTask.internal;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.backgroundTask.ISchedulingRule;

/**
 * One scheduling rule per connection name, so that the database tasks of a connection run one at
 * a time.
 */
public final class ConnectionMutexFactory
{
  private static final Map<String, ISchedulingRule> s_rules = new HashMap<String, ISchedulingRule>();

  private ConnectionMutexFactory()
  {
  }

  /**
   * @return the rule of the connection (the same object for the same name), or null for no name
   */
  public static synchronized ISchedulingRule getRule(String connName)
  {
    if (connName == null)
    {
      return null;
    }
    ISchedulingRule rule = s_rules.get(connName);
    if (rule == null)
    {
      rule = new ObjectMutexRule(connName);
      s_rules.put(connName, rule);
    }
    return rule;
  }
}
