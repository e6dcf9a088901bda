/*
 * Builds a small HR schema once and checks the text produced for it by DDLGenerator, the DATA
 * handler from DDLRegistry and the quick export. The schema holds tables, an index, a view, a
 * sequence, a package, a procedure, a trigger and two rows. The generator is a shared singleton,
 * so tests that change its formatting or writer reset them in finally and later tests get the
 * usual output. Each object is addressed by a navigator URL built from the connection name, schema
 * HR, the object type and the object name.
 */
package oracle.dbtools.raptor.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.StringWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.export.service.ExportParms;
import oracle.dbtools.export.service.ExportServiceType;
import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.ddl.DDLGenerator;
import oracle.dbtools.raptor.ddl.DDLRegistry;
import oracle.dbtools.raptor.ddl.IObjectDDL;
import oracle.dbtools.raptor.ddl.TargetFormat;
import oracle.dbtools.raptor.export.service.ExportLauncherSD;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** DDL of database objects through the project's generators, quick DDL, data as INSERTs. */
class DdlTest
{
  /**
   * Name of the connection set up once for every test in the class.
   */
  private static String s_conn;

  @BeforeAll
  static void setUp() throws Exception
  {
    s_conn = TestHost.addConnection("ddltest", "hr", "datatest_ddl");
    Connection conn = Connections.getInstance().getConnection(s_conn);
    try (Statement s = conn.createStatement())
    {
      Db.execute(s, "create table emp (id number(4) primary key, name varchar2(20) not null, hired date default sysdate)");
      Db.execute(s, "create index emp_name_ix on emp (name desc)");
      // A child table with a named foreign key to emp, so its script must carry the REFERENCES
      // clause.
      Db.execute(s, "create table emp_child (id number(6,0), emp_id number(6,0) constraint emp_child_fk references emp(id))");
      Db.execute(s, "create view emp_v as select id, name from emp");
      Db.execute(s, "create sequence emp_seq start with 5 increment by 2");
      s.execute("insert into emp (id, name) values (1, 'a')");
      // Two rows, id 1 named a and id 7 with a quote in its name, which the DATA test filters and
      // quotes.
      s.execute("insert into emp (id, name) values (7, 'b''s')");
      Db.execute(s, "create package pricing as\n  function net(p number) return number;\nend pricing;");
      Db.execute(s, "create package body pricing as\n  function net(p number) return number is\n  begin\n    return p * 0.9;\n  end net;\nend pricing;");
      Db.execute(s, "create procedure touch_emp(p_id number) is\nbegin\n  update emp set name = name where id = p_id;\nend;");
      Db.execute(s, "create trigger emp_child_bi before insert on emp_child for each row\nbegin\n  :new.id := nvl(:new.id, 0);\nend;");
    }
  }

  /**
   * Builds the object's URL from HR's folder URL for the type, then adds the name; the type DATA
   * gives the object that the DATA handler takes.
   */
  static DBObject object(String type, String name)
  {
    URL base = DBURLFormatHelper.getURL("sqldev.nav", s_conn, null, "HR", type);
    return new DBObject(DBURLFormatHelper.getURL(base, name));
  }

  /**
   * The generators of TABLE, VIEW, SEQUENCE and INDEX give the object's CREATE statement, those of PL/SQL units
   * (Quick DDL's script) CREATE OR REPLACE and the unit's text; without the schema option the owner goes.
   */
  @Test
  void ddlPerObjectType() throws Exception
  {
    DDLGenerator gen = DDLGenerator.getInstance();
    String table = gen.getDDL(object("TABLE", "EMP"));
    assertTrue(table.contains("CREATE TABLE \"HR\".\"EMP\""), table);
    assertTrue(table.contains("\"NAME\" VARCHAR2(20) NOT NULL"), table);
    assertTrue(table.contains("PRIMARY KEY (\"ID\")"), table);
    assertTrue(gen.getDDL(object("VIEW", "EMP_V")).contains("CREATE OR REPLACE FORCE VIEW \"HR\".\"EMP_V\""));
    String seq = gen.getDDL(object("SEQUENCE", "EMP_SEQ"));
    // Created with start 5, increment 2; the generator writes INCREMENT BY before START WITH.
    assertTrue(seq.contains("CREATE SEQUENCE \"HR\".\"EMP_SEQ\"") && seq.contains("INCREMENT BY 2 START WITH 5"), seq);
    // The DESC on the index column is kept.
    assertTrue(gen.getDDL(object("INDEX", "EMP_NAME_IX")).contains("CREATE INDEX \"HR\".\"EMP_NAME_IX\" ON \"HR\".\"EMP\" (\"NAME\" DESC)"));
    // getScriptDDL adds a banner comment and writes the foreign key as a named constraint clause.
    String script = gen.getScriptDDL(object("TABLE", "EMP_CHILD"));
    assertTrue(script.contains("--  DDL for Table EMP_CHILD"), script);
    assertTrue(script.contains("CONSTRAINT \"EMP_CHILD_FK\" FOREIGN KEY (\"EMP_ID\") REFERENCES \"HR\".\"EMP\" (\"ID\")"), script);
    String spec = gen.getScriptDDL(object("PACKAGE", "PRICING"));
    // The spec's own source follows the CREATE OR REPLACE heading and ends with a slash line;
    // nothing of the body appears.
    assertTrue(spec.contains("--  DDL for Package PRICING") && spec.contains("CREATE OR REPLACE package \"HR\".\"PRICING\" as\n"
                             + "  function net(p number) return number;\nend pricing;\n/") && !spec.contains("body"), spec);
    String body = gen.getScriptDDL(object("PACKAGE BODY", "PRICING"));
    assertTrue(body.contains("CREATE OR REPLACE package body \"HR\".\"PRICING\" as\n  function net(p number) return number is\n"), body);
    assertTrue(gen.getScriptDDL(object("PROCEDURE", "TOUCH_EMP")).contains("CREATE OR REPLACE procedure \"HR\".\"TOUCH_EMP\"(p_id number) is\n"
                                                                           + "begin\n  update emp set name = name where id = p_id;\nend;"));
    String trigger = gen.getScriptDDL(object("TRIGGER", "EMP_CHILD_BI"));
    assertTrue(trigger.contains("CREATE OR REPLACE trigger \"HR\".\"EMP_CHILD_BI\" before insert on emp_child for each row\nbegin\n"), trigger);

    // A format with the schema option off, swapped in for one check.
    DDLFormat noSchema = new DDLFormat();
    noSchema.setSchema(false);
    DDLFormat before = gen.getFormating();
    gen.setFormating(noSchema);
    try
    {
      assertTrue(gen.getDDL(object("TABLE", "EMP")).contains("CREATE TABLE \"EMP\""));
    }
    finally
    {
      // Put back in finally, so a failed assertion cannot leave the shared generator writing
      // without schema names.
      gen.setFormating(before);
    }
  }

