/*
 * Tests ApexImporter against small export files that the file helper writes into a JUnit temporary
 * folder. getInfo pulls application fields from create_flow or import_begin blocks, and
 * processFile wraps an export in an install script built from an options map. getScriptStatus
 * reports whether an export has an install script and whether it is conditional. The last two
 * tests drive the import wizard: the file page's refusals in onExit, and lookups of an application
 * id and workspace against sys.apex_* tables that the test fills itself.
 */
package oracle.dbtools.raptor.xm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTextField;

import oracle.dbtools.raptor.apex.importer.ApexImportArb;
import oracle.dbtools.raptor.apex.importer.ApexImportFilePanel;
import oracle.dbtools.raptor.apex.importer.ApexImporter;
import oracle.dbtools.raptor.apex.importer.ApexImporter.ScriptStatus;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.Namespace;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reading an APEX export file and writing the install script that wraps it; the import wizard's checks. */
class ApexImportFileTest
{
  /**
   * JUnit gives each test a fresh folder, so tests that write files of the same name do not clash.
   */
  @TempDir
  Path dir;

  /**
   * Writes the lines as UTF-8 with a line separator after each, creating or truncating the file,
   * and returns its path as a string. With no lines it writes an empty file, which is how the
   * empty.sql case is made.
   */
  private String file(String name, String... lines) throws Exception
  {
    Path p = dir.resolve(name);
    Files.write(p, List.of(lines), StandardCharsets.UTF_8);
    return p.toString();
  }

  @Test
  void readsExportAndWritesInstallScript() throws Exception
  {
    String export = file("f100.sql",
                         "prompt  APPLICATION 100 - My App",
                         "begin",
                         "wwv_flow_api.create_flow(",
                         " p_id => nvl(wwv_flow_application_install.get_application_id,100),",
                         " p_name => nvl(wwv_flow_application_install.get_application_name,'My App'),",
                         " p_alias => 'F100',",
                         " p_owner => nvl(wwv_flow_application_install.get_schema,'HR'),",
                         "end;");
    // The nvl defaults are taken as the values: the 100 in nvl(...get_application_id,100) becomes
    // p_id, and 'My App' loses its quotes. p_build_status is not in the file, yet it is still
    // returned as RUN_AND_BUILD.
    Map<String, String> info = ApexImporter.getInfo(export);
    assertEquals(Map.of("p_id", "100", "p_name", "My App", "p_alias", "F100", "p_owner", "HR",
                        "p_build_status", "RUN_AND_BUILD"), info);

    // The map is mutable because later steps put new values for p_id and SCRIPT.RUN. The name
    // O'Brien tests quoting: the expected line doubles the apostrophe to 'O''Brien'.
    Map<String, String> options = new HashMap<>(Map.of("p_id", "100", "SCRIPT.RUN", "TRUE", "p_name", "O'Brien",
                                                       "sgid", "1234", "p_alias", "F1", "p_owner", "HR"));
    File out = dir.resolve("install.sql").toFile();
    assertTrue(ApexImporter.processFile(new File(export), out, options));
    // The script is set scan off, then a PL/SQL block of apex_application_install calls in a fixed
    // order. Numeric p_id 100 gives set_application_id(100) plus generate_offset, SCRIPT.RUN TRUE
    // gives set_auto_install_sup_obj(true), and sgid 1234 gives the workspace id. After the block
    // come a slash, the export run by its quoted absolute path, and commit.
    assertEquals(List.of("set scan off", "begin",
                         "    apex_application_install.set_application_id(100);",
                         "    apex_application_install.set_auto_install_sup_obj(true);",
                         "    apex_application_install.generate_offset;",
                         "    apex_application_install.set_application_name('O''Brien');",
                         "    apex_application_install.set_workspace_id(1234);",
                         "    apex_application_install.set_application_alias('F1');",
                         "    apex_application_install.set_schema('HR');",
                         "end;", "/", "@'" + new File(export).getAbsolutePath() + "'", "commit;"),
                 Files.readAllLines(out.toPath()));

    // AUTO lets the target choose the id; an id that is no number writes no script
    options.put("p_id", "AUTO");
    options.put("SCRIPT.RUN", "FALSE");
    assertTrue(ApexImporter.processFile(new File(export), out, options));
    List<String> auto = Files.readAllLines(out.toPath());
    // Index 2 is the first line after set scan off and begin; with AUTO it holds
    // generate_application_id in place of set_application_id.
    assertEquals("    apex_application_install.generate_application_id;", auto.get(2));
    // SCRIPT.RUN FALSE is written as false in the same call that took true above.
    assertEquals("    apex_application_install.set_auto_install_sup_obj(false);", auto.get(3));
    options.put("p_id", "x");
    assertFalse(ApexImporter.processFile(new File(export), out, options));
  }

