// Stand-in for the IDE host API (not rebuilt here): collects compiler messages and hands them to the log pages registered with it.
package oracle.jdeveloper.compiler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.ide.log.LogPage;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.ojc.interfaces.Storage;

public class IdeLog implements Translator.Log
{
  /** One compiler message. */
  public static class Message
  {
    private final Storage _storage;
    private final int _line;
    private final int _column;
    private final int _length;
    private final String _text;
    private final boolean _error;
    private final Workspace _workspace;
    private final Project _project;

    Message(Storage storage, int line, int column, int length, String text, boolean error, Workspace workspace, Project project)
    {
      _storage = storage;
      _line = line;
      _column = column;
      _length = length;
      _text = text;
      _error = error;
      _workspace = workspace;
      _project = project;
    }

    public Storage getStorage()
    {
      return _storage;
    }

    public int getLine()
    {
      return _line;
    }

    public int getColumn()
    {
      return _column;
    }

    public int getLength()
    {
      return _length;
    }

    public String getText()
    {
      return _text;
    }

    public boolean isError()
    {
      return _error;
    }

    public Workspace getWorkspace()
    {
      return _workspace;
    }

    public Project getProject()
    {
      return _project;
    }

    @Override
    public String toString()
    {
      return (_error ? "Error" : "Warning") + "(" + _line + "," + _column + "): " + _text;
    }
  }

  private final List<LogPage> _pages = new CopyOnWriteArrayList<>();
  private Project _project;
  private Workspace _workspace;

  public void registerAsynchronousLogPage(LogPage page)
  {
    _pages.add(page);
  }

  public void unregisterAsynchronousLogPage(LogPage page)
  {
    _pages.remove(page);
  }

  public void setProject(Project project)
  {
    _project = project;
  }

  public void setWorkspace(Workspace workspace)
  {
    _workspace = workspace;
  }

  /** Takes the messages of storage off the compiler pages. */
  public void clear(Storage storage)
  {
    for (LogPage page : _pages)
    {
      if (page instanceof CompilerPage)
      {
        ((CompilerPage) page).clear(storage);
      }
    }
  }

  @Override
  public void error(Storage storage, int line, int column, int length, String message)
  {
    add(new Message(storage, line, column, length, message, true, _workspace, _project));
  }

  @Override
  public void warning(Storage storage, int line, int column, int length, String message)
  {
    add(new Message(storage, line, column, length, message, false, _workspace, _project));
  }

  private void add(Message m)
  {
    for (LogPage page : _pages)
    {
      if (page instanceof CompilerPage)
      {
        ((CompilerPage) page).add(m);
      }
      else
      {
        page.log(m.toString());
      }
    }
  }

  /** The compilation is over: the compiler pages show what they collected. */
  public void completed()
  {
    for (LogPage page : _pages)
    {
      if (page instanceof CompilerPage)
      {
        ((CompilerPage) page).completed();
      }
    }
  }
}
