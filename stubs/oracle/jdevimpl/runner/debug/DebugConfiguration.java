// Stand-in for the IDE host (not rebuilt here): the debugger part of a run configuration (only its class name keys its settings).
package oracle.jdevimpl.runner.debug;

public class DebugConfiguration
{
}
