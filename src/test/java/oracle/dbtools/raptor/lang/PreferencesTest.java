/*
 * Exercises the code editor and formatter preference pages. Some tests go through the real
 * Preferences dialog, opened with the Tools.PREFERENCES action; others build a page or a tree
 * table directly. Settings live in shared singletons (DBConfig, CustomFormat.options,
 * InsightableOracleDatabase.mode), so each test that changes one saves it first and restores it in
 * finally. Tests driven through the dialog wait until no Preferences dialog is showing before they
 * go on.
 */
package oracle.dbtools.raptor.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.app.Persist2XML;
import oracle.dbtools.format.treetable.CodingStyleTreeBoolean;
import oracle.dbtools.format.treetable.CodingStyleTreeCategory;
import oracle.dbtools.format.treetable.CodingStyleTreeCategoryBoolean;
import oracle.dbtools.format.treetable.CodingStyleTreeNumber;
import oracle.dbtools.format.treetable.CodingStyleTreeTable;
import oracle.dbtools.format.treetable.CodingStyleTreeTableModel;
import oracle.dbtools.raptor.config.CodeCompletionOptionsPanel;
import oracle.dbtools.raptor.config.CustomFormat;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.config.DbCartDeployPreferences;
import oracle.dbtools.raptor.config.FormatSQLAdvancedOptions;
import oracle.dbtools.raptor.config.FormatSQLOptionsPanel;
import oracle.dbtools.raptor.config.ParserOptionsPanel;
import oracle.dbtools.raptor.insight.InsightableOracleDatabase;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.panels.TraversableContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Parser preference page: rules given there extend the grammar of the editors and the formatter. */
class PreferencesTest
{
  /** The runs of the test: the grammar keeps what a run added, so each run adds a command of its own. */
  private static int s_runs;

  @Test
  void parserPageExtendsGrammarOrRefusesGarbage() throws Exception
  {
    TestHost.start();
    // ++s_runs runs before the concatenation. The first run gives "this is my command1;", and the
    // rule below then matches 'COMMAND1'.
    String command = "this is my command" + ++s_runs + ";";
    // Adds a sql_statement alternative whose tokens are the command's words as literals, ending
    // with the semicolon.
    String rules = "sql_statement: MYCOMMAND ;\nMYCOMMAND: 'THIS' 'IS' 'MY' 'COMMAND" + s_runs + "' ';' ;";
    // Before the rules are added, the formatter cannot parse the command and marks it.
    assertTrue(CustomFormat.getInstance().format(command).contains("Syntax Error"));
    setRules(rules);
    Gui.until("preferences closed", () -> !preferencesShowing());
    // OK stored the rules text as given under ADDITIONAL_RULES.
    assertEquals(rules, DBConfig.getInstance().getString("ADDITIONAL_RULES"));
    assertFalse(CustomFormat.getInstance().format(command).contains("Syntax Error"));

    // Not a valid rule. OK must refuse it and keep the earlier rules.
    setRules("MYCOMMAND 'THIS' :");
    // Pressing OK brings up a message that names the Parser page, and the Preferences dialog stays
    // open, so it has to be cancelled below.
    assertTrue(Gui.press("Preferences", "OK").startsWith("Code Editor: Parser: "));
    JEWTDialog dlg = Gui.dialog(JEWTDialog.class, "Preferences");
    Gui.onEdt(() -> {
      dlg.getButton(JEWTDialog.BUTTON_CANCEL).doClick();
      return null;
    });
    Gui.until("preferences closed", () -> !preferencesShowing());
    // The refused text did not replace the stored rules.
    assertEquals(rules, DBConfig.getInstance().getString("ADDITIONAL_RULES"));
  }

