/*
 * Checks two helpers: ContainerExecutor when its switch to another container fails, and a LogUtils
 * link that opens a log file in an editor.
 */
package oracle.dbtools.raptor.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.SwingUtilities;

import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.logging.LogUtils;
import oracle.dbtools.raptor.utils.ContainerExecutor;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.Ide;
import oracle.ide.net.URLFactory;
import oracle.ide.view.View;

import org.junit.jupiter.api.Test;

/** Small utilities. */
class UtilitiesTest
{
  /**
   * Running in another container: when the switch fails (the stand-in has no containers) the work does not run, the
   * error comes out and the connection is not left locked.
   */
  @Test
  void failedContainerSwitchFreesTheConnection() throws Exception
  {
    String name = TestHost.addConnection("container", "hr", "coreutils");
    Connection c = Connections.getInstance().getConnection(name);
    // An array so the anonymous class can set the flag that the test reads back afterwards.
    boolean[] ran = new boolean[1];
    ContainerExecutor<String> executor = new ContainerExecutor<String>(c)
    {
      @Override
      protected String runImpl()
      {
        ran[0] = true;
        return "done";
      }
    };
    // runInContainer lets the switch's SQLException out to the caller.
    assertThrows(SQLException.class, () -> executor.runInContainer("PDB1", true));
    assertFalse(ran[0]);
    assertNull(executor.getResult());
    // Checked through LockManager on the same Connection object, so a lock left by the failed
    // switch would show here.
    assertFalse(LockManager.getLock(c).isLocked());
  }

  /** A log link opens its log file in an editor. */
  @Test
  void logLinkOpensTheLog() throws Exception
  {
    TestHost.start();
    File log = Files.createTempFile("core-utils", ".log").toFile();
    Files.writeString(log.toPath(), "line 1\n");
    // go() runs on the event thread because it opens an editor.
    SwingUtilities.invokeAndWait(() -> LogUtils.getHref(URLFactory.newFileURL(log)).go());
    // Polled, since the editor opens after go returns; views are matched by their node's file URL.
    Gui.until("an editor on the log", () -> {
      for (View v : Ide.getMainWindow().getVisibleViews())
      {
        // Views without a context or a node are skipped.
        if (v.getContext() != null && v.getContext().getNode() != null
            && URLFactory.newFileURL(log).equals(v.getContext().getNode().getURL()))
        {
          return true;
        }
      }
      return false;
    });
  }
}
