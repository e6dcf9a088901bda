/*
 * Tests object actions declared in display XML against a live connection: a table is created,
 * shown as a one-row report in a DisplayPanel, and its action is run with a context set up as the
 * report grid's menu would. The prompt, error and confirmation dialogs that follow are driven from
 * the test thread. Actions are posted to the Swing event thread with invokeLater, and the test
 * waits for the resulting windows with Gui.until and Gui.dialog. The connection name is shared
 * static state, set once before all tests. Other tests check the check-prompt values, a validator
 * without a Data Type prompt, and the #name# substitution forms of ActionSql.
 */
package oracle.dbtools.raptor.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.DisplayPanel;
import oracle.dbtools.raptor.controls.display.DisplayResultTable;
import oracle.dbtools.raptor.controls.sqldialog.ActionSql;
import oracle.dbtools.raptor.controls.sqldialog.IObjectActionListener;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.controls.sqldialog.SQLPromptPanel;
import oracle.dbtools.raptor.controls.validators.IValidator;
import oracle.dbtools.raptor.controls.validators.ValidatableObject;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** An object action declared in XML prompts, runs its SQL, confirms and reloads the node. */
class ObjectActionTest
{
  /**
   * Registered once in setUp; every test and startRename use this name.
   */
  private static String s_conn;

  @BeforeAll
  static void setUp() throws Exception
  {
    s_conn = TestHost.addConnection("ctlaction", "hr", "ctlaction");
  }

  /** A report's row action: the prompt value and the row's columns fill the SQL, which runs; a confirmation follows. */
  @Test
  void reportRowActionRunsWithThePromptValue() throws Exception
  {
    // a re-run finds the table that the first run renamed
    Db.sql(s_conn, "drop table if exists oa_t2");
    // Collects the values passed to each reload call; the test polls it with Gui.until instead of
    // assuming the reload came before the confirmation closed.
    List<List<String>> reloaded = new ArrayList<List<String>>();
    IObjectActionListener listener = new IObjectActionListener()
    {
      public void notify(String connName, ObjectAction oa, Map<String, Object> binds, List<String> values, DBObject dbObject)
      {
      }

      public void reload(String connName, ObjectAction oa, Map<String, Object> binds, List<String> values, DBObject dbObject)
      {
        // The values are the prompt values of the run, so one reload of this one-prompt action
        // gives [["OA_T2"]].
        reloaded.add(values);
      }

      public void reloadParent(String connName, ObjectAction oa, Map<String, Object> binds, List<String> values, DBObject dbObject)
      {
      }

      public void removedFromParent(String connName, ObjectAction oa, Map<String, Object> binds, List<String> values, DBObject dbObject)
      {
      }
    };
    // Registered before the action runs so that its reload is seen; the finally block removes it
    // even when an assertion fails, keeping it out of later tests.
    ObjectActionController.addListener(listener);
    try
    {
      // An empty attribute string leaves the New Name prompt optional.
      JEWTDialog prompt = startRename("OA_T1", "");
      enterName(prompt, "OA_T2");
      // The click is posted rather than run and waited for, so the test thread stays free to wait
      // for the confirmation that the OK press leads to.
      SwingUtilities.invokeLater(() -> prompt.getButton(JEWTDialog.BUTTON_OK).doClick());

      // The title comes from the action's confirmation title element.
      JEWTDialog confirm = Gui.dialog(JEWTDialog.class, "Renamed");
      String text = Gui.onEdt(() -> text(confirm));
      // The confirmation text fills #TABLE_NAME# from the selected row (OA_T1) and #0# from the
      // first prompt (OA_T2).
      assertTrue(text.contains("Table OA_T1 renamed to OA_T2"), text);
      SwingUtilities.invokeLater(() -> confirm.closeDialog(false));
      Gui.until("reload", () -> !reloaded.isEmpty());
      assertEquals(List.of(List.of("OA_T2")), reloaded);
      // One row in user_tables named OA_T2 shows the ALTER TABLE really ran.
      assertEquals("1", DBUtil.getInstance(s_conn).executeReturnOneCol("select count(*) from user_tables where table_name = 'OA_T2'"));
    }
    finally
    {
      ObjectActionController.removeListener(listener);
    }
  }

