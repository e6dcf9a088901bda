// Stand-in for the IDE host API (not rebuilt here): the key strokes of one accelerator context, by command id.
package oracle.ide.keyboard;

import java.util.Collections;
import java.util.List;

import oracle.ide.Ide;

public class KeyStrokeMap
{
  private final KeyStrokeContext _context;

  KeyStrokeMap(KeyStrokeContext context)
  {
    _context = context;
  }

  public List<KeyStrokes> getKeyStrokesFor(int cmdId)
  {
    String name = Ide.findCmdName(cmdId);
    return name != null && _context != null ? _context.getKeyStrokesFor(name) : Collections.<KeyStrokes>emptyList();
  }
}
