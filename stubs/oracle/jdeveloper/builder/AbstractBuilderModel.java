// Stand-in for the IDE host API (not rebuilt here): what a gallery builder is about to create, seeded from the context.
package oracle.jdeveloper.builder;

import oracle.ide.Context;
import oracle.ide.model.Project;

public abstract class AbstractBuilderModel
{
  private final Context _context;
  private Project _project;

  protected AbstractBuilderModel(Context context)
  {
    _context = context;
  }

  public Context getContext()
  {
    return _context;
  }

  public Project getProject()
  {
    return _project;
  }

  public void setProject(Project project)
  {
    _project = project;
  }
}