  /**
   * Edge cases of the export reader, the block-start check and the id replacement.
   */
  @Test
  void exportFieldsFollowTheirPrecedence() throws Exception
  {
    // nothing found: only the default build status and an empty id to be filled in
    assertEquals(Map.of("p_build_status", "RUN_AND_BUILD", "p_id", ""), ApexImporter.getInfo(file("empty.sql")));

    // a newer export: the import_begin block's default id wins over create_flow's
    Map<String, String> info = ApexImporter.getInfo(file("f200.sql",
                                                         "wwv_flow_imp.import_begin (",
                                                         " p_version_yyyy_mm_dd=>'2022.10.07'",
                                                         ",p_default_application_id=>200",
                                                         ");",
                                                         "end;",
                                                         "wwv_flow_imp.create_flow(",
                                                         " p_id=>wwv_flow.g_flow_id",
                                                         ",p_display_id=>nvl(wwv_flow_application_install.get_application_id,150)",
                                                         ",p_name=>nvl(wwv_flow_application_install.get_application_name,'Two')",
                                                         ");",
                                                         "end;"));
    // The create_flow p_id here is wwv_flow.g_flow_id, an expression, and its display id 150 is
    // also passed over for import_begin's 200.
    assertEquals("200", info.get("p_id"));
    // p_name still comes from create_flow, so fields from both blocks end up in one map.
    assertEquals("Two", info.get("p_name"));

    // a value left empty, or an nvl whose closing parenthesis is on the next line, does not end the reading
    info = ApexImporter.getInfo(file("f300.sql",
                                     "wwv_flow_api.create_flow(",
                                     " p_id => 300,",
                                     " p_flow_version => ",
                                     " p_name => nvl(wwv_flow_application_install.get_application_name,",
                                     "   'Three'),",
                                     " p_alias => 'F300',",
                                     "end;"));
    assertEquals("300", info.get("p_id"));
    // p_alias stands after both awkward lines, so finding F300 shows the reading went on past
    // them.
    assertEquals("F300", info.get("p_alias"));

    // only a plain call of a wwv_ package starts a block: no comment, string, or longer path
    assertFalse(ApexImporter.isFalsePositive("wwv_flow_api.create_flow("));
    assertTrue(ApexImporter.isFalsePositive("a.b.create_flow("));
    assertTrue(ApexImporter.isFalsePositive("--wwv_flow_api.create_flow("));

    // an id is replaced only where it stands alone
    assertEquals("200 1000 2100", ApexImporter.procedurealRegexp("100 1000 2100", "100", "200"));
  }

  /**
   * The three exports give the three statuses: no create_install_script block, one without a
   * condition, and one carrying p_condition_type.
   */
  @Test
  void installScriptStatus() throws Exception
  {
    assertEquals(ScriptStatus.NONE, ApexImporter.getScriptStatus(file("none.sql", "begin", "null;", "end;")));
    assertEquals(ScriptStatus.NONCONDITIONAL, ApexImporter.getScriptStatus(file("plain.sql",
        "wwv_flow_api.create_install_script(",
        "  p_id => 1,",
        "  p_name => 'tables');",
        "end;")));
    assertEquals(ScriptStatus.CONDTIONAL, ApexImporter.getScriptStatus(file("cond.sql",
        "wwv_flow_api.create_install_script(",
        "  p_id => 1,",
        "  ,p_condition_type=>'EXISTS'",
        "end;")));
  }

