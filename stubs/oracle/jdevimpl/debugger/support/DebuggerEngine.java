// Stand-in for the IDE host (not rebuilt here): the debugger side of a debug session.
package oracle.jdevimpl.debugger.support;

public interface DebuggerEngine
{
}