  /** The DATA generator writes the rows that pass the filter as INSERTs between banners. */
  @Test
  void dataAsInserts() throws Exception
  {
    StringWriter out = new StringWriter();
    // The DATA handler writes through the generator's writer, so the output is captured here and
    // the writer is cleared afterwards.
    DDLGenerator.getInstance().setWriter(out);
    try
    {
      IObjectDDL data = DDLRegistry.getHandler("Oracle#DATA");
      // Of ids 1 and 7, only 7 passes ID > 5.
      data.setFilter("ID > 5");
      data.getDDL(object("DATA", "EMP"));
    }
    finally
    {
      DDLGenerator.getInstance().setWriter(null);
    }
    String text = out.toString();
    assertTrue(text.contains("--   DATA FOR TABLE EMP") && text.contains("--   FILTER = ID > 5")
               && text.contains("--   END DATA FOR TABLE EMP"), text);
    // The kept name b's appears with its quote doubled; row 1's 'a' is absent.
    assertTrue(text.contains("'b''s'") && !text.contains("'a'"), text);
    // split gives one more piece than there are matches, ignoring case, so one INSERT yields two
    // pieces and a count of 1.
    assertEquals(1, text.split("(?i)insert into").length - 1, text);
  }

  /** An interval is written as the server's text of it, which an INSERT takes. */
  @Test
  void intervalAsInsert() throws Exception
  {
    Db.sql(s_conn, "create table span (d interval day to second)",
           "insert into span values (interval '2 03:04:05.5' day to second)");
    StringWriter out = new StringWriter();
    DDLGenerator.getInstance().setWriter(out);
    try
    {
      DDLRegistry.getHandler("Oracle#DATA").getDDL(object("DATA", "SPAN"));
    }
    finally
    {
      DDLGenerator.getInstance().setWriter(null);
    }
    // The server writes 2 days 03:04:05.5 as +02 03:04:05.500000: the sign first, the day in two
    // digits and six fraction digits.
    assertTrue(out.toString().contains("values ('+02 03:04:05.500000');"), out.toString());
  }

  /** Quick DDL to the clipboard, as the navigator's Quick DDL menu starts it; the text runs as written on another database. */
  @Test
  void quickDdlToClipboard() throws Exception
  {
    ExportParms parms = new ExportParms();
    parms.setSourceDBObjectList(Arrays.<BasicDBObject>asList(object("TABLE", "EMP")));
    parms.setSaveAsType(TargetFormat.CLIPBOARD);
    parms.setServiceType(ExportServiceType.QUICK);
    ExportLauncherSD launcher = new ExportLauncherSD();
    // start must report success before export is called.
    assertEquals(ExitCode.EXIT_SUCCESS, launcher.start(parms));
    // This run owns the clipboard before the export sets it, so the reads below stay local and
    // never wait on another program that owns it.
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""), null);
    launcher.export();
    String clip = "";
    // Polls the clipboard up to 100 times, 100 ms apart, about 10 seconds, until the table text
    // shows.
    for (int i = 0; i < 100 && !clip.contains("CREATE TABLE"); i++)
    {
      Thread.sleep(100);
      Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
      clip = cb.isDataFlavorAvailable(DataFlavor.stringFlavor) ? (String) cb.getData(DataFlavor.stringFlavor) : "";
    }
    // A column declared number(4) comes back as NUMBER(4,0).
    assertTrue(clip.contains("CREATE TABLE \"HR\".\"EMP\"") && clip.contains("\"ID\" NUMBER(4,0)"), clip);
    // Quick DDL carries no rows, so no INSERT text.
    assertTrue(!clip.contains("Insert into"), clip);
    // The nanoTime suffix gives each run its own service name, so the target schema has no EMP
    // from an earlier run.
    Connection other = Connections.getInstance().getConnection(TestHost.addConnection("ddlother", "hr", "datatest_ddl_" + System.nanoTime()));
    try (Statement s = other.createStatement())
    {
      // Comment lines are blanked before splitting on semicolons, so a banner is never sent as a
      // statement; blank pieces are skipped.
      for (String statement : clip.replaceAll("(?m)^--.*$", "").split(";"))
      {
        if (!statement.isBlank())
        {
          s.execute(statement);
        }
      }
    }
    // 'P' is the dictionary's code for a primary key, so the key came across with the table.
    assertEquals("P", DBUtil.getInstance(other).executeReturnOneCol("select constraint_type from user_constraints where table_name = 'EMP'"));
  }
}
