// Stand-in for the IDE host (not rebuilt here): the debugger that Debugger.getDebugger() hands out, with its hooks for editors opened and closed during a session (none act here).
package oracle.jdevimpl.runner.debug;

import oracle.ide.ceditor.CodeEditor;
import oracle.ide.runner.Debugger;

public class JDebuggerSingleton extends Debugger
{
  public JDebuggerSingleton()
  {
  }

  public void editorOpened(CodeEditor editor)
  {
  }

  public void editorClosed(CodeEditor editor)
  {
  }
}
