// Stand-in for the IDE host API (not rebuilt here): an element with a URL, children and observers.
package oracle.ide.model;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefaultContainer extends DefaultElement implements Folder, Subject, Locatable
{
  private final List<Element> _children = new ArrayList<Element>();
  private final IdeSubject _subject = new IdeSubject();
  private URL _url;

  public DefaultContainer()
  {
  }

  public DefaultContainer(URL url)
  {
    _url = url;
  }

  public URL getURL()
  {
    return _url;
  }

  public void setURL(URL url)
  {
    _url = url;
  }

  @Override
  public String getShortLabel()
  {
    return _url != null ? oracle.ide.net.URLFileSystem.getFileName(_url) : super.getShortLabel();
  }

  @Override
  public boolean mayHaveChildren()
  {
    return true;
  }

  @Override
  public synchronized Iterator getChildren()
  {
    return new ArrayList<Element>(_children).iterator();
  }

  public synchronized boolean add(Element child)
  {
    return !_children.contains(child) && _children.add(child);
  }

  public synchronized boolean remove(Element child)
  {
    return _children.remove(child);
  }

  public synchronized boolean containsChild(Element child)
  {
    return _children.contains(child);
  }

  public void attach(Observer observer)
  {
    _subject.attach(observer);
  }

  public void detach(Observer observer)
  {
    _subject.detach(observer);
  }

  public void notifyObservers(Object subject, UpdateMessage message)
  {
    _subject.notifyObservers(subject, message);
  }
}
