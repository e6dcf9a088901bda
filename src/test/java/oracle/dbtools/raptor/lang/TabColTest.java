/*
 * Checks how TabCol rewrites select lists against real tables. The setup registers a connection
 * and creates emp and dept once for the whole class. Each test passes SQL through rewrite, which
 * builds a TabCol from the connection name, fetches the columns and disambiguates them. The result
 * is compared as exact text.
 */
package oracle.dbtools.raptor.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Statement;

import oracle.dbtools.parser.plsql.TabCol;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A select list with every column named and given a unique alias (star expanded from the dictionary). */
class TabColTest
{
  /**
   * This holds the registered connection name, not a Connection, because TabCol is built from the
   * name.
   */
  private static String s_conn;

  @BeforeAll
  static void tables() throws Exception
  {
    s_conn = TestHost.addConnection("langtabcol", "scott", "langtabcol");
    Connection c = Connections.getInstance().getConnection(s_conn);
    try (Statement s = c.createStatement())
    {
      Db.execute(s, "create table emp (empno number, ename varchar2(10), deptno number)");
      Db.execute(s, "create table dept (deptno number, dname varchar2(14), loc varchar2(13))");
    }
  }

  @Test
  void expandsStarInTableOrder() throws Exception
  {
    // The star expands in the order the columns were created, and each column gets its own name,
    // upper-cased, as its alias.
    assertEquals("select EMPNO EMPNO, ENAME ENAME, DEPTNO DEPTNO from emp", rewrite("select * from emp"));
  }

  /** Columns of two tables are qualified by their alias; a second DEPTNO gets a suffix. */
  @Test
  void disambiguatesJoinedColumns() throws Exception
  {
    assertEquals("select e.EMPNO EMPNO, e.ENAME ENAME, e.DEPTNO DEPTNO, d.DEPTNO DEPTNO_0, d.DNAME DNAME, d.LOC LOC "
        + "from emp e, dept d where e.deptno = d.deptno", rewrite("select * from emp e, dept d where e.deptno = d.deptno"));
    // An alias the user gave is upper-cased and kept. A repeated alias gets a numbered suffix
    // starting at 0, so the two c aliases become C and C_0.
    assertEquals("select 1 A, 1*1 C, count(*) C_0 from emp", rewrite("select 1 a, 1*1 c, count(*) c from emp"));
  }

  private static String rewrite(String sql) throws Exception
  {
    TabCol tc = new TabCol(s_conn);
    return tc.disambiguate(tc.fetchColumns(sql));
  }
}
