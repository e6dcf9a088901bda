package oracle.dbtools.raptor.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.core.ImportXMLUtil;
import oracle.dbtools.raptor.data.headless.ImportProcessor;
import oracle.dbtools.raptor.data.ui.DataSummaryPage;
import oracle.dbtools.raptor.data.writers.ImportAPI;
import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.ddl.TargetFormat;
import oracle.dbtools.raptor.export.ExportAPI;
import oracle.dbtools.raptor.extract.models.ExtractDataFormat;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.headless.HeadlessCore;
import oracle.dbtools.raptor.headless.HeadlessTask;
import oracle.dbtools.raptor.headless.InvalidCommandArgumentException;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.scriptrunner.utils.ScriptUtils;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.NavTrees;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.db.model.SqlNode;
import oracle.ide.editor.EditorManager;
import oracle.ide.panels.TraversableContext;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.WizardCallbacks;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import oracle.bali.ewt.wizard.WizardDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Importing a data file into a table through a saved import configuration. */
class ImportTest
{
  private static String s_conn;
  private static File s_dir;
  private static File s_csv;

  @BeforeAll
  static void setUp() throws Exception
  {
    s_conn = TestHost.addConnection("imptest", "hr", "datatest_import");
    s_dir = Files.createTempDirectory("import").toFile();
    s_csv = new File(s_dir, "emp.csv");
    Files.write(s_csv.toPath(), ReadersTest.EMP_CSV.getBytes(StandardCharsets.UTF_8));
  }

  /** An import configuration as the wizard saves it: emp.csv into a new table, by the given load method. */
  static File config(String table, int method) throws Exception
  {
    return config(table, method, "");
  }

