// Stand-in for the IDE host API (not rebuilt here): null-safe comparisons.
package oracle.ide.util;

import java.util.Objects;

public final class ModelUtil
{
  private ModelUtil()
  {
  }

  public static boolean areDifferent(Object a, Object b)
  {
    return !Objects.equals(a, b);
  }
}
