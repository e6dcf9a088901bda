/*
 * Splits a script's text into commands, in script order, for a caller to run one by one. The
 * lexer's tokens are walked once: whitespace, comments, stray semicolons and lone slashes between
 * commands are skipped, and each command's first word picks one of three ways to find where it
 * ends. Script commands run to the end of their line, PL/SQL runs to a lone "/", and other SQL
 * runs to ";" or a lone "/". Each command's text is cut straight from the script, without its
 * terminator, and gets a type, a subtype and a zero-based start line.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/**
 * Splits a script into commands: SQL statements end with ";" or with "/" on a line of its own,
 * PL/SQL blocks and units (DECLARE, BEGIN, CREATE PROCEDURE ...) with "/" on a line of its own,
 * and script commands (SET, PROMPT, DEFINE, @file, EXIT, ...) with their line ("-" at the end
 * continues it).
 */
public class ScriptParser {
  /**
   * First words, in lower case, that make a command a script command; isScriptCommand still turns
   * some of them back into SQL by the word that follows.
   */
  static final Set<String> SCRIPT_COMMANDS = new HashSet<String>(Arrays.asList("set", "prompt", "pro", "rem", "remark",
      "define", "def", "undefine", "undef", "spool", "spo", "@", "@@", "start", "exit", "quit", "whenever", "variable",
      "var", "exec", "execute", "show", "sho", "pause", "accept", "acc", "column", "col", "clear", "cl", "ttitle",
      "btitle", "break", "compute", "host", "timing", "desc", "describe", "print", "connect", "conn", "disconnect",
      "disc", "pingall", "copyschema"));
  /**
   * Kinds of unit that make CREATE a PL/SQL block, so that the semicolons inside its body do not
   * end it.
   */
  static final Set<String> UNIT_KINDS = new HashSet<String>(Arrays.asList("procedure", "function", "package", "trigger",
      "type", "library", "java"));

  private final String script;
  private final List<ISQLCommand> commands = new ArrayList<ISQLCommand>();

  public ScriptParser( String script ) {
    // A null script is treated as empty, so parse finds no commands.
    this.script = script == null ? "" : script;
  }

  public ScriptParser( String script, Connection conn ) {
    this(script);
  }

  public ScriptParser( Reader reader ) throws IOException {
    this(read(reader));
  }

  /**
   * Reads the whole reader in 8192-character chunks until read returns no more; it leaves the
   * reader open, and ScriptExecutorTask.setStmt closes it.
   */
  public static String read( Reader reader ) throws IOException {
    StringBuilder sb = new StringBuilder();
    char[] buf = new char[8192];
    int n;
    while( (n = reader.read(buf)) > 0 )
      sb.append(buf, 0, n);
    return sb.toString();
  }

  /**
   * Returns a new array on each call; it is empty until parse has run.
   */
  public ISQLCommand[] getSqlStatements() {
    return commands.toArray(new ISQLCommand[0]);
  }

  private boolean isSkipped( LexerToken t ) {
    return t.type == Token.WS || t.type == Token.COMMENT || t.type == Token.LINE_COMMENT;
  }

  /**
   * The returned index is that of the newline itself, or the script length on the last line, so a
   * substring up to it holds the line without its line break.
   */
  private int lineEnd( int from ) {
    int e = script.indexOf('\n', from);
    return e < 0 ? script.length() : e;
  }

  /**
   * "/" alone on its line.
   */
  private boolean isLoneSlash( LexerToken t ) {
    if( !"/".equals(t.content) )
      return false;
    // lastIndexOf gives -1 on the first line, so ls becomes 0. For "a\n/\n" with "/" at 2: ls is 2
    // and le is 3, both sides are empty, so the slash is alone; trim also drops a "\r" before the
    // newline.
    int ls = script.lastIndexOf('\n', t.begin - 1) + 1;
    int le = lineEnd(t.end);
    return script.substring(ls, t.begin).trim().isEmpty() && script.substring(t.end, le).trim().isEmpty();
  }

  private int lineOf( int pos ) {
    int line = 0;
    for( int i = 0; i < pos && i < script.length(); i++ )
      if( script.charAt(i) == '\n' )
        line++;
    return line;
  }

