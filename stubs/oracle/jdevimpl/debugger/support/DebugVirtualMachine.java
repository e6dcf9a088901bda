// Stand-in for the IDE host (not rebuilt here): a debuggee the debugger is connected to.
package oracle.jdevimpl.debugger.support;

public interface DebugVirtualMachine
{
}
