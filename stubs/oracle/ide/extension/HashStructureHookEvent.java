// Stand-in for the IDE host API (not rebuilt here): the hook's whole content, and the element just added.
package oracle.ide.extension;

import java.util.EventObject;

import oracle.javatools.data.HashStructure;

public class HashStructureHookEvent extends EventObject
{
  private final HashStructure _combined;
  private final HashStructure _newElement;

  public HashStructureHookEvent(HashStructureHook hook, HashStructure combined, HashStructure newElement)
  {
    super(hook);
    _combined = combined;
    _newElement = newElement;
  }

  public HashStructure getCombinedHashStructure()
  {
    return _combined;
  }

  public HashStructure getNewElementHashStructure()
  {
    return _newElement;
  }
}
