package oracle.dbtools.raptor.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.ddl.TargetFormat;
import oracle.dbtools.raptor.export.ExportAPI;
import oracle.dbtools.raptor.export.wizard.ExportWizMain;
import oracle.dbtools.raptor.export.wizard.ExportWizSummaryPanel;
import oracle.dbtools.raptor.extract.models.ExtractDataFormat;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.scriptrunner.utils.ScriptUtils;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Editors;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.panels.TraversableContext;
import oracle.ide.util.Namespace;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Exporting a table's DDL and data through the export engine. */
class ExportTest
{
  /** A CLOB value over 4000 characters, which the insert format writes as TO_CLOB pieces joined with ||. */
  private static final String CLOB = "0123456789".repeat(450);
  private static String s_conn;
  private static File s_dir;

  @BeforeAll
  static void setUp() throws Exception
  {
    s_conn = TestHost.addConnection("exptest", "hr", "datatest_export");
    s_dir = Files.createTempDirectory("export").toFile();
    Connection conn = Connections.getInstance().getConnection(s_conn);
    try (Statement s = conn.createStatement())
    {
      Db.execute(s, "create table emp (id number(6,0) primary key, name varchar2(20))");
      s.execute("insert into emp values (1, 'Smith, J')");
      s.execute("insert into emp values (2, 'O''Brien')");
      Db.execute(s, "create table t1 (n number, s varchar2(20), amt number(8,2), d date, ts timestamp, c clob)");
      s.execute("insert into t1 values (1, 'a,\"b', 12.5, date '2020-01-15', timestamp '2020-01-15 15:30:00.5', 'clob text')");
    }
    try (PreparedStatement ps = conn.prepareStatement("insert into t1 (n, c) values (2, ?)"))
    {
      ps.setString(1, CLOB);
      ps.execute();
    }
  }

  /** The table EMP with its DDL and its data in the given format, as the wizard's destination page sets them. */
  static ExtractListModel model(String dataFormat)
  {
    return model("EMP", dataFormat);
  }

  static ExtractListModel model(String table, String dataFormat)
  {
    URL base = DBURLFormatHelper.getURL("sqldev.nav", s_conn, null, "HR", "TABLE");
    ExtractListModel m = new ExtractListModel(new DBObject(DBURLFormatHelper.getURL(base, table)));
    DDLFormat ddl = new DDLFormat();
    ddl.isExtractEnabled(true);
    m.setDDLFormat(ddl);
    ExtractDataFormat df = new ExtractDataFormat(BaseDataFormat.EXPORT_WIZARD);
    df.setFormat(dataFormat);
    df.isExportEnabled(true);
    m.setDataFormat(df);
    return m;
  }

  static TargetFormat target(int saveAsType, File saveAs)
  {
    TargetFormat tf = new TargetFormat(TargetFormat.WIZARD, TargetFormat.EXPORT);
    tf.setSaveAsType(saveAsType);
    tf.setSaveAs(saveAs.getPath());
    return tf;
  }

  static String read(File f) throws Exception
  {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }

  /** The wizard's summary names the file's encoding; Finish writes one script with the CREATE TABLE and an INSERT a row, then opens it. */
  @Test
  void wizardFinishWritesDdlAndInserts() throws Exception
  {
    // Tools > Database Export shows each component of its first page whole, none past the dialog's edge
    Future<Boolean> run = Gui.performLater(Gui.action(ExportWizMain.EXPORT_NAME), Gui.onEdt(() -> Context.newIdeContext()));
    JDialog wizard = Gui.window(run, JDialog.class, d -> "Export Wizard".equals(d.getTitle()));
    Gui.until("the first page whole", () -> Gui.all(wizard, JComponent.class).stream()
        .allMatch(c -> !c.isShowing() || c.getVisibleRect().equals(new Rectangle(c.getSize()))));
    Gui.click(wizard, "Cancel");
    File out = new File(s_dir, "exp.sql");
    Editors.closeAll();
    Namespace data = new Namespace();
    data.put("EXTRACT_LIST_MODEL", model("insert"));
    data.put("TARGETFORMAT", target(TargetFormat.SINGLE_FILE, out));
    TraversableContext ctx = new TraversableContext(data, 1);
    ExportWizSummaryPanel summary = new ExportWizSummaryPanel();
    summary.onEntry(ctx);
    List<String> shown = new ArrayList<String>();
    Enumeration<TreeNode> nodes = ((DefaultMutableTreeNode) summary.getSummaryTreeModel("summary").getRoot()).depthFirstEnumeration();
    while (nodes.hasMoreElements())
    {
      Object o = ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject();
      shown.add(o instanceof JLabel ? ((JLabel) o).getText() : String.valueOf(o));
    }
    assertTrue(shown.stream().anyMatch(t -> t.startsWith("Encoding: ")), shown.toString());
    summary.onExit(ctx);
    for (int i = 0; i < 100 && !(out.exists() && read(out).contains("O''Brien')")); i++)
    {
      Thread.sleep(100);
    }
    String text = read(out);
    assertTrue(text.contains("CREATE TABLE \"HR\".\"EMP\""), text);
    assertTrue(text.contains("Insert into HR.EMP (ID,NAME) values (1,'Smith, J');"), text);
    assertTrue(text.contains("Insert into HR.EMP (ID,NAME) values (2,'O''Brien');"), text);
    // The script, a single file under the auto-open size, opens in an editor
    boolean open = false;
    for (int i = 0; i < 100 && !open; i++)
    {
      Thread.sleep(100);
      for (Editor e : EditorManager.getEditorManager().getAllEditors())
      {
        open |= "exp.sql".equals(e.getTabLabel());
      }
    }
    assertTrue(open);
  }

