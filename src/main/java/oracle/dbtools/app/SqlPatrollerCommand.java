/*
 * Runs the patrol checks on the focused editor's text as a background task and shows what they
 * find. doit checks that the view is an editor container with a focused pane, then queues a task
 * whose doWork calls patrol on the task thread. patrol copies the buffer text under a read lock,
 * tokenizes it, runs SqlPatroller.analyze and passes the issues to markIssues. markIssues moves to
 * the Swing event thread to set the editor's wiggles, when the editor has a highlight plugin, and
 * to write each issue as a warning in the compiler log.
 */
package oracle.dbtools.app;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.db.DBNavigatorWindow;
import oracle.dbtools.raptor.navigator.impl.DatabaseSourceNode;
import oracle.dbtools.raptor.navigator.plsql.PlSqlCompilerPage;
import oracle.dbtools.raptor.phighlight.HighlightEditorPlugin;
import oracle.dbtools.raptor.phighlight.Issue;
import oracle.ide.Context;
import oracle.ide.controller.Command;
import oracle.ide.log.LogManager;
import oracle.ide.log.LogPage;
import oracle.ide.model.TextNode;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;
import oracle.jdeveloper.compiler.IdeLog;
import oracle.jdeveloper.compiler.IdeStorage;

public class SqlPatrollerCommand extends Command {

  public SqlPatrollerCommand(Context context) {
    super(-1, 0, "Patrol SQL Command");
    this.context = context;
  }

  /**
   * Returns 0 on every path, since the check runs later in the task manager and its outcome is not
   * known here.
   */
  public int doit() {
    if (!(context.getView() instanceof BasicEditorPaneContainer))
      return 0;

    final BasicEditorPane bep = ((BasicEditorPaneContainer) context.getView()).getFocusedEditorPane();
    if (bep == null)
      return 0;

    final TextNode textNode = (TextNode) context.getNode();

    final RaptorTask<Void> patrolTask = new RaptorTask<Void>(oracle.dbtools.format.Messages.getString("Patrolling"), true, IRaptorTaskRunMode.IDE_STATUSBAR) {
      // doWork sets this on the task thread so that cancel, called from another thread, can
      // interrupt it; it stays null if the task is cancelled before it starts.
      Thread thread;

      @Override
      protected Void doWork() throws TaskException {
        thread = Thread.currentThread();
        patrol(bep, textNode);
        return null;
      }

      @Override
      public boolean cancel() {
        if (thread != null) {
          System.out.println("interrupting thread " + thread.getName());
          thread.interrupt();
        }
        return super.cancel();
      }
    };
    RaptorTaskManager.getInstance().addTask(patrolTask);
    return 0;

  }

  /**
   * Reads the buffer text under a read lock, analyzes it
   * and marks the issues found.
   */
  public void patrol(final BasicEditorPane bep, final TextNode textNode) {
    // Every path that gets past the try replaces this value with the buffer contents, so the
    // analysis sees the buffer and not the pane's text.
    String text = bep.getText();
    TextBuffer buffer = textNode.acquireTextBuffer();
    try {
      // tryReadLock does not wait, so if the lock is not granted the patrol is skipped with a log
      // entry.
      if (!buffer.tryReadLock()) {
        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "!buffer.tryReadLock()");
        return;
      }
      text = buffer.getString(0, buffer.getLength());
      if (text == null) {
        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "text == null");
        return;
      }
    } catch (Exception e) {
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getMessage(), e);
      return;
    } finally {
      // Runs on every path, including the early returns, so releasing the buffer is attempted each
      // time; throwables from unlock or release are ignored.
      try {
        buffer.readUnlock();
        textNode.releaseTextBuffer();
      } catch (Throwable e) {

      }
    }

    // Tokenizes the copied string outside the lock, so edits made after the copy do not affect
    // this run.
    final List<LexerToken> tokens = LexerToken.parse(text);
    try {
      SqlPatroller t = new SqlPatroller();
      List<Issue> issues = t.analyze(text, tokens);
      markIssues(bep, textNode, issues);

    } catch (Throwable e) {
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
    }
  }

  /**
   * Marks the issues in the editor pane, if there is one,
   * and reports them in the log window.
   * 
   * @param bep
   * @param textNode
   * @param issues
   */
  public static void markIssues(final BasicEditorPane bep, final TextNode textNode, final List<Issue> issues) {
    // Editor and log updates must run on the Swing event thread while patrol runs on a task
    // thread; invokeLater queues the work and returns at once, so failures inside run are caught
    // and logged there.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        try {
          // Only editors with the highlight plugin (PL/SQL) get wiggles; the log gets the issues in any case.
          HighlightEditorPlugin m = bep == null ? null : HighlightEditorPlugin.highlights.get(bep);
          if (m != null) {
            // Replaces earlier wiggles with this list; for checks, analyze sets each span to run
            // from the mark's character offset to two characters after it.
            m.setWiggleRanges(issues);
            m.renderAdvisorHighlights(null);
          }

            IdeStorage storage = new IdeStorage(textNode);
            IdeLog log = new IdeLog();
            LogPage errorLog = PlSqlCompilerPage.getErrorLog();
            log.registerAsynchronousLogPage(errorLog);
            // The log's project is found by connection name: DatabaseSourceNode supplies its own,
            // while any other node uses "My Project".
            final String DEFAULT = "My Project";
            String conname = DEFAULT;
            if ((Object) textNode instanceof oracle.dbtools.raptor.navigator.impl.DatabaseSourceNode) {

              conname = ((DatabaseSourceNode) (Object) textNode).getConnectionName();

            }
            log.setProject(DBNavigatorWindow.getProject(conname));
            log.setWorkspace(DBNavigatorWindow.getWorkspace());

            // Clears earlier entries for this file, so repeated patrols do not pile up warnings.
            log.clear(storage);

            for (Issue issue : issues) {
              log.warning(storage, issue.line, issue.offset, 0, issue.msg);
            }

            log.completed();

            // The error page is registered only around this batch of warnings.
            log.unregisterAsynchronousLogPage(errorLog);

            String key = "PLSQLNODE_WARNINGS";
            LogManager lm = LogManager.getLogManager();
            LogPage msgPage = lm.getMsgPage();
            // Adds a line built from the PLSQLNODE_WARNINGS resource and the node's short label,
            // then opens the log window if it is hidden.
            msgPage.log(DatabaseNavigatorResources.format(key, textNode.getShortLabel()));
            if (!lm.isLogVisible()) {
              lm.showLog();
            }

        } catch (Throwable e) {
          e.printStackTrace();
          Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
        }

      }
    });
  }
}
