package oracle.dbtools.raptor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.runner.DBStarterFactory;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.jdeveloper.runner.RunningProcess;

import org.junit.jupiter.api.Test;

/**
 * Running a block from a worksheet (the starter that the PL/SQL controller gives the run process). The
 * database stand-in runs blocks of SQL statements and DBMS_OUTPUT calls; it refuses other PL/SQL.
 */
class PlSqlRunTest
{
  /** Runs the block in a session of its own until the run ends; what the run logged. */
  private static String run(String name, String block) throws Exception
  {
    List<Object> log = new CopyOnWriteArrayList<Object>();
    CountDownLatch finished = new CountDownLatch(1);
    RunningProcess process = new RunningProcess(new Context())
    {
      @Override
      public void log(Object message)
      {
        log.add(message);
      }

      @Override
      public void finished()
      {
        finished.countDown();
      }
    };
    assertTrue(new DBStarterFactory.PlSqlStarter(process, block, name, null).start());
    assertTrue(finished.await(10, TimeUnit.SECONDS), "the run ends; log: " + log);
    return log.toString();
  }

  /**
   * The block's insert is done and its DBMS_OUTPUT lines are logged; a block that calls a stored procedure is
   * refused (in the log) before any of it runs.
   */
  @Test
  void blockRunsAndItsOutputIsLogged() throws Exception
  {
    String name = TestHost.addConnection("runner", "hr", "corerun");
    Connection c = Connections.getInstance().getConnection(name);
    try (Statement s = c.createStatement())
    {
      s.execute("create table run_t (id number)");
    }
    catch (SQLException e)
    {
      DBUtil.getInstance(c).execute("delete from run_t");
    }
    String log = run(name, "begin\n  insert into run_t values (1);\n  dbms_output.put_line('done ' || 1);\n  commit;\nend;");
    assertTrue(log.contains("done 1"), log);
    assertEquals("1", DBUtil.getInstance(c).executeReturnOneCol("select count(*) from run_t"));

    log = run(name, "begin\n  insert into run_t values (2);\n  run_p(1);\nend;");
    assertTrue(log.contains("ORA-06550: line 3, column 3"), log);
    assertEquals("1", DBUtil.getInstance(c).executeReturnOneCol("select count(*) from run_t"));
  }
}