  /** A bare file name that names a file in the export folder is replaced only once the user confirms it. */
  @Test
  void bareNameOfExistingFileAsksFirst() throws Exception
  {
    File kept = new File(s_dir, "kept.sql");
    Files.write(kept.toPath(), "keep".getBytes(StandardCharsets.UTF_8));
    String old = DBConfig.getInstance().getString("EXPORTDIR");
    DBConfig.getInstance().putString("EXPORTDIR", s_dir.getPath());
    try
    {
      ExtractListModel m = model("insert");
      Future<String> checked = Gui.async(() -> ExportAPI.validateOptions(m.getDDLFormat(), m.getDataFormat(),
                                                                         target(TargetFormat.SINGLE_FILE, new File("kept.sql")), null));
      assertTrue(Gui.press("Overwrite File", "No").contains(kept.getPath()));
      assertEquals("", checked.get());
      assertEquals("keep", read(kept));
    }
    finally
    {
      DBConfig.getInstance().putString("EXPORTDIR", old);
    }
  }

  /** The headless run with separate files puts the DDL and the CSV data in a file each, run from a controlling script. */
  @Test
  void headlessSeparateFiles() throws Exception
  {
    File dir = new File(s_dir, "sep");
    dir.mkdirs();
    ExportAPI api = new ExportAPI();
    api.setExtractListModel(model("csv"));
    api.setTargetFormat(target(TargetFormat.MULTIPLE_FILES, dir));
    assertEquals(ExitCode.EXIT_SUCCESS, api.writeExportHeadless());
    assertTrue(read(new File(dir, "EMP.sql")).contains("CREATE TABLE \"HR\".\"EMP\""));
    assertEquals("\"ID\",\"NAME\"\n1,\"Smith, J\"\n2,\"O'Brien\"\n", read(new File(dir, "EMP_DATA_TABLE.csv")).replace("\r", ""));
    File[] control = dir.listFiles((d, n) -> n.startsWith("export"));
    assertEquals(1, control.length);
    String script = read(control[0]);
    assertTrue(script.contains("@" + new File(dir, "EMP.sql").getPath()) && script.contains("--@" + new File(dir, "EMP_DATA_TABLE.csv").getPath()), script);
  }

  /** A data export for a cloud deployment sets the session's territory to AMERICA and then back to the database's (AMERICA). */
  @Test
  void cloudDeploySetsSessionNls() throws Exception
  {
    Db.sql(s_conn, "alter session set nls_territory = 'GERMANY'");
    ExtractListModel m = model("insert");
    TargetFormat tf = target(TargetFormat.WORKSHEET, new File(s_dir, "cloud.sql"));
    tf.isDeployCloud(true);
    ExportAPI api = new ExportAPI();
    api.setExtractListModel(m);
    api.setTargetFormat(tf);
    assertTrue(api.deployDataObjectSave(m.getFirstDataObject()).contains("O''Brien"));
    assertEquals("AMERICA", Db.one(s_conn, "select value from nls_session_parameters where parameter = 'NLS_TERRITORY'"));
  }

