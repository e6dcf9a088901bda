// Stand-in for the IDE host API (not rebuilt here): a foldable block of text and its nested blocks.
package oracle.javatools.editor.folding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefaultFoldingBlock
{
  private int _start;
  private int _end;
  private final String _text;
  private boolean _expanded;
  private final List<DefaultFoldingBlock> _children = new ArrayList<DefaultFoldingBlock>();

  public DefaultFoldingBlock(int startOffset, int endOffset, String replacementText, boolean expanded)
  {
    _start = startOffset;
    _end = endOffset;
    _text = replacementText;
    _expanded = expanded;
  }

  public int getStartOffset()
  {
    return _start;
  }

  public void setStartOffset(int offset)
  {
    _start = offset;
  }

  public int getEndOffset()
  {
    return _end;
  }

  public void setEndOffset(int offset)
  {
    _end = offset;
  }

  /** The text shown in place of the block while it is folded. */
  public String getReplacementText()
  {
    return _text;
  }

  public boolean isExpanded()
  {
    return _expanded;
  }

  public void setExpanded(boolean expanded)
  {
    _expanded = expanded;
  }

  public void add(DefaultFoldingBlock child)
  {
    _children.add(child);
  }

  public void remove(DefaultFoldingBlock child)
  {
    _children.remove(child);
  }

  /** The nested blocks, in order. */
  @SuppressWarnings("rawtypes")
  public Iterator getChildren()
  {
    return new ArrayList<DefaultFoldingBlock>(_children).iterator();
  }
}
