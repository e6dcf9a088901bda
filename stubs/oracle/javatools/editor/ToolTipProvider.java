// Stand-in for the IDE host API (not rebuilt here): gives the tool tip of a pane at an offset.
package oracle.javatools.editor;

import java.awt.event.MouseEvent;

public interface ToolTipProvider
{
  String getToolTipText(BasicEditorPane pane, MouseEvent e, int offset);
}
