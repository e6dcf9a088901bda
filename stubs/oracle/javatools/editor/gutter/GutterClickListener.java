// Stand-in for the IDE host API (not rebuilt here): hears clicks on a gutter's lines.
package oracle.javatools.editor.gutter;

import java.awt.event.MouseEvent;

public interface GutterClickListener
{
  void lineClicked(Gutter gutter, int line, MouseEvent e);
}
