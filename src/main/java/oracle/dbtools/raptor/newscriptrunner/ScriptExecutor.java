/*
 * Runs a script on its own thread. run prepares the context, reads the text and hands it to
 * runScript, which parses it and passes each command to runCommand. runCommand applies
 * substitution and the registered listeners, then sends the command either to scriptCommand, which
 * handles script commands in the context, or to execute, which runs it over JDBC. All output,
 * DEFINE variables, binds, flags and error properties live in the shared ScriptRunnerContext, and
 * error() can end the run through the exited flag.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.ResultSetFormatter;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;

/**
 * Runs a script over a JDBC connection: each command in turn, with its binds and substitution
 * variables, writing results, feedback and errors to the output and setting the context's
 * properties (see ScriptRunnerContext).
 */
public class ScriptExecutor extends Thread {
  private static final Logger LOGGER = Logger.getLogger(ScriptExecutor.class.getName());

  /**
   * Only one of these three sources is expected to be set, and readScript prefers the text, then
   * the reader, then the URL.
   */
  private String script;
  private Reader reader;
  private URL url;
  private Connection conn;
  private ScriptRunnerContext ctx;
  private OutputStream out;
  private String lastErrorMessage;
  /**
   * These are reset at the start of each runCommand and set by error(), so they describe only the
   * most recent command that ran.
   */
  private boolean lastFailed;

  public ScriptExecutor( String script, Connection conn ) {
    this.script = script;
    this.conn = conn;
  }

  public ScriptExecutor( Reader reader, Connection conn ) {
    this.reader = reader;
    this.conn = conn;
  }

  public ScriptExecutor( URL url, Connection conn ) {
    this.url = url;
    this.conn = conn;
  }

  public ScriptExecutor( StringBuffer script, Connection conn ) {
    this(script.toString(), conn);
  }

  public ScriptExecutor( StringBuilder script, Connection conn ) {
    this(script.toString(), conn);
  }

  public void setScriptRunnerContext( ScriptRunnerContext ctx ) {
    this.ctx = ctx;
  }

  public ScriptRunnerContext getScriptRunnerContext() {
    // The context is created lazily, so runCommand can be used without a prior
    // setScriptRunnerContext or run.
    if( ctx == null )
      ctx = new ScriptRunnerContext();
    return ctx;
  }

  public void setOut( OutputStream out ) {
    this.out = out;
  }

  public Connection getConnection() {
    return conn;
  }

  public void setConnection( Connection conn ) {
    this.conn = conn;
  }

  /** whether the last command failed */
  public boolean wasErrorEncountered() {
    return lastFailed;
  }

  /** the message of the last failure */
  public String getStatementErrorMessage() {
    return lastErrorMessage;
  }

  /**
   * Asks the database to buffer DBMS_OUTPUT (of the given size) for the session.
   */
  public static void enableDbmsOutput( Connection conn, int size ) {
    // Errors are logged at FINE level and swallowed, so a session without DBMS_OUTPUT still runs
    // the script. The statement is closed even when execute fails.
    try {
      CallableStatement cs = conn.prepareCall("begin dbms_output.enable(?); end;");
      try {
        cs.setInt(1, size);
        cs.execute();
      } finally {
        cs.close();
      }
    } catch( SQLException e ) {
      LOGGER.log(Level.FINE, "DBMS_OUTPUT not available: " + e.getMessage());
    }
  }

  String readScript() throws IOException {
    if( script != null )
      return script;
    if( reader != null )
      return ScriptParser.read(reader);
    if( url != null ) {
      // A URL is decoded with the context's encoding, and the stream is closed in a finally block
      // even if parsing fails.
      Reader r = new InputStreamReader(url.openStream(), getScriptRunnerContext().getEncoding());
      try {
        return ScriptParser.read(r);
      } finally {
        r.close();
      }
    }
    // With no source at all, the result is an empty script, which runs no commands.
    return "";
  }

  /**
   * Makes the context ready: connections, output stream, the error properties.
   */
  void prepare() {
    ScriptRunnerContext c = getScriptRunnerContext();
    // Connections already on the context are kept, so a caller can preset a different current
    // connection.
    if( c.getCurrentConnection() == null )
      c.setCurrentConnection(conn);
    if( c.getBaseConnection() == null )
      c.setBaseConnection(conn);
    if( out != null )
      c.setOutputStreamWrapper(out instanceof BufferedOutputStream ? (BufferedOutputStream) out : new BufferedOutputStream(out));
    else if( c.getOutputStream() == null && Boolean.TRUE.equals(c.getProperty("script.runner.using.systemout")) )
      c.setOutputStreamWrapper(new BufferedOutputStream(System.out));
    // The run-wide error flag and the exit flag are cleared, so a context reused from an earlier
    // run starts fresh.
    c.putProperty("sqldev.error.any.in", Boolean.FALSE);
    c.setExited(false);
  }

