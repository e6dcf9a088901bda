// Stand-in for the IDE host API (not rebuilt here): one highlight of a layer.
package oracle.javatools.editor.highlight;

public class HighlightedText
{
  final Object _tag;
  private final HighlightStyle _style;
  private final int _start;
  private final int _end;

  HighlightedText(Object tag, HighlightStyle style, int start, int end)
  {
    _tag = tag;
    _style = style;
    _start = start;
    _end = end;
  }

  public HighlightStyle getStyle()
  {
    return _style;
  }

  public int getStartOffset()
  {
    return _start;
  }

  public int getEndOffset()
  {
    return _end;
  }
}
