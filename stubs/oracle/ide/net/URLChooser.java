// Stand-in for the IDE host API (not rebuilt here): chooses files or folders as URLs (scope: 0 files, 1 folders,
// 2 both), with URL filters; the dialogs are the platform file chooser, with the fields callers add to this panel beside it.
package oracle.ide.net;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagLayout;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import oracle.ide.panels.Traversable;
import oracle.ide.panels.TraversableContext;

public class URLChooser extends JPanel implements Traversable
{
  /** Lets every URL through. */
  public static final URLFilter ALL_FILES_FILTER = new URLFilter()
  {
    public boolean accept(URL url)
    {
      return url != null;
    }

    @Override
    public String toString()
    {
      return "All Files";
    }
  };

  private final List<URLFilter> _filters = new ArrayList<URLFilter>();
  private final List<URLChooserAdapter> _listeners = new CopyOnWriteArrayList<URLChooserAdapter>();
  private URL _selected;
  private URL[] _selectedAll = new URL[0];
  private URLFilter _filter;
  private int _scope;
  private int _mode;
  private boolean _showJarsAsDirs = true;
  private String _fileName = "";
  private String _defaultTitle;

  /** A grid-bag panel, as the host's: callers add their own fields (e.g. an encoding combo) to it. */
  public URLChooser(URL[] roots, URL url)
  {
    super(new GridBagLayout());
    setSelectedURL(url);
  }

  /** The title of the dialogs that are shown without one. */
  public void setDefaultTitle(String title)
  {
    _defaultTitle = title;
  }

  public URL getSelectedURL()
  {
    return _selected;
  }

  public void setSelectedURL(URL url)
  {
    _selected = url;
    _selectedAll = url != null ? new URL[] { url } : new URL[0];
    _fileName = url != null && !URLFileSystem.isDirectoryPath(url) ? URLFileSystem.getFileName(url) : "";
  }

  public URL[] getSelectedURLs()
  {
    return _selectedAll.clone();
  }

  public void setSelectionScope(int scope)
  {
    _scope = scope;
  }

  /** 0 chooses one entry, anything else several. */
  public void setSelectionMode(int mode)
  {
    _mode = mode;
  }

  public boolean getShowJarsAsDirs()
  {
    return _showJarsAsDirs;
  }

  public void setShowJarsAsDirs(boolean show)
  {
    _showJarsAsDirs = show;
  }

  public String getFileNameURL()
  {
    return _fileName;
  }

  public void setFileNameURL(String name)
  {
    _fileName = name != null ? name : "";
  }

  /** Makes the filter the chosen one (and one of the choices). */
  public void setURLFilter(URLFilter filter)
  {
    if (filter != null && !_filters.contains(filter))
    {
      _filters.add(filter);
    }
    _filter = filter;
    for (URLChooserAdapter l : _listeners)
    {
      l.urlFilterChanged(new URLChooserEvent(this, filter));
    }
  }

  public URLFilter getSelectedFilter()
  {
    return _filter;
  }

  public void addChooseableURLFilter(URLFilter filter)
  {
    if (!_filters.contains(filter))
    {
      _filters.add(filter);
    }
  }

  public void clearChooseableURLFilters()
  {
    _filters.clear();
    _filter = null;
  }

  /** The chosen filter lets the URL through (any URL without one). */
  public boolean accept(URL url)
  {
    return _filter == null || _filter.accept(url);
  }

  public void addURLChooserListener(URLChooserAdapter listener)
  {
    _listeners.add(listener);
  }

  public void removeURLChooserListener(URLChooserAdapter listener)
  {
    _listeners.remove(listener);
  }

  /** Takes the typed file name (within the selected folder) as the selection; false when there is none. */
  public boolean approveSelection()
  {
    if (_fileName.isEmpty())
    {
      return _selected != null;
    }
    URL dir = _selected == null ? null : URLFileSystem.isDirectoryPath(_selected) ? _selected : URLFileSystem.getParent(_selected);
    URL url = dir != null ? URLFactory.newURL(dir, _fileName) : URLFactory.newFileURL(_fileName);
    _selected = url;
    _selectedAll = new URL[] { url };
    return true;
  }

  public int showOpenDialog(Component parent, Traversable traversable, String title)
  {
    return show(parent, title, false);
  }

  public int showSaveDialog(Component parent, Traversable traversable, String title)
  {
    return show(parent, title, true);
  }

  private int show(Component parent, String title, boolean save)
  {
    if (GraphicsEnvironment.isHeadless())
    {
      return JFileChooser.CANCEL_OPTION;
    }
    JFileChooser fc = new JFileChooser();
    fc.setDialogTitle(title != null ? title : _defaultTitle);
    fc.setFileSelectionMode(_scope == 1 ? JFileChooser.DIRECTORIES_ONLY : _scope == 2 ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.FILES_ONLY);
    fc.setMultiSelectionEnabled(_mode != 0 && !save);
    if (!_filters.isEmpty())
    {
      fc.setAcceptAllFileFilterUsed(false);
      for (URLFilter f : _filters)
      {
        FileFilter ff = new Wrapper(f);
        fc.addChoosableFileFilter(ff);
        if (f == _filter)
        {
          fc.setFileFilter(ff);
        }
      }
      fc.addPropertyChangeListener(JFileChooser.FILE_FILTER_CHANGED_PROPERTY, e -> {
        if (e.getNewValue() instanceof Wrapper)
        {
          _filter = ((Wrapper) e.getNewValue())._filter;
          for (URLChooserAdapter l : _listeners)
          {
            l.urlFilterChanged(new URLChooserEvent(this, _filter));
          }
        }
      });
    }
    if (getComponentCount() > 0)
    {
      fc.setAccessory(this);
    }
    File start = URLFileSystemHelper.toFile(_selected);
    if (start != null)
    {
      if (start.isDirectory())
      {
        fc.setCurrentDirectory(start);
      }
      else
      {
        fc.setSelectedFile(start);
      }
    }
    int result = save ? fc.showSaveDialog(parent) : fc.showOpenDialog(parent);
    if (result == JFileChooser.APPROVE_OPTION)
    {
      File[] files = fc.isMultiSelectionEnabled() ? fc.getSelectedFiles() : new File[] { fc.getSelectedFile() };
      List<URL> urls = new ArrayList<URL>();
      for (File f : files)
      {
        urls.add(f.isDirectory() ? URLFactory.newDirURL(f) : URLFactory.newFileURL(f));
      }
      setSelectedURL(urls.isEmpty() ? null : urls.get(0));
      _selectedAll = urls.toArray(new URL[0]);
    }
    return result;
  }

  public void onEntry(TraversableContext context)
  {
  }

  public void onExit(TraversableContext context)
  {
  }

  public Component getComponent()
  {
    return this;
  }

  public Object getExitTransition()
  {
    return null;
  }

  public String getHelpID()
  {
    return null;
  }

  private static final class Wrapper extends FileFilter
  {
    private final URLFilter _filter;

    Wrapper(URLFilter filter)
    {
      _filter = filter;
    }

    @Override
    public boolean accept(File f)
    {
      return f.isDirectory() || _filter.accept(URLFactory.newFileURL(f));
    }

    @Override
    public String getDescription()
    {
      return _filter.toString();
    }
  }
}
