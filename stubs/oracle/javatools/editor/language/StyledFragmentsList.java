// Stand-in for the IDE host API (not rebuilt here): the styled fragments a renderer gives for a region, in order.
package oracle.javatools.editor.language;

import java.util.ArrayList;
import java.util.List;

public class StyledFragmentsList
{
  private final List<Object[]> _fragments = new ArrayList<Object[]>();
  private int _last;

  /** Adds styleName for [begin, end); fragments must not go back before the previous end. */
  public void add(String styleName, int begin, int end)
  {
    if (begin < _last)
    {
      throw new IllegalStateException("Fragment [" + begin + "," + end + ") starts before " + _last);
    }
    _fragments.add(new Object[] { styleName, begin, end });
    _last = end;
  }

  public int size()
  {
    return _fragments.size();
  }

  public String getStyleName(int i)
  {
    return (String) _fragments.get(i)[0];
  }

  public int getStartOffset(int i)
  {
    return (Integer) _fragments.get(i)[1];
  }

  public int getEndOffset(int i)
  {
    return (Integer) _fragments.get(i)[2];
  }
}
