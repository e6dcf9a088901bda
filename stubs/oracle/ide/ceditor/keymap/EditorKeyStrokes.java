// Stand-in for the IDE host API (not rebuilt here): the editor's named actions as IDE actions, labelled from the editor's bundle: each runs the pane action of that name in the focused editor pane of the context's view.
package oracle.ide.ceditor.keymap;

import java.util.HashMap;
import java.util.Map;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;
import oracle.javatools.editor.resource.EditorBundle;

public class EditorKeyStrokes
{
  private final Map<String, IdeAction> _actions = new HashMap<String, IdeAction>();

  EditorKeyStrokes()
  {
  }

  public synchronized IdeAction lookupAction(final String name)
  {
    IdeAction a = _actions.get(name);
    if (a == null)
    {
      int id = Ide.findOrCreateCmdID("oracle.ide.ceditor." + name);
      a = IdeAction.get(id, null, EditorBundle.get(name), null, null, null, null, true);
      a.addController(new Controller()
      {
        public boolean handleEvent(IdeAction action, Context context)
        {
          BasicEditorPane pane = context.getView() instanceof BasicEditorPaneContainer
                                 ? ((BasicEditorPaneContainer) context.getView()).getFocusedEditorPane() : null;
          if (pane == null)
            return false;
          pane.invokeAction(name);
          return true;
        }

        public boolean update(IdeAction action, Context context)
        {
          return false;
        }
      });
      _actions.put(name, a);
    }
    return a;
  }
}
