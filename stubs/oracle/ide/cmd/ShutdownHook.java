// Stand-in for the IDE host API (not rebuilt here): asked before the program exits, then told to clean up.
package oracle.ide.cmd;

public interface ShutdownHook
{
  boolean canShutdown();

  void shutdown();
}
