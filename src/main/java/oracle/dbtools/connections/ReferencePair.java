package oracle.dbtools.connections;

/**
 * One named value of a {@link ConnectionReference}.
 */
public abstract class ReferencePair
{
  private final String m_name;

  protected ReferencePair(String name)
  {
    m_name = name;
  }

  public String getName()
  {
    return m_name;
  }

  public abstract Object getValue();
}
