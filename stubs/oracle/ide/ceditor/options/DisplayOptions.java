// Stand-in for the IDE host API (not rebuilt here): the code editor's display settings.
package oracle.ide.ceditor.options;

import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.PropertyStorage;

public final class DisplayOptions extends HashStructureAdapter
{
  private static final String DATA_KEY = "oracle.ide.ceditor.options.DisplayOptions";

  private DisplayOptions(HashStructure hash)
  {
    super(hash);
  }

  public static DisplayOptions getInstance(PropertyStorage storage)
  {
    return new DisplayOptions(findOrCreate(storage, DATA_KEY));
  }

  public boolean getShowBreadcrumbs()
  {
    return _hash.getBoolean("showBreadcrumbs", true);
  }
}
