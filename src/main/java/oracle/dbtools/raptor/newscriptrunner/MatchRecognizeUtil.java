/*
 * Rewrites SQL text once, in the constructor, by walking lexer tokens. It tracks whether a
 * MATCH_RECOGNIZE has been seen and the parenthesis depth at which its PATTERN group opened, and
 * escapes every "?" inside that group, nested parentheses included. The text between replaced
 * tokens is copied unchanged.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.util.List;

import oracle.dbtools.parser.LexerToken;

/**
 * In the PATTERN of a MATCH_RECOGNIZE clause "?" is a reluctant quantifier, not a bind; it is
 * escaped as "{\?}" so that JDBC keeps it.
 */
public class MatchRecognizeUtil {
  private final String outputText;
  private final boolean altered;

  public MatchRecognizeUtil( String sql ) {
    StringBuilder sb = new StringBuilder();
    List<LexerToken> tokens = LexerToken.parse(sql);
    boolean inMatch = false;
    // patternDepth is the depth of the parenthesis opened right after PATTERN, or -1 when the walk
    // is outside a pattern.
    int patternDepth = -1;
    int depth = 0;
    int pos = 0;
    boolean changed = false;
    for( int i = 0; i < tokens.size(); i++ ) {
      LexerToken t = tokens.get(i);
      if( "match_recognize".equalsIgnoreCase(t.content) )
        inMatch = true;
      else if( "(".equals(t.content) ) {
        depth++;
        if( inMatch && patternDepth < 0 && 0 < i && "pattern".equalsIgnoreCase(tokens.get(i - 1).content) )
          patternDepth = depth;
      } else if( ")".equals(t.content) ) {
        // Only the parenthesis that closes the PATTERN group ends the pattern, and it also ends
        // the MATCH_RECOGNIZE, so a later PATTERN is not treated as one.
        if( depth == patternDepth ) {
          patternDepth = -1;
          inMatch = false;
        }
        depth--;
      } else if( 0 < patternDepth && "?".equals(t.content) ) {
        // For example, "PATTERN (A B? C)" becomes "PATTERN (A B{\?} C)". The text from pos up to
        // the token is copied, then the escape is appended, and pos skips past the "?".
        sb.append(sql, pos, t.begin).append("{\\?}");
        pos = t.end;
        changed = true;
      }
    }
    // The tail after the last replacement is always appended, so text with no pattern comes back
    // unchanged and altered stays false.
    sb.append(sql.substring(pos));
    outputText = sb.toString();
    altered = changed;
  }

  public boolean isAltered() {
    return altered;
  }

  public String getOutputText() {
    return outputText;
  }
}
