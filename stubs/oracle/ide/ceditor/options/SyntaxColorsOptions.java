// Stand-in for the IDE host API (not rebuilt here): the syntax colour styles, kept as "name" -> "foreground,background" RGB pairs.
package oracle.ide.ceditor.options;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.PropertyStorage;

public final class SyntaxColorsOptions extends HashStructureAdapter
{
  private static final String DATA_KEY = "oracle.ide.ceditor.options.SyntaxColorsOptions";

  private SyntaxColorsOptions(HashStructure hash)
  {
    super(hash);
  }

  public static SyntaxColorsOptions getInstance(PropertyStorage storage)
  {
    return new SyntaxColorsOptions(findOrCreate(storage, DATA_KEY));
  }

  /** The styles; a style without settings is not listed. */
  public List<S2Highlight> getStyleList()
  {
    List<S2Highlight> l = new ArrayList<S2Highlight>();
    for (String name : _hash.keySet())
    {
      String v = _hash.getString(name);
      if (v == null)
        continue;
      String[] rgb = v.split(",");
      try
      {
        l.add(new S2Highlight(name, Integer.parseInt(rgb[0].trim()), rgb.length > 1 ? Integer.parseInt(rgb[1].trim()) : 0xffffff));
      }
      catch (NumberFormatException e)
      {
        // a broken entry is skipped
      }
    }
    return l;
  }
}
