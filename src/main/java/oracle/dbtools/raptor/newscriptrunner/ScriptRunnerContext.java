package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The state of one script run: connections, settings (substitution, scan, escape, WHENEVER
 * SQLERROR), output streams, user prompts and the properties that the runner sets for its callers:
 * "sqldev.error" (Boolean, the last statement failed), "sqldev.error.any.in" (Boolean, any
 * statement failed), "sqldev.last.err.message" and "sqldev.last.err.name".
 */
public class ScriptRunnerContext {
  private final Map<String, Object> properties = Collections.synchronizedMap(new HashMap<String, Object>());
  private Connection baseConnection;
  private Connection currentConnection;
  private Map<String, String> substitutions = new HashMap<String, String>();
  private char substitutionChar = '&';
  private boolean substitutionOn = true;
  private boolean scanOn = true;
  private boolean escape = true;
  private boolean serverOutput = false;
  private int sqlError = 0;
  private boolean exited = false;
  private boolean consumerRunning = false;
  private String encoding = getOutputEncoding();
  private BufferedOutputStream outputStream;
  private PrintWriter errWriter;
  private Object node;
  private String sourceRef;
  private IScriptProviders.SubstitutionFieldProvider substitutionFieldProvider;
  private IScriptProviders.PromptedFieldProvider promptedFieldProvider;
  private IScriptProviders.PasswordFieldsProvider passwordFieldsProvider;
  private IScriptProviders.ConnectFieldsProvider connectFieldsProvider;
  private IScriptProviders.HandlePauseProvider handlePauseProvider;
  private IScriptProviders.HandleSetPauseProvider handleSetPauseProvider;

  /**
   * The encoding of script output: the system property "script.runner.encoding", else UTF-8.
   */
  public static String getOutputEncoding() {
    return System.getProperty("script.runner.encoding", "UTF-8");
  }

  public void putProperty( String key, Object value ) {
    if( value == null )
      properties.remove(key);
    else
      properties.put(key, value);
  }

  public Object getProperty( String key ) {
    return properties.get(key);
  }

  public Connection getBaseConnection() {
    return baseConnection;
  }

  public void setBaseConnection( Connection conn ) {
    this.baseConnection = conn;
  }

  public Connection getCurrentConnection() {
    return currentConnection;
  }

  public void setCurrentConnection( Connection conn ) {
    this.currentConnection = conn;
  }

  /** the substitution variables (DEFINE) by upper case name */
  public Map<String, String> getMap() {
    return substitutions;
  }

  public void setMap( Map<String, String> map ) {
    this.substitutions = map;
  }

  public char getSubstitutionChar() {
    return substitutionChar;
  }

  public void setSubstitutionChar( char c ) {
    this.substitutionChar = c;
  }

  public boolean getSubstitutionOn() {
    return substitutionOn;
  }

  public void setSubstitutionOn( boolean on ) {
    this.substitutionOn = on;
  }

  public boolean getScanOn() {
    return scanOn;
  }

  public void setScanOn( boolean on ) {
    this.scanOn = on;
  }

  public boolean getEscape() {
    return escape;
  }

  public void setEscape( boolean escape ) {
    this.escape = escape;
  }

  public boolean isServerOutputOn() {
    return serverOutput;
  }

  public void setServerOutputOn( boolean on ) {
    this.serverOutput = on;
  }

  /**
   * WHENEVER SQLERROR: 0 goes on after a failed statement; any other value ends the script at the
   * first failure, with that value as its exit code.
   */
  public int getSqlError() {
    return sqlError;
  }

  public void setSqlError( int code ) {
    this.sqlError = code;
  }

  /** true once EXIT ran or a failure ended the script */
  public boolean getExited() {
    return exited;
  }

  public void setExited( boolean exited ) {
    this.exited = exited;
  }

  /** true while a consumer (a grid or a panel) takes the output as the script writes it */
  public boolean isConsumerRunning() {
    return consumerRunning;
  }

  public void consumerRuning( boolean running ) {
    this.consumerRunning = running;
  }

  public String getEncoding() {
    return encoding;
  }

  public void setEncoding( String encoding ) {
    this.encoding = encoding;
  }

  public BufferedOutputStream getOutputStream() {
    return outputStream;
  }

  public void setOutputStreamWrapper( BufferedOutputStream out ) {
    this.outputStream = out;
  }

  public PrintWriter getErrWriter() {
    return errWriter;
  }

  public void setErrWriter( PrintWriter w ) {
    this.errWriter = w;
  }

  /** the editor node the script comes from, if any */
  /**
   * The path of the script that runs (files it starts with @ are looked up beside it), or null.
   */
  public String getSourceRef() {
    return sourceRef;
  }

  public void setSourceRef( String sourceRef ) {
    this.sourceRef = sourceRef;
  }

  public Object getNode() {
    return node;
  }

  public void setNode( Object node ) {
    this.node = node;
  }

  public boolean hasNode() {
    return node != null;
  }

  /**
   * The text in the output encoding.
   */
  public byte[] stringToByteArrayForScriptRunnerNonStatic( String s ) {
    try {
      return s.getBytes(Charset.forName(encoding));
    } catch( RuntimeException e ) {
      return s.getBytes(Charset.forName("UTF-8"));
    }
  }

  /**
   * Writes text (and flushes) to the output stream, if there is one.
   */
  public void write( String s ) {
    OutputStream out = outputStream;
    if( out == null )
      return;
    try {
      out.write(stringToByteArrayForScriptRunnerNonStatic(s));
      out.flush();
    } catch( java.io.IOException e ) {
      java.util.logging.Logger.getLogger(getClass().getName()).fine(e.getMessage());
    }
  }

  public IScriptProviders.SubstitutionFieldProvider getSubstitutionFieldProvider() {
    return substitutionFieldProvider;
  }

  public void setSubstitutionFieldProvider( IScriptProviders.SubstitutionFieldProvider p ) {
    this.substitutionFieldProvider = p;
  }

  public IScriptProviders.PromptedFieldProvider getPromptedFieldProvider() {
    return promptedFieldProvider;
  }

  public void setPromptedFieldProvider( IScriptProviders.PromptedFieldProvider p ) {
    this.promptedFieldProvider = p;
  }

  public IScriptProviders.PasswordFieldsProvider getPasswordFieldsProvider() {
    return passwordFieldsProvider;
  }

  public void setPasswordFieldsProvider( IScriptProviders.PasswordFieldsProvider p ) {
    this.passwordFieldsProvider = p;
  }

  public IScriptProviders.ConnectFieldsProvider getConnectFieldsProvider() {
    return connectFieldsProvider;
  }

  public void setConnectFieldsProvider( IScriptProviders.ConnectFieldsProvider p ) {
    this.connectFieldsProvider = p;
  }

  public IScriptProviders.HandlePauseProvider getHandlePauseProvider() {
    return handlePauseProvider;
  }

  public void setHandlePauseProvider( IScriptProviders.HandlePauseProvider p ) {
    this.handlePauseProvider = p;
  }

  public IScriptProviders.HandleSetPauseProvider getHandleSetPauseProvider() {
    return handleSetPauseProvider;
  }

  public void setHandleSetPauseProvider( IScriptProviders.HandleSetPauseProvider p ) {
    this.handleSetPauseProvider = p;
  }
}
