// Stand-in for the IDE host API (not rebuilt here): finds the source file of a unit that a run or debug session reports.
package oracle.jdeveloper.runner;

import java.net.URL;

import oracle.ide.model.Project;
import oracle.ide.model.Workspace;

public interface SourceFinder
{
  URL findSourceFile(Workspace workspace, Project project, String packageName, String fileName);
}
