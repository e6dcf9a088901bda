package oracle.dbtools.common.util;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Array helpers missing from java.util.Arrays.
 */
public final class Arrays
{
  private Arrays()
  {
  }

  /**
   * @return the elements as a set in their order (empty for a null array)
   */
  @SafeVarargs
  public static <T> Set<T> asSet(T... array)
  {
    Set<T> set = new LinkedHashSet<T>();
    if (array != null)
    {
      Collections.addAll(set, array);
    }
    return set;
  }
}
