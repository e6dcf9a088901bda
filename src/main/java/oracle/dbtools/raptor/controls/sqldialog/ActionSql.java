package oracle.dbtools.raptor.controls.sqldialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.text.JTextComponent;

import oracle.dbtools.raptor.controls.RadioGroupPanel;
import oracle.javatools.editor.BasicEditorPane;
import oracle.sql.Datum;

/**
 * ActionSql handles substituing values from mapping of substitution variables
 * parameters (#{count}#) that match index in Map and named bind (:var) that match
 * name of variable in map
 */
public final class ActionSql {
  private static final String DOUBLE_QUOTE = "\"";
  private static final String EMPTY_STRING = "";
  private static final String COMMA = ",";
  private static final String SINGLE_QUOTE = "'";
  private static final String ESCAPED_SINGLE_QUOTE = "''";

  // map of the variables (Datum or String) to replace in the sql
  private Map<String, Object> _dict;
  // the original sql with # and : values still in it
  private String _origSql;
  // the final sql with # and : substituted values and any extra binds in _binds
  private String _cleanedSql;
  // binds written as :name or :index that stay in the cleaned sql, with their values
  private Map<String, Object> _binds;

  public static String manualSubstitute(String sql, Map<String,?> dictionary) {
    String value = sql;
    if (dictionary != null) {
      // NOTE at some point we might want to sort by size of string so we don't
      // replace part of string that might be a substring of another one
      for (Map.Entry<String, ?> entry: dictionary.entrySet()) {
        String findString = entry.getKey();
        if (value.toUpperCase().indexOf(findString.toUpperCase()) > 0) {
          value = subHashMark(value, findString, entry.getValue());
        }
      }
    }
    return value;
  }
  /**
   * takes a sql and finds any #name# in the sql with the same name as passed in
   * the name and does any substitution as needed
   * @param actionSQL     the initial sql
   * @param name          name of the substitution variable
   * @param data          the value of the variable
   * @return              the final sql
   */
  private static String subHashMark(String actionSQL, String name, Object data) {
    // get the string value of the object
    String dataStr = null;
    if(data == null) {
      dataStr = "";
    } else if (data instanceof Datum) {
      try {
        // special case of datum which has .string in it
        dataStr = ((Datum)data).stringValue();
      } catch (SQLException e) {
        Logger.getLogger(ActionSql.class.getName()).log(Level.WARNING,e.getStackTrace()[0].toString(),e);
      }
        }
    if (dataStr == null) {
      dataStr = data.toString();
    }
    String afterSubstitutions = actionSQL;
    String actionData = null;
    try {
        name = makeRegExLiteral(name);
        // case of #name#
        if (matches(afterSubstitutions, ".*#" + name + "#.*")){
        actionData = dataStr;
        afterSubstitutions = afterSubstitutions.replaceAll("((?i)#" + name + "#)", Matcher.quoteReplacement(actionData));
        } else if (matches(afterSubstitutions, ".*#\"" + name + "\"#.*")){
        // case of #"name"#
        actionData = DOUBLE_QUOTE + dataStr + DOUBLE_QUOTE;
        afterSubstitutions = afterSubstitutions.replaceAll("((?i)#\"" + name + "\"#)", Matcher.quoteReplacement(actionData));
        } else if (matches(afterSubstitutions, ".*#," + name + "#.*")){
        // case of #,name#
        actionData = EMPTY_STRING.equals(dataStr) ? EMPTY_STRING : COMMA + dataStr;
        afterSubstitutions = afterSubstitutions.replaceAll("(?i)#," + name + "#", Matcher.quoteReplacement(actionData));
        } else if (matches(afterSubstitutions, ".*#,\"" + name + "\"#.*")){
        // case of #,"name"#
        actionData = EMPTY_STRING.equals(dataStr) ? EMPTY_STRING : COMMA + DOUBLE_QUOTE + dataStr + DOUBLE_QUOTE;
        afterSubstitutions = afterSubstitutions.replaceAll("((?i)#,\"" + name + "\"#)", Matcher.quoteReplacement(actionData));
      }
      if (actionData != null) {
        String actionDataReg = makeRegExLiteral(actionData);
        if (matches(afterSubstitutions, ".*#esc\\(" + actionDataReg + "\\)#.*")) {
          // case of #esc(actionData)#
          actionData = actionData.replaceAll(SINGLE_QUOTE, ESCAPED_SINGLE_QUOTE);
          afterSubstitutions = afterSubstitutions.replaceAll("((?i)#esc\\(" + actionDataReg + "\\)#)", Matcher.quoteReplacement(actionData));
        }
      }
    } catch (Exception exc) {
      // log the error
      Logger.getLogger(ActionSql.class.getName()).log(Level.WARNING, exc.getStackTrace()[0].toString(), exc);
    }
    return afterSubstitutions;
    }
  