  public void parse() {
    // Clearing first lets parse run again without doubling the list.
    commands.clear();
    List<LexerToken> tokens = LexerToken.parse(script, true);
    int n = tokens.size();
    int i = 0;
    while( i < n ) {
      LexerToken t = tokens.get(i);
      if( isSkipped(t) || ";".equals(t.content) ) {
        i++;
        continue;
      }
      // A slash after a statement already ended by ";" starts nothing and is dropped here.
      if( isLoneSlash(t) ) {
        i++;
        continue;
      }
      String word = t.content.toLowerCase();
      // The next non-blank word tells SET TRANSACTION from SET, and START WITH from START.
      String next = nextWord(tokens, i + 1);
      if( isScriptCommand(word, next) ) {
        int end = lineEnd(t.begin);
        // A trailing "-" pulls in the next line, as in "prompt a -\nb"; end + 1 steps past the
        // newline. REM and REMARK lines are never continued.
        while( end < script.length() && script.substring(t.begin, end).trim().endsWith("-") && !word.startsWith("rem") )
          end = lineEnd(end + 1);
        String text = script.substring(t.begin, end).trim();
        add(text, SQLCommand.StmtType.G_C_SQLPLUS, scriptSubType(word), SQLCommand.StmtResultType.G_R_NONE, t.begin);
        // Skips every token that starts inside the command, so its words are not read again as new
        // commands.
        while( i < n && tokens.get(i).begin < end )
          i++;
        continue;
      }
      if( isPlsql(tokens, i) ) {
        int j = i;
        while( j < n && !isLoneSlash(tokens.get(j)) )
          j++;
        // With no lone slash the block runs to the end of the script; i = j + 1 then steps past
        // the slash, or past n to end the loop.
        int end = j < n ? tokens.get(j).begin : script.length();
        String text = script.substring(t.begin, end).trim();
        add(text, SQLCommand.StmtType.G_C_PLSQL, "declare".equals(word) ? SQLCommand.StmtSubType.G_S_DECLARE
            : "begin".equals(word) ? SQLCommand.StmtSubType.G_S_BEGIN : SQLCommand.StmtSubType.G_S_CREATE_PLSQL,
            SQLCommand.StmtResultType.G_R_PLSQL, t.begin);
        i = j + 1;
        continue;
      }
      int j = i;
      // The terminator is left out of the text, and i = j + 1 below skips it.
      while( j < n && !";".equals(tokens.get(j).content) && !isLoneSlash(tokens.get(j)) )
        j++;
      int end = j < n ? tokens.get(j).begin : script.length();
      String text = script.substring(t.begin, end).trim();
      add(text, SQLCommand.StmtType.G_C_SQL, sqlSubType(word), sqlResultType(word), t.begin);
      i = j + 1;
    }
  }

  private static String nextWord( List<LexerToken> tokens, int i ) {
    for( ; i < tokens.size(); i++ ) {
      LexerToken t = tokens.get(i);
      if( t.type != Token.WS && t.type != Token.COMMENT && t.type != Token.LINE_COMMENT )
        return t.content.toLowerCase();
    }
    // An empty result at the end makes every comparison with the next word fail.
    return "";
  }

  private static boolean isScriptCommand( String word, String next ) {
    if( !SCRIPT_COMMANDS.contains(word) )
      return false;
    // These forms are SQL statements, so they fall through to the SQL branch.
    if( "set".equals(word) && ("transaction".equals(next) || "role".equals(next) || "constraint".equals(next) || "constraints".equals(next)) )
      return false;
    if( "start".equals(word) && "with".equals(next) )
      return false;
    return true;
  }

  private boolean isPlsql( List<LexerToken> tokens, int i ) {
    String word = tokens.get(i).content.toLowerCase();
    if( "declare".equals(word) || "begin".equals(word) )
      return true;
    if( !"create".equals(word) )
      return false;
    // Looks at most five words past CREATE: "create or replace procedure p" meets PROCEDURE as its
    // third word, while "create table t" fails at TABLE and stays SQL.
    for( int k = i + 1, words = 0; k < tokens.size() && words < 5; k++ ) {
      LexerToken t = tokens.get(k);
      if( isSkipped(t) )
        continue;
      words++;
      String w = t.content.toLowerCase();
      if( UNIT_KINDS.contains(w) )
        return true;
      if( !("or".equals(w) || "replace".equals(w) || "editionable".equals(w) || "noneditionable".equals(w)
          || "and".equals(w) || "compile".equals(w) || "resolve".equals(w) || "source".equals(w) || "force".equals(w)) )
        return false;
    }
    return false;
  }

