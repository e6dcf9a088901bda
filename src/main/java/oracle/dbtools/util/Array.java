package oracle.dbtools.util;

/**
 * Sorted int arrays: insertion that keeps the order, and a binary search.
 */
public final class Array
{
  private Array()
  {
  }

  /**
   * @return a new sorted array with the value added (the same array when it is already there)
   */
  public static int[] insert(int[] sorted, int value)
  {
    if (sorted == null)
    {
      return new int[] { value };
    }
    int pos = java.util.Arrays.binarySearch(sorted, value);
    if (pos >= 0)
    {
      return sorted;
    }
    pos = -pos - 1;
    int[] ret = new int[sorted.length + 1];
    System.arraycopy(sorted, 0, ret, 0, pos);
    ret[pos] = value;
    System.arraycopy(sorted, pos, ret, pos + 1, sorted.length - pos);
    return ret;
  }

  /**
   * @return the index of the value in the sorted array, or of the nearest element below it (0
   *         when all are above it)
   */
  public static int indexOf(int[] sorted, int value)
  {
    int pos = java.util.Arrays.binarySearch(sorted, value);
    if (pos >= 0)
    {
      return pos;
    }
    pos = -pos - 2;
    return pos < 0 ? 0 : pos;
  }
}
