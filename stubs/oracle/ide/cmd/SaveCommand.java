// Stand-in for the IDE host API (not rebuilt here): saves the context's node when it holds unsaved changes (File > Save).
package oracle.ide.cmd;

import oracle.ide.controller.Command;
import oracle.ide.model.Node;

public class SaveCommand extends Command
{
  public SaveCommand()
  {
    super(-1, NO_CHANGE, "Save");
  }

  @Override
  public int doit() throws Exception
  {
    Node node = getContext() != null ? getContext().getNode() : null;
    if (node == null || !node.isDirty())
    {
      return CANCEL;
    }
    node.save();
    return OK;
  }
}
