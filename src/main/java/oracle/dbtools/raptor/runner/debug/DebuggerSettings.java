/*
 * Typed view over a HashStructure found or created under "DebugWindowOptions" in a given property
 * storage. Each getter reads one key and falls back to a default when it is absent, and each
 * setter writes that key back. The class keeps no state besides the wrapped structure. Colors are
 * stored as packed RGB ints with -1 meaning unset, and the protocol is stored by its enum name.
 * resetToStringBehavior uses reflection to set the debugger's toString display preference for
 * every type.
 */
package oracle.dbtools.raptor.runner.debug;

import java.awt.Color;
import java.awt.SystemColor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import oracle.dbtools.util.Logger;
import oracle.ide.config.Preferences;
import oracle.ideimpl.runner.DataValueToStringBehavior;
import oracle.ideri.util.Product;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.PropertyStorage;
import oracle.javatools.util.Copyable;
import oracle.jdevimpl.runner.debug.JDebugger;

class DebuggerSettings extends HashStructureAdapter implements Copyable {
  /**
   * Stored via name() and read back with valueOf, so renaming a constant makes stored values fail
   * to parse.
   */
  enum Protocol {DBMS_DEBUG, DBMS_DEBUG_JDWP};
    
    /**
     * Values for the start option. getStartOption defaults to "running", though setStartOption
     * accepts any string.
     */
    static final String START_RUNNING = "running";
    static final String START_STEPOVER = "stepover";
    static final String START_STEPINTO = "stepinto";
    
    // Capabilities
    private static final String CONNECTION_RETRIES = "connectionRetries";
    private static final String TOOLTIP_IN_CODE_EDITOR="toolTipInCodeEditor";
    private static final String ACTION_BUTTONS_ON_TOOLBAR = "actionButtonsOnToolbar";
    private static final String PROMPT_FOR_DEBUGGER_HOST_FOR_DATABASE_DEBUGGING = "promptForDebuggerHostForDatabaseDebugging";
    private static final String LOCAL_PORT_RANGE = "localPortRange";
    private static final String DETECT_METHOD_EVAL_DEADLOCKS = "detectMethodEvaluationDeadlocks";
    // Local port range
    private static final String LOCAL_PORT_RANGE_MIN = "localPortRangeMin";
    private static final String LOCAL_PORT_RANGE_MAX = "localPortRangeMax";
    // Start option
    private static final String START_OPTION = "startOption";
    // Change tracking
    private static final String CHANGE_TRACKING_ENABLED = "changeTrackingEnabled";
    private static final String CHANGED_TABLECELL_FOREGROUND_COLOR = "changedCellForeground";
    private static final String CHANGED_TABLECELL_BACKGROUND_COLOR = "changedCellBackground";
    // Database debug protocol
    private static final String DATABASE_DEBUG_PROTOCOL = "dbDebugProtocol";

  static DebuggerSettings getDefaultInstance() {
    // Uses the global IDE preferences as the backing storage.
    return getInstance(Preferences.getPreferences());
  }

  public static DebuggerSettings getInstance(PropertyStorage  __p) {
      // Builds a new wrapper on each call. Changes go straight into the found or created child
      // structure.
      return new DebuggerSettings(findOrCreate(__p, "DebugWindowOptions"));
  }
    
  private DebuggerSettings(HashStructure  __hash) {
    super(__hash);
  }

  public int getConnectionRetries() {
    // Defaults to 5 retries when nothing is stored.
    return _hash.getInt(CONNECTION_RETRIES, 5);
  }
    
  public void setConnectionRetries(int __retries) {
    _hash.putInt(CONNECTION_RETRIES, __retries);
  }

  public boolean isShowToolTipInCodeEditor() {
    return _hash.getBoolean(TOOLTIP_IN_CODE_EDITOR,true);
  }

  public void setShowToolTipInCodeEditor(boolean __show) {
    _hash.putBoolean(TOOLTIP_IN_CODE_EDITOR,__show);
  }

  public boolean isShowActionButtonsOnToolbar() {
    // The default follows Product.isRaptor() at call time, until a value has been stored.
    return _hash.getBoolean(ACTION_BUTTONS_ON_TOOLBAR, Product.isRaptor());
  }
  
  public void setShowActionButtonsOnToolbar(boolean __toolbar)
  {
    _hash.putBoolean(ACTION_BUTTONS_ON_TOOLBAR, __toolbar);
  }

  public boolean isPromptForDebuggerHostForDatabaseDebugging() {
    return _hash.getBoolean(PROMPT_FOR_DEBUGGER_HOST_FOR_DATABASE_DEBUGGING, false);
  }
  public void setPromptForDebuggerHostForDatabaseDebugging(boolean __prompt) {
    _hash.putBoolean(PROMPT_FOR_DEBUGGER_HOST_FOR_DATABASE_DEBUGGING, __prompt);
  }

  public boolean isLocalPortRange() {
    return _hash.getBoolean(LOCAL_PORT_RANGE, false);
  }