  private void add( String text, SQLCommand.StmtType type, SQLCommand.StmtSubType sub, SQLCommand.StmtResultType result, int begin ) {
    // An empty text adds no command.
    if( text.isEmpty() )
      return;
    SQLCommand cmd = new SQLCommand(type, sub, result, true, Restricted.Level.R0);
    cmd.setSql(text);
    cmd.setOrigSQL(text);
    cmd.setStartLine(lineOf(begin));
    commands.add(cmd);
  }

  static SQLCommand.StmtSubType scriptSubType( String word ) {
    // The prefix tests cover both the short and long form of each command, such as "pro" and
    // "prompt"; "@", "@@" and START all include a file.
    if( word.startsWith("@") || "start".equals(word) )
      return SQLCommand.StmtSubType.G_S_AT;
    if( "set".equals(word) )
      return SQLCommand.StmtSubType.G_S_SET;
    if( word.startsWith("pro") )
      return SQLCommand.StmtSubType.G_S_PROMPT;
    if( word.startsWith("rem") )
      return SQLCommand.StmtSubType.G_S_REMARK;
    if( word.startsWith("def") )
      return SQLCommand.StmtSubType.G_S_DEFINE;
    if( word.startsWith("undef") )
      return SQLCommand.StmtSubType.G_S_UNDEFINE;
    if( word.startsWith("exec") )
      return SQLCommand.StmtSubType.G_S_EXECUTE;
    if( "exit".equals(word) || "quit".equals(word) )
      return SQLCommand.StmtSubType.G_S_EXIT;
    if( "whenever".equals(word) )
      return SQLCommand.StmtSubType.G_S_WHENEVER;
    if( word.startsWith("spo") )
      return SQLCommand.StmtSubType.G_S_SPOOL;
    if( word.startsWith("var") )
      return SQLCommand.StmtSubType.G_S_VARIABLE;
    if( word.startsWith("sho") )
      return SQLCommand.StmtSubType.G_S_SHOW;
    return SQLCommand.StmtSubType.G_S_OTHER;
  }

  static SQLCommand.StmtSubType sqlSubType( String word ) {
    switch( word ) {
      case "select": return SQLCommand.StmtSubType.G_S_SELECT;
      case "with": return SQLCommand.StmtSubType.G_S_WITH;
      case "insert": return SQLCommand.StmtSubType.G_S_INSERT;
      case "update": return SQLCommand.StmtSubType.G_S_UPDATE;
      case "delete": return SQLCommand.StmtSubType.G_S_DELETE;
      case "merge": return SQLCommand.StmtSubType.G_S_MERGE;
      case "create": return SQLCommand.StmtSubType.G_S_CREATE;
      case "alter": return SQLCommand.StmtSubType.G_S_ALTER;
      case "drop": return SQLCommand.StmtSubType.G_S_DROP;
      case "commit": return SQLCommand.StmtSubType.G_S_COMMIT;
      case "rollback": return SQLCommand.StmtSubType.G_S_ROLLBACK;
      // Any other first word, such as GRANT, has no subtype of its own.
      default: return SQLCommand.StmtSubType.G_S_OTHER;
    }
  }

  static SQLCommand.StmtResultType sqlResultType( String word ) {
    switch( word ) {
      // A statement that opens with "(" is taken as a query; any first word not listed, COMMIT and
      // ROLLBACK included, gives a DDL result.
      case "select": case "with": case "(": return SQLCommand.StmtResultType.G_R_QUERY;
      case "insert": case "update": case "delete": case "merge": return SQLCommand.StmtResultType.G_R_DML;
      default: return SQLCommand.StmtResultType.G_R_DDL;
    }
  }
}
