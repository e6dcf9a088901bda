/*
 * Reformats SQL and PL/SQL by walking the lexer tokens once and rewriting each into a buffer with
 * its case, spacing, line breaks and indentation. Options live in a string-keyed map that
 * setDefaultOptions and setOptions fill and format reads. Before the walk, programBreaks compiles
 * the format program once, keeps it until resetProgramInstance, parses the input and collects the
 * offsets where the program asks for a break. During the walk a block level, a parenthesis depth
 * and a stack of open block kinds decide indentation, and markCaret maps inputPos to outputPos.
 * When the input does not parse, a syntax-error comment is appended.
 */
package oracle.dbtools.app;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.arbori.Tuple;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;

/**
 * Formats SQL and PL/SQL text from its options, token by token: keyword and identifier case, one
 * clause a line, breaks around commas and logical operators, indentation of nested parentheses
 * and blocks. Comments and string literals stay as they are.
 */
public class Format {
  /**
   * adjustCase changes only UPPER, lower and InitCap; NoCaseChange, or any other value, returns
   * the word as it is.
   */
  public enum Case { UPPER, lower, InitCap, NoCaseChange }

  public enum Breaks { None, Before, After, BeforeAndAfter }

  /**
   * format checks only X2, which adds one blank line after a statement that ends at block level
   * zero.
   */
  public enum BreaksX2 { X1, X2, Keep }

  public enum Space { Inside, Outside, NoSpace, Default }

  public enum FlowControl { IndentedActions, Terse, IndentedConditionsActions, SeparateConditionsActions }

  public enum InlineComments { SingleLine, MultiLine, CommentsUnchanged }

  // option keys
  public final String kwCase = "kwCase";
  public final String idCase = "idCase";
  public final String adjustCaseOnly = "adjustCaseOnly";
  public final String identSpaces = "identSpaces";
  public final String useTab = "useTab";
  public final String maxCharLineSize = "maxCharLineSize";
  public final String breaksComma = "breaksComma";
  public final String commasPerLine = "commasPerLine";
  public final String breaksConcat = "breaksConcat";
  public final String breaksAroundLogicalConjunctions = "breaksAroundLogicalConjunctions";
  public final String breaksAfterSelect = "breaksAfterSelect";
  public final String breakParenCondition = "breakParenCondition";
  public final String breakOnSubqueries = "breakOnSubqueries";
  public final String breakAnsiiJoin = "breakAnsiiJoin";
  public final String alignTabColAliases = "alignTabColAliases";
  public final String alignTypeDecl = "alignTypeDecl";
  public final String alignNamedArgs = "alignNamedArgs";
  public final String alignEquality = "alignEquality";
  public final String alignAssignments = "alignAssignments";
  public final String alignRight = "alignRight";
  public final String flowControl = "flowControl";
  public final String forceLinebreaksBeforeComment = "forceLinebreaksBeforeComment";
  public final String singleLineComments = "singleLineComments";
  public final String spaceAroundOperators = "spaceAroundOperators";
  public final String spaceAroundBrackets = "spaceAroundBrackets";
  public final String spaceAfterCommas = "spaceAfterCommas";
  public final String extraLinesAfterSignificantStatements = "extraLinesAfterSignificantStatements";
  public final String FORMAT_PROGRAM = "formatProgramURL";
  public final String breaksProcArgs = "breaksProcArgs";

  /**
   * Lookups compare enum values by identity, intOption needs an Integer and boolOption needs
   * Boolean.TRUE. A value of the wrong type therefore acts as the default or as off.
   */
  public Map<String, Object> options = new HashMap<String, Object>();
  /** the caret offset in the text to format */
  public int inputPos = 0;
  /** where that caret lands in the formatted text */
  public int outputPos = 0;
  /**
   * Read on first use by getActiveFormatProgram; compiled holds its compiled form, and both stay
   * until resetProgramInstance clears them.
   */
  private String program = null;
  private SqlProgram compiled = null;
  /** where the text to format does not parse (null: it does) */
  private SyntaxError syntaxError = null;