  /** The file page takes only a file that holds an application. */
  @Test
  void filePageTakesOnlyAnExport() throws Exception
  {
    Db.start();
    String export = file("f300.sql", "wwv_flow_api.create_flow(", " p_id => 300,", " p_name => 'Three',", "end;");
    // The panel is built on the event dispatch thread, as Swing components must be.
    ApexImportFilePanel page = Gui.onEdt(ApexImportFilePanel::new);
    // A forward traversal over an empty Namespace; once the page accepts a file it is stored there
    // under FILENAME.
    TraversableContext ctx = new TraversableContext(new Namespace(), TraversableContext.FORWARD_TRAVERSAL);
    // Each case is a typed path and the resource key of the expected refusal, or null when the
    // page should accept. The folder is refused as not found, and a SQL file without create_flow
    // as not valid.
    String[][] cases = { { dir.toString(), ApexImportArb.FILE_NOT_FOUND }, { file("notes.sql", "select 1 from dual;"), ApexImportArb.FILE_NOT_VALID },
                         { export, null } };
    for (String[] c : cases)
    {
      Gui.onEdt(() -> {
        // typed into the file box
        JTextField box = Gui.all(page, JTextField.class).get(0);
        box.setText(c[0]);
        // postActionEvent fires the field's action listeners as Enter would, so the panel picks up
        // the typed text.
        box.postActionEvent();
      });
      // onExit runs on the event thread and its TraversalException is returned instead of thrown,
      // giving the message to compare, or null when the page accepts.
      TraversalException refused = Gui.onEdt(() -> {
        try
        {
          page.onExit(ctx);
          return null;
        }
        catch (TraversalException e)
        {
          return e;
        }
      });
      // The typed path is the failure message, so a failure names its case.
      assertEquals(c[1] == null ? null : ApexImportArb.getString(c[1]), refused == null ? null : refused.getMessage(), c[0]);
    }
    // After the loop FILENAME holds the export, which is both the last case and the only accepted
    // one.
    assertEquals(export, ctx.get("FILENAME"));
  }

  /** The wizard's checks of an application id and a workspace on the target database. */
  @Test
  void idAndWorkspaceChecksOnTheDatabase() throws Exception
  {
    Db.start();
    // As system, the test empties and refills the APEX views. The checks then see release 23.1.0
    // and workspace WS1 (id 1234, schema HR), which owns application 100, named Orders, with alias
    // F100.
    Db.sql(TestHost.addConnection("xm_apex_sys", "system", "xmapex"), "delete from sys.apex_release",
           "delete from sys.apex_applications", "delete from sys.apex_workspace_schemas", "insert into sys.apex_release values ('23.1.0')",
           "insert into sys.apex_workspace_schemas values (1234, 'WS1', 'HR')",
           "insert into sys.apex_applications values ('WS1', 1234, 100, 'Orders', 'F100', 'HR')");
    String hr = TestHost.addConnection("xm_apex", "hr", "xmapex");
    Connection conn = Connections.getInstance().getConnection(hr);
    // validateApexVersion takes the connection name, not the Connection, and accepts the 23.1.0
    // release inserted above.
    assertTrue(ApexImporter.validateApexVersion(hr));
    // an id taken in the workspace (1), free (0), taken in another workspace (-1)
    assertEquals(1, ApexImporter.checkAvail(conn, 1234L, 100L));
    assertEquals(0, ApexImporter.checkAvail(conn, 1234L, 200L));
    // Workspace 99 does not exist, but application 100 belongs to 1234, so the id counts as taken
    // elsewhere.
    assertEquals(-1, ApexImporter.checkAvail(conn, 99L, 100L));
    assertEquals("Orders", ApexImporter.getAppName(conn, 1234L, 100L));
    // The lower-case ws1 still matches WS1.
    assertTrue(ApexImporter.checkAvailAccess(conn, "ws1"));
    // A workspace name found in no row gives false.
    assertFalse(ApexImporter.checkAvailAccess(conn, "none"));
  }
}
