// Stand-in for the IDE host API (not rebuilt here): the display flags of tree cell renderers.
package oracle.ide.explorer;

import oracle.ide.model.Attributes;

public class CellRendererAttributes extends Attributes
{
  /** Hide the extension of file names. */
  public static final int HIDE_FILE_EXTENSIONS = 0x1;

  public CellRendererAttributes()
  {
  }
}