  /** A page wider than the dialog widens it when chosen, so that it shows whole. */
  @Test
  void widePageShowsWhole() throws Exception
  {
    TestHost.start();
    // performLater lets this thread go on and find the dialog while it is showing.
    Gui.performLater(Gui.action("Tools.PREFERENCES"), new Context());
    JEWTDialog dlg = Gui.dialog(JEWTDialog.class, "Preferences");
    Gui.onEdt(() -> Gui.find(dlg, JList.class).setSelectedValue("Database: Cart Deploy", true));
    try
    {
      DbCartDeployPreferences page = Gui.until("cart deploy page", () -> Gui.find(dlg, DbCartDeployPreferences.class));
      // The page is at least its minimum width, and the dialog's right edge still lies within the
      // screen bounds.
      Gui.until("the page whole", () -> page.getWidth() >= page.getMinimumSize().width
          && dlg.getX() + dlg.getWidth() <= dlg.getGraphicsConfiguration().getBounds().getMaxX());
    }
    finally
    {
      // Cancel in finally, so a failed wait does not leave the dialog open for the next test.
      Gui.press("Preferences", "Cancel");
    }
    Gui.until("preferences closed", () -> !preferencesShowing());
  }

  /** The completion page shows the query mode and the include-synonyms box, and the choices made there are stored. */
  @Test
  void completionPageStoresChosenMode() throws Exception
  {
    TestHost.start();
    DBConfig cfg = DBConfig.getInstance();
    String before = cfg.getString("INSIGHTDBQUERYMODE");
    boolean synonyms = cfg.getBoolean("QUERYSYNONYMS");
    // The static mode is saved as well, since leaving the page can change it.
    InsightableOracleDatabase.Mode mode = InsightableOracleDatabase.mode;
    TraversableContext context = new TraversableContext(null, TraversableContext.FORWARD_TRAVERSAL);
    try
    {
      Gui.onEdt(() -> {
        CodeCompletionOptionsPanel page = new CodeCompletionOptionsPanel();
        // onEntry loads the stored settings into the page; onExit below writes the page's choices
        // back.
        page.onEntry(context);
        Gui.find(page, JComboBox.class).setSelectedItem(InsightableOracleDatabase.Mode.SERIAL);
        // Toggles the box, so the stored value must be the opposite of the saved one.
        Gui.button(page, "Include Synonyms").doClick();
        page.onExit(context);
        return null;
      });
      assertEquals("SERIAL", cfg.getString("INSIGHTDBQUERYMODE"));
      assertEquals(!synonyms, cfg.getBoolean("QUERYSYNONYMS"));
    }
    finally
    {
      cfg.putString("INSIGHTDBQUERYMODE", before);
      cfg.putBoolean("QUERYSYNONYMS", synonyms);
      InsightableOracleDatabase.mode = mode;
    }
  }

  /** The formatter's advanced page shows a number setting's value in its row also while that row is selected. */
  @Test
  void advancedFormatPageShowsTheSelectedNumber() throws Exception
  {
    TestHost.start();
    Gui.onEdt(() -> {
      CodingStyleTreeTable table = Gui.find(new FormatSQLAdvancedOptions(), CodingStyleTreeTable.class);
      int row = 0;
      // Walks the rows until the first number setting.
      while (!(table.getTree().getPathForRow(row).getLastPathComponent() instanceof CodingStyleTreeNumber))
      {
        row++;
      }
      table.setRowSelectionInterval(row, row);
      // With the row selected, the renderer's label must still show the model's value in column 1.
      assertEquals(String.valueOf(table.getValueAt(row, 1)), ((JLabel) table.prepareRenderer(table.getCellRenderer(row, 1), row, 1)).getText());
      return null;
    });
  }

  /** Editing a mixed boolean category of the formatter's tree changes none of its settings until the box is clicked. */
  @Test
  void formatCategoryBoxChangesSettingsOnlyWhenClicked() throws Exception
  {
    // A minimal tree: a root category holding one boolean category whose two settings are mixed,
    // on true and off false.
    CodingStyleTreeTableModel model = new CodingStyleTreeTableModel(null);
    CodingStyleTreeCategory root = new CodingStyleTreeCategory(model, "root", null);
    model.setRoot(root);
    CodingStyleTreeCategoryBoolean category = new CodingStyleTreeCategoryBoolean(model, "category", null);
    root.addChild(category);
    CodingStyleTreeBoolean on = new CodingStyleTreeBoolean("on", "on");
    CodingStyleTreeBoolean off = new CodingStyleTreeBoolean("off", "off");
    on.setValue(true);
    category.addChild(on);
    category.addChild(off);
    Gui.onEdt(() -> {
      // Edits are routed to the category, which passes the value on to its settings.
      CodingStyleTreeTable table = new CodingStyleTreeTable(model) {
        @Override
        public void cellChangedCallback(int row, int column, Object value)
        {
          category.setValue(value);
        }
      };
      model.setTree(table.getTree());
      // Starting the edit alone must leave both settings as they were.
      table.editCellAt(0, 1);
      assertEquals("true false", on.getValue() + " " + off.getValue());
      ((JCheckBox) table.getEditorComponent()).doClick();
      // One click on a mixed box sets every setting of the category to false.
      assertEquals("false false", on.getValue() + " " + off.getValue());
      return null;
    });
  }

