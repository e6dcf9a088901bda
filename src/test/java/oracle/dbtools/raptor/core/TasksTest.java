/*
 * Runs background tasks through the shared task manager and checks how they end, pause and show,
 * and how a combo box model fills from SQL. Each task class blocks on two latches, so the test
 * decides when the work reaches each point. The task opens one latch when its work starts. It then
 * waits on a second latch, which the test releases only after it has cancelled the task, paused it
 * or queued another. The combo test removes its log handler afterwards, because the task manager,
 * the connection registry and the loggers are shared singletons.
 */
package oracle.dbtools.raptor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.ui.GlassPaneTaskViewer;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.models.SQLComboxModel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.Test;

/** Background query tasks on a connection and the SQL-filled list models. */
class TasksTest
{
  /**
   * Service name passed to TestHost.addConnection by both connection tests here.
   */
  private static final String SERVICE = "coretasks";

  /** A query task that holds its connection's lock, pauses, and reports whether it holds the lock again afterwards. */
  private static final class LockingTask extends DatabaseQueryTask<Boolean>
  {
    /**
     * Name of the connection this task locks and checks; getConnectionName returns it too.
     */
    private final String m_conn;
    /**
     * Opens once doWork holds the lock, so the test acts on a task known to hold it.
     */
    final CountDownLatch locked = new CountDownLatch(1);
    /**
     * Keeps doWork waiting until the test has requested a pause; only then does the work go on to
     * checkCanProceed.
     */
    final CountDownLatch proceed = new CountDownLatch(1);

    LockingTask(String conn)
    {
      super("locking", IRaptorTaskRunMode.IDE_STATUSBAR, true, true);
      m_conn = conn;
    }

    @Override
    public String getConnectionName()
    {
      return m_conn;
    }

    @Override
    public String getQuery()
    {
      return "select 1 from dual";
    }

    @Override
    protected Boolean doWork() throws TaskException
    {
      // The lock is taken before the latch opens, so when locked opens the connection is already
      // held.
      Connections.getInstance().lock(m_conn);
      locked.countDown();
      try
      {
        proceed.await();
        // Nothing else runs between the await and the return, so the pending pause must take hold
        // here: the task parks, lets go of the connection, and goes on only after resume.
        checkCanProceed();
      }
      catch (ExecutionException | InterruptedException e)
      {
        // An interruption while waiting, or a failure from checkCanProceed, reaches the caller
        // wrapped in a TaskException.
        throw new TaskException(e);
      }
      // True only if the lock was taken back when the pause ended.
      return Connections.getInstance().checkLock(m_conn);
    }
  }

  /** A task that waits until told to go on, then checks whether it may proceed. */
  private static final class WaitingTask extends RaptorTask<String>
  {
    /**
     * Opens when doWork starts, so the test knows the task is running before it cancels it or
     * queues another.
     */
    final CountDownLatch started = new CountDownLatch(1);
    /**
     * Until the test releases this latch, doWork cannot return and getResult would wait forever.
     */
    final CountDownLatch proceed = new CountDownLatch(1);

    WaitingTask()
    {
      super("waiting");
    }

    @Override
    protected String doWork() throws TaskException
    {
      started.countDown();
      try
      {
        proceed.await();
        // With a cancel requested the work stops here, and getResult then throws a
        // CancellationException.
        checkCanProceed();
      }
      catch (ExecutionException | InterruptedException e)
      {
        throw new TaskException(e);
      }
      return "done";
    }
  }

  /** A task cancelled while it works gives its caller a cancellation, not a failure. */
  @Test
  void cancelledTaskEndsInCancellation() throws Exception
  {
    TestHost.start();
    WaitingTask task = new WaitingTask();
    RaptorTaskManager.getInstance().addTask(task);
    // The test cancels only after the work has started, so it covers a running task, not a queued
    // one.
    task.started.await();
    assertTrue(task.requestCancel());
    // The task must leave its await to reach checkCanProceed, where the cancel takes effect.
    task.proceed.countDown();
    assertThrows(CancellationException.class, task::getResult);
  }

