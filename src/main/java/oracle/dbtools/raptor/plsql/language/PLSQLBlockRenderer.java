/*
 * Turns a span of editor text into styled fragments for display. renderBlock lexes the whole
 * block, shifts each token's offsets from block-relative to buffer positions, and drops whitespace
 * and tokens outside the clip window. style then maps the token type to a style name, and for
 * identifiers and operators it also looks at the token's content.
 */
package oracle.dbtools.raptor.plsql.language;

import java.util.List;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.language.BlockRenderer;
import oracle.javatools.editor.language.StyledFragmentsList;

/**
 * Colours a block of PL/SQL text by its tokens: comments, strings, numbers, keywords of the
 * grammar, operators and names.
 */
public class PLSQLBlockRenderer implements BlockRenderer {
  private final TextBuffer textBuffer;

  public PLSQLBlockRenderer( TextBuffer textBuffer ) {
    this.textBuffer = textBuffer;
  }

  public void renderBlock( StyledFragmentsList fragments, int blockStartOffset, int blockEndOffset, int clipStartOffset,
                           int clipEndOffset ) {
    // The block is lexed from its own start, so token offsets count from blockStartOffset and must
    // be shifted before they are compared with the clip bounds.
    String text = textBuffer.getString(blockStartOffset, blockEndOffset - blockStartOffset);
    List<LexerToken> tokens = LexerToken.parse(text, true);
    for( LexerToken t : tokens ) {
      int begin = blockStartOffset + t.begin;
      int end = blockStartOffset + t.end;
      // A token that ends exactly at the clip start, or begins exactly at the clip end, covers no
      // clipped character, which is why both tests use <=.
      if( end <= clipStartOffset || clipEndOffset <= begin || t.type == Token.WS )
        continue;
      // Clamping trims tokens that straddle a clip edge; for example, a token spanning 5..12 with
      // a clip of 8..20 becomes the fragment 8..12.
      fragments.add(style(t), Math.max(begin, clipStartOffset), Math.min(end, clipEndOffset));
    }
  }

  static String style( LexerToken t ) {
    switch( t.type ) {
      case COMMENT:
      case LINE_COMMENT:
      case INCOMPLETE:
        return PLSQLStyles.PLSQL_COMMENT_STYLE;
      case QUOTED_STRING:
        return PLSQLStyles.PLSQL_STRING_STYLE;
      case DIGITS:
        return PLSQLStyles.PLSQL_NUMBER_STYLE;
      case OPERATION:
        return "(".equals(t.content) || ")".equals(t.content) ? PLSQLStyles.PLSQL_BRACE_STYLE : PLSQLStyles.PLSQL_OPERATOR_STYLE;
      case IDENTIFIER:
        // Identifiers that the grammar knows as keywords get keyword colouring, and all other
        // names get the identifier style.
        return SqlEarley.getInstance().isKeyword(t.content) ? PLSQLStyles.PLSQL_KEYWORD_STYLE : PLSQLStyles.PLSQL_IDENTIFIER_STYLE;
      default:
        return PLSQLStyles.PLSQL_IDENTIFIER_STYLE;
    }
  }
}
