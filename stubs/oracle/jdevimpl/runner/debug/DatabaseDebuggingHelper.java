// Stand-in for the IDE host (not rebuilt here): what a debug session in the database adds to a run; DebuggingProcess makes one per session.
package oracle.jdevimpl.runner.debug;

import java.net.URL;
import java.util.List;

import oracle.ide.model.Node;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.jdeveloper.runner.DatabaseRunHelper;

public interface DatabaseDebuggingHelper extends DatabaseRunHelper
{
  void setDebuggingProcess(DebuggingProcess process);

  boolean canRunInDatabase(Node node, Object connection, List messages);

  void startTargetFailed();

  void connectionAccepted();

  void listenerStopped();

  void finished();

  int getDebuggerFactory();

  URL findSourceFile(Workspace workspace, Project project, String packageName, String fileName);
}