  @Override
  public void run() {
    prepare();
    try {
      runScript(readScript());
    } catch( IOException e ) {
      // IO failures are reported without a command, so the report has no line header.
      error(null, e.getMessage(), "IO");
    } finally {
      try {
        // The output is flushed in a finally block, so buffered results appear even after a
        // failure.
        if( getScriptRunnerContext().getOutputStream() != null )
          getScriptRunnerContext().getOutputStream().flush();
      } catch( IOException e ) {
        LOGGER.fine(e.getMessage());
      }
    }
  }

  void runScript( String text ) {
    ScriptParser parser = new ScriptParser(text);
    parser.parse();
    for( ISQLCommand cmd : parser.getSqlStatements() ) {
      // The check runs before each command, so EXIT, WHENEVER SQLERROR EXIT or interrupt() stop
      // the run after the current command. Because nested @ files share the context, an exit
      // inside one also stops the outer loops.
      if( getScriptRunnerContext().getExited() || isInterrupted() )
        break;
      runCommand(cmd);
    }
  }

  /**
   * Runs one command: substitution, the listeners, then the command itself.
   */
  public void runCommand( ISQLCommand cmd ) {
    ScriptRunnerContext c = getScriptRunnerContext();
    Connection current = c.getCurrentConnection() != null ? c.getCurrentConnection() : conn;
    lastFailed = false;
    try {
      // A substitution failure is reported with the SP2 name, and the command is skipped before
      // any listener sees it.
      new Substitution(c).replaceSubstitution(cmd);
    } catch( Substitution.SubstitutionException e ) {
      error(cmd, e.getMessage(), "SP2");
      return;
    }
    // Once begin listeners have run, the finally block guarantees that the end listeners also run,
    // even if handling throws.
    CommandRegistry.fireBeginListeners(current, c, cmd);
    try {
      if( !CommandRegistry.fireListeners(current, c, cmd) ) {
        if( cmd.getStmtType() == SQLCommand.StmtType.G_C_SQLPLUS )
          scriptCommand(cmd);
        else
          execute(current, cmd);
      }
    } finally {
      CommandRegistry.fireEndListeners(current, c, cmd);
    }
  }

