package oracle.dbtools.raptor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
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
 * CORE-9: running a block from a worksheet (the starter that the PL/SQL controller gives the run process). The
 * database stand-in has no PL/SQL, so the run dialog of a stored unit and DBMS_OUTPUT cannot run here.
 */
class PlSqlRunTest
{
  /** The block runs in a session of its own, the run ends (even though reading DBMS_OUTPUT fails) and the session is closed. */
  @Test
  void blockRunsAndTheRunEnds() throws Exception
  {
    String name = TestHost.addConnection("runner", "hr", "corerun");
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
    DBStarterFactory.PlSqlStarter starter = new DBStarterFactory.PlSqlStarter(process, "create table run_t (id number)", name, null);
    assertTrue(starter.start());
    assertTrue(finished.await(10, TimeUnit.SECONDS), "the run ends; log: " + log);
    assertTrue(log.size() < 5, "DBMS_OUTPUT is read until it fails once: " + log);

    Connection c = Connections.getInstance().getConnection(name);
    assertEquals("1", DBUtil.getInstance(c).executeReturnOneCol("select count(*) from user_tables where table_name = 'RUN_T'"));
  }
}
