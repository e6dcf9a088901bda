/*
 * Folding block that keeps the parse node it was built from, or null for the root and for
 * comments, so menu actions can tell procedures, statements and comments apart. Blocks order by
 * start offset, then end offset.
 */
package oracle.dbtools.raptor.plsql.folding;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import oracle.dbtools.parser.ParseNode;
import oracle.javatools.editor.folding.DefaultFoldingBlock;

public class TypedFoldingBlock extends DefaultFoldingBlock implements Comparable {

  public ParseNode src;
  public TypedFoldingBlock(int startOffset, int endOffset, String text, ParseNode src) {
    super(startOffset, endOffset, text, true);
    this.src = src;
  }


  /**
   * Returns the subtree in post-order: each child's descendants first, then this block last, so
   * the list is never empty.
   */
  public List<TypedFoldingBlock> descendants() {
    List<TypedFoldingBlock> ans = new LinkedList<TypedFoldingBlock>();
    Iterator<TypedFoldingBlock> it = getChildren();
    while (it.hasNext()) {
      TypedFoldingBlock block = it.next();
      ans.addAll(block.descendants());
    }
    ans.add(this);
    return ans;
  }

  @Override
  public String toString() {
    return "["+getStartOffset() + "," + getEndOffset() + ") "+getReplacementText();
  }
  @Override
  public int compareTo(Object y) {
    // Orders by start, then end, so [5,20) sorts before [5,30), which sorts before [6,7).
    TypedFoldingBlock f = (TypedFoldingBlock)y;
    if (getStartOffset() != f.getStartOffset())
      return getStartOffset() - f.getStartOffset();
    else if (getEndOffset() != f.getEndOffset())
    return getEndOffset() - f.getEndOffset(); // returns 0 if equal
    else return 0;
  }

  @Override
 public void setExpanded(boolean expanded) {
    super.setExpanded(expanded);
  }
}
