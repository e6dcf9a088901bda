// Stand-in for the IDE host API (not rebuilt here): base of brace providers that scan tokens.
package oracle.javatools.editor.language;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.parser.Lexer;
import oracle.javatools.parser.generic.BraceHelper;

public abstract class AbstractBraceProvider implements BraceProvider
{
  protected abstract TextBuffer getTextBuffer();

  protected abstract BraceHelper getBraceHelper();

  protected abstract Lexer getLexer();

  protected abstract boolean isBraceToken(int tokenIndex);

  protected abstract String getBraceCharacters();
}
