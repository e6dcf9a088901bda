// Stand-in for the IDE host (not rebuilt here): the debugger's saved breakpoints, reduced to the namespace of their file.
package oracle.jdevimpl.debugger.breakpoint;

public final class SavedBreakpoints
{
  public static final String NAMESPACE_URI = "http://xmlns.oracle.com/ide/debugger/breakpoints";

  private SavedBreakpoints()
  {
  }
}
