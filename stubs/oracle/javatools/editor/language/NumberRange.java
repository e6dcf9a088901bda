// Stand-in for the IDE host API (not rebuilt here): a range of offsets.
package oracle.javatools.editor.language;

public class NumberRange
{
  public int start;
  public int end;

  public NumberRange()
  {
  }

  public NumberRange(int start, int end)
  {
    this.start = start;
    this.end = end;
  }

  @Override
  public String toString()
  {
    return "[" + start + "," + end + ")";
  }
}