  /**
   * Lowercase words that word() cases with kwCase instead of idCase; needsSpace also puts a space
   * between them and a following opening parenthesis.
   */
  static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("select", "from", "where", "group", "by",
      "having", "order", "union", "all", "intersect", "minus", "except", "insert", "into", "values", "update", "set",
      "delete", "merge", "using", "when", "matched", "then", "else", "end", "case", "and", "or", "not", "null", "is",
      "in", "like", "between", "exists", "as", "on", "join", "inner", "left", "right", "full", "outer", "cross",
      "natural", "distinct", "with", "create", "replace", "table", "view", "index", "sequence", "procedure",
      "function", "package", "body", "trigger", "type", "begin", "declare", "exception", "if", "elsif", "loop",
      "for", "while", "return", "returning", "cursor", "open", "fetch", "close", "commit", "rollback", "alter",
      "drop", "grant", "revoke", "asc", "desc", "connect", "start", "prior", "nulls", "first", "last", "offset",
      "rows", "row", "only", "limit", "constant", "default", "raise", "exit", "continue", "execute", "immediate",
      "bulk", "collect", "forall", "pragma", "out", "nocopy", "of", "each", "before", "after", "instead", "primary",
      "key", "foreign", "references", "unique", "check", "constraint", "truncate", "over", "partition", "within"));
  /** a clause that starts a line */
  static final Set<String> CLAUSES = new HashSet<String>(Arrays.asList("select", "from", "where", "group", "having",
      "order", "union", "intersect", "minus", "except", "values", "set", "connect", "start", "returning", "into",
      "using", "when", "else", "begin", "declare", "exception", "end", "elsif", "is", "as"));

  public Format() {
    setDefaultOptions();
  }

  /**
   * Overwrites each key it lists, so calling it again discards values set earlier for those keys;
   * keys it does not list are kept.
   */
  public void setDefaultOptions() {
    options.put(kwCase, Case.UPPER);
    options.put(idCase, Case.lower);
    options.put(adjustCaseOnly, Boolean.FALSE);
    options.put(identSpaces, 3);
    options.put(useTab, Boolean.FALSE);
    options.put(maxCharLineSize, 128);
    options.put(breaksComma, Breaks.After);
    options.put(commasPerLine, 1);
    options.put(breaksConcat, Breaks.None);
    options.put(breaksAroundLogicalConjunctions, Breaks.Before);
    options.put(breaksAfterSelect, Boolean.TRUE);
    options.put(breakParenCondition, Boolean.FALSE);
    options.put(breakOnSubqueries, Boolean.TRUE);
    options.put(breakAnsiiJoin, Boolean.TRUE);
    options.put(alignTabColAliases, Boolean.TRUE);
    options.put(alignTypeDecl, Boolean.TRUE);
    options.put(alignNamedArgs, Boolean.TRUE);
    options.put(alignEquality, Boolean.FALSE);
    options.put(alignAssignments, Boolean.FALSE);
    options.put(alignRight, Boolean.FALSE);
    options.put(flowControl, FlowControl.IndentedConditionsActions);
    options.put(forceLinebreaksBeforeComment, Boolean.FALSE);
    options.put(singleLineComments, InlineComments.CommentsUnchanged);
    options.put(spaceAroundOperators, Boolean.TRUE);
    options.put(spaceAroundBrackets, Space.Default);
    options.put(spaceAfterCommas, Boolean.TRUE);
    options.put(extraLinesAfterSignificantStatements, BreaksX2.X2);
    options.put(breaksProcArgs, Boolean.FALSE);
    options.put(FORMAT_PROGRAM, "default");
  }

  /**
   * Copies the given keys over the current ones and leaves the other keys as they are. The
   * identity check avoids copying the map into itself. A new FORMAT_PROGRAM value takes effect
   * only after resetProgramInstance, because the compiled program is cached.
   */
  public void setOptions( Map<String, Object> newOptions ) {
    if( newOptions != options )
      options.putAll(newOptions);
  }

  /**
   * Forgets the loaded program; the next format reads it again.
   */
  public void resetProgramInstance() {
    program = null;
    compiled = null;
  }

  /**
   * The character offsets before which the format program ("breaks before") starts a new line;
   * none when the text does not parse.
   */
  private Set<Integer> programBreaks( String input ) throws IOException {
    Set<Integer> ret = new HashSet<Integer>();
    // Cleared first, so format never reports an error left from an earlier input.
    syntaxError = null;
    if( compiled == null ) {
      try {
        compiled = new SqlProgram(getActiveFormatProgram());
      } catch( IOException e ) {
        // A SyntaxError wrapped in the IOException comes from compiling the format program itself
        // and is rethrown as itself; other read failures propagate unchanged.
        if( e.getCause() instanceof SyntaxError )
          throw (SyntaxError) e.getCause(); // an error of the (custom) program
        throw e;
      }
    }
    // These tokens come from a different lexer call than format's, so only character offsets
    // (begin) are handed back and the two token lists need not line up.
    List<LexerToken> tokens = LexerToken.parse(input);
    if( tokens.isEmpty() )
      return ret;
    Parsed parsed = new Parsed(input, tokens, SqlEarley.getInstance(), new String[] { "sql_statements" });
    // Unparseable input gets no program breaks; format still applies its own rules and then
    // appends the error marker.
    syntaxError = parsed.getSyntaxError();
    if( syntaxError != null )
      return ret;
    // Each tuple's node attribute names a parse node, and the begin offset of its first token is
    // the break position that format matches against its own token offsets.
    MaterializedPredicate breaks = compiled.eval(parsed).get("\"breaks before\"");
    if( breaks != null )
      for( Tuple t : breaks.getTuples() ) {
        ParseNode node = breaks.getAttribute(t, "node");
        if( node != null )
          ret.add(tokens.get(node.from).begin);
      }
    return ret;
  }

  /**
   * The text of the format program: the file that the FORMAT_PROGRAM option names, else (option
   * "default") the built-in format.prg.
   */
  public String getActiveFormatProgram() throws IOException {
    if( program == null ) {
      Object path = options.get(FORMAT_PROGRAM);
      // A path to a file that does not exist falls back to the built-in program instead of
      // failing.
      if( path != null && !"default".equals(path) && new java.io.File(path.toString()).exists() )
        program = new String(java.nio.file.Files.readAllBytes(new java.io.File(path.toString()).toPath()), StandardCharsets.UTF_8);
      else {
        InputStream is = Format.class.getResourceAsStream("format.prg");
        if( is == null )
          throw new IOException("format.prg not found");
        // The stream is closed even when the read fails.
        try {
          program = new String(is.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
          is.close();
        }
      }
    }
    return program;
  }

  /**
   * The word in the case that the option (a Case) asks for.
   */
  public String adjustCase( String word, Object caseOption ) {
    // Null, empty and double-quoted words keep their case, because quoted identifiers are
    // case-sensitive.
    if( word == null || word.isEmpty() || word.startsWith("\"") )
      return word;
    if( caseOption == Case.UPPER )
      return word.toUpperCase();
    if( caseOption == Case.lower )
      return word.toLowerCase();
    // Each character after a non-alphanumeric one is capitalised: "emp_name" becomes "Emp_Name",
    // and "x1y" becomes "X1y" because a digit does not start a new word.
    if( caseOption == Case.InitCap ) {
      StringBuilder sb = new StringBuilder();
      boolean start = true;
      for( char c : word.toCharArray() ) {
        sb.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
        start = !Character.isLetterOrDigit(c);
      }
      return sb.toString();
    }
    return word;
  }

  /**
   * Returns dflt when the key is missing or its value is not an Integer.
   */
  private int intOption( String key, int dflt ) {
    Object o = options.get(key);
    return o instanceof Integer ? (Integer) o : dflt;
  }

  private boolean boolOption( String key ) {
    return Boolean.TRUE.equals(options.get(key));
  }

  /**
   * With useTab each level is one tab and identSpaces is ignored. Otherwise level 2 with the
   * default step of 3 gives 6 spaces.
   */
  private String indent( int level ) {
    if( boolOption(useTab) ) {
      StringBuilder sb = new StringBuilder();
      for( int i = 0; i < level; i++ )
        sb.append('\t');
      return sb.toString();
    }
    StringBuilder sb = new StringBuilder();
    for( int i = 0; i < level * intOption(identSpaces, 3); i++ )
      sb.append(' ');
    return sb.toString();
  }

  /**
   * The formatted text. With adjustCaseOnly only the case of words changes.
   */
  public String format( String input ) throws IOException {
    // With adjustCaseOnly every token is copied, whitespace and comments included, and only
    // identifiers are recased, so the layout survives. The caret keeps its offset inside its
    // token: inputPos 5 in a token that begins at 3 while the output holds 10 characters gives
    // outputPos 12.
    List<LexerToken> tokens = LexerToken.parse(input, true);
    StringBuilder out = new StringBuilder();
    outputPos = 0;
    boolean caretSet = false;
    if( boolOption(adjustCaseOnly) ) {
      for( LexerToken t : tokens ) {
        if( !caretSet && inputPos < t.end ) {
          outputPos = out.length() + Math.max(0, inputPos - t.begin);
          caretSet = true;
        }
        out.append(t.type == Token.IDENTIFIER ? word(t.content) : t.content);
      }
      // A caret past the last token goes to the end of the output.
      if( !caretSet )
        outputPos = out.length();
      return out.toString();
    }
    // Computed before the walk; this call also sets syntaxError, which the end of format reads.
    Set<Integer> breaks = programBreaks(input);
    // level is the block nesting depth; paren is the parenthesis depth, and the clause,
    // conjunction, comma and block rules apply only when it is 0.
    int level = 0;
    int paren = 0;
    boolean lineStart = true;
    // prior is the lowercase text of the last token that was neither whitespace nor a comment;
    // several rules depend on it.
    String prior = null;
    boolean inSelectList = false;
    String branch = null;
    // Open block kinds, top first: "decl", "begin", "exception", "then", "elsif", "when" or
    // "loop".
    java.util.ArrayDeque<String> blocks = new java.util.ArrayDeque<String>();
    for( int i = 0; i < tokens.size(); i++ ) {
      LexerToken t = tokens.get(i);
      // All original whitespace is dropped; line breaks and spaces are rebuilt from the rules
      // below.
      if( t.type == Token.WS )
        continue;
      if( !caretSet && inputPos < t.end ) {
        caretSet = true;
        // -1 tells markCaret to place the caret when this token is written. A caret inside skipped
        // whitespace lands at the start of the next token, because markCaret clamps a negative
        // offset to 0.
        outputPos = -1;
      }
      String lower = t.content.toLowerCase();
      String text = t.type == Token.IDENTIFIER ? word(t.content) : t.content;
      boolean isComment = t.type == Token.COMMENT || t.type == Token.LINE_COMMENT;
      // Program breaks apply only in the middle of a line, so they never add an empty line.
      if( !lineStart && breaks.contains(t.begin) ) {
        newline(out);
        lineStart = true;
      }
      // where the token goes
      if( t.type == Token.IDENTIFIER && paren == 0 && CLAUSES.contains(lower) && prior != null && !";".equals(prior)
          && !isContinuation(prior, lower) ) {
        newline(out);
        lineStart = true;
      } else if( (t.type == Token.IDENTIFIER && paren == 0 && ("and".equals(lower) || "or".equals(lower)) && !"create".equals(prior)
          && options.get(breaksAroundLogicalConjunctions) != Breaks.None && options.get(breaksAroundLogicalConjunctions) != Breaks.After) ) {
        newline(out);
        out.append(indent(level + 1));
        lineStart = false;
        markCaret(t, out, text);
        out.append(text).append(' ');
        prior = lower;
        continue;
      }
      // branch records whether the coming THEN belongs to ELSIF or WHEN (pushed under that name)
      // or to IF (pushed as "then").
      if( t.type == Token.IDENTIFIER && paren == 0 && ("if".equals(lower) || "elsif".equals(lower) || "when".equals(lower)) ) {
        branch = "if".equals(lower) ? null : lower;
        // A WHEN that follows an open WHEN branch closes that branch first, so sibling WHENs share
        // one level.
        if( "when".equals(lower) && "when".equals(blocks.peek()) ) {
          blocks.pop();
          level = Math.max(0, level - 1);
        }
      }
      if( lineStart ) {
        // A line starting inside parentheses is indented one extra level.
        int lvl = level + (paren > 0 ? 1 : 0);
        // END, BEGIN, EXCEPTION and ELSIF, and ELSE when nested, outdent one level so they line up
        // with their opener.
        if( "end".equals(lower) || "begin".equals(lower) || "exception".equals(lower) || "elsif".equals(lower)
            || "else".equals(lower) && level > 0 )
          lvl = Math.max(0, level - 1);
        // An END that closes a WHEN handler inside an EXCEPTION section outdents past both the
        // handler and the section.
        if( "end".equals(lower) && "when".equals(blocks.peek()) && blocks.size() > 1 && "exception".equals(blocks.toArray()[1]) )
          lvl = Math.max(0, level - 2);
        if( paren == 0 && CLAUSES.contains(lower) && !"end".equals(lower) && !"begin".equals(lower) && !"exception".equals(lower) && !"elsif".equals(lower) && !"else".equals(lower) && !"is".equals(lower) && !"as".equals(lower) && !"loop".equals(lower) && !"when".equals(lower) )
          lvl = level;
        out.append(indent(lvl));
        lineStart = false;
      } else if( needsSpace(prior, t, out) )
        out.append(' ');
      // Called before the text is appended, so the caret offset counts from the token's first
      // output character.
      markCaret(t, out, text);
      out.append(text);
      // what the token opens or closes
      if( "(".equals(t.content) )
        paren++; else if( ")".equals(t.content) && paren > 0 )
        paren--;
      if( t.type == Token.IDENTIFIER && paren == 0 ) {
        boolean header = ("is".equals(lower) || "as".equals(lower)) && isUnitHeader(tokens, i);
        // BEGIN after a declaration section only swaps "decl" for "begin", because the declaration
        // already raised the level.
        if( "begin".equals(lower) && "decl".equals(blocks.peek()) ) {
          blocks.pop();
          blocks.push("begin");
          newline(out);
          lineStart = true;
        } else if( "elsif".equals(lower) && ("then".equals(blocks.peek()) || "elsif".equals(blocks.peek())) ) {
          blocks.pop();
          level = Math.max(0, level - 1);
        } else if( "begin".equals(lower) || "declare".equals(lower) || ("loop".equals(lower) && !"end".equals(prior)) || "then".equals(lower) || header ) {
          blocks.push("declare".equals(lower) || header ? "decl" : "then".equals(lower) && branch != null ? branch : lower);
          level++;
          newline(out);
          lineStart = true;
        } else if( "exception".equals(lower) && "begin".equals(blocks.peek()) ) {
          blocks.pop();
          blocks.push("exception");
        } else if( "end".equals(lower) && !blocks.isEmpty() && !ifThenClosed(tokens, nextSemicolon(tokens, i)) ) {
          if( "when".equals(blocks.pop()) && "exception".equals(blocks.peek()) ) {
            blocks.pop();
            level = Math.max(0, level - 1);
          }
          level = Math.max(0, level - 1);
        }
        else if( "select".equals(lower) && boolOption(breaksAfterSelect) ) {
          inSelectList = true;
          newline(out);
          lineStart = true;
          out.append(indent(level + 1));
          lineStart = false;
          prior = lower;
          continue;
        } else if( "from".equals(lower) )
          inSelectList = false;
      }
      // Only commas at the top depth break the line; commas inside parentheses stay on it.
      if( ",".equals(t.content) && paren == 0 && options.get(breaksComma) == Breaks.After ) {
        newline(out);
        out.append(indent(level + 1));
        prior = ",";
        continue;
      }
      if( ";".equals(t.content) ) {
        // This is where "end if;", "end loop;" and "end case;" close their block.
        if( level > 0 && ifThenClosed(tokens, i) && !blocks.isEmpty() ) {
          blocks.pop();
          level = Math.max(0, level - 1);
        }
        newline(out);
        // Adds the blank line only after a statement that ends at top level, because newline alone
        // never makes an empty line.
        if( level == 0 && options.get(extraLinesAfterSignificantStatements) == BreaksX2.X2 )
          out.append('\n');
        lineStart = true;
        inSelectList = false;
      } else if( t.type == Token.LINE_COMMENT ) {
        newline(out);
        lineStart = true;
      }
      // Comments never become prior, so rules that look at prior see the last real token.
      prior = isComment ? prior : lower;
    }
    if( !caretSet || outputPos < 0 )
      outputPos = caretSet ? outputPos : out.length();
    // Removes the spaces and tabs left before line breaks, trims the ends of the text and keeps
    // one final newline only if the input had one.
    String ret = out.toString().replaceAll("[ \\t]+\\n", "\n");
    ret = ret.trim() + (input.endsWith("\n") ? "\n" : "");
    // Trimming can make the text shorter than the caret position, so the caret is capped at the
    // new length.
    if( outputPos > ret.length() )
      outputPos = ret.length();
    if( syntaxError != null ) // the formatted text says where it does not parse
      ret = ret + (ret.endsWith("\n") ? "" : "\n") + syntaxMarker(syntaxError) + "\n";
    return ret;
  }

  /**
   * The comment that marks text that does not parse: "/*** Syntax Error at line ..." with the line,
   * a caret under the error and the expected symbols.
   */
  private static String syntaxMarker( SyntaxError err ) {
    StringBuilder sb = new StringBuilder("/*** Syntax Error at line ").append(err.line).append(", column ")
        .append(err.end - err.offset + 1).append('\n').append(err.code).append('\n').append(err.marker).append("\nExpected: ");
    String[] expected = err.getSuggestions();
    // Lists at most 12 expected symbols, separated by commas.
    for( int i = 0; i < expected.length && i < 12; i++ )
      sb.append(i == 0 ? "" : ", ").append(expected[i]);
    return sb.append(" ***/").toString();
  }

  private void markCaret( LexerToken t, StringBuilder out, String text ) {
    if( outputPos == -1 && inputPos < t.end ) {
      // The offset inside the token is capped at the token's written length: inputPos 7 in a token
      // that begins at 5, with 20 characters already written, gives 22.
      outputPos = out.length() + Math.max(0, Math.min(text.length(), inputPos - t.begin));
    }
  }

  /** "end if;", "end loop;", "end case;" close the "then"/"loop" level as well as END does */
  private static boolean ifThenClosed( List<LexerToken> tokens, int semicolon ) {
    // semicolon is tokens.size() when there is no semicolon, so the last token of the text is
    // checked. For "end if ;" the last word before the semicolon is "if", which gives true.
    int k = Math.min(semicolon, tokens.size()) - 1;
    while( k >= 0 && tokens.get(k).type == Token.WS )
      k--;
    if( k < 0 )
      return false;
    String w = tokens.get(k).content.toLowerCase();
    return "if".equals(w) || "loop".equals(w) || "case".equals(w);
  }

  /**
   * Returns tokens.size() when no semicolon follows.
   */
  private static int nextSemicolon( List<LexerToken> tokens, int i ) {
    for( int k = i + 1; k < tokens.size(); k++ )
      if( ";".equals(tokens.get(k).content) )
        return k;
    return tokens.size();
  }

  /** IS/AS of a subprogram, package or cursor header (not "x IS NULL", "AS alias") */
  private static boolean isUnitHeader( List<LexerToken> tokens, int i ) {
    // Scans back over at most 60 tokens that are not whitespace or comments. A semicolon, SELECT,
    // FROM, WHERE or CURSOR found first means no header. PROCEDURE, FUNCTION, PACKAGE, BODY or
    // TRIGGER found first means a header. Reaching the limit also means no header.
    for( int k = i - 1, seen = 0; k >= 0 && seen < 60; k-- ) {
      LexerToken t = tokens.get(k);
      if( t.type == Token.WS || t.type == Token.COMMENT || t.type == Token.LINE_COMMENT )
        continue;
      seen++;
      String w = t.content.toLowerCase();
      if( ";".equals(w) || "select".equals(w) || "from".equals(w) || "where".equals(w) || "cursor".equals(w) )
        return false;
      if( "procedure".equals(w) || "function".equals(w) || "package".equals(w) || "body".equals(w) || "trigger".equals(w) )
        return true;
    }
    return false;
  }

  /** a clause word that continues the line, e.g. UNION ALL, ORDER BY after GROUP, INSERT INTO */
  private static boolean isContinuation( String prior, String word ) {
    // IS and AS never break the line through the clause rule; INTO after INSERT, MERGE or COLLECT
    // and WHEN after CASE stay on their line.
    return "into".equals(word) && ("insert".equals(prior) || "merge".equals(prior) || "collect".equals(prior))
        || "is".equals(word) || "as".equals(word) || "when".equals(word) && "case".equals(prior)
        || "end".equals(prior) && ("loop".equals(word) || "if".equals(word));
  }

  private boolean needsSpace( String prior, LexerToken t, StringBuilder out ) {
    // No space at the start of the output or after whitespace already written, none before ) , ; .
    // % @, and none after ( . % @ :.
    if( prior == null || out.length() == 0 )
      return false;
    char last = out.charAt(out.length() - 1);
    if( last == ' ' || last == '\n' || last == '\t' )
      return false;
    String c = t.content;
    if( ")".equals(c) || ",".equals(c) || ";".equals(c) || ".".equals(c) || "%".equals(c) || "@".equals(c) )
      return false;
    if( "(".equals(prior) || ".".equals(prior) || "%".equals(prior) || "@".equals(prior) || ":".equals(prior) )
      return false;
    // With spaceAroundOperators off, nothing is spaced after an operator-like token.
    if( !boolOption(spaceAroundOperators) && prior.matches("[-+*/=<>|!^]+") )
      return false;
    // A parenthesis after a name gets no space, as in "count(x)". After a keyword or a non-name
    // character it gets one, as in "in (1, 2)".
    if( "(".equals(c) )
      return !(Character.isLetterOrDigit(last) || last == '"' || last == '_' || last == '$' || last == '#')
          || KEYWORDS.contains(prior);
    // With the option off, an operator itself stays tight too, unless it follows a comma.
    if( t.type == Token.OPERATION && !boolOption(spaceAroundOperators) && !",".equals(prior) )
      return false;
    if( ",".equals(prior) )
      return boolOption(spaceAfterCommas);
    return true;
  }

  private void newline( StringBuilder out ) {
    int end = out.length();
    // Strips trailing blanks and adds at most one newline, never at the start of the output, so
    // calling it twice leaves no empty line.
    while( end > 0 && (out.charAt(end - 1) == ' ' || out.charAt(end - 1) == '\t') )
      end--;
    out.setLength(end);
    if( out.length() > 0 && out.charAt(out.length() - 1) != '\n' )
      out.append('\n');
  }

  private String word( String w ) {
    // The keyword test ignores case: "Select" becomes "SELECT" and "EMP" becomes "emp" with the
    // defaults.
    boolean kw = KEYWORDS.contains(w.toLowerCase());
    return adjustCase(w, options.get(kw ? kwCase : idCase));
  }
}
