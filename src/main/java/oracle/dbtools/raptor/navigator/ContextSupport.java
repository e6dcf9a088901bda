package oracle.dbtools.raptor.navigator;

import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.ide.Context;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;

/**
 * Supplies the IDE context, project and workspace for a navigator window.
 */
public abstract class ContextSupport {
    
    /**
     * @param w navigation window
     */
    public abstract void attach(NavigatorWindow w);
    
    /**
     * @param ctx - original context from an event 
     */
    public abstract void updateContext(Context ctx);   
    /**
     * 
     * @param projectName name of the project
     * @return the project
     */
    public abstract Project getProject(String projectName);
       
    /**
     * Workspace that projects are resolved against.
     */
    public abstract Workspace getWorkspace();

}
