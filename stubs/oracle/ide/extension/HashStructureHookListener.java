// Stand-in for the IDE host API (not rebuilt here): told what a manifest hook holds and of each element added later.
package oracle.ide.extension;

import java.util.EventListener;

public interface HashStructureHookListener extends EventListener
{
  void listenerAttached(HashStructureHookEvent event);

  void elementVisited(HashStructureHookEvent event);
}
