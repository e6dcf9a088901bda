// Stand-in for the IDE host API (not rebuilt here): whether a theme look is on.
package oracle.javatools.ui.themes;

public final class Themes
{
  private Themes()
  {
  }

  public static boolean isThemed()
  {
    return false;
  }
}