  /** external: what the external-table step adds (Oracle directory and the like). */
  static File config(String table, int method, String external) throws Exception
  {
    StringBuilder cols = new StringBuilder();
    StringBuilder refs = new StringBuilder();
    StringBuilder fields = new StringBuilder();
    String[][] c = { { "ID", "VARCHAR2", "5", "" }, { "NAME", "VARCHAR2", "20", "" }, { "HIRED", "DATE", "0", "RRRR-MM-DD" } };
    for (int i = 0; i < c.length; i++)
    {
      fields.append("<FIELD><FIELD_NAME>").append(c[i][0]).append("</FIELD_NAME><FIELD_LENGTH>20</FIELD_LENGTH></FIELD>\n");
      cols.append("<COLUMN><TABLE_COL_NAME>").append(c[i][0]).append("</TABLE_COL_NAME><SOURCE_COL_NAME>").append(c[i][0])
          .append("</SOURCE_COL_NAME><SOURCE_COL_ID>").append(i).append("</SOURCE_COL_ID><TYPE>").append(c[i][1])
          .append("</TYPE><PRECISION>").append(c[i][2]).append("</PRECISION><SCALE>0</SCALE><FORMAT>").append(c[i][3])
          .append("</FORMAT><NULLABLE>true</NULLABLE></COLUMN>\n");
      refs.append("<COLUMN_REFERENCE><TABLE_COL_NAME>").append(c[i][0]).append("</TABLE_COL_NAME><SOURCE_COL_NAME>")
          .append(c[i][0]).append("</SOURCE_COL_NAME><SOURCE_COL_ID>").append(i).append("</SOURCE_COL_ID></COLUMN_REFERENCE>\n");
    }
    String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<IMPORT_TOOL>\n"
      + "<FILE_SETTINGS><IS_SOURCE_OSS>false</IS_SOURCE_OSS><FILE_PATH>" + s_csv.getPath() + "</FILE_PATH></FILE_SETTINGS>\n"
      + "<CONNECTION_SETTINGS><CONNECTION_NAME>" + s_conn + "</CONNECTION_NAME></CONNECTION_SETTINGS>\n"
      + "<DBOBJECT><OBJECT_CONNECTION>" + s_conn + "</OBJECT_CONNECTION><OBJECT_TYPE>TABLE</OBJECT_TYPE>"
      + "<OBJECT_SCHEMA>HR</OBJECT_SCHEMA><OBJECT_NAME>" + table + "</OBJECT_NAME></DBOBJECT>\n"
      + "<IMPORT_DATA_FORMAT><DATA_FORMAT>csv</DATA_FORMAT><ENCODING>UTF-8</ENCODING><PREVIEW_LIMIT>100</PREVIEW_LIMIT>"
      + "<IS_HEADER>true</IS_HEADER><SKIP_ROWS>0</SKIP_ROWS><ENCLOSURE_LEFT>\"</ENCLOSURE_LEFT><ENCLOSURE_RIGHT>\"</ENCLOSURE_RIGHT>"
      + "<IS_ENCLOSURE_RIGHT_DOUBLE>true</IS_ENCLOSURE_RIGHT_DOUBLE><RECORD_TERMINATOR>LF</RECORD_TERMINATOR></IMPORT_DATA_FORMAT>\n"
      + "<LOCALE><LANGUAGE>en</LANGUAGE><COUNTRY>US</COUNTRY><VARIANT></VARIANT></LOCALE>\n"
      + "<FILE_FIELDS>\n" + fields + "</FILE_FIELDS>\n<FILE_COLUMNS>\n" + cols + "</FILE_COLUMNS>\n<TABLE_COLUMNS>\n" + cols
      + "</TABLE_COLUMNS>\n<SELECTABLE_COLUMNS>\n</SELECTABLE_COLUMNS>\n<SELECTED_COLUMNS>\n" + refs + "</SELECTED_COLUMNS>\n"
      + "<LOAD_METHOD_SETTINGS><LOAD_METHOD>" + method + "</LOAD_METHOD><IS_EXISTING_TABLE>false</IS_EXISTING_TABLE>"
      + "<TABLE_NAME>" + table + "</TABLE_NAME><USE_LOAD_LIMIT>false</USE_LOAD_LIMIT><LOAD_LIMIT>0</LOAD_LIMIT>"
      + "<SEND_TO_WORKSHEET>false</SEND_TO_WORKSHEET></LOAD_METHOD_SETTINGS>\n"
      + "<MATCH><MATCH_BY_TYPE>0</MATCH_BY_TYPE></MATCH>\n<EXTERNAL_OPTIONS_SETTINGS>" + external + "</EXTERNAL_OPTIONS_SETTINGS>\n</IMPORT_TOOL>\n";
    File f = new File(s_dir, table.toLowerCase() + ".sdimp");
    Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  /** Runs the headless IMPORT command as the command-line front end does; what it prints. */
  static String runImport(String... args) throws Exception
  {
    StringWriter err = new StringWriter();
    HeadlessCore core = new HeadlessCore()
    {
      @Override
      public boolean isOutputEnabled()
      {
        return true;
      }

      @Override
      protected PrintWriter getOutputWriter()
      {
        return new PrintWriter(err, true);
      }

      @Override
      protected PrintWriter getErrorWriter()
      {
        return new PrintWriter(err, true);
      }
    };
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true, "UTF-8"));
    // the command writes its log and bad files to the working directory
    String cwd = System.getProperty("user.dir");
    System.setProperty("user.dir", s_dir.getPath());
    try
    {
      HeadlessTask<Void> task = new ImportProcessor().parseCommandArguments(core, args);
      if (task != null)
      {
        task.call();
      }
    }
    finally
    {
      System.setOut(out);
      System.setProperty("user.dir", cwd);
    }
    String printed = buf.toString("UTF-8") + err;
    System.out.println(printed);
    return printed;
  }

  static int count(String table) throws Exception
  {
    Connection conn = Connections.getInstance().getConnection(s_conn);
    try (Statement s = conn.createStatement();
         ResultSet rs = s.executeQuery("select count(*) from all_tables where owner = 'HR' and table_name = '" + table + "'"))
    {
      rs.next();
      if (rs.getInt(1) == 0)
      {
        return -1;
      }
    }
    try (Statement s = conn.createStatement(); ResultSet rs = s.executeQuery("select count(*) from " + table))
    {
      rs.next();
      return rs.getInt(1);
    }
  }

  static String read(String name) throws Exception
  {
    for (File f : s_dir.listFiles())
    {
      if (f.getName().startsWith(name))
      {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
      }
    }
    return null;
  }

  /** The headless import (and the insert engine of the import wizard): method 0 creates the table and inserts the rows, enclosures and doubling kept. */
  @Test
  void headlessImportInserts() throws Exception
  {
    drop("EMP_IMP");
    String out = runImport("IMPORT", "-config", config("EMP_IMP", 0).getPath());
    assertTrue(out.contains("The configuration is valid.") && out.contains("Field validation succeeded."), out);
    assertTrue(out.contains("Exit: Success"), out);
    Connection conn = Connections.getInstance().getConnection(s_conn);
    try (Statement s = conn.createStatement(); ResultSet rs = s.executeQuery("select name, hired from emp_imp order by id"))
    {
      assertTrue(rs.next());
      assertEquals("Smith, J", rs.getString(1));
      assertEquals("2020-01-15", rs.getDate(2).toString());
      assertTrue(rs.next());
      assertEquals("O\"Brien", rs.getString(1));
      assertFalse(rs.next());
    }
  }

  /**
   * Headless options: -validate stops before loading, -show prints the configuration only; bad arguments are refused by name;
   * -conn and -table name the table loaded.
   */
  @Test
  void headlessOptions() throws Exception
  {
    String cfg = config("EMP_VAL", 0).getPath();
    String out = runImport("IMPORT", "-config", cfg, "-validate");
    assertTrue(out.contains("Field validation succeeded."), out);
    assertEquals(-1, count("EMP_VAL"));
    List<String> shown = Arrays.asList(runImport("IMPORT", "-config", cfg, "-show").split("\\R"));
    assertEquals(-1, count("EMP_VAL"));
    // the table and the file's format are shown by what they hold
    assertTrue(shown.containsAll(List.of("TABLE: HR.EMP_VAL", "IMPORT_DATA_FORMAT: csv, ENCODING UTF-8, IS_HEADER true, SKIP_ROWS 0, DELIMITER ',', "
                                          + "ENCLOSURE_LEFT '\"', ENCLOSURE_RIGHT '\"', IS_ENCLOSURE_RIGHT_DOUBLE true, RECORD_TERMINATOR LF (Unix)")), shown.toString());
    assertEquals("A configuration file must be given with -config.",
                 assertThrows(InvalidCommandArgumentException.class, () -> runImport("IMPORT", "-table", "x")).getMessage());
    assertTrue(assertThrows(InvalidCommandArgumentException.class, () -> runImport("IMPORT", "-config", cfg, "-table", "a.b.c"))
                 .getMessage().contains("a.b.c"));
    assertTrue(assertThrows(InvalidCommandArgumentException.class, () -> runImport("IMPORT", "-config", cfg, "-conn", "nosuch"))
                 .getMessage().contains("nosuch"));
    // a value where an option is due is refused by name
    assertTrue(assertThrows(InvalidCommandArgumentException.class, () -> runImport("IMPORT", cfg)).getMessage().contains(cfg));

    // -conn and -table load into the table they name; a file naming its connection as shown loads as well
    drop("EMP_OVR", "EMP_PLAIN");
    assertTrue(runImport("IMPORT", "-config", cfg, "-conn", "imptest", "-table", "HR.EMP_OVR").contains("Exit: Success"));
    assertEquals(2, count("EMP_OVR"));
    assertEquals(-1, count("EMP_VAL"));
    File plain = new File(s_dir, "plain.sdimp");
    Files.write(plain.toPath(), new String(Files.readAllBytes(new File(cfg).toPath()), StandardCharsets.UTF_8)
                  .replace(s_conn, "imptest").replace("EMP_VAL", "EMP_PLAIN").getBytes(StandardCharsets.UTF_8));
    assertTrue(runImport("IMPORT", "-config", plain.getPath()).contains("Exit: Success"));
    assertEquals(2, count("EMP_PLAIN"));
    // a file that names no target object loads into the connection -conn names
    drop("EMP_NOOBJ");
    File noObject = new File(s_dir, "noobject.sdimp");
    Files.write(noObject.toPath(), new String(Files.readAllBytes(new File(cfg).toPath()), StandardCharsets.UTF_8)
                  .replaceAll("<DBOBJECT>.*</DBOBJECT>\n", "").replace("EMP_VAL", "EMP_NOOBJ").getBytes(StandardCharsets.UTF_8));
    assertTrue(runImport("IMPORT", "-config", noObject.getPath(), "-conn", "imptest").contains("Exit: Success"));
    assertEquals(2, count("EMP_NOOBJ"));
  }

  /** The headless -validate takes a negative value that fills a NUMBER column's integer digits as valid. */
  @Test
  void headlessValidatesNegativeNumber() throws Exception
  {
    File csv = ReadersTest.file("neg.csv", "ID,NAME,HIRED\n-1.5,a,2020-01-15\n");
    File cfg = config("EMP_NEG", 0);
    Files.writeString(cfg.toPath(), Files.readString(cfg.toPath()).replace(s_csv.getPath(), csv.getPath())
                        .replace("<TYPE>VARCHAR2</TYPE><PRECISION>5</PRECISION><SCALE>0", "<TYPE>NUMBER</TYPE><PRECISION>2</PRECISION><SCALE>1"));
    String out = runImport("IMPORT", "-config", cfg.getPath(), "-validate");
    assertTrue(out.contains("Field validation succeeded."), out);
  }

  /** The script a generating load method wrote for the table (the log file of the run). */
  static String script(String table) throws Exception
  {
    for (File f : s_dir.listFiles())
    {
      String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
      if (f.getName().endsWith(".log") && text.contains("HR." + table))
      {
        return text;
      }
    }
    return null;
  }

  /**
   * Method 1 writes a script (SET DEFINE OFF, the CREATE TABLE, one INSERT a row) and runs
   * nothing; method 4 writes the loader files and makes the table; method 2 writes
   * the external table over the file in the Oracle directory.
   */
  @Test
  void generatedScriptsAndFiles() throws Exception
  {
    drop("EMP_LDR", "EMP_LDR2", "EMP_LDRQ");
    runImport("IMPORT", "-config", config("EMP_SCRIPT", 1).getPath());
    assertEquals(-1, count("EMP_SCRIPT"));
    String script = script("EMP_SCRIPT");
    assertTrue(script != null && script.startsWith("SET DEFINE OFF") && script.contains("CREATE TABLE HR.EMP_SCRIPT"), script);
    assertTrue(script.contains("VALUES ('2','O\"Brien',TO_DATE('2021-03-01', 'RRRR-MM-DD'));"), script);
    assertEquals(2, script.split("INSERT INTO").length - 1, script);

    runImport("IMPORT", "-config", config("EMP_LDR", 4).getPath());
    String ctl = read("emp.ctl");
    assertTrue(ctl.contains("INTO TABLE HR.EMP_LDR"), ctl);
    assertTrue(ctl.contains("FIELDS TERMINATED BY ',' OPTIONALLY ENCLOSED BY '\"' AND '\"'"), ctl);
    // sqlldr logs in as the connection's user (it asks for the password); one line, LF in .sh, CRLF in .bat
    assertTrue(read("emp.sh").matches("sqlldr userid=HR control=emp\\.ctl +skip=1 *\n"), read("emp.sh"));
    assertTrue(read("emp.bat").matches("sqlldr userid=HR control=emp\\.ctl +skip=1 *\r\n"), read("emp.bat"));
    // the loader's table is made here, empty, for sqlldr to fill
    assertEquals(0, count("EMP_LDR"));
    // a data file without an extension names the loader files whole
    File noExt = new File(s_dir, "empnoext");
    Files.copy(s_csv.toPath(), noExt.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    File cfg = config("EMP_LDR2", 4);
    Files.write(cfg.toPath(), new String(Files.readAllBytes(cfg.toPath()), StandardCharsets.UTF_8)
                  .replace(s_csv.getPath(), noExt.getPath()).getBytes(StandardCharsets.UTF_8));
    runImport("IMPORT", "-config", cfg.getPath());
    assertTrue(read("empnoext.ctl").contains("INTO TABLE HR.EMP_LDR2"), read("empnoext.ctl"));
    // into an existing table, a column name that needs quotes is quoted in the control file
    Db.sql(s_conn, "create table emp_ldrq (id varchar2(5), \"Name\" varchar2(20), hired date)");
    cfg = config("EMP_LDRQ", 4);
    Files.write(cfg.toPath(), new String(Files.readAllBytes(cfg.toPath()), StandardCharsets.UTF_8).replace("<IS_EXISTING_TABLE>false", "<IS_EXISTING_TABLE>true")
                  .replace(">NAME</TABLE_COL_NAME>", ">Name</TABLE_COL_NAME>").getBytes(StandardCharsets.UTF_8));
    runImport("IMPORT", "-config", cfg.getPath());
    assertTrue(read("emp.ctl").contains("INTO TABLE HR.EMP_LDRQ") && read("emp.ctl").contains(" \"Name\" CHAR(20)"), read("emp.ctl"));

    runImport("IMPORT", "-config", config("EMP_XT", 2, "<ORADIRNAME>DATA_DIR</ORADIRNAME>").getPath());
    script = script("EMP_XT");
    assertTrue(script != null && script.contains("CREATE TABLE HR.EMP_XT") && script.contains("ORGANIZATION EXTERNAL"), script);
    assertTrue(script.contains("DEFAULT DIRECTORY DATA_DIR") && script.contains("LOCATION ('emp.csv')") && script.contains("SKIP 1"), script);

    // Staging, the file naming no staging table: it is named after the table
    runImport("IMPORT", "-config", config("EMP_STG", 3, "<ORADIRNAME>DATA_DIR</ORADIRNAME>").getPath());
    script = script("EMP_STG");
    assertTrue(script != null && script.contains("CREATE TABLE HR.EMP_STG_STAGE") && script.contains("FROM HR.EMP_STG_STAGE"), script);
  }

  /**
   * A saved configuration opened as the preview page opens it, saved again and
   * reopened, then Finish on the summary page loads the table in the background.
   */
  @Test
  void wizardReopensConfigAndFinishLoads() throws Exception
  {
    drop("EMP_WIZ");
    ImportProperties props = open(config("EMP_WIZ", 0));
    File saved = new File(s_dir, "saved.sdimp");
    new ImportXMLUtil().saveConfigOptions(saved, props, "UTF-8");
    assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("\n<IMPORT_TOOL>\n"));
    props = open(saved);
    assertEquals(0, props.get(ImportKeys.LOAD_METHOD));
    assertEquals("EMP_WIZ", props.get(ImportKeys.TABLE_NAME));
    assertEquals(s_csv.getPath(), ((LoadFile) props.get(ImportKeys.LOAD_FILE)).getName());
    assertEquals(3, ((Column[]) props.get(ImportKeys.SELECTED_COLUMNS)).length);

    Namespace data = new Namespace();
    data.put("IMPORT_PROPERTIES", props);
    TraversableContext ctx = new TraversableContext(data, 1);
    ctx.setWizardCallbacks(new WizardCallbacks()
    {
      public void wizardEnableButtons(Boolean back, Boolean next, Boolean finish)
      {
      }

      public void wizardUpdateExpectedTransition(Object transition)
      {
      }

      public void wizardSetInitialFocus(Component component)
      {
      }
    });
    DataSummaryPage page = new DataSummaryPage();
    page.onEntry(ctx);
    page.onExit(ctx);
    for (int i = 0; i < 100 && count("EMP_WIZ") < 2; i++)
    {
      Thread.sleep(100);
    }
    assertEquals(2, count("EMP_WIZ"));
  }

  /** Insert Script run as the wizard runs it, the data file gone meanwhile: the load fails, it does not end as a success. */
  @Test
  void insertScriptFailsWhenFileIsGone() throws Exception
  {
    ImportProperties props = open(config("EMP_GONE", 1));
    props.put(ImportKeys.IMPORT_WRITE_STREAM, DataSummaryPage.createPrintStream(props));
    props.put(ImportKeys.IS_BATCH, false);
    File moved = new File(s_dir, "emp.moved");
    assertTrue(s_csv.renameTo(moved));
    try
    {
      ImportAPI api = new ImportAPI(props);
      assertEquals(ExitCode.EXIT_SUCCESS, api.start());
      assertEquals(ExitCode.EXIT_SEVERE, api.doLoad());
    }
    finally
    {
      moved.renameTo(s_csv);
    }
  }

  /**
   * The whole import from the start: with a connection (user typed in lower case) selected in the navigator, Tools > Import
   * Data on a CSV with a quoted comma, a doubled quote and date-times; the wizard's buttons to the summary, Save
   * Settings, Finish; then the saved file loads again headless into the table -table names.
   */
  @Test
  void wizardFromToolsMenuLoadsAndSavesSettings() throws Exception
  {
    File csv = ReadersTest.file("emp_dt.csv", "ID,NAME,HIRED\n1,\"Smith, J\",2020-01-15 10:30:00\n2,\"O\"\"Brien\",2021-03-01 08:05:09\n");
    File saved = new File(s_dir, "wizard.sdimp");
    drop("EMP_TOOLS", "EMP_TOOLS2");
    NavigatorWindow nav = NavTrees.navigator();
    NavigatorTreeNode node = NavTrees.connectionNode(nav.getTree(), "imptest");
    Context ctx = Gui.onEdt(() -> {
      nav.getTree().getTree().setSelectionPath(new TreePath(node.getPath()));
      return nav.getContext(null);
    });
    closeWizards();
    SwingUtilities.invokeLater(() -> Gui.action(DataWizard.DATA_WIZARD_NAME).performAction(ctx));
    Window w = Gui.window(Window.class, x -> x instanceof WizardDialog);
    Gui.onEdt(() -> {
      Gui.find(w, URLFileChooser.URLFileChooserPanel.class, x -> x.isShowing()).setSelectedURL(csv.toURI().toURL());
      return null;
    });
    Gui.click(w, "Next >");
    Gui.until(() -> Gui.find(w, JTextField.class, x -> x.isShowing() && x.getText().isEmpty()) != null);
    Gui.onEdt(() -> {
      Gui.find(w, JTextField.class, x -> x.isShowing() && x.getText().isEmpty()).setText("EMP_TOOLS");
      return null;
    });
    for (int i = 0; i < 3; i++)
    {
      Gui.click(w, "Next >");
    }
    // the summary names the new table, not the connection selected
    assertTrue(Gui.onEdt(() -> {
      DefaultMutableTreeNode root = (DefaultMutableTreeNode) Gui.find(w, JTree.class, x -> x.isShowing()).getModel().getRoot();
      for (Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();)
      {
        Object o = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
        if (o instanceof JLabel && "Table: HR.EMP_TOOLS".equals(((JLabel) o).getText()))
        {
          return true;
        }
      }
      return false;
    }));
    // the file dialog is modal: pressed later, as a click does
    SwingUtilities.invokeLater(() -> Gui.find(w, AbstractButton.class, b -> "Save Settings...".equals(b.getText())).doClick());
    Window fc = Gui.window(Window.class, x -> Gui.find(x, JFileChooser.class, c -> true) != null);
    Gui.onEdt(() -> {
      JFileChooser chooser = Gui.find(fc, JFileChooser.class, c -> true);
      chooser.setSelectedFile(saved);
      chooser.approveSelection();
      return null;
    });
    Gui.until(() -> saved.exists() && !fc.isShowing());
    Gui.click(w, "Finish");
    Gui.until(() -> count("EMP_TOOLS") == 2);
    Connection conn = Connections.getInstance().getConnection(s_conn);
    try (Statement s = conn.createStatement(); ResultSet rs = s.executeQuery("select name, hired from emp_tools order by id"))
    {
      assertTrue(rs.next());
      assertEquals("Smith, J", rs.getString(1));
      assertEquals("2020-01-15 10:30:00.0", rs.getTimestamp(2).toString());
      assertTrue(rs.next());
      assertEquals("O\"Brien", rs.getString(1));
    }
    // -show names the connection of the node the wizard started on as the user named it
    List<String> shown = Arrays.asList(runImport("IMPORT", "-config", saved.getPath(), "-show").split("\\R"));
    assertTrue(shown.containsAll(List.of("CONNECTION_NAME: imptest", "DBOBJECT: HR.imptest")), shown.toString());
    assertTrue(runImport("IMPORT", "-config", saved.getPath(), "-table", "HR.EMP_TOOLS2").contains("Exit: Success"));
    assertEquals(2, count("EMP_TOOLS2"));
  }

  /**
   * The import wizard with nothing selected in the navigator: Tools > Import Data takes the no-object route, whose method page
   * offers the load methods and the connection to load into; Finish loads a new table and leaves no empty bad file.
   */
  @Test
  void wizardWithNothingSelectedLoadsNewTable() throws Exception
  {
    File csv = ReadersTest.file("emp_nosel.csv", ReadersTest.EMP_CSV);
    File home = new File(System.getProperty("user.home"));
    FileFilter bad = f -> f.getName().startsWith("Import-emp_nosel-csv-bad_");
    for (File f : home.listFiles(bad))
    {
      f.delete();
    }
    loadWithNothingSelected(csv, "emp_nosel", "EMP_NOSEL");
    Gui.until(() -> count("EMP_NOSEL") == 2 && home.listFiles(bad).length == 0);
  }

  /**
   * Importing into an existing table (selected in the navigator, Tools > Import Data): a row that the database refuses
   * (ORA-01400) asks whether to go on, with no progress dialog over the question; Yes, clicked with the mouse, loads
   * the others and writes the refused row to the bad file. Insert Script then writes the script that, run, loads a long
   * value with runs of quotes as the file holds it.
   */
  @Test
  void failedRowAsksToContinue() throws Exception
  {
    String runs = "x'x''x'''x''''".repeat(300);
    File csv = ReadersTest.file("emp_fail.csv", "ID,NAME\n1,one\n,two\n3," + runs + "\n");
    File home = new File(System.getProperty("user.home"));
    FileFilter bad = f -> f.getName().startsWith("Import-emp_fail-csv-bad_");
    for (File f : home.listFiles(bad))
    {
      f.delete();
    }
    drop("EMP_FAIL");
    Db.sql(s_conn, "create table emp_fail (id number not null, name clob)");
    closeWizards();
    NavigatorWindow nav = NavTrees.navigator();
    NavigatorTreeNode table = NavTrees.path(nav.getTree(), NavTrees.connectionNode(nav.getTree(), "imptest"), "Tables", "EMP_FAIL");
    Context ctx = Gui.onEdt(() -> {
      nav.getTree().getTree().setSelectionPath(new TreePath(table.getPath()));
      return nav.getContext(null);
    });
    SwingUtilities.invokeLater(() -> Gui.action(DataWizard.DATA_WIZARD_NAME).performAction(ctx));
    Window w = Gui.window(Window.class, x -> x instanceof WizardDialog);
    Gui.onEdt(() -> {
      Gui.find(w, URLFileChooser.URLFileChooserPanel.class, x -> x.isShowing()).setSelectedURL(csv.toURI().toURL());
      return null;
    });
    for (int i = 0; i < 4; i++)
    {
      Gui.click(w, "Next >");
    }
    Gui.click(w, "Finish");
    Window question = Gui.window(Window.class, x -> x instanceof Dialog && oracle.dbtools.importer.ImportResources.getString("TASK_SHORT_NAME").equals(((Dialog) x).getTitle()));
    // the question and the bad file carry the server's whole message
    String asked = Gui.onEdt(() -> Gui.messageOf(Gui.find(question, JOptionPane.class)));
    assertTrue(asked.contains("(NULL not allowed for column \"ID\")"), asked);
    // the user reads the question (the progress dialog of the load is due meanwhile)
    Thread.sleep(2000);
    Gui.click(Gui.find(question, AbstractButton.class, b -> "Yes".equals(b.getText())));
    // committed (read by another session), and the bad file written once the load has ended
    String other = TestHost.addConnection("imptest_other", "hr", "datatest_import");
    Gui.until(() -> {
      try (Statement s = Connections.getInstance().getConnection(other).createStatement();
           ResultSet rs = s.executeQuery("select listagg(id, ',') within group (order by id) from emp_fail"))
      {
        File[] files = home.listFiles(bad);
        return rs.next() && "1,3".equals(rs.getString(1)) && files.length == 1
               && Files.readString(files[0].toPath()).contains("--Row 2\nINSERT INTO EMP_FAIL (ID,NAME) VALUES (NULL,'two');")
               && Files.readString(files[0].toPath()).contains("(NULL not allowed for column \"ID\")");
      }
    });

    // Into the existing table, Insert Script opens the script it wrote in a worksheet
    SwingUtilities.invokeLater(() -> Gui.action(DataWizard.DATA_WIZARD_NAME).performAction(ctx));
    Window s = Gui.window(Window.class, x -> x instanceof WizardDialog && x != w);
    Gui.onEdt(() -> {
      Gui.find(s, URLFileChooser.URLFileChooserPanel.class, x -> x.isShowing()).setSelectedURL(csv.toURI().toURL());
      return null;
    });
    Gui.click(s, "Next >");
    JComboBox<?> method = Gui.until(() -> Gui.find(s, JComboBox.class, x -> x.isShowing() && "Insert".equals(x.getSelectedItem())));
    Gui.onEdt(() -> method.setSelectedItem("Insert Script"));
    for (int i = 0; i < 3; i++)
    {
      Gui.click(s, "Next >");
    }
    Gui.click(s, "Finish");
    String script = Gui.until(() -> EditorManager.getEditorManager().getAllEditors().stream().map(e -> e.getContext().getNode())
        .filter(n -> n instanceof SqlNode && n.getURL().getPath().contains("/Import-emp_fail-csv_")).map(n -> n.getURL().getPath())
        .findFirst().orElse(null));
    // run as a worksheet runs it, the script loads the long value (TO_CLOB pieces) as the file holds it
    Db.sql(s_conn, "delete from emp_fail");
    ScriptUtils.runSqlReturnResult(Files.readString(new File(script).toPath()), Connections.getInstance().getConnection(s_conn));
    assertEquals(runs, Db.one(s_conn, "select name from emp_fail where id = 3"));
  }

  /**
   * The wizard in cart mode, as the cart opens it (the context names the cart's data file and its object): the
   * preview shows the file, Finish saves the settings beside it; the cart's export then holds a table script that makes
   * EMP when run, the control file and the rows, in a folder and in a zip. Then the same from a cart entry made from
   * those saved settings: the entry names the file they load, the wizard opens on it with the settings.
   */
  @Test
  void cartWizardAndExport() throws Exception
  {
    File csv = ReadersTest.file("emp.csv", ReadersTest.EMP_CSV);
    for (File entry : new File[] { csv, new File(csv.getParentFile(), "emp_csv.sdimp") })
    {
      cartWizardAndExport(csv, entry);
    }
    assertTrue(csv.isFile());
  }

  private static void cartWizardAndExport(File csv, File entry) throws Exception
  {
    Db.sql(s_conn, "create table if not exists dept (deptno number(2) primary key)");
    URL tables = DBURLFormatHelper.getURL("sqldev.nav", s_conn, null, "HR", "TABLE");
    ExtractListModel cart = new ExtractListModel(new DBObject(DBURLFormatHelper.getURL(tables, "DEPT")));
    cart.setDDLFormat(new DDLFormat());
    cart.getDDLFormat().isExtractEnabled(true);
    cart.setDataFormat(new ExtractDataFormat(BaseDataFormat.EXPORT_WIZARD));
    ExtractObject eo = cart.getOrAddExtractObject(entry.toURI().toURL());
    // the cart keeps the schema a data file loads into as the file's object
    eo.setDBObjectForMetaData(new DBObject(tables));
    eo.isExtractMetaData(true);
    eo.isExtractData(true);
    eo.isSelectedMetaData(true);
    cartWizard(eo, entry == csv ? null : entry.toURI().toURL());
    Window w = Gui.window(Window.class, x -> x instanceof WizardDialog);
    for (int i = 0; i < 4; i++)
    {
      Gui.click(w, "Next >");
    }
    Gui.click(w, "Finish");
    Gui.press("Save Import Settings", "OK");
    if (entry != csv)
    {
      Gui.press("Overwrite File", "Yes");
    }
    Gui.until(() -> new File(csv.getParentFile(), "emp_csv.sdimp").isFile());

    File dir = Files.createTempDirectory("cart").toFile();
    for (File to : new File[] { dir, new File(dir, "cart.zip") })
    {
      TargetFormat tf = ExportTest.target(TargetFormat.MULTIPLE_FILES, to);
      tf.isCompressed(to.getName().endsWith(".zip"));
      ExportAPI api = new ExportAPI();
      api.setExtractListModel(cart);
      api.setTargetFormat(tf);
      assertEquals(ExitCode.EXIT_SUCCESS, api.writeExportHeadless());
      Map<String, String> out = new HashMap<String, String>();
      if (tf.isCompressed())
      {
        try (ZipFile z = new ZipFile(to))
        {
          for (ZipEntry e : Collections.list(z.entries()))
          {
            out.put(e.getName(), new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
          }
        }
      }
      else
      {
        for (File f : dir.listFiles(File::isFile))
        {
          out.put(f.getPath(), Files.readString(f.toPath()));
        }
      }
      String ddl = out.values().stream().filter(t -> t.contains("CREATE TABLE HR.EMP")).findFirst().orElse("");
      // the table script, run as a worksheet runs it, makes the table
      drop("EMP");
      String run = ScriptUtils.runSqlReturnResult(ddl, Connections.getInstance().getConnection(s_conn));
      assertEquals(0, count("EMP"), out.keySet() + run);
      String ctl = out.values().stream().filter(t -> t.contains("INTO TABLE HR.EMP")).findFirst().orElse("");
      Matcher infile = Pattern.compile("INFILE '([^']+)'").matcher(ctl);
      assertTrue(infile.find(), out.keySet().toString());
      assertEquals(ReadersTest.EMP_CSV, out.get(infile.group(1)));
      if (tf.isCompressed())
      {
        // the zip holds the cart script, the entries it runs, the control file and the data file it names, nothing else
        Set<String> named = new HashSet<String>(List.of("export.sql", infile.group(1)));
        Pattern.compile("@@(\\S+)").matcher(out.get("export.sql")).results().forEach(r -> named.add(r.group(1)));
        out.entrySet().stream().filter(e -> e.getValue().equals(ctl)).forEach(e -> named.add(e.getKey()));
        assertEquals(named, out.keySet());
      }
    }
  }

  /** Opens the wizard in cart mode as the cart does, on the entry and the settings it was made from (or null); its context. */
  private static Context cartWizard(ExtractObject eo, URL settings) throws Exception
  {
    Context ctx = Context.newIdeContext();
    ctx.setProperty(DataWizard.DATA_WIZARD_IS_CART, true);
    ctx.setProperty(DataWizard.DATA_WIZARD_FILE_URL, eo.getUrl());
    ctx.setProperty(DataWizard.DATA_WIZARD_CONFIG_URL, settings);
    ctx.setProperty(DataWizard.DATA_WIZARD_EXTRACT_OBJECT, eo);
    closeWizards();
    SwingUtilities.invokeLater(() -> {
      DataWizard.getInstance().setContext(ctx);
      DataWizard.getInstance().setDBObject(null);
      DataWizard.getInstance().launch();
    });
    return ctx;
  }

  /** Settings saved in a folder whose name has a space, put in the cart: the entry names their file, the wizard takes them. */
  @Test
  void cartEntryOfSettingsInFolderWithSpace() throws Exception
  {
    File saved = Files.createTempDirectory("saved settings").resolve("emp.sdimp").toFile();
    Files.copy(config("EMP_SPACE", 1).toPath(), saved.toPath());
    ExtractObject eo = new ExtractListModel().getOrAddExtractObject(saved.toURI().toURL());
    assertEquals(s_csv.toURI().toURL(), eo.getUrl());
    Context ctx = cartWizard(eo, saved.toURI().toURL());
    // the wizard keeps its settings in the context it was opened with
    Gui.until("the saved table name",
              () -> "EMP_SPACE".equals(((ImportProperties) ctx.getProperty("IMPORT_PROPERTIES")).get(ImportKeys.TABLE_NAME)));
    closeWizards();
  }

  /** Tools > Import Data on an .xlsx and on a tab separated .txt: the preview takes the header line for the column names. */
  @Test
  void wizardPreviewTakesHeaderOfExcelAndText() throws Exception
  {
    closeWizards();
    SwingUtilities.invokeLater(() -> Gui.action(DataWizard.DATA_WIZARD_NAME).performAction(Context.newIdeContext()));
    Window w = Gui.window(Window.class, x -> x instanceof WizardDialog);
    for (File f : new File[] { ReadersTest.file("emp.txt", "ID\tNAME\n1\tSmith, J\n"), ReadersTest.xlsx() })
    {
      Gui.onEdt(() -> {
        Gui.find(w, URLFileChooser.URLFileChooserPanel.class, x -> x.isShowing()).setSelectedURL(f.toURI().toURL());
        return null;
      });
      JTable t = Gui.until(() -> Gui.find(w, JTable.class, x -> x.isShowing() && x.getColumnCount() == (f.getName().endsWith("txt") ? 2 : 3)));
      assertEquals("ID 1", Gui.onEdt(() -> t.getColumnName(0) + " " + t.getValueAt(0, 0)));
    }
    // the .xlsx is named in its own format, not the older Excel's
    assertTrue(Gui.onEdt(() -> Gui.find(w, JComboBox.class, x -> "excel 2003+ ( xlsx )".equals(x.getSelectedItem())) != null));
    closeWizards();
  }

  /** Tools > Import Data on a file whose name holds a plus sign: the preview shows that file's rows. */
  @Test
  void wizardPreviewsFileWithPlusInItsName() throws Exception
  {
    File csv = ReadersTest.file("emp+plus.csv", ReadersTest.EMP_CSV);
    closeWizards();
    SwingUtilities.invokeLater(() -> Gui.action(DataWizard.DATA_WIZARD_NAME).performAction(Context.newIdeContext()));
    Window w = Gui.window(Window.class, x -> x instanceof WizardDialog);
    Gui.onEdt(() -> {
      Gui.find(w, URLFileChooser.URLFileChooserPanel.class, x -> x.isShowing()).setSelectedURL(csv.toURI().toURL());
      return null;
    });
    JTable t = Gui.until("the preview of " + csv.getName(), () -> Gui.find(w, JTable.class, x -> x.isShowing() && x.getColumnCount() == 3));
    assertEquals("ID 1", Gui.onEdt(() -> t.getColumnName(0) + " " + t.getValueAt(0, 0)));
    closeWizards();
  }

  /**
   * The import wizard with nothing selected: a new table's name that the connection already holds is refused on the page that
   * names it.
   */
  @Test
  void wizardRefusesNameOfExistingTable() throws Exception
  {
    Db.sql(s_conn, "create table if not exists emp_dup (id number)");
    Window w = nothingSelected(ReadersTest.file("emp_dup.csv", ReadersTest.EMP_CSV), "emp_dup", "EMP_DUP");
    Gui.click(w, "Next >");
    assertEquals("The table EMP_DUP already exists.", Gui.press(null, "OK"));
    closeWizards();
  }

  /** The import wizard's column definitions page: the size/precision box losing the focus is taken without an error. */
  @Test
  void wizardPrecisionBoxLosesFocus() throws Exception
  {
    Window w = nothingSelected(ReadersTest.file("emp_prec.csv", ReadersTest.EMP_CSV), "emp_prec", "EMP_PREC");
    Gui.click(w, "Next >");
    Gui.click(w, "Next >");
    JComboBox<?> precision = Gui.until(() -> Gui.find(w, JComboBox.class, x -> x.isShowing() && x.isEditable()));
    // what Swing tells the box's focus listeners when the box loses the focus
    Gui.onEdt(() -> Arrays.stream(precision.getFocusListeners()).forEach(l -> l.focusLost(new FocusEvent(precision, FocusEvent.FOCUS_LOST))));
    closeWizards();
  }

  /**
   * The import wizard's column definitions page: a column renamed and its size cleared keeps the new name, with its type's
   * default size (38 for NUMBER), when another column is chosen.
   */
  @Test
  void wizardKeepsRenamedColumnWithoutSize() throws Exception
  {
    Window w = nothingSelected(ReadersTest.file("emp_ren.csv", ReadersTest.EMP_CSV), "emp_ren", "EMP_REN");
    Gui.click(w, "Next >");
    Gui.click(w, "Next >");
    JList<?> list = Gui.until(() -> Gui.find(w, JList.class, x -> x.isShowing() && x.getModel().getSize() == 3));
    Column id = Gui.onEdt(() -> {
      Gui.find(w, JTextField.class, x -> x.isShowing() && "ID".equals(x.getText())).setText("EMP_ID");
      ((JTextField) Gui.find(w, JComboBox.class, x -> x.isShowing() && x.isEditable()).getEditor().getEditorComponent()).setText("");
      list.setSelectedIndex(1);
      return (Column) list.getModel().getElementAt(0);
    });
    assertEquals("EMP_ID 38", id.getName() + " " + id.getPrecision());
    closeWizards();
  }

  /** Tools > Import Data with nothing selected: the file, a connection and the table's name, Insert, Finish. */
  private static void loadWithNothingSelected(File csv, String shortName, String table) throws Exception
  {
    drop(table);
    Window w = nothingSelected(csv, shortName, table);
    for (int i = 0; i < 3; i++)
    {
      Gui.click(w, "Next >");
    }
    Gui.click(w, "Finish");
  }

  /** Tools > Import Data with nothing selected: the file, then a connection and the table's name on the next page. */
  private static Window nothingSelected(File csv, String shortName, String table) throws Exception
  {
    closeWizards();
    // nothing selected: the navigator's node that an earlier test or run selected would be the wizard's object
    NavigatorWindow nav = NavTrees.navigator();
    Gui.onEdt(() -> {
      nav.getTree().getTree().clearSelection();
      return null;
    });
    SwingUtilities.invokeLater(() -> Gui.action(DataWizard.DATA_WIZARD_NAME).performAction(Context.newIdeContext()));
    Window w = Gui.window(Window.class, x -> x instanceof WizardDialog);
    Gui.onEdt(() -> {
      Gui.find(w, URLFileChooser.URLFileChooserPanel.class, x -> x.isShowing()).setSelectedURL(csv.toURI().toURL());
      return null;
    });
    Gui.click(w, "Next >");
    Gui.until(() -> Gui.find(w, JComboBox.class, x -> x.isShowing() && "Insert".equals(x.getSelectedItem())) != null);
    String listed = Gui.onEdt(() -> {
      JComboBox conns = Gui.find(w, JComboBox.class, x -> x.isShowing() && x.isEnabled() && x.getSelectedItem() == null);
      conns.setSelectedItem(s_conn);
      Gui.find(w, JTextField.class, x -> x.isShowing() && shortName.equals(x.getText())).setText(table);
      return ((JLabel) conns.getRenderer().getListCellRendererComponent(new JList(), s_conn, 0, false, false)).getText();
    });
    // the connection list names the connection as the user named it
    assertEquals("imptest", listed);
    return w;
  }

  /** Closes a wizard left open by a failed earlier run. */
  static void closeWizards() throws Exception
  {
    Gui.onEdt(() -> {
      for (Window x : Window.getWindows())
      {
        if (x instanceof WizardDialog)
        {
          x.dispose();
        }
      }
      return null;
    });
  }

  /** Drops what an earlier run of a test left behind. */
  static void drop(String... tables) throws Exception
  {
    for (String t : tables)
    {
      if (count(t) >= 0)
      {
        Db.sql(s_conn, "drop table " + t);
      }
    }
  }

  /** What the preview page does with a configuration file: parse it and reconcile it with the chosen file and target. */
  static ImportProperties open(File cfg) throws Exception
  {
    ImportXMLUtil xml = new ImportXMLUtil();
    xml.setImport(true);
    try (InputStream in = new FileInputStream(cfg))
    {
      xml.parseXML(in, true);
    }
    DBObject dbobj = new DBObject(((BasicDBObject) xml.getPropertyValueObject(ImportKeys.DBOBJECT)).getURL());
    ExitCode rc = xml.reconcileConfig(cfg.getName(), false, s_conn, dbobj, s_csv.getPath(), false, false);
    assertTrue(rc.getSeverity() < ExitCode.EXIT_ERROR.getSeverity(), rc.getMessage());
    return xml.getProperties();
  }
}