  public void setLocalPortRange(boolean __enabled) {
    _hash.putBoolean(LOCAL_PORT_RANGE, __enabled);
  }

  public boolean isDetectMethodEvalDeadlocks() {
    return _hash.getBoolean(DETECT_METHOD_EVAL_DEADLOCKS, true);
  }

  public void setDetectMethodEvalDeadlocks(boolean __detect) {
    _hash.putBoolean(DETECT_METHOD_EVAL_DEADLOCKS, __detect);
  }
    
  public int getLocalPortRangeMin() {
    return _hash.getInt(LOCAL_PORT_RANGE_MIN, 4000);
  }

  public void setLocalPortRangeMin(int __min) {
    _hash.putInt(LOCAL_PORT_RANGE_MIN, __min);
  }

  public int getLocalPortRangeMax() {
    return _hash.getInt(LOCAL_PORT_RANGE_MAX, 4999);
  }

  public void setLocalPortRangeMax(int __max) {
    _hash.putInt(LOCAL_PORT_RANGE_MAX, __max);
  }

  public String getStartOption() {
    return _hash.getString(START_OPTION,START_RUNNING);
  }

  public void setStartOption(String __option) {
    _hash.putString(START_OPTION, __option);
  }
    
  public boolean isChangeTrackingEnabled() {
    return _hash.getBoolean(CHANGE_TRACKING_ENABLED, true);
  }
  
  public void setChangeTrackingEnabled(boolean  __enabled) {
    _hash.putBoolean(CHANGE_TRACKING_ENABLED, __enabled);
  }

  public Color getChangedCellForegroundColor() {
    // The int constructor of Color ignores alpha, so any stored alpha comes back opaque. Without a
    // stored value, the high-contrast theme gets the system highlight text color and other themes
    // get black.
    int  rgb = _hash.getInt(CHANGED_TABLECELL_FOREGROUND_COLOR, -1);
    if (rgb != -1)
      return new Color(rgb);
    // Return default foreground
    return JDebugger.isUsingHighContrastTheme()?
             SystemColor.textHighlightText : Color.black;
  }

  public void setChangedCellForegroundColor(Color  __c) {
    // getRGB packs alpha into the top byte, e.g. Color(251, 249, 210) is stored as 0xFFFBF9D2.
    int  rgb = __c.getRGB();
    _hash.putInt(CHANGED_TABLECELL_FOREGROUND_COLOR, rgb);
  }

  public Color getChangedCellBackgroundColor() {
    // Default background is 251, 249, 210
    int  rgb = _hash.getInt(CHANGED_TABLECELL_BACKGROUND_COLOR, -1);
    if (rgb != -1)
      return new Color(rgb);
    // Return default background
    return JDebugger.isUsingHighContrastTheme()?
             SystemColor.textHighlight : new Color(251, 249, 210);
  }

  public void setChangedCellBackgroundColor(Color  __c) {
    int  rgb = __c.getRGB();
    _hash.putInt(CHANGED_TABLECELL_BACKGROUND_COLOR, rgb);
  }

  public Protocol getDatabaseDebugProtocol() {
    // Defaults to DBMS_DEBUG_JDWP. A stored name that matches no constant makes valueOf throw
    // IllegalArgumentException.
    return Protocol.valueOf(_hash.getString(DATABASE_DEBUG_PROTOCOL,
                                            Protocol.DBMS_DEBUG_JDWP.name()));
  }
    
  public void setDatabaseDebugProtocol(Protocol  __protocol) {
    _hash.putString(DATABASE_DEBUG_PROTOCOL, __protocol.name());
  }

  /**
   * Every reflection failure, including exceptions thrown inside the invoked methods (wrapped as
   * InvocationTargetException), is logged as severe and not rethrown.
   */
  void resetToStringBehavior() {
    try {
      Class  clazz = Class.forName("oracle.jdevimpl.runner.debug.ObjectPreferences");
      Method getInstance = clazz.getDeclaredMethod("getInstance");
      // setAccessible lets a non-public method be called. invoke with a null receiver works only
      // because getInstance is static.
      getInstance.setAccessible(true);
      Object prefs = getInstance.invoke(null);
      
      DataValueToStringBehavior  behavior = new DataValueToStringBehavior();
      behavior.setUseToString(true);
      behavior.setUseToStringOnlyWhenNoExpressionSpecified(true);
      // Enables toString display in all three modes.
      behavior.setUseToStringOnlyWhenOverridden(true);
      
      Method setUseToStringBehavior = clazz.getDeclaredMethod("setUseToStringBehavior",
                                                              String.class, DataValueToStringBehavior.class);
      setUseToStringBehavior.setAccessible(true);
      // The "*" pattern passes the behavior to setUseToStringBehavior as its first argument, so
      // the setting is not tied to one named type.
      setUseToStringBehavior.invoke(prefs, "*", behavior);
    } catch (ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException |
             IllegalArgumentException | InvocationTargetException e) {
      Logger.severe(DebuggerSettings.class, e);
    }
  }
}
