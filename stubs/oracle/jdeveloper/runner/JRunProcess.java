// Stand-in for the IDE host API (not rebuilt here): a run of a node: its run configuration, its log page and the values its helpers offer.
package oracle.jdeveloper.runner;

import java.net.URL;

import javax.swing.SwingUtilities;

import oracle.ide.Context;
import oracle.ide.log.AbstractLogPage;
import oracle.ide.log.LogManager;
import oracle.ide.log.LogPage;
import oracle.ide.log.MessagePage;
import oracle.ide.model.Node;
import oracle.ide.runner.RunProcess;

public abstract class JRunProcess extends RunProcess
{
  private RunConfiguration _config;
  private LogPage _logPage;

  protected JRunProcess(Context context)
  {
    super(context);
  }

  /** The configuration put on the context ("RunContext.RUN_CONFIGURATION"), else the project's active one. */
  public synchronized RunConfiguration getRunConfiguration()
  {
    if (_config == null)
    {
      Context context = getContext();
      Object c = context != null ? context.getProperty("RunContext.RUN_CONFIGURATION") : null;
      _config = c instanceof RunConfiguration ? (RunConfiguration) c
                : RunConfigurations.getActiveRunConfiguration(context != null ? context.getProject() : null);
    }
    return _config;
  }

  /** A value that a helper of this process offers (e.g. "Database", "DatabaseRunHelper"); none here. */
  public Object getValue(String category, Object target, String key)
  {
    return null;
  }

  /** The log page of this run, made and shown on first use. */
  public synchronized LogPage getLogPage()
  {
    if (_logPage == null)
    {
      MessagePage page = new MessagePage();
      LogManager.getLogManager().addPage(page);
      _logPage = page;
      SwingUtilities.invokeLater(page::show);
    }
    return _logPage;
  }

  /** Logs a message: a String, or a styled message that the page shows as it is. */
  public void log(Object message)
  {
    LogPage page = getLogPage();
    if (page instanceof AbstractLogPage)
    {
      ((AbstractLogPage) page).logMsg(message);
    }
    else
    {
      page.log(String.valueOf(message));
    }
  }

  /** The run's progress indicator stops. */
  public void finishProgressHandle()
  {
  }

  /** The started unit is done. */
  public void finished()
  {
    finishProgressHandle();
  }

  /** The package and file name under which a node's source is known to the debugger. */
  protected String[] node_to_packageAndFile(Node node)
  {
    URL url = node.getURL();
    String path = url != null ? url.getPath() : "";
    int slash = path.lastIndexOf('/');
    String dir = slash > 0 ? path.substring(1, slash).replace('/', '.') : "";
    return new String[] { dir, path.substring(slash + 1) };
  }
}
