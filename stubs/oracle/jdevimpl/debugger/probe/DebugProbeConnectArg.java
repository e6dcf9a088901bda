// Stand-in for the IDE host (not rebuilt here): an argument of a debug connection through the database's probe interface.
package oracle.jdevimpl.debugger.probe;

import oracle.jdevimpl.debugger.support.DebugConnectArg;

public class DebugProbeConnectArg extends DebugConnectArg
{
  public DebugProbeConnectArg(String id, String label, String defaultValue, boolean password)
  {
    super(id, label, defaultValue, password);
  }
}