  private void scriptCommand( ISQLCommand cmd ) {
    ScriptRunnerContext c = getScriptRunnerContext();
    String text = cmd.getModifiedSQL().trim();
    // words[0] is the command word, and rest is everything after it. For example, "prompt Hello
    // world" gives the rest "Hello  world".
    String[] words = text.split("\\s+");
    String first = words[0].toLowerCase();
    String rest = text.substring(words[0].length()).trim();
    switch( cmd.getStmtSubType() ) {
      case G_S_PROMPT:
        c.write(rest + "\n");
        return;
      case G_S_REMARK:
        return;
      case G_S_SET:
        set(words);
        return;
      case G_S_DEFINE:
        // A bare DEFINE lists every variable in the form DEFINE NAME = "value".
        if( rest.isEmpty() ) {
          for( Map.Entry<String, String> e : c.getMap().entrySet() )
            c.write("DEFINE " + e.getKey() + " = \"" + e.getValue() + "\"\n");
          return;
        }
        int eq = rest.indexOf('=');
        // "define x = 'a b'" stores X as a b. The quotes are stripped only when the same quote
        // character both opens and closes a value of two or more characters. A DEFINE without "=",
        // or with nothing before it, changes nothing.
        if( eq > 0 ) {
          String value = rest.substring(eq + 1).trim();
          if( value.length() > 1 && (value.startsWith("'") || value.startsWith("\"")) && value.endsWith(value.substring(0, 1)) )
            value = value.substring(1, value.length() - 1);
          c.getMap().put(rest.substring(0, eq).trim().toUpperCase(), value);
        }
        return;
      case G_S_UNDEFINE:
        for( int i = 1; i < words.length; i++ )
          c.getMap().remove(words[i].toUpperCase());
        return;
      case G_S_EXIT:
        c.setExited(true);
        return;
      case G_S_WHENEVER:
        // "whenever sqlerror exit 3" stores 3. "exit", "exit 0" and a non-numeric code store 1.
        // Any other action, such as CONTINUE, stores 0, and error() ends the run only for a
        // non-zero value. Forms other than SQLERROR are ignored.
        if( 2 < words.length && "sqlerror".equalsIgnoreCase(words[1]) ) {
          if( "exit".equalsIgnoreCase(words[2]) ) {
            int code = 1;
            if( 3 < words.length )
              try {
                code = Integer.parseInt(words[3]);
              } catch( NumberFormatException e ) {
                code = 1;
              }
            c.setSqlError(code == 0 ? 1 : code);
          } else
            c.setSqlError(0);
        }
        return;
      case G_S_EXECUTE:
        // "exec p(1)" runs as "begin p(1); end;". The BEGIN subtype makes feedback print the
        // PL/SQL completion message, and the original text and start line are kept for error
        // reports.
        String block = rest.endsWith(";") ? rest : rest + ";";
        SQLCommand exec = new SQLCommand(SQLCommand.StmtType.G_C_PLSQL, SQLCommand.StmtSubType.G_S_BEGIN,
            SQLCommand.StmtResultType.G_R_PLSQL, true);
        exec.setSql("begin " + block + " end;");
        exec.setOrigSQL(cmd.getOrigSQL());
        exec.setStartLine(cmd.getStartLine());
        execute(c.getCurrentConnection() != null ? c.getCurrentConnection() : conn, exec);
        return;
      case G_S_AT:
        // The file name is taken from the same word ("@x.sql" or "@@x.sql", case kept from
        // words[0]), or from the next word when the @ stands alone. Both forms resolve the same
        // way in runFile.
        String file = first.startsWith("@") && first.length() > (first.startsWith("@@") ? 2 : 1)
            ? words[0].substring(first.startsWith("@@") ? 2 : 1) : (1 < words.length ? words[1] : "");
        runFile(cmd, file);
        return;
      case G_S_VARIABLE:
        if( 1 < words.length ) {
          // VARIABLE declares the name, upper-cased, with a null value, and only when a bind map
          // exists. A name that is already declared keeps its current value.
          Map<String, Object> binds = binds();
          if( binds != null && !binds.containsKey(words[1].toUpperCase()) )
            binds.put(words[1].toUpperCase(), null);
        }
        return;
      default:
        // PAUSE and ACCEPT (any word starting with "acc") are handled by the context's providers.
        // ACCEPT uses the text after PROMPT as the prompt, with single quotes stripped, or else
        // the variable name. A null answer leaves the variable unchanged.
        if( "pause".equals(first) && c.getHandlePauseProvider() != null )
          c.getHandlePauseProvider().handlePause(c, rest);
        else if( first.startsWith("acc") && 1 < words.length ) {
          String prompt = rest.substring(words[1].length()).trim();
          int p = prompt.toLowerCase().indexOf("prompt");
          prompt = p < 0 ? words[1] : prompt.substring(p + 6).trim().replaceAll("^'|'$", "");
          if( c.getPromptedFieldProvider() != null ) {
            String v = c.getPromptedFieldProvider().getPromptedValue(c, prompt, text.toLowerCase().contains(" hide"));
            if( v != null )
              c.getMap().put(words[1].toUpperCase(), v);
          }
        }
        // other script commands (SPOOL, SHOW, COLUMN, ...) change nothing here
    }
  }

  private void set( String[] words ) {
    ScriptRunnerContext c = getScriptRunnerContext();
    // SET needs a setting and a value, so "set define" alone is ignored.
    if( words.length < 3 )
      return;
    String what = words[1].toLowerCase();
    String value = words[2].replaceFirst(";$", "");  // SET DEFINE OFF; as SET DEFINE OFF
    boolean on = "on".equalsIgnoreCase(value);
    boolean off = "off".equalsIgnoreCase(value);
    // ON and OFF switch substitution. Any other value becomes the substitution character, with
    // quotes removed, so "set define ~" makes "~" the character and turns substitution on.
    if( what.startsWith("def") ) {
      if( on || off )
        c.setSubstitutionOn(on);
      else {
        c.setSubstitutionChar(value.replace("'", "").charAt(0));
        c.setSubstitutionOn(true);
      }
    } else if( "scan".equals(what) )
      c.setScanOn(on);
    else if( what.startsWith("serverout") ) {
      c.setServerOutputOn(on);
      // Turning server output on also enables DBMS_OUTPUT on the current connection, with a buffer
      // of 1000000.
      if( on ) {
        Connection current = c.getCurrentConnection() != null ? c.getCurrentConnection() : conn;
        enableDbmsOutput(current, 1000000);
      }
    } else if( what.startsWith("esc") )
      c.setEscape(!off);
  }

