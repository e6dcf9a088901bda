// Stand-in for the IDE host API (not rebuilt here): renders a document from the tokens of its language's lexer.
package oracle.javatools.editor.language;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.parser.Lexer;
import oracle.javatools.parser.LexerToken;

public abstract class LexerDocumentRenderer extends AbstractDocumentRenderer
{
  protected LexerDocumentRenderer(LanguageSupport support)
  {
    super(support);
  }

  protected abstract Lexer createLexer();

  protected BlockRenderer createBlockRenderer()
  {
    return null;
  }

  /** Whether tokens of that type may span lines (comments, strings). */
  public boolean isMultiLineToken(int type)
  {
    return false;
  }

  /** Comments in the comment style, the rest plain. */
  public void renderRegion(StyledFragmentsList fragments, int start, int end)
  {
    TextBuffer buffer = getTextBuffer();
    Lexer lexer = createLexer();
    lexer.setTextBuffer(buffer);
    LexerToken token = lexer.createLexerToken();
    int last = start;
    for (int type = lexer.lex(token); type != 0 && token.getStartOffset() < end; type = lexer.lex(token))
    {
      int from = Math.max(start, token.getStartOffset());
      int to = Math.min(end, token.getEndOffset());
      if (to <= from)
      {
        continue;
      }
      if (last < from)
      {
        fragments.add("plain-style", last, from);
      }
      fragments.add(lexer.isComment(type) ? "base-comment-style" : "plain-style", from, to);
      last = to;
    }
    if (last < end)
    {
      fragments.add("plain-style", last, end);
    }
  }
}
