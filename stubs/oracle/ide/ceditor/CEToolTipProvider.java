// Stand-in for the IDE host API (not rebuilt here): supplies the tooltip text at an offset of a code editor.
package oracle.ide.ceditor;

import java.awt.event.MouseEvent;

public interface CEToolTipProvider
{
  String getToolTipText(CodeEditor editor, MouseEvent event, int offset);
}
