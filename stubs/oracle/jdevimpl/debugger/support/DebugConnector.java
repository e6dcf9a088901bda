// Stand-in for the IDE host (not rebuilt here): connects the debugger to a debuggee, or listens for one.
package oracle.jdevimpl.debugger.support;

public interface DebugConnector
{
  DebugConnectArg[] getConnectArgs();

  DebugVirtualMachine connect(DebugConnectArg[] args, DebuggerEngine engine) throws Exception;

  void startListening(DebugConnectArg[] args, DebugConnectionListener listener) throws Exception;

  void stopListening();
}
