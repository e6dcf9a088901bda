// Stand-in for the IDE host API (not rebuilt here): true, false, mixed (TRI_STATE) or not set (UNDEF).
package oracle.ide.util;

public final class TriStateBoolean
{
  public static final TriStateBoolean TRUE = new TriStateBoolean("TRUE");
  public static final TriStateBoolean FALSE = new TriStateBoolean("FALSE");
  public static final TriStateBoolean TRI_STATE = new TriStateBoolean("TRI_STATE");
  public static final TriStateBoolean UNDEF = new TriStateBoolean("UNDEF");

  private final String _name;

  private TriStateBoolean(String name)
  {
    _name = name;
  }

  public static TriStateBoolean getState(Boolean b)
  {
    return b == null ? UNDEF : b ? TRUE : FALSE;
  }

  /** The state of a group: the same when both agree, mixed otherwise; an unset state adds nothing. */
  public TriStateBoolean aggregate(TriStateBoolean other)
  {
    if (this == UNDEF)
    {
      return other;
    }
    if (other == UNDEF || other == this)
    {
      return this;
    }
    return TRI_STATE;
  }

  public boolean isTrue()
  {
    return this == TRUE;
  }

  public boolean isTriState()
  {
    return this == TRI_STATE;
  }

  public boolean isFalse()
  {
    return this == FALSE;
  }

  @Override
  public String toString()
  {
    return _name;
  }
}
