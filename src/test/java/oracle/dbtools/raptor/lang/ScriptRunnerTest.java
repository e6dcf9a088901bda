package oracle.dbtools.raptor.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.utils.ScriptUtils;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The script runner: the statements of a script run in turn, with feedback, rows, errors (with their line) and substitution. */
class ScriptRunnerTest
{
  private static Connection s_conn;

  @BeforeAll
  static void connect() throws Exception
  {
    s_conn = Connections.getInstance().getConnection(TestHost.addConnection("langscript", "hr", "langscript"));
  }

  /** What the copy tools log for a script: each statement's feedback and rows; an error names its line, and the rest still runs. */
  @Test
  void runsEachStatementOfScript() throws Exception
  {
    try (Statement s = s_conn.createStatement())
    {
      s.execute("drop table if exists sr_t");
    }
    String out = ScriptUtils.runSqlReturnResult("create table sr_t (x number, y varchar2(10));\n"
        + "insert into sr_t values (1, 'a');\n"
        + "-- a comment\n"
        + "select x, y from sr_t;\n"
        + "select * from nosuch;\n"
        + "update sr_t\nset x = 2\n/\n", s_conn);
    assertTrue(out.startsWith("Table created.\n\n1 row inserted.\n\nX Y\n- -\n1 a\n\n1 row selected.\n"), out);
    assertTrue(out.contains("Error starting at line : 5 in command -\nselect * from nosuch\nError report -\n"), out);
    assertTrue(out.endsWith("1 row updated."), out);
    // @ runs a file, its name also in quotes (as the APEX import writes it); a number prints in plain digits
    java.io.File file = java.io.File.createTempFile("sr_at", ".sql");
    java.nio.file.Files.writeString(file.toPath(), "select x * 10 z from sr_t;\n");
    String at = ScriptUtils.runSqlReturnResult("@'" + file + "'\n", s_conn);
    assertTrue(at.startsWith("Z\n--\n20\n"), at);
  }

  /** A @@ in a script run with @ names a file beside that script (in a sub-folder too); the worksheet's own @@ stays beside the worksheet. */
  @Test
  void nestedScriptsRunBesideTheirCaller() throws Exception
  {
    java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("sr_nest");
    java.nio.file.Files.createDirectory(dir.resolve("sub"));
    java.nio.file.Files.writeString(dir.resolve("a.sql"), "@@b.sql\n@@sub/c.sql\n");
    java.nio.file.Files.writeString(dir.resolve("b.sql"), "select 'b' ran_b from dual;\n");
    java.nio.file.Files.writeString(dir.resolve("sub/c.sql"), "select 'c' ran_c from dual;\n@@d.sql\n");
    java.nio.file.Files.writeString(dir.resolve("sub/d.sql"), "select 'd' ran_d from dual;\n");
    java.nio.file.Path ws = java.nio.file.Files.createTempDirectory("sr_ws");
    java.nio.file.Files.writeString(ws.resolve("w.sql"), "select 'w' ran_w from dual;\n");
    String sheet = ws.resolve("sheet.sql").toString();
    ScriptRunnerContext ctx = new ScriptRunnerContext();
    ctx.setSourceRef(sheet);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ScriptExecutor executor = new ScriptExecutor("@" + dir.resolve("a.sql") + "\n@@w.sql\n", s_conn);
    executor.setScriptRunnerContext(ctx);
    executor.setOut(bytes);
    executor.run();
    String out = bytes.toString(StandardCharsets.UTF_8);
    for (String ran : new String[] { "RAN_B\n-----\nb", "RAN_C\n-----\nc", "RAN_D\n-----\nd", "RAN_W\n-----\nw" })
    {
      assertTrue(out.contains(ran), out);
    }
    assertEquals(sheet, ctx.getSourceRef());
  }

  /** DEFINE values and asked-for values replace &amp;name; &amp;&amp;name keeps the answer for the next use; SET DEFINE OFF; ends it. */
  @Test
  void substitutesVariables() throws Exception
  {
    List<String> asked = new ArrayList<String>();
    ScriptRunnerContext ctx = new ScriptRunnerContext();
    ctx.setSubstitutionFieldProvider((c, name) -> {
      asked.add(name);
      return "7";
    });
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ScriptExecutor executor = new ScriptExecutor("define col = n\nselect &&v &col from dual;\nselect &v + 1 m from dual;\nset define off;\nselect 'OK&v' s from dual;\n", s_conn);
    executor.setScriptRunnerContext(ctx);
    executor.setOut(bytes);
    executor.run();
    String out = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(List.of("v"), asked);
    assertTrue(out.contains("N\n-\n7\n"), out);
    assertTrue(out.contains("M\n-\n8\n"), out);
    assertTrue(out.contains("OK&v"), out);
  }

  /** A query prints at most the rows the Worksheet preference allows (MAXSCRIPTROWS), whatever it returns. */
  @Test
  void printsAtMostThePreferredRows() throws Exception
  {
    try (Statement s = s_conn.createStatement())
    {
      s.execute("create table if not exists sr_rows as select x from system_range(1, 8)");
    }
    DBConfig.getInstance().putString("MAXSCRIPTROWS", "3");
    try
    {
      String out = ScriptUtils.runSqlReturnResult("select x from sr_rows order by x;\n", s_conn);
      assertTrue(out.startsWith("X\n-\n1\n2\n3\n\n3 rows selected."), out);
    }
    finally
    {
      DBConfig.getInstance().putString("MAXSCRIPTROWS", "5000");
    }
  }
}
