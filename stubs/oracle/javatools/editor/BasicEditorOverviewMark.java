// Stand-in for the IDE host API (not rebuilt here): a mark in the overview margin of a pane.
package oracle.javatools.editor;

import java.awt.Color;

public class BasicEditorOverviewMark
{
  private final BasicEditorPane _pane;
  private final int _start;
  private final int _end;
  private final float _priority;
  private final Color _color;

  public BasicEditorOverviewMark(BasicEditorPane pane, int start, int end, float priority, Color color)
  {
    _pane = pane;
    _start = start;
    _end = end;
    _priority = priority;
    _color = color;
  }

  public BasicEditorPane getEditorPane()
  {
    return _pane;
  }

  public int getStartOffset()
  {
    return _start;
  }

  public int getEndOffset()
  {
    return _end;
  }

  public float getPriority()
  {
    return _priority;
  }

  public Color getColor()
  {
    return _color;
  }
}
