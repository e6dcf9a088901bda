package oracle.dbtools.raptor.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.parser.plsql.DictionaryQuery;
import oracle.dbtools.parser.plsql.Item;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.Test;

/** The dictionary search behind Find DB Object and the search by type. */
class DictionaryQueryTest
{
  @Test
  void findsObjectsByPatternTypeAndOwner() throws Exception
  {
    String conn = TestHost.addConnection("langdict", "hr", "langdict");
    Connection c = Connections.getInstance().getConnection(conn);
    try (Statement s = c.createStatement())
    {
      Db.execute(s, "create table employees (id number)");
      Db.execute(s, "create table emp (id number)");
      Db.execute(s, "create table dept (id number)");
      Db.execute(s, "create view emp_v as select id from emp");
    }
    assertEquals(List.of("EMP TABLE HR", "EMPLOYEES TABLE HR"), names(conn, "EMP%", "TABLE"));
    // no wildcard: the exact name (upper-cased), of any of the types
    assertEquals(List.of("EMP_V VIEW HR"), names(conn, "emp_v", "TABLE", "VIEW"));
  }

  /** The search for a member in the source of a package (go to declaration): one item per line that names it. */
  @Test
  void findsMemberInPackageSource() throws Exception
  {
    String conn = TestHost.addConnection("langdictsrc", "hr", "langdictsrc");
    Db.sql(conn, "create or replace package pk as\nprocedure run_it;\nend;",
      "create or replace package body pk as\nprocedure run_it is\nbegin\n  null;\nend;\nend;");
    DictionaryQuery q = new DictionaryQuery(conn, null);
    q.prepareAllSource("HR", "PK", "run_it");
    List<String> ret = new ArrayList<String>();
    for (Item i : q.fetch("run_it"))
    {
      ret.add(i.colType + " " + i.line + " " + i.col);
    }
    assertEquals(List.of("PACKAGE 2 11", "PACKAGE BODY 2 11"), ret);
  }

  private static List<String> names(String conn, String text, String... types)
  {
    DictionaryQuery q = new DictionaryQuery(conn, null);
    q.prepareAllObjects(text, types, new String[] { "HR" });
    List<String> ret = new ArrayList<String>();
    for (Item i : q.fetch(null))
    {
      ret.add(i.objName + " " + i.objType + " " + i.owner);
    }
    return ret;
  }
}