  private void runFile( ISQLCommand cmd, String file ) {
    ScriptRunnerContext c = getScriptRunnerContext();
    file = file.replaceAll("^([\"'])(.*)\\1$", "$2");  // @'file' and @"file" name the file in quotes
    if( file.isEmpty() )
      return;
    // Relative names resolve against the script.runner.cwd property first, else against the
    // directory of the file currently running. A missing file with no dot in its name gets ".sql"
    // appended, so "@emp" reads emp.sql.
    File f = new File(file);
    if( !f.isAbsolute() && c.getProperty("script.runner.cwd") != null )
      f = new File(String.valueOf(c.getProperty("script.runner.cwd")), file);
    else if( !f.isAbsolute() && c.getSourceRef() != null )
      f = new File(new File(c.getSourceRef()).getAbsoluteFile().getParentFile(), file);
    if( !f.exists() && !file.contains(".") )
      f = new File(f.getPath() + ".sql");
    try {
      // Without an encoding on the context, the file is read as UTF-8.
      String text = new String(Files.readAllBytes(f.toPath()), c.getEncoding() == null ? StandardCharsets.UTF_8 : java.nio.charset.Charset.forName(c.getEncoding()));
      String outer = c.getSourceRef();
      c.setSourceRef(f.getAbsolutePath());  // @@ in that file names a file beside it
      try {
        runScript(text);
      } finally {
        // The outer source reference is restored in a finally block, so the remaining commands of
        // the outer script resolve files as before, even after a failure.
        c.setSourceRef(outer);
      }
    } catch( IOException e ) {
      error(cmd, "Unable to open file: \"" + file + "\"", "SP2");
    }
  }

  @SuppressWarnings("unchecked")
  private Map<String, Object> binds() {
    // Binds live under the BINDMAP property. When it is missing or not a Map, the result is null,
    // and bindNames then leaves every ":name" as it is.
    Object m = getScriptRunnerContext().getProperty("BINDMAP");
    return m instanceof Map ? (Map<String, Object>) m : null;
  }

  /**
   * The statement with its ":name" binds turned into "?", and their names in order. Binds are
   * taken only where the context has values for them; CREATE statements keep their text.
   */
  List<String> bindNames( String sql, StringBuilder jdbc ) {
    List<String> names = new ArrayList<String>();
    Map<String, Object> binds = binds();
    List<LexerToken> tokens = LexerToken.parse(sql, true);
    boolean create = false;
    // Only the first token that is not whitespace or a comment decides whether the statement is a
    // CREATE.
    for( LexerToken t : tokens )
      if( t.type != Token.WS && t.type != Token.COMMENT && t.type != Token.LINE_COMMENT ) {
        create = "create".equalsIgnoreCase(t.content);
        break;
      }
    int pos = 0;
    for( int i = 0; i + 1 < tokens.size() && binds != null && !create; i++ ) {
      LexerToken t = tokens.get(i);
      LexerToken n = tokens.get(i + 1);
      // With BINDMAP {X=1}, "select :x from dual" becomes "select ? from dual" with the names [X].
      // A ":name" with no defined bind stays as text. The returned name is the key as stored,
      // found case-insensitively, and i++ skips the name token.
      if( ":".equals(t.content) && (n.type == Token.IDENTIFIER || n.type == Token.DIGITS || n.type == Token.DQUOTED_STRING) ) {
        String name = n.content.replace("\"", "");
        Object key = find(binds, name);
        if( key == null )
          continue;
        jdbc.append(sql, pos, t.begin).append('?');
        pos = n.end;
        names.add((String) key);
        i++;
      }
    }
    jdbc.append(sql.substring(pos));
    return names;
  }

  private static Object find( Map<String, Object> binds, String name ) {
    for( String k : binds.keySet() )
      if( k != null && k.equalsIgnoreCase(name) )
        return k;
    return null;
  }

