/*
 * Builds and keeps the tree of folding regions for a PL/SQL editor document from the background
 * parser's results. The constructor registers the model as a parser listener and installs one root
 * block spanning the whole text. On each parse, stateChanged builds a fresh tree: walkParseTree
 * adds blocks for long statement and procedure nodes, and reparses SELECT and CURSOR fragments so
 * their subqueries can fold; foldComments then merges runs of adjacent comments. Each new block
 * takes its expanded state from an old block with equal offsets or offsets shifted by the
 * text-length delta. Between parses, reload(from, delta) shifts existing offsets for each edit and
 * drops children whose start fell inside deleted text.
 */
package oracle.dbtools.raptor.plsql.folding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.IdentifiersDb;
import oracle.dbtools.parser.plsql.LazyNode;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.raptor.insight.AutoreplaceTemplate;
import oracle.dbtools.raptor.plsql.BackgroundParser;
import oracle.dbtools.raptor.plsql.ParserEventListener;
import oracle.dbtools.raptor.plsql.language.PLSQLLanguageSupport;
import oracle.javatools.buffer.ExpiredTextBufferException;
import oracle.javatools.buffer.LineMap;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.folding.DefaultCodeFoldingModel;
import oracle.javatools.editor.folding.DefaultFoldingBlock;
import oracle.javatools.editor.language.NumberRange;

