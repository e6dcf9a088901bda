/*
 * Attribute and element names of the action configuration XML, kept as string constants. Many of
 * them match the names ObjectAction.toXML writes literally, among them reload, reloadparent,
 * removeFromParent, sqldevonly, type, className, classArgs, controllerClassName, maxversion,
 * minversion and toolbar, and the title, sql, script, help and confirmation elements.
 */
package oracle.dbtools.raptor.controls.sqldialog;

/**
 * Constants for ACT (TypeMenu) Configuration XML Schema.
 */
public interface ObjectActionConstants {
  public static final String ATTRIBUTE_MINVERSION = "minversion";
  public static final String ATTRIBUTE_MAXVERSION = "maxversion";
  public static final String ELEMENT_HELP = "help";
  public static final String ELEMENT_PROMPT = "prompt";
  /**
   * toXML writes this element with nested title, prompt and sql children.
   */
  public static final String ELEMENT_CONFIRMATION = "confirmation";
  public static final String ATTRIBUTE_SECTION = "section";
  public static final String ATTRIBUTE_WEIGHT = "weight";
  public static final String ATTRIBUTE_TOOLBAR = "toolbar";
  public static final String ATTRIBUTE_CONNECTION_REQUIRED = "connectionRequired";
  public static final String ATTRIBUTE_CONTROLLER_CLASS_NAME = "controllerClassName";
  public static final String ATTRIBUTE_SELECTION_MODE="selectionMode";
    public static final String ATTRIBUTE_CLASS_ARGS = "classArgs";
  public static final String ATTRIBUTE_CLASS_NAME = "className";
  public static final String ATTRIBUTE_COMMAND_NAME = "commandName";
  public static final String ATTRIBUTE_CONN_TYPE = "connType";
  public static final String ATTRIBUTE_REMOVE_FROM_PARENT = "removeFromParent";
  public static final String ATTRIBUTE_RELOAD = "reload";
  public static final String ATTRIBUTE_RELOADPARENT = "reloadparent";
  public static final String ATTRIBUTE_SQLDEV_ONLY = "sqldevonly";
  public static final String ELEMENT_ICON_NAME = "iconName";
  public static final String ATTRIBUTE_TYPE = "type";
  /**
   * toXML puts this attribute on the script element to name the script's language.
   */
  public static final String ATTRIBUTE_LANGUAGE = "language";
  public static final String ELEMENT_SCRIPT = "script";
  public static final String ELEMENT_SQL = "sql";
  public static final String ELEMENT_TITLE = "title";
  public static final String ATTRIBUTE_REQUIREDFEATURES = "requiredFeatures";
}
