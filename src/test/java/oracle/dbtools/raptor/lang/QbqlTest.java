package oracle.dbtools.raptor.lang;

import static org.junit.jupiter.api.Assertions.assertTrue;

import oracle.dbtools.qbql.Database;
import oracle.dbtools.qbql.Query;
import oracle.dbtools.util.Service;

import org.junit.jupiter.api.Test;

/** The QBQL translator reads the columns of the program's relvars from a MySQL-compatible database and keeps its inline tables. */
class QbqlTest
{
  @Test
  void translatesTestProgram() throws Exception
  {
    // with the database out of reach the program still translates, without the columns
    System.setProperty("qbql.url", "jdbc:h2:tcp://127.0.0.1:1/none");
    assertTrue(new Query(Service.readFile(Database.class, "test.qbql"), new Database()).translate().startsWith("{}"));
    System.setProperty("qbql.url", "jdbc:h2:mem:qbql;MODE=MySQL;DATABASE_TO_LOWER=TRUE;"
        + "INIT=create table if not exists emp(empno int)\\;create table if not exists dept(deptno int)");
    String out = new Query(Service.readFile(Database.class, "test.qbql"), new Database()).translate();
    assertTrue(out.contains("emp=[empno]") && out.contains("dept=[deptno]") && out.endsWith("}[deptno dname] 50 'support' "), out);
  }
}
