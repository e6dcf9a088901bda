// Stand-in for the IDE host API (not rebuilt here): a click plugin that underlines the identifier under a Ctrl-hovering mouse and goes to its declaration on Ctrl+click.
package oracle.ide.ceditor;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;

import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.highlight.HighlightStyle;
import oracle.javatools.editor.language.NumberRange;
import oracle.javatools.editor.plugins.AbstractClickPlugin;

public abstract class AbstractBrowseClickPlugin extends AbstractClickPlugin
{
  private static final HighlightStyle BROWSE_STYLE =
    new HighlightStyle(AbstractBrowseClickPlugin.class.getName(), "Browse", 100, null, Color.BLUE);

  protected AbstractBrowseClickPlugin()
  {
  }

  /** The identifier's range at the offset, or null. */
  protected abstract NumberRange getIdentifierAtOffset(int offset);

  /** Goes to the declaration of what was clicked. */
  protected abstract void performDeclarationClick(Point pos);

  @Override
  protected void performClick(Point pos)
  {
    performDeclarationClick(pos);
  }

  @Override
  protected HighlightStyle getHighlightStyleFor(int hintType)
  {
    return hintType == -1 ? null : BROWSE_STYLE;
  }

  @Override
  protected NumberRange getRegionFor(int offset, int hintType)
  {
    return getIdentifierAtOffset(offset);
  }

  /** A hand over something that can be followed. */
  @Override
  protected void updateHint(int hintType)
  {
    BasicEditorPane pane = getEditorPane();
    if (pane != null)
      pane.setCursor(Cursor.getPredefinedCursor(hintType == -1 ? Cursor.TEXT_CURSOR : Cursor.HAND_CURSOR));
  }
}