  private void execute( Connection current, ISQLCommand cmd ) {
    ScriptRunnerContext c = getScriptRunnerContext();
    String sql = cmd.getModifiedSQL();
    if( current == null ) {
      error(cmd, "Not connected", "SP2");
      return;
    }
    StringBuilder jdbc = new StringBuilder();
    List<String> names = bindNames(sql, jdbc);
    Map<String, Object> binds = binds();
    try {
      PreparedStatement ps = current.prepareStatement(jdbc.toString());
      try {
        for( int i = 0; i < names.size(); i++ ) {
          // Parameters are numbered from 1 in the order the names appeared. Null is bound as a
          // VARCHAR null, and types other than String, Number and Date are bound as their
          // toString.
          Object v = binds.get(names.get(i));
          if( v == null )
            ps.setNull(i + 1, Types.VARCHAR);
          else if( v instanceof String || v instanceof Number || v instanceof java.util.Date )
            ps.setObject(i + 1, v);
          else
            ps.setString(i + 1, v.toString());
        }
        // A query prints its rows. Anything else prints feedback built from the update count.
        boolean isQuery = ps.execute();
        if( isQuery )
          printResult(ps.getResultSet());
        else
          c.write(feedback(cmd, ps.getUpdateCount()) + "\n\n");
      } finally {
        ps.close();
      }
      // DBMS_OUTPUT is read only after a statement succeeds, because a SQLException skips straight
      // to the error report.
      if( c.isServerOutputOn() )
        printDbmsOutput(current);
    } catch( SQLException e ) {
      // The error name includes the vendor code, and also the SQLState when the driver supplies
      // one.
      error(cmd, e.getMessage(), e.getSQLState() != null ? "SQL Error: " + e.getErrorCode() + ", SQLState: " + e.getSQLState() : "SQL Error: " + e.getErrorCode());
    }
  }

  private void printResult( ResultSet rs ) throws SQLException {
    ScriptRunnerContext c = getScriptRunnerContext();
    try {
      ResultSetMetaData md = rs.getMetaData();
      int cols = md.getColumnCount();
      List<String[]> rows = new ArrayList<String[]>();
      int[] width = new int[cols];
      String[] head = new String[cols];
      // Each column starts as wide as its label, and values widen it, up to a maximum of 4000.
      for( int i = 0; i < cols; i++ ) {
        head[i] = md.getColumnLabel(i + 1);
        width[i] = head[i].length();
      }
      int count = 0;
      // At most getMaxRows rows are fetched, and the count in the footer is the number of rows
      // printed. For example, a heading "ID" with values 1 and 10 gives a width of 2 and the
      // underline "--".
      while( rs.next() && count < ResultSetFormatter.getMaxRows() ) {
        String[] row = new String[cols];
        for( int i = 0; i < cols; i++ ) {
          Object v = rs.getObject(i + 1);
          row[i] = v == null ? "" : v.toString();
          width[i] = Math.min(Math.max(width[i], row[i].length()), 4000);
        }
        rows.add(row);
        count++;
      }
      StringBuilder sb = new StringBuilder();
      line(sb, head, width);
      for( int i = 0; i < cols; i++ ) {
        sb.append(i == 0 ? "" : " ");
        for( int k = 0; k < width[i]; k++ )
          sb.append('-');
      }
      sb.append('\n');
      for( String[] row : rows )
        line(sb, row, width);
      // The footer uses the singular only for exactly one row, so zero rows prints "0 rows
      // selected.".
      sb.append('\n').append(count).append(count == 1 ? " row selected.\n\n" : " rows selected.\n\n");
      c.write(sb.toString());
    } finally {
      rs.close();
    }
  }

  private static void line( StringBuilder sb, String[] values, int[] width ) {
    for( int i = 0; i < values.length; i++ ) {
      if( i > 0 )
        sb.append(' ');
      sb.append(values[i]);
      // Every column but the last is padded to its width, so lines carry no trailing spaces.
      if( i + 1 < values.length )
        for( int k = values[i].length(); k < width[i]; k++ )
          sb.append(' ');
    }
    sb.append('\n');
  }

