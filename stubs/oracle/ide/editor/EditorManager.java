// Stand-in for the IDE host API (not rebuilt here): keeps the registered editor kinds and the open editors, and opens, activates and closes them.
package oracle.ide.editor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeMainWindow;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.model.Node;
import oracle.ide.model.TextNode;
import oracle.ide.view.ActiveViewEvent;
import oracle.ide.view.ActiveViewListener;
import oracle.ide.view.View;

public class EditorManager implements Controller
{
  private static final EditorManager INSTANCE = new EditorManager();

  /** Addins registered for given node classes, in registration order. */
  private final Map<EditorAddin, Class<?>[]> _addins = new LinkedHashMap<EditorAddin, Class<?>[]>();
  /** Addins that judge every node by their weight. */
  private final List<EditorAddin> _dynamic = new java.util.concurrent.CopyOnWriteArrayList<EditorAddin>();
  private final List<EditorListener> _listeners = new ArrayList<EditorListener>();
  private final List<Editor> _editors = new ArrayList<Editor>();
  private Editor _current;
  private ContextMenu _contextMenu;
  private IdeMainWindow _followed;

  protected EditorManager()
  {
  }

  public static EditorManager getEditorManager()
  {
    return INSTANCE;
  }

  public void register(EditorAddin addin, Class<?>[] nodeClasses)
  {
    synchronized (_addins)
    {
      _addins.put(addin, nodeClasses);
    }
  }

  public void registerDynamic(EditorAddin addin)
  {
    if (!_dynamic.contains(addin))
      _dynamic.add(addin);
  }

  public void addEditorListener(EditorListener l)
  {
    _listeners.add(l);
  }

  public void removeEditorListener(EditorListener l)
  {
    _listeners.remove(l);
  }

  /** The context menu that editors share. */
  public ContextMenu getContextMenu()
  {
    if (_contextMenu == null)
      _contextMenu = new ContextMenu();
    return _contextMenu;
  }

  /** The best-suited addin for the element: the highest weight among those that apply. */
  public EditorAddin getBestEditorAddin(Element element)
  {
    EditorAddin best = null;
    float bestWeight = Float.NEGATIVE_INFINITY;
    List<Map.Entry<EditorAddin, Class<?>[]>> addins;
    synchronized (_addins)
    {
      // add-ins register from their own threads while the start goes on
      addins = new ArrayList<Map.Entry<EditorAddin, Class<?>[]>>(_addins.entrySet());
    }
    for (Map.Entry<EditorAddin, Class<?>[]> e : addins)
    {
      for (Class<?> c : e.getValue())
      {
        if (c.isInstance(element))
        {
          float w = e.getKey().getEditorWeight(element);
          if (Float.isNaN(w))
            w = 0f;
          if (best == null || w > bestWeight)
          {
            best = e.getKey();
            bestWeight = w;
          }
          break;
        }
      }
    }
    for (EditorAddin a : _dynamic)
    {
      float w = a.getEditorWeight(element);
      if (!Float.isNaN(w) && (best == null || w > bestWeight))
      {
        best = a;
        bestWeight = w;
      }
    }
    return best;
  }

  /**
   * Opens the context's node: an open editor of the wanted class on the same node is brought
   * forward, else a new editor of that class (or of the best addin's class) is created, opened
   * and shown.
   */
  public Editor openEditor(OpenEditorOptions options)
  {
    Context context = options.getContext();
    Node node = context != null ? context.getNode() : null;
    Class<?> editorClass = options.getEditorClass();
    EditorAddin addin = null;
    if (editorClass == null && node != null)
    {
      addin = getBestEditorAddin(node);
      // Text is shown in the code editor unless an addin claims to be the default editor.
      if (node instanceof TextNode && (addin == null || !addin.isDefault()))
      {
        addin = null;
        editorClass = CodeEditor.class;
      }
      else if (addin != null)
        editorClass = addin.getEditorClass();
    }
    if (editorClass == null)
      return null;
    for (Editor e : _editors)
    {
      if (e.getClass() == editorClass && e.getContext() != null && node != null && node.equals(e.getContext().getNode()))
      {
        activateEditor(e);
        return e;
      }
    }
    // the node shown in an editor is open (it counts among the open nodes)
    if (node != null)
      node.ensureOpen();
    Editor editor;
    try
    {
      java.lang.reflect.Constructor<?> ctor = editorClass.getDeclaredConstructor();
      ctor.setAccessible(true);
      editor = (Editor) ctor.newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException("cannot create editor " + editorClass.getName(), e);
    }
    editor.setEditorAddin(addin);
    editor.setContext(context);
    try
    {
      editor.open();
    }
    catch (OpenAbortedException e)
    {
      return null;
    }
    _editors.add(editor);
    followMainWindow();
    for (EditorListener l : new ArrayList<EditorListener>(_listeners))
      l.editorOpened(editor);
    editor.show();
    editor.editorShown();
    activateEditor(editor);
    return editor;
  }

  public List<Editor> getAllEditors()
  {
    return new ArrayList<Editor>(_editors);
  }

  public List<EditorInfo> getEditorsInfo()
  {
    List<EditorInfo> infos = new ArrayList<EditorInfo>();
    for (Editor e : _editors)
      infos.add(new EditorInfo(e));
    return infos;
  }

  public Editor getCurrentEditor()
  {
    return _current;
  }

  /** Follows the main window's tabs: selecting an editor's tab makes it the current editor. */
  private void followMainWindow()
  {
    IdeMainWindow mw = Ide.getMainWindow();
    if (mw == null || _followed == mw)
      return;
    _followed = mw;
    mw.addActiveViewListener(new ActiveViewListener()
    {
      public void activeViewChanged(ActiveViewEvent event)
      {
        View v = event.getNewView();
        if (v instanceof Editor && _editors.contains(v))
          activateEditor((Editor) v);
      }
    });
  }

  public void activateEditor(EditorInfo info)
  {
    activateEditor(info._getEditor());
  }

  public void activateEditor(Editor editor)
  {
    if (editor == _current)
      return;
    Editor old = _current;
    if (old != null)
    {
      old.editorDeactivated();
      for (EditorListener l : new ArrayList<EditorListener>(_listeners))
        l.editorDeactivated(old);
    }
    _current = editor;
    if (editor != null)
    {
      editor.show();
      editor.editorActivated();
      for (EditorListener l : new ArrayList<EditorListener>(_listeners))
        l.editorActivated(editor);
    }
  }

  /** Shows the editor's GUI again after it changed its content. */
  public void refreshEditorUI(Editor editor)
  {
    java.awt.Component c = editor.getGUI();
    if (c != null)
    {
      c.revalidate();
      c.repaint();
    }
  }

  public void closeEditors(List<? extends Editor> editors)
  {
    for (Editor e : new ArrayList<Editor>(editors))
      closeEditor(e);
  }

  public void closeEditor(Editor editor)
  {
    if (!_editors.remove(editor))
      return;
    if (editor == _current)
    {
      editor.editorDeactivated();
      for (EditorListener l : new ArrayList<EditorListener>(_listeners))
        l.editorDeactivated(editor);
      _current = null;
    }
    editor.editorHidden();
    editor.close();
    editor.hide();
    for (EditorListener l : new ArrayList<EditorListener>(_listeners))
      l.editorClosed(editor);
    if (_current == null && !_editors.isEmpty())
      activateEditor(_editors.get(_editors.size() - 1));
  }

  /** Editor commands that no editor handled: none are handled here. */
  public boolean handleEvent(IdeAction action, Context context)
  {
    return false;
  }

  public boolean update(IdeAction action, Context context)
  {
    return false;
  }
}