  /** A required prompt left empty is refused with a message; the dialog stays and nothing runs. */
  @Test
  void emptyRequiredPromptIsRefused() throws Exception
  {
    // The attribute is spliced into the prompt element, making New Name required.
    JEWTDialog prompt = startRename("OA_R1", " required='true'");
    SwingUtilities.invokeLater(() -> prompt.getButton(JEWTDialog.BUTTON_OK).doClick());
    JDialog error = Gui.dialog(JDialog.class, Messages.getString("ObjectActionController.17"));
    // The expected text is the prompt label joined to the message, with the message's trailing
    // whitespace stripped.
    assertTrue(Gui.onEdt(() -> text(error)).contains("New Name" + Messages.getString("ObjectActionController.10").stripTrailing()));
    SwingUtilities.invokeLater(error::dispose);
    Gui.until("message closed", () -> !error.isShowing());
    // The prompt is still showing after the message is closed, so refusal keeps the dialog open.
    assertTrue(prompt.isShowing());
    SwingUtilities.invokeLater(() -> prompt.closeDialog(true));
    // OA_R1 still exists, so the rename SQL never ran.
    assertEquals("1", DBUtil.getInstance(s_conn).executeReturnOneCol("select count(*) from user_tables where table_name = 'OA_R1'"));
  }

  /** A check prompt gives its value only while the box is ticked. */
  @Test
  void checkPromptValueFollowsTheBox() throws Exception
  {
    // A check prompt with an empty default and the value PURGE, used for #0# in the DROP
    // statement.
    DisplayModel dm = DisplayPanelTest.model("<display id='oc' type='' style='Table' enable='true'><name>Tables</name><CustomValues/>"
        + "<query><sql><![CDATA[select table_name from user_tables]]></sql></query>"
        + "<item type='TABLE'><title>Purge Table</title><prompt type='check'><label>Purge</label><default/><value>PURGE</value></prompt>"
        + "<sql><![CDATA[DROP TABLE #TABLE_NAME# #0#]]></sql></item></display>", s_conn);
    List<String> values = Gui.onEdt(() -> {
      SQLPromptPanel p = new SQLPromptPanel(dm.getActions().get(0), s_conn, new HashMap<String, Object>());
      // Copied into a new list so the unticked reading is kept whatever getValues returns after
      // the box changes.
      List<String> v = new ArrayList<String>(p.getValues());
      Gui.find(p, JCheckBox.class).setSelected(true);
      v.addAll(p.getValues());
      return v;
    });
    // Unticked gives an empty string, and ticked gives the prompt's value: ["", "PURGE"].
    assertEquals(List.of("", "PURGE"), values);
  }

  /** A validated prompt of an action without a Data Type prompt gets no data type from another prompt. */
  @Test
  void validatorGetsNoDataTypeWithoutDataTypePrompt() throws Exception
  {
    // The validator is named by its class name. The Kind prompt defaults to STATIC:NUMBER but is
    // not a Data Type prompt.
    DisplayModel dm = DisplayPanelTest.model("<display id='ov' type='' style='Table' enable='true'><name>Tables</name><CustomValues/>"
        + "<query><sql><![CDATA[select table_name from user_tables]]></sql></query>"
        + "<item type='TABLE'><title>Comment Table</title><prompt type='' validator='" + DigitsForNumber.class.getName() + "'><label>Comment</label><default/><value/></prompt>"
        + "<prompt type=''><label>Kind</label><default>STATIC:NUMBER</default><value/></prompt>"
        + "<sql><![CDATA[COMMENT ON TABLE #TABLE_NAME# IS '#0#']]></sql></item></display>", s_conn);
    String typed = Gui.onEdt(() -> {
      JTextField comment = Gui.find(new SQLPromptPanel(dm.getActions().get(0), s_conn, new HashMap<String, Object>()), JTextField.class);
      // "new" has no digits, so if the validator were handed NUMBER from the Kind prompt it would
      // fail DigitsForNumber's check. The assertion expects the text to stay as typed.
      comment.setText("new");
      return comment.getText();
    });
    assertEquals("new", typed);
  }

  /** Takes digits only while the Data Type prompt says NUMBER. */
  public static class DigitsForNumber implements IValidator
  {
    public boolean isValid(String connName, ValidatableObject object)
    {
      // Any data type other than NUMBER, including none, passes. With NUMBER, the value must be
      // digits only, and an empty value also matches \d*.
      return !"NUMBER".equals(object.getValue("selected_data_type")) || object.getValue("value").matches("\\d*");
    }

    public String getMessage()
    {
      return "Digits only: {0}";
    }
  }

