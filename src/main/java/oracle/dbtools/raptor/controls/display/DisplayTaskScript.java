/*
 * Runs a report's script as a task-viewer task. refresh only builds the task and submits it.
 * doWork locks the connection, clears the output pane and sets up a ScriptExecutor with the GUI
 * prompt providers and the binds. It pipes the script's output into the pane through an
 * OutputRedirector, then polls the runner for cancellation and unlocks the connection in its
 * finally block. Failures, cancellation and statement errors all reach the task manager as a
 * TaskException.
 */
package oracle.dbtools.raptor.controls.display;

import java.io.BufferedOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.sql.Connection;
import java.util.concurrent.ExecutionException;

import javax.swing.text.BadLocationException;

import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.GuiScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.utils.OutputRedirector;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiHandlePauseProvider;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiHandleSetPauseProvider;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiPromptedAcceptProvider;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiPromptedConnectFieldsProvider;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiPromptedPasswordFieldsProvider;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiPromptedSubstitutionProvider;
import oracle.javatools.editor.BasicEditorPane;

/**
 * A script report run as a task of the task viewer: the task lasts as long as the script, can be
 * cancelled (the script stops at its next statement) and fails when a statement fails. The output
 * goes to the same read-only pane as a plain script report.
 */
public class DisplayTaskScript extends DisplayScript
{
  /**
   * How long each join waits before cancellation is checked, so a cancel is seen within about a
   * quarter second plus the time the runner takes to stop.
   */
  private static final long POLL_MILLIS = 250L;

  public DisplayTaskScript()
  {
  }

  @Override
  public void refresh(boolean newquery)
  {
    init();
    final BasicEditorPane codeArea = getCodeEditor();
    // Falls back to a stock message when there is no model or the model has no name.
    String title = getDisplayModel() != null && getDisplayModel().getName() != null ? getDisplayModel().getName() :
      Messages.getString("ResultSetTableModel.8");
    RaptorTask<Void> task = new RaptorTask<Void>(title, true, IRaptorTaskRunMode.TASKVIEWER)
    {
      @Override
      protected Void doWork() throws TaskException
      {
        Connection conn = getConnection();
        // A failed lock throws before the try block, so the finally unlock runs only for a
        // connection this task actually locked.
        if (!Connections.getInstance().lock(conn))
        {
          throw new TaskException(ControlsArb.getString("DISPLAY_TASK_SCRIPT_BUSY"));
        }
        try
        {
          // Clears the previous run's output; a BadLocationException from this is turned into a
          // TaskException below.
          codeArea.getDocument().remove(0, codeArea.getDocument().getLength());
          ScriptExecutor runner = new ScriptExecutor(getQuery().getSql(), conn);
          ScriptRunnerContext ctx = new GuiScriptRunnerContext();
          ctx.setPromptedFieldProvider(new GuiPromptedAcceptProvider());
          ctx.setSubstitutionFieldProvider(new GuiPromptedSubstitutionProvider());
          ctx.setPasswordFieldsProvider(new GuiPromptedPasswordFieldsProvider());
          ctx.setConnectFieldsProvider(new GuiPromptedConnectFieldsProvider());
          ctx.setHandlePauseProvider(new GuiHandlePauseProvider());
          ctx.setHandleSetPauseProvider(new GuiHandleSetPauseProvider());
          ctx.putProperty("BINDMAP", getFullValueBindMap()); //$NON-NLS-1$
          runner.setScriptRunnerContext(ctx);
          // Both the base and the current connection are the locked one.
          ctx.setBaseConnection(conn);
          ctx.setCurrentConnection(conn);

          // The runner writes into one end of a pipe and the redirector thread copies the other
          // end into the pane; it is started before the runner because writes to a pipe with no
          // reader block once its buffer is full.
          PipedInputStream pipe = new PipedInputStream();
          runner.setOut(new BufferedOutputStream(new PipedOutputStream(pipe)));
          OutputRedirector out = new OutputRedirector(pipe, codeArea.getDocument(), codeArea);
          out.setName(Messages.getString("DisplayScript.3")); //$NON-NLS-1$
          out.start();
          runner.start();
          while (runner.isAlive())
          {
            runner.join(POLL_MILLIS);
            try
            {
              // The catch treats an ExecutionException from checkCanProceed as a cancellation of
              // the task.
              checkCanProceed();
            }
            catch (ExecutionException cancelled)
            {
              // The runner is flagged as exited and interrupted, and the join waits for it to
              // stop, so the finally block does not unlock the connection while the script still
              // uses it.
              ctx.setExited(true);
              runner.interrupt();
              runner.join();
              throw new TaskException(cancelled.getCause());
            }
          }
          // A script that ends normally but hit a statement error still fails the task, with that
          // statement's message.
          if (runner.wasErrorEncountered())
          {
            throw new TaskException(runner.getStatementErrorMessage());
          }
          return null;
        }
        catch (InterruptedException e)
        {
          // Restores the interrupt flag that catching InterruptedException cleared.
          Thread.currentThread().interrupt();
          throw new TaskException(e);
        }
        catch (BadLocationException | java.io.IOException e)
        {
          throw new TaskException(e);
        }
        finally
        {
          Connections.getInstance().unlock(conn);
        }
      }
    };
    // The listener inherited from the superclass is attached only when it is set.
    if (_taskListener != null)
    {
      task.getDescriptor().addListener(_taskListener);
    }
    RaptorTaskManager.getInstance().addTask(task);
  }
}
