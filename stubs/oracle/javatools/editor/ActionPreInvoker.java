// Stand-in for the IDE host API (not rebuilt here): gets editor actions before the pane runs them.
package oracle.javatools.editor;

public interface ActionPreInvoker
{
  /** True when the action was handled and the pane must not run it. */
  boolean invokeAction(String actionName);
}
