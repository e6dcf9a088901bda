// Stand-in for the IDE host API (not rebuilt here): a lexer over a text buffer.
package oracle.javatools.parser;

import oracle.javatools.buffer.ReadTextBuffer;

public interface Lexer
{
  void setTextBuffer(ReadTextBuffer buffer);

  ReadTextBuffer getTextBuffer();

  void setPosition(int offset);

  void setSkipComments(boolean skip);

  LexerToken createLexerToken();

  /** Reads the next token into token and returns its type; 0 at the end of the text. */
  int lex(LexerToken token);

  boolean isComment(int type);
}