  /** A dialog's glass pane stays up while a second task runs on it after the first has ended. */
  @Test
  void glassPaneStaysWhileALaterTaskRuns() throws Exception
  {
    TestHost.start();
    // The viewer is built on the event thread, as Swing components must be.
    GlassPaneTaskViewer pane = Gui.onEdt(GlassPaneTaskViewer::new);
    WaitingTask first = new WaitingTask();
    WaitingTask second = new WaitingTask();
    RaptorTaskManager.getInstance().addTask(first, Collections.singletonList(pane));
    // Waiting for the first task to start means both tasks are on the pane at once.
    first.started.await();
    RaptorTaskManager.getInstance().addTask(second, Collections.singletonList(pane));
    second.started.await();
    first.proceed.countDown();
    assertEquals("done", first.getResult());
    // getResult can return before the status shows done; waiting for the status and then settling
    // the event queue gives a wrong hide time to happen before visibility is checked.
    Gui.until("the first task ended", () -> first.getStatus().isDone());
    Gui.settle();
    assertTrue(Gui.onEdt(pane::isVisible), "the second task still shows");
    second.proceed.countDown();
    second.getResult();
    // This is polled, since the pane need not be hidden the moment the last result returns.
    Gui.until("the pane hidden", () -> !pane.isVisible());
  }

  /** While paused a query task lets others use its connection; it takes the lock back on resuming and frees it at the end. */
  @Test
  void pausedQueryTaskReleasesItsConnection() throws Exception
  {
    String name = TestHost.addConnection("tasks", "hr", SERVICE);
    Connections conns = Connections.getInstance();
    conns.getConnection(name);
    LockingTask task = new LockingTask(name);
    RaptorTaskManager.getInstance().addTask(task);
    task.locked.await();
    // The pause is requested while the task is held on proceed, so it is pending when the work
    // reaches checkCanProceed.
    assertTrue(task.requestPause());
    task.proceed.countDown();
    Gui.until("the task paused", task::isPaused);
    assertFalse(conns.getLock(name).isLocked(), "a paused task releases the connection");
    task.resume();
    assertTrue(task.getResult(), "the resumed task holds the connection again");
    // The lock is freed only after doWork returns, so it is polled rather than checked at once.
    Gui.until("the lock freed at the end", () -> !conns.getLock(name).isLocked());
  }

  /** A combo box model lists the query's distinct first column after its default entry; a failing query leaves the default alone and logs the error. */
  @Test
  void comboModelListsDistinctRowsAfterDefault() throws Exception
  {
    String name = TestHost.addConnection("combo", "hr", SERVICE);
    Connection c = Connections.getInstance().getConnection(name);
    try (Statement s = c.createStatement())
    {
      Db.execute(s, "create table combo_t (name varchar2(10), id number)");
      // The rows are b/1, a/2, a/3, NONE/4 and z/-1; the bound 0 drops z, leaving NONE, a, a, b in
      // name order.
      s.execute("insert into combo_t values ('b', 1), ('a', 2), ('a', 3), ('NONE', 4), ('z', -1)");
    }
    SQLComboxModel model = new SQLComboxModel(name, "select name from combo_t where id > ? order by name",
                                              Collections.singletonList(0), "NONE");
    // Of those four names, the duplicate a and the NONE equal to the default add nothing, so the
    // list is NONE, a, b.
    assertEquals(3, model.getSize());
    assertEquals("NONE", model.getElementAt(0));
    assertEquals("a", model.getElementAt(1));
    assertEquals("b", model.getElementAt(2));
    assertEquals("NONE", model.getSelectedItem());

    SQLComboxModel failing = new SQLComboxModel(name, "select name from no_such_table", Collections.emptyList(), "NONE");
    // With raising off, the failed load is logged instead of thrown, so getSize below returns.
    failing.setRaiseError(false);
    List<String> logged = new ArrayList<String>();
    Handler handler = new Handler()
    {
      public void publish(LogRecord r)
      {
        logged.add(r.getMessage());
      }

      public void flush()
      {
      }

      public void close()
      {
      }
    };
    Logger.getLogger(SQLComboxModel.class.getName()).addHandler(handler);
    try
    {
      // getSize triggers the load; after the query fails, only the default entry is left.
      assertEquals(1, failing.getSize());
    }
    finally
    {
      // The handler is removed in finally so it does not stay on the shared logger.
      Logger.getLogger(SQLComboxModel.class.getName()).removeHandler(handler);
    }
    assertFalse(failing.isLoaded());
    // the log tells the database's error
    assertTrue(logged.toString().contains("NO_SUCH_TABLE"), logged.toString());
  }
}
