/*
 * Holds two values, either of which may be null, as an immutable pair that can serve as a map key:
 * equals and hashCode both use the two members.
 */
package oracle.dbtools.util;

/**
 * An immutable pair of two values; equal when both members are equal.
 */
public class Pair<F, S>
{
  private final F m_first;
  private final S m_second;

  public Pair(F first, S second)
  {
    m_first = first;
    m_second = second;
  }

  public static <F, S> Pair<F, S> pair(F first, S second)
  {
    return new Pair<F, S>(first, second);
  }

  public F first()
  {
    return m_first;
  }

  public S second()
  {
    return m_second;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    // The check ignores type arguments, so pairs declared with different types are equal when
    // their members are equal.
    if (!(o instanceof Pair))
    {
      return false;
    }
    Pair<?, ?> other = (Pair<?, ?>) o;
    return java.util.Objects.equals(m_first, other.m_first) && java.util.Objects.equals(m_second, other.m_second);
  }

  @Override
  public int hashCode()
  {
    return java.util.Objects.hash(m_first, m_second);
  }

  @Override
  public String toString()
  {
    return "(" + m_first + "," + m_second + ")";
  }
}