  public static boolean matches(String textString, String expression) {  
       return Pattern.compile(expression,Pattern.CASE_INSENSITIVE|Pattern.MULTILINE).matcher(textString).find();
      }

  /**
   * Escape special characters so the string is matched literally in a regular expression.
   * @param str string to escape
   * @return the string
   */
  public static String makeRegExLiteral(String str) {
    String ret = str;
    if (ret != null && ret.length() != 0) {
      ret = Pattern.quote(ret);
    }
    return ret;
  }
  public ActionSql() {
    super();
  }
  public ActionSql(String sql, Map<String, Object> dict) {
    _origSql = sql;
    _dict = dict;
  }

  public void clear() {
    _origSql = null;
    _dict = null;
  }

  public String directSubstuitions(String initialSQL) {
    return manualSubstitute(initialSQL, _dict);
  }


  /**
   * Make a note of any binds (that we are going to leave in place)
   * maybe doesn't need to be just binds rather any variable in dict and in sql
   */
  private void findNamedBinds() {
    if(_dict!=null) {
      Object data = null;
      Set<String> keys = _dict.keySet();
      for (String key : keys) {
        // case variable as a bind
        int bindIndex = 0;
        if ((bindIndex = _cleanedSql.toLowerCase().indexOf(":"+key.toLowerCase())) >= 0) {
          // keep track of the binds just so we can set them in the statement later
          _binds.put(key, _dict.get(key));
        }
      }
    }
  }

  public String processPrompts(String inSql, List<JComponent> inputValues, List<String> checkBoxTargetName) {
    String finalSql = inSql;
    String data=null;
    JComponent jc;

    for (int i = 0;i<inputValues.size();i++) {
      // get the current prompt/matching value and data
      jc = inputValues.get(i);
      data = null;
      if (jc == null) {
        data = "";
      } else if (jc instanceof JTextComponent) {
        data = ((JTextComponent)jc).getText();
        
      } else if (jc instanceof RadioGroupPanel) {
        data = ((RadioGroupPanel)jc).getSelectedValue();
      } else if (jc instanceof JComboBox) {
        Object item = ((JComboBox)jc).getSelectedItem();
        data = item != null ? item.toString() : "";
      } else if (jc instanceof JCheckBox) {
        data = ((JCheckBox)jc).isSelected() && checkBoxTargetName.size() > i && checkBoxTargetName.get(i) != null ? checkBoxTargetName.get(i) : "";
      } else if (jc instanceof JScrollPane
          && ((JViewport)(((JScrollPane)jc).getComponent(0))).getComponent(0) instanceof BasicEditorPane) {
        // special case editor control in scrollpane to send the contents which gets transformed to entire line
        JViewport jv = (JViewport)(((JScrollPane)jc).getComponent(0));
        data = ((BasicEditorPane)jv.getComponent(0)).getText();
      }
      // if the same template has a bind :# e.g. :0 for first binding
      if (finalSql.indexOf(":"+i) >= 0) {
        _binds.put(Integer.toString(i), data);
      }
      finalSql = subHashMark(finalSql, i + "", data);
    }
    return finalSql;
  }

  /**
   * process the sql without prompt values
   */
  public void processSql() {
    processSql((ArrayList)null, (ArrayList)null);
  }
  /**
   * process the sql and the idx substitutions that are like #0#, #1#
   * @param names
   * @param dataList
   */
  public void processSql(List<JComponent> names, List<String> dataList) {
    _binds = new HashMap<String,Object>();
    // substitute any  #var#
    _cleanedSql = directSubstuitions(_origSql);
    // note any binds :name that need substitiution later in process via setString etc.
    findNamedBinds();
    if (names != null) {
      _cleanedSql = processPrompts(_cleanedSql, names, dataList);
    }
  }

  public void setSql(String origSql) {
    _origSql = origSql;
  }

  public void setDict(Map<String, Object> dict) {
    _dict = dict;
  }

  public String getSql() {
    return _cleanedSql;
  }

  public String getOrigSql() {

    return _origSql;
  }

  public Map<String, Object> getBinds() {
    return _binds;
  }

  public Map<String, Object> getDict() {
    return _dict;
  }
}
