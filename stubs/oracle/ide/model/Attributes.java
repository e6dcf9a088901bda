// Stand-in for the IDE host API (not rebuilt here): the flags of an element (ElementAttributes bits).
package oracle.ide.model;

public class Attributes
{
  private int _bits;

  public synchronized void set(int bits)
  {
    _bits |= bits;
  }

  public synchronized void unset(int bits)
  {
    _bits &= ~bits;
  }

  public synchronized boolean isSet(int bits)
  {
    return (_bits & bits) == bits;
  }

  public synchronized void clear()
  {
    _bits = 0;
  }
}
