// Stand-in for the IDE host API (not rebuilt here): the host's version numbers.
package oracle.ide;

public final class Version
{
  public static final String VER = "1.0";
  public static final String VER_FULL = "1.0.0";
  /** 0 marks a debug build; this host is a release build. */
  public static final int DEBUG_BUILD = 1;

  private Version()
  {
  }
}
