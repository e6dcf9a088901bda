// Stand-in for the IDE host (not rebuilt here): the debugger's JDI back end, reduced to its line offset setting.
package oracle.jdevimpl.debugger.jdi;

public final class DebugJDI
{
  private static int s_lineAdjustment;

  private DebugJDI()
  {
  }

  /** How many lines the debuggee's line numbers are off from the source shown. */
  public static void setLineNumberAdjustmentValue(int lines)
  {
    s_lineAdjustment = lines;
  }

}
