package oracle.dbtools.raptor.backgroundTask.internal;

import oracle.dbtools.raptor.backgroundTask.ISchedulingRule;

/**
 * A scheduling rule that stands for one object: rules for the same object are equal, so tasks
 * holding them run one at a time.
 */
public class ObjectMutexRule implements ISchedulingRule
{
  private final Object m_key;

  public ObjectMutexRule(Object key)
  {
    m_key = key;
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof ObjectMutexRule && (m_key == null ? ((ObjectMutexRule) o).m_key == null
        : m_key.equals(((ObjectMutexRule) o).m_key));
  }

  @Override
  public int hashCode()
  {
    return m_key == null ? 0 : m_key.hashCode();
  }

  @Override
  public String toString()
  {
    return "ObjectMutexRule[" + m_key + "]";
  }
}