public class PlSqlFoldingModel extends DefaultCodeFoldingModel 
                               implements ParserEventListener {
  private static final int threshold = 2;

  /** Initialize folding model using the content of this document */
  public PlSqlFoldingModel(BasicDocument document, BackgroundParser parser) {
    super(document);
    parser.addParserEventListener(this);
    parser.addParserEventListener(new AutoreplaceTemplate());
    // create root folding block with initial content of the document
    BasicDocument bd = getDocument();
    TextBuffer tb = bd.getTextBuffer();
    // The length is read under the buffer's read lock so the root is sized against a stable text.
    tb.readLock();
    setRoot(new TypedFoldingBlock(0, tb.getLength(), "", null));
    tb.readUnlock();
      // The cast assumes the document's language support is PLSQLLanguageSupport; it is handed the
      // same parser this model listens to.
      PLSQLLanguageSupport pLSQLLanguageSupport = (PLSQLLanguageSupport)bd.getLanguageSupport();
      pLSQLLanguageSupport.parser = parser;
  }

  public void reload(int from, int delta) {

    TypedFoldingBlock tfb = (TypedFoldingBlock)getRoot();
    updateFoldingBlock(tfb, from, delta);
    super.reload();
  }

  /**
   * Recursively moves every offset at or after from by delta; an end is clamped to from, so with
   * from=100 and delta=-10 an end at 105 becomes max(100, 95) = 100 rather than moving before the
   * edit point.
   */
  private static void updateFoldingBlock(TypedFoldingBlock block, int from, int delta) {
    if (block.getStartOffset() >= from)
      block.setStartOffset(block.getStartOffset()+delta);
    if (block.getEndOffset() >= from)
      block.setEndOffset(Math.max(from, block.getEndOffset()+delta));

    // Remove the invalid block
    List<TypedFoldingBlock> toRemove = new LinkedList<TypedFoldingBlock>();
    for (Iterator<TypedFoldingBlock> it = block.getChildren(); it.hasNext();) {
      TypedFoldingBlock child = it.next();
      if (delta < 0 && from <= child.getStartOffset() && child.getStartOffset() < from-delta)
        toRemove.add(child);
      else
        updateFoldingBlock(child, from, delta);
    }

    for (TypedFoldingBlock r : toRemove) {
      block.remove(r);
    }
  }

  /**
   * Adds a block under outputRoot for each statement (relative to src) or procedure node spanning
   * more than threshold lines, and recurses into children with that block as parent, or with
   * outputRoot when none was made; SELECT and CURSOR nodes are instead reparsed as standalone
   * queries.
   */
  static void walkParseTree(String content, LineMap lm, LazyNode output, List<LexerToken> tokens, TypedFoldingBlock outputRoot, TypedFoldingBlock oldBlock, LazyNode src, ArrayList<NumberRange> increments, int delta) {

    TypedFoldingBlock block = outputRoot;
    if (output == null)
      return;

    boolean isCursor = "cursor".equalsIgnoreCase(output.startToken);
    if ("select".equalsIgnoreCase(output.startToken)||isCursor) { // Special case to parse just subquery
      List<LexerToken> visibleTokens = new ArrayList<LexerToken>(); // token on difference channel won't be passed to parser
      int cur = -1;
      // For a cursor, tokens up to and including the first "is" at or after output.from are
      // skipped, so only the query text is parsed.
      boolean shouldSkip = isCursor; // for cursor we need to skip until we hit "is" token
      int from = -1;
      for (LexerToken t : tokens) {
        cur++;
        // Skip cursor prefix
        if (shouldSkip && output.from <= cur && "is".equalsIgnoreCase(t.content)) { // Ends with "is"
          shouldSkip = false;
          continue;
        }
        // Keeps tokens in [output.from, output.to); from records the index of the first kept token
        // in the full list.
        if (!shouldSkip && output.from <= cur && cur < output.to) {
          if (from == -1) from = cur;
          visibleTokens.add(t);
        }
      }
      // Fragments over 5000 tokens abort with an AssertionError, and an empty fragment adds no
      // block.
      if (5000 < visibleTokens.size())
       throw new AssertionError("Fragment too large");
      if (0 == visibleTokens.size())
        return;

      SqlEarley plearley = SqlEarley.getInstance();
      Matrix ans = new Matrix(plearley);
      plearley.parse(visibleTokens, ans);
      ParseNode topparse =  plearley.forest(visibleTokens, ans);

      // The fragment tree is shifted by from before being walked, because the walk indexes the
      // full tokens list with node positions.
      topparse.moveInterval(from);
      walkParseTree(content, lm, topparse, tokens, block, oldBlock, increments, delta);
      return;
    }

    if (output.isStmt(src) || output.isProcedure()) {
      // start is a character offset into content and is used for the label; start1 and end are
      // moved by each increment they reach, so an increment [10,14) adds 4 to any position at or
      // past 10, turning 50 into 54.
      int start = tokens.get(output.from).begin;
      int start1 = start;
      int end = tokens.get(output.to - 1).end;

      for (NumberRange inc : increments) {
        if (start1 >= inc.start)
          start1 += inc.end-inc.start;

        if (end >= inc.start)
          end += inc.end-inc.start;
      }

      if (threshold < lineDiff(lm, start1, end)) {
        // The label is at most 128 characters from start, cut at the first newline unless it is
        // the very first character, then followed by "...".
        String t = content.substring(start, content.length()-start < 128 ? content.length() : start+128);
        int nlPos = t.indexOf('\n');
        if (0 < nlPos)
          t = t.substring(0, nlPos);

        block = new TypedFoldingBlock(start1, end, t+ "...", output);

        outputRoot.add(block);
        
        // Carries the user's expanded or collapsed choice over from the previous tree.
        if (oldBlock != null) {
          TypedFoldingBlock sblock = searchShiftedBlock(oldBlock, block, delta);
          if (sblock != null)
              block.setExpanded(sblock.isExpanded());
        }
      }
    }

    for (ParseNode p: output.shallowChildren())
        walkParseTree(content, lm, (LazyNode)p, tokens, block, oldBlock, src, increments, delta);
  }

  /**
   * Walks a reparsed query fragment and folds each node containing the subquery symbol, using the
   * same offset shifting, line threshold and label rules as above; nested subqueries become
   * children of the enclosing subquery's block.
   */
  private static void walkParseTree(String content, LineMap lm, ParseNode output, List<LexerToken> tokens, TypedFoldingBlock block, 
          TypedFoldingBlock oldBlock,  ArrayList<NumberRange> increments, int delta) {
    TypedFoldingBlock block1 = block;
    if (output == null)
        return;
    if (output.contains(IdentifiersDb.instance.subquery)) {
        int start = tokens.get(output.from).begin;
        int start1 = start;
        int end = tokens.get(output.to - 1).end;
        
        for (NumberRange inc : increments) {
          if (start1 >= inc.start)
            start1 += inc.end-inc.start;
          if (end >= inc.start)
            end += inc.end-inc.start;
        }
        
        if (threshold < lineDiff(lm, start1, end)) {
          String t = content.substring(start, content.length()-start < 128 ? content.length() : start+128);
          int nlPos = t.indexOf('\n');
          if (0 < nlPos)
            t = t.substring(0, nlPos);
          
          block1 = new TypedFoldingBlock(start1, end, t+ "...", output);
          block.add(block1);
          
          if (oldBlock != null) {
            TypedFoldingBlock sblock = searchShiftedBlock(oldBlock, block1, delta);
            if (sblock != null)
              block1.setExpanded(sblock.isExpanded());
          }
        }
      }
      
      for (ParseNode p : output.children())
        walkParseTree(content, lm, p, tokens, block1, oldBlock, increments, delta);
  }
  
  void foldComments(String content, LineMap lm, List<LexerToken> tokens, TypedFoldingBlock outputRoot, TypedFoldingBlock oldBlock) {
    
    LexerToken prev = null;
    TypedFoldingBlock prevFolding = null;
    
    for (LexerToken t : tokens) {
      // filter
      if (t.type == Token.WS)
        continue;
      
      if (t.type == Token.COMMENT || t.type == Token.LINE_COMMENT) {

        if (prev != null && prevFolding != null && 
            (t.type == Token.COMMENT || t.type == Token.LINE_COMMENT)) {

          // Concat two subsequent comments
          boolean wasAdded = 1 < lineDiff(lm, prevFolding.getStartOffset(), prevFolding.getEndOffset());
          // The merged block grows to end at the current comment.
          prevFolding.setEndOffset(t.end);
          if (!wasAdded && 1 < lineDiff(lm, prevFolding.getStartOffset(), t.end)) {
            // Put block if entire length is big enough
            outputRoot.add(prevFolding);
          }
        } else {
          TypedFoldingBlock tfd = new TypedFoldingBlock(t.begin, t.end, t.content, null);
          if (1 < lineDiff(lm, t.begin, t.end)) {
            // Put block if single comment is big enough
            outputRoot.add(tfd);
          }
          prevFolding = tfd;
        }

        prev = t;
      } else {
        // Any other token ends the run, so the next comment starts a new block.
        prev = t;
        prevFolding = null;
      }
    }
  }

  /**
   * Counts line boundaries between two offsets; 0 when both lie on the same line.
   */
  private static int lineDiff(LineMap lm, int from, int to) {
    int numfrom = lm.getLineFromOffset(from);
    int numto = lm.getLineFromOffset(to);
    return numto-numfrom;
  }

  /**
   * Writes the block tree to standard output, two spaces of indent per depth level, each line
   * showing the half-open offset range and class name.
   */
  public static void print(DefaultFoldingBlock block, int depth) {
    for (int i = 0; i < depth; i++)
      System.out.print("  ");
    System.out.println("["+block.getStartOffset()+","+block.getEndOffset()+") "+block.getClass().getName());
    for (Iterator<DefaultFoldingBlock> it = block.getChildren(); it.hasNext();) {
      DefaultFoldingBlock child = it.next();
      print((TypedFoldingBlock)child, depth+1);
    }
  }
  
  /**
   * True if the new block has the same offsets as the old one, either unchanged or moved by shift.
   */
  private static boolean  isShifted(TypedFoldingBlock oldB, TypedFoldingBlock newB, int shift) {
    if (newB.getStartOffset()-oldB.getStartOffset() == shift && newB.getEndOffset()-oldB.getEndOffset() == shift)
      return true;
    // Equal offsets also match, which covers blocks that lie wholly before the edit point.
    if (newB.getStartOffset()-oldB.getStartOffset() == 0 && newB.getEndOffset()-oldB.getEndOffset() == 0)
      return true;
    return false;
  }
  
  /**
   * Depth-first search of the old block tree for a block matching newTfb.
   */
  public static TypedFoldingBlock searchShiftedBlock(TypedFoldingBlock oldTfb, TypedFoldingBlock newTfb, int shift) {
    // A parent is tested before its children and the first match wins, so of two old blocks with
    // equal offsets the outer one supplies the state.
    if (isShifted(oldTfb, newTfb, shift)) 
      return oldTfb;
    for (Iterator<TypedFoldingBlock> itb = oldTfb.getChildren(); itb.hasNext();) {
      TypedFoldingBlock c = itb.next();
      TypedFoldingBlock sc = searchShiftedBlock(c, newTfb, shift);
      if (sc != null)
        return sc;
    }
    return null;
  }

  @Override
  public void stateChanged(BackgroundParser parser) {
    TypedFoldingBlock oldRoot = (TypedFoldingBlock)getRoot();
    TypedFoldingBlock newRoot = new TypedFoldingBlock(0, parser.text != null ? parser.text.length() : 0, "", null);
    // delta is the change in text length: an old root ending at 200 and new text of 210 characters
    // give 10, so an old block at [150,180) matches a new one at [160,190).
    int delta= newRoot.getEndOffset()-oldRoot.getEndOffset();
    // Each early return leaves the previous tree in place.
    if (parser.output == null)
      return;

    // don't output a folding block 
    if (parser.output.topLevel == null)
      return;
    
    // lastNodeEnded is the largest end among top-level nodes; more than 5 positions of unparsed
    // input after it mean incomplete code, and folding is left unchanged.
    int lastNodeEnded = -1;
    for (ParseNode p: parser.output.topLevel)
      if (lastNodeEnded < p.to)
        lastNodeEnded = p.to;
    
    // incomplete code at the end, don't folding
    if (lastNodeEnded + 5 < parser.output.to) 
            return;
    
    // Wait until current edit session finishes
    TextBuffer tb = getDocument().getTextBuffer();
    // An expired buffer means the text changed during the read; folding is skipped until the next
    // parse event.
    tb.readLock();
    LineMap lm = null;
    try {
      lm = tb.getLineMap();
    } catch (ExpiredTextBufferException e) {
      // ignore, parse later
      return; 
    } finally {
      tb.readUnlock();
    }
    TypedFoldingBlock outputRoot = newRoot;
    // Statements are walked over parser.src, while comments are found in parser.allSrc, the list
    // that also holds whitespace and comment tokens.
    walkParseTree(parser.text, lm, parser.output, parser.src, outputRoot, oldRoot, parser.output, parser.increments, delta);
    foldComments(parser.text, lm, parser.allSrc, newRoot, oldRoot);
    
    setRoot(newRoot);
    super.reload();
  }
}