  /** The formatter's Import reads the options that Export wrote, and creates no other class that a file names. */
  @Test
  void formatImportReadsExportedOptionsAndNoOtherBeans(@TempDir Path dir) throws Exception
  {
    TestHost.start();
    Map<String, Object> options = CustomFormat.getInstance().options;
    Map<String, Object> before = new HashMap<String, Object>(options);
    try
    {
      // Export writes identSpaces as 5; it is then set to 3 so the import has something to change.
      URL exported = dir.resolve("exported.xml").toUri().toURL();
      options.put("identSpaces", 5);
      Persist2XML.write(exported, options);
      options.put("identSpaces", 3);
      FormatSQLOptionsPanel.importOptions(exported);
      assertEquals(5, options.get("identSpaces"));

      // The integer value is replaced by an element that names java.awt.Point. The import must not
      // take it, so identSpaces stays 5.
      Path bean = Files.writeString(dir.resolve("bean.xml"), Files.readString(dir.resolve("exported.xml")).replace("<int>5</int>", "<object class=\"java.awt.Point\"/>"));
      FormatSQLOptionsPanel.importOptions(bean.toUri().toURL());
      assertEquals(5, options.get("identSpaces"));
    }
    finally
    {
      // Restores every option that the test changed.
      options.putAll(before);
    }
  }

  /** Each listener of the formatter's settings tree hears a changed value, not only the first one. */
  @Test
  void everyListenerOfTheFormatSettingsHearsAChange()
  {
    CodingStyleTreeTableModel model = new CodingStyleTreeTableModel(null);
    // One counter per listener, so the assert shows which of them heard the change.
    int[] heard = new int[2];
    model.addChangeListener(e -> heard[0]++);
    model.addChangeListener(e -> heard[1]++);
    // Setting 5 on a number node in column 1 must notify both listeners once each.
    model.setValueAt(5, new CodingStyleTreeNumber("p", "n", 0, 9), 1);
    assertEquals("1 1", heard[0] + " " + heard[1]);
  }

  /**
   * True while some showing JEWTDialog is titled Preferences.
   */
  private static boolean preferencesShowing()
  {
    for (java.awt.Window w : java.awt.Window.getWindows())
    {
      if (w instanceof JEWTDialog && w.isShowing() && "Preferences".equals(((JEWTDialog) w).getTitle()))
      {
        return true;
      }
    }
    return false;
  }

  /** Tools > Preferences, the Parser page, its rules text, OK. */
  private static void setRules(String rules) throws Exception
  {
    // performLater, because the dialog must be found and driven from here while it shows.
    Gui.performLater(Gui.action("Tools.PREFERENCES"), new Context());
    JEWTDialog dlg = Gui.dialog(JEWTDialog.class, "Preferences");
    Gui.onEdt(() -> {
      @SuppressWarnings("unchecked")
      JList<String> pages = Gui.all(dlg, JList.class).get(0);
      // Selects the page by its label in the dialog's first list.
      pages.setSelectedValue("Code Editor: Parser", true);
      return null;
    });
    // The page is built after it is chosen, so wait for its panel.
    Gui.until("parser page", () -> !Gui.all(dlg, ParserOptionsPanel.class).isEmpty());
    Gui.onEdt(() -> {
      // The panel's first JEditorPane holds the rules text.
      Gui.all(Gui.all(dlg, ParserOptionsPanel.class).get(0), JEditorPane.class).get(0).setText(rules);
      dlg.getButton(JEWTDialog.BUTTON_OK).doClick();
      return null;
    });
  }
}