  /**
   * "3 rows inserted.", "Table created.", "PL/SQL procedure successfully completed.", ...
   */
  static String feedback( ISQLCommand cmd, int count ) {
    // DECLARE and BEGIN blocks are recognised by subtype, before any word checks.
    if( cmd.getStmtSubType() == SQLCommand.StmtSubType.G_S_DECLARE || cmd.getStmtSubType() == SQLCommand.StmtSubType.G_S_BEGIN )
      return "PL/SQL procedure successfully completed.";
    String[] w = cmd.getModifiedSQL().trim().split("\\s+");
    String first = w[0].toLowerCase();
    switch( first ) {
      case "insert": return count + (count == 1 ? " row inserted." : " rows inserted.");
      case "update": return count + (count == 1 ? " row updated." : " rows updated.");
      case "delete": return count + (count == 1 ? " row deleted." : " rows deleted.");
      case "merge": return count + (count == 1 ? " row merged." : " rows merged.");
      case "commit": return "Commit complete.";
      case "rollback": return "Rollback complete.";
      case "grant": return "Grant succeeded.";
      case "revoke": return "Revoke succeeded.";
      case "truncate": return "Table truncated.";
      case "comment": return "Comment created.";
      case "savepoint": return "Savepoint created.";
    }
    // For CREATE, ALTER and DROP, the object is the first word after skipped modifiers such as OR,
    // REPLACE, GLOBAL and TEMPORARY. "create or replace view v" gives "View created.", and a
    // statement with nothing after the modifiers gives "Statement processed.".
    String verb = "create".equals(first) ? "created." : "alter".equals(first) ? "altered." : "drop".equals(first) ? "dropped." : null;
    if( verb == null )
      return "Statement processed.";
    String object = null;
    for( int i = 1; i < w.length && object == null; i++ ) {
      String x = w[i].toLowerCase();
      if( !(x.equals("or") || x.equals("replace") || x.equals("global") || x.equals("temporary") || x.equals("unique")
          || x.equals("bitmap") || x.equals("public") || x.equals("force") || x.equals("editionable") || x.equals("noneditionable")) )
        object = x;
    }
    if( object == null )
      return "Statement processed.";
    // "create package body p" first finds "package", and this check turns it into "Package body
    // created.".
    if( "package".equals(object) && 1 < w.length && cmd.getModifiedSQL().toLowerCase().matches("(?s).*package\\s+body.*") )
      object = "package body";
    return Character.toUpperCase(object.charAt(0)) + object.substring(1) + " " + verb;
  }

  private void printDbmsOutput( Connection current ) {
    try {
      CallableStatement cs = current.prepareCall("begin dbms_output.get_line(?, ?); end;");
      try {
        cs.registerOutParameter(1, Types.VARCHAR);
        cs.registerOutParameter(2, Types.INTEGER);
        // DBMS_OUTPUT.GET_LINE returns a non-zero status once no lines remain. At most 100000
        // lines are read per statement, and a null line prints as an empty one.
        for( int i = 0; i < 100000; i++ ) {
          cs.execute();
          if( cs.getInt(2) != 0 )
            break;
          String line = cs.getString(1);
          getScriptRunnerContext().write((line == null ? "" : line) + "\n");
        }
      } finally {
        cs.close();
      }
    } catch( SQLException e ) {
      LOGGER.log(Level.FINE, "DBMS_OUTPUT not read: " + e.getMessage());
    }
  }

  private void error( ISQLCommand cmd, String message, String name ) {
    ScriptRunnerContext c = getScriptRunnerContext();
    lastFailed = true;
    lastErrorMessage = message;
    StringBuilder sb = new StringBuilder();
    if( cmd != null ) {
      sb.append("\nError starting at line : ").append(cmd.getStartLine() + 1).append(" in command -\n");
      sb.append(cmd.getModifiedSQL()).append('\n');
    }
    sb.append("Error report -\n").append(message).append("\n\n");
    c.write(sb.toString());
    // The report also goes to the error writer when there is one, and it is flushed immediately.
    if( c.getErrWriter() != null ) {
      c.getErrWriter().print(sb);
      c.getErrWriter().flush();
    }
    // sqldev.error and the last message and name stay set after later commands succeed, because
    // only prepare resets the any-error flag.
    c.putProperty("sqldev.error", Boolean.TRUE);
    c.putProperty("sqldev.error.any.in", Boolean.TRUE);
    c.putProperty("sqldev.last.err.message", message);
    c.putProperty("sqldev.last.err.name", name);
    // A non-zero code set by WHENEVER SQLERROR EXIT marks the context as exited, and runScript
    // then stops before the next command.
    if( c.getSqlError() != 0 )
      c.setExited(true);
  }
}
