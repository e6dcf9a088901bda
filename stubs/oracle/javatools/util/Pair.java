// Stand-in for the IDE host API (not rebuilt here): two values.
package oracle.javatools.util;

public class Pair<F, S>
{
  public final F first;
  public final S second;

  public Pair(F first, S second)
  {
    this.first = first;
    this.second = second;
  }

  public F getFirst()
  {
    return first;
  }

  public S getSecond()
  {
    return second;
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof Pair && ModelUtil.areEqual(first, ((Pair<?, ?>) o).first)
      && ModelUtil.areEqual(second, ((Pair<?, ?>) o).second);
  }

  @Override
  public int hashCode()
  {
    return (first == null ? 0 : first.hashCode()) * 31 + (second == null ? 0 : second.hashCode());
  }
}
