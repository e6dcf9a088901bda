// Stand-in for the IDE host (not rebuilt here): the debugger's hooks for editors opened and closed during a session (none act here).
package oracle.jdevimpl.runner.debug;

import oracle.ide.ceditor.CodeEditor;

public class JDebuggerSingleton
{
  public void editorOpened(CodeEditor editor)
  {
  }

  public void editorClosed(CodeEditor editor)
  {
  }
}