  /** Shows a report of the one table, runs its Rename action on the row and returns the prompt dialog. */
  private static JEWTDialog startRename(String table, String promptAttributes) throws Exception
  {
    Connection c = Connections.getInstance().getConnection(s_conn);
    try (Statement s = c.createStatement())
    {
      Db.execute(s, "create table " + table + " (id number)");
    }
    // The report query is limited to the one table, so the grid has exactly one row. The action
    // SQL carries a -- comment ended by a newline, so the RENAME clause on the next line must
    // survive substitution for the rename to happen.
    DisplayModel dm = DisplayPanelTest.model("<display id='oa' type='' style='Table' enable='true'><name>Tables</name><CustomValues/>"
        + "<query><sql><![CDATA[select table_name from user_tables where table_name = '" + table + "']]></sql></query>"
        + "<item type='TABLE' reload='true'><title>Rename Table</title><prompt type=''" + promptAttributes + "><label>New Name</label><default/><value/></prompt>"
        + "<sql><![CDATA[ALTER TABLE #TABLE_NAME# -- the selected table\nRENAME TO #0#]]></sql>"
        + "<confirmation><title>Renamed</title><prompt>Table #TABLE_NAME# renamed to #0#</prompt></confirmation></item>"
        + "</display>", s_conn);
    ObjectAction action = dm.getActions().get(0);
    // The panel is built and refreshed on the event thread; the rows are then loaded, and the test
    // waits for them below.
    DisplayPanel panel = Gui.onEdt(() -> {
      DisplayPanel p = new DisplayPanel(dm, new HashMap<String, Object>(), true, null);
      p.refresh();
      return p;
    });
    DisplayResultTable report = (DisplayResultTable) panel.getMainUI();
    // Waits for the single row and single column before row 0 is selected.
    Gui.until("report row", () -> report.getGrid().getRowCount() == 1 && report.getGrid().getColumnCount() == 1);
    // what the report grid's context menu sets before it runs a row action
    Context ctx = new Context();
    ctx.setProperty(ObjectAction.ACTION_TARGET_KEY, report);
    ctx.setProperty(ObjectAction.ACTION_CONN_NAME, report.getConnName());
    action.putProperty("CONTEXT", ctx);
    action.putProperty("ACTION_TYPE", "REPORT");
    // Selection and the action run are posted together, so the row is selected before the action
    // reads it. The test thread then waits for the prompt dialog.
    SwingUtilities.invokeLater(() -> {
      report.getGrid().setRowSelectionInterval(0, 0);
      action.getAction().performAction(ctx);
    });
    // The prompt dialog is found by the action's title.
    return Gui.dialog(JEWTDialog.class, "Rename Table");
  }

  private static void enterName(JEWTDialog prompt, String name) throws Exception
  {
    Gui.onEdt(() -> {
      List<JTextField> fields = Gui.all(prompt, JTextField.class);
      // Read-only text fields are dropped; exactly one editable field, the New Name prompt, must
      // remain.
      fields.removeIf(f -> !f.isEditable());
      assertEquals(1, fields.size());
      fields.get(0).setText(name);
      return null;
    });
  }

  private static String text(Component c)
  {
    List<Component> parts = Gui.all(c, Component.class);
    StringBuilder sb = new StringBuilder();
    for (Component part : parts)
    {
      // Labels and text components add their text in the order Gui.all returns them; every other
      // component adds nothing.
      sb.append(part instanceof JLabel ? ((JLabel) part).getText() : part instanceof JTextComponent ? ((JTextComponent) part).getText() : "");
    }
    return sb.toString();
  }

  /** The #name# forms of action SQL and confirmation texts. */
  @Test
  void substitutionForms()
  {
    // X maps to an empty value, which the optional-segment cases below rely on.
    Map<String, String> dict = Map.of("OBJECT_OWNER", "HR", "OBJECT_NAME", "T1", "X", "");
    assertEquals("DROP TABLE HR.T1", ActionSql.manualSubstitute("DROP TABLE #OBJECT_OWNER#.#OBJECT_NAME#", dict));
    // A quoted name inside the #...# puts the value inside those quotes.
    assertEquals("DROP TABLE \"T1\"", ActionSql.manualSubstitute("DROP TABLE #\"OBJECT_NAME\"#", dict));
    // With X empty, the whole #,X# segment, comma included, is dropped; with X = v below, it
    // becomes ",v".
    assertEquals("f(a)", ActionSql.manualSubstitute("f(a#,X#)", dict));
    assertEquals("f(a,v)", ActionSql.manualSubstitute("f(a#,X#)", Map.of("X", "v")));
    assertEquals("f(a,\"v\")", ActionSql.manualSubstitute("f(a#,\"X\"#)", Map.of("X", "v")));
    // #esc(#0#)# doubles single quotes in the first prompt's text, so O'Brien becomes O''Brien
    // inside the literal.
    ActionSql sql = new ActionSql("select '#esc(#0#)#' from dual", null);
    JTextField name = new JTextField("O'Brien");
    sql.processSql(List.of(name), new ArrayList<String>());
    assertEquals("select 'O''Brien' from dual", sql.getSql());
  }
}
