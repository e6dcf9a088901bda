// Stand-in for the IDE host API (not rebuilt here): one selection of a pane: the caret (dot) and the anchor (mark).
package oracle.javatools.editor;

public class Selection
{
  private final int _dot;
  private final int _mark;

  public Selection(int dot, int mark)
  {
    _dot = dot;
    _mark = mark;
  }

  public int getDot()
  {
    return _dot;
  }

  public int getMark()
  {
    return _mark;
  }

  public int getStart()
  {
    return getStartOffset();
  }

  public int getEnd()
  {
    return getEndOffset();
  }

  public int getStartOffset()
  {
    return Math.min(_dot, _mark);
  }

  public int getEndOffset()
  {
    return Math.max(_dot, _mark);
  }
}
