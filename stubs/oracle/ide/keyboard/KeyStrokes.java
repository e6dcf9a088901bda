// Stand-in for the IDE host API (not rebuilt here): the key strokes (one or a sequence) bound to a command.
package oracle.ide.keyboard;

import java.util.ArrayList;
import java.util.List;

import javax.swing.KeyStroke;

public class KeyStrokes
{
  private final List<KeyStroke> _strokes = new ArrayList<KeyStroke>();

  public KeyStrokes(List<KeyStroke> strokes)
  {
    _strokes.addAll(strokes);
  }

  public int getLength()
  {
    return _strokes.size();
  }

  public KeyStroke getKeyStroke(int index)
  {
    return _strokes.get(index);
  }
}