  /** A global filter typed with spaces before its WHERE keeps the rows it names. */
  @Test
  void headlessGlobalWhere() throws Exception
  {
    File dir = new File(s_dir, "where");
    dir.mkdirs();
    ExtractListModel m = model("csv");
    m.setGlobalWhere("  where id = 2");
    ExportAPI api = new ExportAPI();
    api.setExtractListModel(m);
    api.setTargetFormat(target(TargetFormat.MULTIPLE_FILES, dir));
    assertEquals(ExitCode.EXIT_SUCCESS, api.writeExportHeadless());
    assertEquals("\"ID\",\"NAME\"\n2,\"O'Brien\"\n", read(new File(dir, "EMP_DATA_TABLE.csv")).replace("\r", ""));
  }

  /** The headless loader export into a zip holds the control file and its data file; nothing goes to the working folder. */
  @Test
  void headlessLoaderZip() throws Exception
  {
    File stray = new File("EMP_DATA_TABLE.ldr");
    stray.delete();
    File zip = new File(s_dir, "ldr.zip");
    TargetFormat tf = target(TargetFormat.MULTIPLE_FILES, zip);
    tf.isCompressed(true);
    ExportAPI api = new ExportAPI();
    api.setExtractListModel(model("loader"));
    api.setTargetFormat(tf);
    assertEquals(ExitCode.EXIT_SUCCESS, api.writeExportHeadless());
    try (ZipFile z = new ZipFile(zip))
    {
      assertTrue(new String(z.getInputStream(z.getEntry("EMP_DATA_TABLE.ctl")).readAllBytes(), StandardCharsets.UTF_8).contains("INFILE 'EMP_DATA_TABLE.ldr'"));
      ZipEntry data = z.getEntry("EMP_DATA_TABLE.ldr");
      assertTrue(data != null && new String(z.getInputStream(data).readAllBytes(), StandardCharsets.UTF_8).startsWith("1|\"Smith, J\""));
    }
    assertFalse(stray.exists());
  }

  /** The headless export of separate files into a zip whose last entry is the insert script: the controlling script runs that one too. */
  @Test
  void headlessZipRunsItsLastScript() throws Exception
  {
    File zip = new File(s_dir, "data.zip");
    TargetFormat tf = target(TargetFormat.MULTIPLE_FILES, zip);
    tf.isCompressed(true);
    ExtractListModel m = model("insert");
    // no DDL export options: no constraint entries follow the data's
    m.getDDLFormat().isExtractEnabled(false);
    ExportAPI api = new ExportAPI();
    api.setExtractListModel(m);
    api.setTargetFormat(tf);
    assertEquals(ExitCode.EXIT_SUCCESS, api.writeExportHeadless());
    try (ZipFile z = new ZipFile(zip))
    {
      String script = new String(z.getInputStream(z.getEntry(tf.getControllingFile())).readAllBytes(), StandardCharsets.UTF_8);
      assertTrue(script.contains("@@EMP_DATA_TABLE.sql"), script);
    }
  }

  /**
   * A DATE, an afternoon TIMESTAMP and text with a comma and a quote, written by the loader, fixed and text formats;
   * the insert format's script, run, gives a CLOB over 4000 characters back whole.
   */
  @Test
  void headlessDateFormats() throws Exception
  {
    File dir = new File(s_dir, "t1");
    dir.mkdirs();
    for (String format : new String[] { "loader", "fixed", "text", "insert" })
    {
      ExportAPI api = new ExportAPI();
      api.setExtractListModel(model("T1", format));
      api.setTargetFormat(target(TargetFormat.MULTIPLE_FILES, dir));
      assertEquals(ExitCode.EXIT_SUCCESS, api.writeExportHeadless());
    }
    // the DATE in the control file's DATE mask, the TIMESTAMP in its FF mask
    assertTrue(read(new File(dir, "T1_DATA_TABLE.ldr")).startsWith("1|\"a,\"\"b\"|12.5|\"2020-01-15 00:00:00\"|\"2020-01-15 15:30:00.500000000\"|"));
    // fixed: each date in the width of the session's format, AM and PM kept
    String fixed = read(new File(dir, "T1_DATA_TABLE.txt"));
    assertTrue(fixed.contains("12.00.00.000000000 AM15-JAN-20 03.30.00.500000000 PM"), fixed);
    assertTrue(read(new File(dir, "T1_DATA_TABLE.tsv")).startsWith("N\tS\tAMT\tD\tTS\tC"));
    // insert: the script, run as a worksheet runs it, gives the long CLOB back whole
    Db.sql(s_conn, "delete from t1");
    String run = ScriptUtils.runSqlReturnResult(read(new File(dir, "T1_DATA_TABLE.sql")), Connections.getInstance().getConnection(s_conn));
    assertEquals(CLOB, Db.one(s_conn, "select c from t1 where n = 2"), run);
  }
}
