// Stand-in for the IDE host API (not rebuilt here): one syntax colour style: its name and colours.
package oracle.ide.ceditor.options;

public class S2Highlight
{
  private final String _styleName;
  private final int _foregroundRGB;
  private final int _backgroundRGB;

  public S2Highlight(String styleName, int foregroundRGB, int backgroundRGB)
  {
    _styleName = styleName;
    _foregroundRGB = foregroundRGB;
    _backgroundRGB = backgroundRGB;
  }

  public String getStyleName()
  {
    return _styleName;
  }

  public int getForegroundRGB()
  {
    return _foregroundRGB;
  }

  public int getBackgroundRGB()
  {
    return _backgroundRGB;
  }
}
