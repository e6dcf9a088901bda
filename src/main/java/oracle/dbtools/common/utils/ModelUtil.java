package oracle.dbtools.common.utils;

/**
 * Null-safe comparisons and string checks.
 */
public final class ModelUtil
{
  private ModelUtil()
  {
  }

  /**
   * @return true when the text is not null and not empty
   */
  public static boolean hasLength(String s)
  {
    return s != null && s.length() > 0;
  }

  /**
   * @return true when both are null or they are equal
   */
  public static boolean areEqual(Object a, Object b)
  {
    return a == null ? b == null : a.equals(b);
  }

  public static boolean areDifferent(Object a, Object b)
  {
    return !areEqual(a, b);
  }
}
