// Stand-in for the IDE host API (not rebuilt here): what an action works on: node, view, selection, event, properties.
package oracle.ide;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.ide.view.View;

public class Context
{
  private Node _node;
  private Element _element;
  private Element[] _selection;
  private View _view;
  private EventObject _event;
  private Project _project;
  private Workspace _workspace;
  private final Map<String, Object> _properties = new HashMap<String, Object>();

  public Context()
  {
  }

  public Context(Node node)
  {
    setNode(node);
  }

  /** A copy of the other context (null gives an empty one). */
  public Context(Context other)
  {
    if (other != null)
    {
      _node = other._node;
      _element = other._element;
      _selection = other._selection;
      _view = other._view;
      _event = other._event;
      _project = other._project;
      _workspace = other._workspace;
      _properties.putAll(other._properties);
    }
  }

  /** The context of the main window's active view, or an empty one in the active project. */
  public static Context newIdeContext()
  {
    View view = Ide.getMainWindow() != null ? Ide.getMainWindow().getLastActiveView() : null;
    Context c = view != null ? view.getContext() : null;
    return c != null ? c : withProject(new Context());
  }

  public static Context newIdeContext(Element element)
  {
    Context c = withProject(new Context());
    c.setElement(element);
    return c;
  }

  public static Context newIdeContext(View view)
  {
    Context c = withProject(new Context());
    c.setView(view);
    return c;
  }

  public static Context newIdeContext(View view, EventObject event)
  {
    Context c = newIdeContext(view);
    c.setEvent(event);
    return c;
  }

  private static Context withProject(Context c)
  {
    c._project = Ide.getActiveProject();
    c._workspace = Ide.getActiveWorkspace();
    return c;
  }

  public Node getNode()
  {
    return _node;
  }

  public void setNode(Node node)
  {
    _node = node;
  }

  /** The element set, else the first selected one, else the node. */
  public Element getElement()
  {
    if (_element != null)
    {
      return _element;
    }
    if (_selection != null && _selection.length > 0)
    {
      return _selection[0];
    }
    return _node;
  }

  /** Sets the element and makes it the selection; a node element also becomes the context's node. */
  public void setElement(Element element)
  {
    _element = element;
    _selection = element != null ? new Element[] { element } : null;
    if (element instanceof Node)
    {
      _node = (Node) element;
    }
  }

  public Element[] getSelection()
  {
    if (_selection != null)
    {
      return _selection;
    }
    Element e = getElement();
    return e != null ? new Element[] { e } : new Element[0];
  }

  public void setSelection(Element[] selection)
  {
    _selection = selection;
  }

  public View getView()
  {
    return _view;
  }

  public void setView(View view)
  {
    _view = view;
  }

  public EventObject getEvent()
  {
    return _event;
  }

  public void setEvent(EventObject event)
  {
    _event = event;
  }

  public Project getProject()
  {
    return _project;
  }

  public void setProject(Project project)
  {
    _project = project;
  }

  public Workspace getWorkspace()
  {
    return _workspace;
  }

  public void setWorkspace(Workspace workspace)
  {
    _workspace = workspace;
  }

  public Object getProperty(String key)
  {
    return _properties.get(key);
  }

  public Object getProperty(String key, Object defaultValue)
  {
    Object v = _properties.get(key);
    return v != null ? v : defaultValue;
  }

  public void setProperty(String key, Object value)
  {
    if (value == null)
    {
      _properties.remove(key);
    }
    else
    {
      _properties.put(key, value);
    }
  }

  /** A property read as a flag: a Boolean, or a string "true". */
  public boolean getBoolean(String key)
  {
    Object v = _properties.get(key);
    return v instanceof Boolean ? (Boolean) v : v != null && Boolean.parseBoolean(v.toString());
  }
}
