package oracle.dbtools.connections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The stored form of a connection: its name and its named values, in the order they were added.
 * Secret values are held as {@link oracle.dbtools.connections.security.SecureReferencePair}s.
 */
public final class ConnectionReference
{
  /**
   * Collects the values of a new reference.
   */
  public static final class ReferenceBuilder
  {
    private final String m_name;
    private final List<ReferencePair> m_pairs = new ArrayList<ReferencePair>();

    private ReferenceBuilder(String name)
    {
      m_name = name;
    }

    /**
     * A later pair of the same name replaces the earlier one.
     */
    public ReferenceBuilder addValue(ReferencePair pair)
    {
      for (int i = 0; i < m_pairs.size(); i++)
      {
        if (m_pairs.get(i).getName().equals(pair.getName()))
        {
          m_pairs.set(i, pair);
          return this;
        }
      }
      m_pairs.add(pair);
      return this;
    }

    public ConnectionReference build()
    {
      return new ConnectionReference(m_name, new ArrayList<ReferencePair>(m_pairs));
    }
  }

  public static ReferenceBuilder builder(String name)
  {
    return new ReferenceBuilder(name);
  }

  private final String m_name;
  private final List<ReferencePair> m_pairs;

  private ConnectionReference(String name, List<ReferencePair> pairs)
  {
    m_name = name;
    m_pairs = pairs;
  }

  public String getName()
  {
    return m_name;
  }

  /**
   * The pair of that name, or null.
   */
  public ReferencePair get(String name)
  {
    for (ReferencePair pair : m_pairs)
    {
      if (pair.getName().equals(name))
      {
        return pair;
      }
    }
    return null;
  }

  public List<ReferencePair> getPairs()
  {
    return Collections.unmodifiableList(m_pairs);
  }
}
