// Stand-in for the IDE host API (not rebuilt here): the changes of one update of a settings structure.
package oracle.javatools.data;

import java.util.EventObject;

public class StructureChangeEvent extends EventObject
{
  private final ChangeInfo[] _details;

  public StructureChangeEvent(Object source, ChangeInfo[] details)
  {
    super(source);
    _details = details;
  }

  public ChangeInfo[] getChangeDetails()
  {
    return _details.clone();
  }
}
