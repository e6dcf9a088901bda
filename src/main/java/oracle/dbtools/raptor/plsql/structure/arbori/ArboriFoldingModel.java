package oracle.dbtools.raptor.plsql.structure.arbori;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Token;
import oracle.dbtools.raptor.plsql.folding.TypedFoldingBlock;
import oracle.javatools.buffer.ExpiredTextBufferException;
import oracle.javatools.buffer.LineMap;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.folding.DefaultCodeFoldingModel;
import oracle.javatools.editor.folding.DefaultFoldingBlock;
import oracle.javatools.editor.language.NumberRange;

/**
 * Folding model for Arbori text. Each background parse result rebuilds the block tree, and edits
 * made between parses shift the existing blocks.
 */
public class ArboriFoldingModel
  extends DefaultCodeFoldingModel
  implements ParserEventListener
{
  public BackgroundParser parser;

  public ArboriFoldingModel(BasicDocument doc, BackgroundParser parser)
  {
    super(doc);

    this.parser = parser;

    // Register for parser events
    parser.addParserEventListener(this);

    // Initial state
    TextBuffer tb = getDocument().getTextBuffer();
    // The read lock keeps the length stable while the initial root block, spanning the whole text,
    // is built.
    tb.readLock();
    setRoot(new TypedFoldingBlock(0, tb.getLength(), "", null));
    tb.readUnlock();
  }

  /**
   * The plugin passes the edit offset first and a signed length second: positive for insertions,
   * negative for removals.
   */
  public void reload(int row, int offset)
  { 
    updateFoldingBlock((TypedFoldingBlock)getRoot(), row, offset);

    super.reload();
  }

  // Shift block offsets and remove child blocks starting inside a removed range
  private static void
    updateFoldingBlock(
      TypedFoldingBlock fb,
      int              offset,
      int              shift)
  {
    // Update block positions first
    if (fb.getStartOffset() >= offset)
      fb.setStartOffset(fb.getStartOffset() + shift);
    // Offsets at or past the edit point move. For example, inserting 5 characters at 100 turns a
    // block [50,100) into [50,105), so a block ending exactly at the edit grows.
    if (fb.getEndOffset() >= offset)
      fb.setEndOffset(Math.max(offset, fb.getEndOffset() + shift));

    // Recursively search obsolete blocks
    List<TypedFoldingBlock> obsoletedByTokenSkipped = new LinkedList<>();

    // Obsolete children are collected first and removed after the loop, so the child iterator is
    // never modified while it is running.
    Iterator it = fb.getChildren();
    while (it.hasNext())
    {
      DefaultFoldingBlock child = (DefaultFoldingBlock)it.next();

      // A removal of length L at offset covers [offset, offset+L), and offset - shift equals
      // offset+L. For example, removing 10 characters at 40 drops every child starting at 40..49,
      // together with its subtree.
      if ((shift < 0) && (offset <= child.getStartOffset()) && (child.getStartOffset() < offset - shift))
        // Obsolete block: its start lies in the removed range
        obsoletedByTokenSkipped.add((TypedFoldingBlock)child);
      else
        // Some block offsets may need update
        updateFoldingBlock((TypedFoldingBlock)child, offset, shift);
    }

    // Remove obsolete blocks
    for (TypedFoldingBlock remove : obsoletedByTokenSkipped)
      fb.remove(remove);
  }

  /**
   * Adds a block for each "rule" node spanning more than threshold lines. Nested rule blocks
   * become children of the nearest enclosing rule block, and other nodes pass their parent
   * through.
   */
  private static void walkParseTree(
      String                 text,
      LineMap                lineMap,
      ParseNode              node,
      List<LexerToken>       src,
      TypedFoldingBlock      parentfb,
      TypedFoldingBlock      oldRoot,
      ArrayList<NumberRange> increments,
      int                    shift
  )
  {
    TypedFoldingBlock nodefb = parentfb;

    if (node == null)
      return;

    // Try to add folding block for rule nodes
    if (node.contains("rule"))
    {
      // Compute start and end offsets
      // Rule structure: from is the first lexer token, to is the last+1 lexer token
      int beginContent = src.get(node.from).begin;
      
      int start = beginContent;
      // node.to is exclusive, so the end is the first token's begin plus the distance to the last
      // token's end.
      int end = beginContent + (src.get(node.to - 1).end - src.get(node.from).begin);

      // Adjust start and end offsets based on newly added increments
      for (NumberRange increment : increments)
      {
        // Each increment [start,end) moves positions at or after its start by its length. For
        // example, [10,15) moves 30 to 35.
        if (start >= increment.start)
          start += increment.end - increment.start;
        if (end >= increment.start)
          end += increment.end - increment.start;
      }
      
      // Only rules whose end lies more than two lines below their start get a block.
      if (lineDiff(lineMap, start, end) > threshold)
      {
        // The title is at most 128 characters taken from the unadjusted token offset, then cut at
        // the first newline.
        String title = text.substring(beginContent, text.length() - beginContent < 128 ? text.length() : beginContent + 128);
        // Try to find EOL
        int eolidx = title.indexOf('\n');
        if (eolidx > 0)
          title = title.substring(0, eolidx);

        nodefb = new TypedFoldingBlock(start, end, title + "...", node);
        parentfb.add(nodefb);

        // Pick, if available, the shifted folding block expansion state
        if (oldRoot != null)
        {
          // The expansion state carries over from the old tree when a block with matching offsets
          // is found there.
          TypedFoldingBlock oldfb = searchShiftedBlock(oldRoot, nodefb, shift);
          if (oldfb != null)
            nodefb.setExpanded(oldfb.isExpanded());
        }
      }
    }

    Iterator it = node.children().iterator();
    while (it.hasNext())
    {
      // Descend the parse tree
      ParseNode child = (ParseNode)it.next();

      walkParseTree(text, lineMap, child, src, nodefb, oldRoot, increments, shift);
    }
  }

  /**
   * Comments separated only by whitespace merge into one block. A block is added only once it
   * spans more than one line break.
   */
  void foldComments(
          String                 text,
          LineMap                lineMap,
          List<LexerToken>       src,
          TypedFoldingBlock      parentfb,
          TypedFoldingBlock      oldRoot
  )
  {
    LexerToken prev = null;
    TypedFoldingBlock prevfb = null;
    boolean prevAdded = false;

    for (LexerToken t : src)
    {
      // Skip over whitespace
      if (t.type == Token.WS)
      {
        continue;
      }
      else if ((t.type == Token.COMMENT) || (t.type == Token.LINE_COMMENT))
      {
        // A comment following another comment extends the current run's block instead of starting
        // a new one.
        if ((prev != null) && (prevfb != null) && ((t.type == Token.COMMENT) || (t.type == Token.LINE_COMMENT)))
        {
          // Extend the preceding comment block
          prevfb.setEndOffset(t.end);

          if (!prevAdded && (lineDiff(lineMap, prevfb.getStartOffset(), t.end) > 1))
          {
            parentfb.add(prevfb);
            prevAdded = true;
          }

          // Next iteration
          prev = t;

          continue;
        }

        // Default fold block for this comment
        TypedFoldingBlock fb = new TypedFoldingBlock(t.begin, t.end, t.content, null);
        prevAdded = false;

        // A single comment needs at least two line breaks to be folded.
        if (lineDiff(lineMap, t.begin, t.end) > 1)
        {
          parentfb.add(fb);
          prevAdded = true;
        }

        prevfb = fb;
      }
      else
      {
        // Non-comment token ends the comment run
        prevfb = null;
      }

      // Next iteration
      prev = t;
    }
  }

  /**
   * For example, a rule starting on line 10 folds only if it ends on line 13 or later.
   */
  private static final int threshold = 2;

  /**
   * Counts line boundaries between the offsets, not lines covered: 0 when both offsets are on the
   * same line.
   */
  private static int lineDiff(LineMap lineMap, int start, int end)
  {
    int startLine = lineMap.getLineFromOffset(start);
    int endLine = lineMap.getLineFromOffset(end);

    return endLine - startLine;
  }
  
  /**
   * Debug dump to stdout, indented two spaces per level, as "[start,end) class".
   */
  public static void print(DefaultFoldingBlock fb, int level)
  {
    for (int i = 0; i < level; ++i)
      System.out.print("  ");
    System.out.println("[" + fb.getStartOffset() + "," + fb.getEndOffset() + ") " + fb.getClass().getName());

    Iterator it = fb.getChildren();
    while (it.hasNext())
    {
      DefaultFoldingBlock sub = (DefaultFoldingBlock)it.next();

      print((TypedFoldingBlock)sub, level + 1);
    }
  }
  
  // A block counts as shifted if both offsets moved by inertia, or not at all
  private static boolean isShifted(TypedFoldingBlock original, TypedFoldingBlock shifted, int inertia)
  {
    // Blocks before the edit keep their offsets and blocks after it move by inertia; either case
    // counts as a match.
    return (((shifted.getStartOffset() - original.getStartOffset() == inertia) &&
             (shifted.getEndOffset() - original.getEndOffset() == inertia)) ||
            ((shifted.getStartOffset() - original.getStartOffset() == 0) &&
             (shifted.getEndOffset() - original.getEndOffset() == 0)));
  }

  /**
   * Depth-first search, checking root before its children. Returns the first match, or null when
   * none is found.
   */
  public static TypedFoldingBlock searchShiftedBlock(TypedFoldingBlock root, TypedFoldingBlock shifted, int inertia)
  {  
    if (isShifted(root, shifted, inertia))
      return root;

    // Search in children recursively
    Iterator it = root.getChildren();
    while (it.hasNext())
    {
      TypedFoldingBlock fb = (TypedFoldingBlock)it.next();

      TypedFoldingBlock ret = searchShiftedBlock(fb, shifted, inertia);
      if (ret != null)
        // Shifted block found
        return ret;
    }

    return null;
  }
  
  @Override
  public void stateChanged(BackgroundParser parser)
  {
    TypedFoldingBlock oldRoot = (TypedFoldingBlock)getRoot();

    // A null text gives an empty root.
    TypedFoldingBlock newRoot = new TypedFoldingBlock(0, (parser.text != null) ? parser.text.length() : 0, "", null);
    
    // How shifted?
    int inertia = newRoot.getEndOffset() - oldRoot.getEndOffset();

    TextBuffer tb = getDocument().getTextBuffer();
    tb.readLock();
    LineMap lineMap;
    try
    {
      lineMap = tb.getLineMap();
    }
    catch (ExpiredTextBufferException e)
    {
      // An expired buffer keeps the old tree unchanged; the finally block still releases the lock.
      return;
    }
    finally
    {
      tb.readUnlock();
    }

    // Edits keep arriving on the event thread, so the walk reads a copy taken under the parser's lock.
    ArrayList<NumberRange> increments;
    synchronized (parser)
    {
      increments = new ArrayList<NumberRange>(parser.increments);
    }
    walkParseTree(parser.text, lineMap, parser.root, parser.src, newRoot, oldRoot, increments, inertia);

    // Comment blocks are always added directly under the root, never inside rule blocks.
    foldComments(parser.text, lineMap, parser.allSrc, newRoot, oldRoot);

    // The new root is set before reload so the display reads the new tree.
    setRoot(newRoot);
    
    // Update the display
    super.reload();
  }
}
