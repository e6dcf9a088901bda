package oracle.dbtools.transfer.utility;

/**
 * Counts the bytes of a transfer as they go.
 */
public class SimpleByteProgressMonitor
{
  private volatile long _bytes;

  public void add(long bytes)
  {
    _bytes += bytes;
  }

  public long getBytes()
  {
    return _bytes;
  }
}
