// Stand-in for the IDE host (not rebuilt here): hears a debuggee connect to a listening connector.
package oracle.jdevimpl.debugger.support;

public interface DebugConnectionListener
{
  void connected(DebugVirtualMachine vm);
}
