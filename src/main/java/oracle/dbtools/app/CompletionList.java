package oracle.dbtools.app;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.parser.LexerToken;

/**
 * The proposals for a caret position, and the part of the word before the caret that a chosen
 * proposal replaces (null when the caret follows no word).
 */
public class CompletionList {
  public LexerToken prefix = null;
  public List<CompletionItem> entries = new ArrayList<CompletionItem>();
}
