// Stand-in for the IDE host API (not rebuilt here): the IDE's editor font.
package oracle.ide.ceditor.options;

import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.PropertyStorage;
import oracle.javatools.data.StructureChangeListener;

/**
 * Reads the editor font family (default Monospaced) and size (default 12) from stored hash data.
 */
public final class FontSizeOptions extends HashStructureAdapter
{
  private static final String DATA_KEY = "oracle.ide.ceditor.options.FontSizeOptions";

  private FontSizeOptions(HashStructure hash)
  {
    super(hash);
  }

  public static FontSizeOptions getInstance(PropertyStorage storage)
  {
    return new FontSizeOptions(findOrCreate(storage, DATA_KEY));
  }

  public String getFontFamily()
  {
    return _hash.getString("fontFamily", "Monospaced");
  }

  public int getFontSize()
  {
    return _hash.getInt("fontSize", 12);
  }

  public void addStructureChangeListener(StructureChangeListener l)
  {
    _hash.addStructureChangeListener(l);
  }

  public void removeStructureChangeListener(StructureChangeListener l)
  {
    _hash.removeStructureChangeListener(l);
  }
}
