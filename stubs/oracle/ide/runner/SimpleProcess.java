// Stand-in for the IDE host API (not rebuilt here): runs an operating system command, its output going to a log page of its own.
package oracle.ide.runner;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import oracle.ide.log.LogManager;
import oracle.ide.log.LogPage;

public class SimpleProcess
{
  private final String[] _command;
  private File _workingDirectory;
  private String _label;
  private boolean _logCommandString = true;
  private boolean _logStartDirectory = true;

  public SimpleProcess(String[] command)
  {
    _command = command;
  }

  public void setWorkingDirectory(File dir)
  {
    _workingDirectory = dir;
  }

  public void setLabel(String label)
  {
    _label = label;
  }

  public void setLogCommandString(boolean log)
  {
    _logCommandString = log;
  }

  public void setLogStartDirectory(boolean log)
  {
    _logStartDirectory = log;
  }

  /** Processes of the IDE are listed in a folder; this one needs no listing here. */
  public void setAddToProcessesFolder(boolean add)
  {
  }

  /** Starts the command; a thread copies its output to the log, where a failure to start is logged too. */
  public void exec()
  {
    final LogPage page = LogManager.getLogManager().getMsgPage();
    if (_label != null)
      page.log(_label);
    if (_logCommandString)
      page.log(String.join(" ", _command));
    if (_logStartDirectory && _workingDirectory != null)
      page.log(_workingDirectory.getPath());
    ProcessBuilder pb = new ProcessBuilder(_command).redirectErrorStream(true);
    if (_workingDirectory != null && _workingDirectory.isDirectory())
      pb.directory(_workingDirectory);
    final Process p;
    try
    {
      p = pb.start();
    }
    catch (IOException e)
    {
      page.log(e.getMessage());
      return;
    }
    Thread t = new Thread(() -> {
      try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream())))
      {
        for (String line; (line = r.readLine()) != null; )
          page.log(line);
      }
      catch (IOException e)
      {
        page.log(e.getMessage());
      }
    }, "SimpleProcess");
    t.setDaemon(true);
    t.start();
  }
}
