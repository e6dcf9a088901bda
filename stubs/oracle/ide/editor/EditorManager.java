// Stand-in for the IDE host API (not rebuilt here): keeps the registered editor kinds and the open editors, opens, activates and closes them, and acts for the Edit menu commands that no editor handles.
package oracle.ide.editor;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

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
import oracle.javatools.editor.BasicEditorPane;

public class EditorManager implements Controller
{
  private static final EditorManager INSTANCE = new EditorManager();

  /** Addins registered for given node classes, in registration order. */
  private final Map<EditorAddin, Class<?>[]> _addins = new LinkedHashMap<EditorAddin, Class<?>[]>();
  /** Addins that judge every node by their weight. */
  private final List<EditorAddin> _dynamic = new java.util.concurrent.CopyOnWriteArrayList<EditorAddin>();
  private final List<EditorListener> _listeners = new ArrayList<EditorListener>();
  private final List<Editor> _editors = new ArrayList<Editor>();
  /** The tab strips of nodes shown by more than one editor. */
  private final Map<Node, Tabs> _tabs = new java.util.HashMap<Node, Tabs>();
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
    List<EditorAddin> addins = getEditorAddins(element);
    return addins.isEmpty() ? null : addins.get(0);
  }

  /** The addins that apply to the element, the highest weight first (registration order among equals). */
  private List<EditorAddin> getEditorAddins(Element element)
  {
    final Map<EditorAddin, Float> weights = new LinkedHashMap<EditorAddin, Float>();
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
          weights.put(e.getKey(), Float.isNaN(w) ? 0f : w);
          break;
        }
      }
    }
    for (EditorAddin a : _dynamic)
    {
      float w = a.getEditorWeight(element);
      if (!Float.isNaN(w))
        weights.put(a, w);
    }
    List<EditorAddin> sorted = new ArrayList<EditorAddin>(weights.keySet());
    sorted.sort((a, b) -> Float.compare(weights.get(b), weights.get(a)));
    return sorted;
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
    return open(context, node, editorClass, addin);
  }

  private Editor open(Context context, Node node, Class<?> editorClass, EditorAddin addin)
  {
    if (editorClass == null)
      return null;
    for (Editor e : _editors)
    {
      if (e.getClass() == editorClass && (addin == null || e.getEditorAddin() == addin) && e.getContext() != null && node != null
          && node.equals(e.getContext().getNode()))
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
    Tabs tabs = node != null ? _tabs.get(node) : null;
    if (tabs == null && node != null)
    {
      tabs = newTabs(node);
    }
    int tab = tabs != null ? tabs.index(addin, editorClass) : -1;
    if (tab >= 0)
    {
      _tabs.put(node, tabs);
      editor._tabs = tabs;
      if (addin == null)
        addin = tabs._addins.get(tab);
    }
    editor.setEditorAddin(addin);
    editor.setContext(context);
    try
    {
      editor.open();
    }
    catch (OpenAbortedException e)
    {
      editor._tabs = null;
      return null;
    }
    _editors.add(editor);
    // the editor hears of changes of its node
    if (node != null)
      node.attach(editor);
    followMainWindow();
    for (EditorListener l : new ArrayList<EditorListener>(_listeners))
      l.editorOpened(editor);
    editor.show();
    editor.editorShown();
    activateEditor(editor);
    return editor;
  }

  /**
   * The tab strip of the node's editors, one tab for each editor add-in that applies to it (the code editor first for
   * text that no add-in claims), the best first; none when only one applies. Add-ins may share an editor class.
   */
  private Tabs newTabs(Node node)
  {
    Tabs tabs = new Tabs();
    List<EditorAddin> addins = getEditorAddins(node);
    if (node instanceof TextNode && (addins.isEmpty() || !addins.get(0).isDefault()))
      tabs.add("Code", CodeEditor.class, null);
    for (EditorAddin a : addins)
    {
      Class<?> c = a.getEditorClass();
      if (c != null)
        tabs.add(a.getMenuSpecification() != null && a.getMenuSpecification().getLabel() != null
                 ? a.getMenuSpecification().getLabel() : c.getSimpleName(), c, a);
    }
    return tabs._classes.size() > 1 ? tabs : null;
  }

  /** The tab strip below a node's editors, a tab per add-in: choosing a tab shows that editor, opened on the node when first chosen. */
  static final class Tabs extends JTabbedPane
  {
    private final List<Class<?>> _classes = new ArrayList<Class<?>>();
    private final List<EditorAddin> _addins = new ArrayList<EditorAddin>();
    private final List<Editor> _open = new ArrayList<Editor>();
    private boolean _selecting;

    Tabs()
    {
      super(JTabbedPane.BOTTOM);
      addChangeListener(e -> {
        int i = getSelectedIndex();
        Editor shown = other(null);
        if (!_selecting && i >= 0 && shown != null)
          INSTANCE.open(new Context(shown.getContext()), shown.getContext().getNode(), _classes.get(i), _addins.get(i));
      });
    }

    void add(String label, Class<?> editorClass, EditorAddin addin)
    {
      _classes.add(editorClass);
      _addins.add(addin);
      _open.add(null);
      addTab(label, new JPanel());
    }

    /** The tab of the add-in, or else of the first add-in (or code editor) of the class; -1 for none. */
    int index(EditorAddin addin, Class<?> editorClass)
    {
      int i = addin != null ? _addins.indexOf(addin) : -1;
      return i >= 0 ? i : _classes.indexOf(editorClass);
    }

    /** Shows the editor's display in its tab and selects that tab; the strip. */
    Tabs select(Editor editor)
    {
      int i = index(editor.getEditorAddin(), editor.getClass());
      _open.set(i, editor);
      Component display = editor.getDisplay();
      if (display != null && getComponentAt(i) != display)
        setComponentAt(i, display);
      _selecting = true;
      setSelectedIndex(i);
      _selecting = false;
      return this;
    }

    /** An open editor of the strip other than that one, or null. */
    Editor other(Editor editor)
    {
      for (Editor e : _open)
      {
        if (e != null && e != editor)
          return e;
      }
      return null;
    }

    void closed(Editor editor)
    {
      int i = index(editor.getEditorAddin(), editor.getClass());
      _open.set(i, null);
      setComponentAt(i, new JPanel());
    }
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

  /** Makes the editor the current one and brings it forward. */
  public void activateEditor(Editor editor)
  {
    if (editor == _current)
    {
      if (editor != null)
        editor.show();
      return;
    }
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
    editor.updateScrollableMargins();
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

  /** Closes the editor; another open editor of its node's tab strip takes its place on the screen. */
  public void closeEditor(Editor editor)
  {
    if (!_editors.remove(editor))
      return;
    Tabs tabs = editor._tabs;
    editor._tabs = null;
    if (tabs != null)
    {
      tabs.closed(editor);
      Editor other = tabs.other(editor);
      if (other == null)
        _tabs.values().remove(tabs);
      else if (Ide.getMainWindow() != null && Ide.getMainWindow().getVisibleViews().contains(editor))
        activateEditor(other);
    }
    if (editor == _current)
    {
      editor.editorDeactivated();
      for (EditorListener l : new ArrayList<EditorListener>(_listeners))
        l.editorDeactivated(editor);
      _current = null;
    }
    if (editor.getContext() != null && editor.getContext().getNode() != null)
      editor.getContext().getNode().detach(editor);
    editor.editorHidden();
    editor.close();
    editor.hide();
    for (EditorListener l : new ArrayList<EditorListener>(_listeners))
      l.editorClosed(editor);
    if (_current == null && !_editors.isEmpty())
      activateEditor(_editors.get(_editors.size() - 1));
  }

  /**
   * Editor commands that no editor handled: Cut, Copy, Paste and Select All of the Edit menu in a code editor; Copy in
   * the focused component of another editor (a grid) runs that component's own copy, as its key does.
   */
  public boolean handleEvent(IdeAction action, Context context)
  {
    BasicEditorPane pane = editPane(action, context);
    if (pane == null)
    {
      JComponent focused = copySource(action, context);
      if (focused == null)
        return false;
      focused.getActionMap().get("copy").actionPerformed(new ActionEvent(focused, ActionEvent.ACTION_PERFORMED, "copy"));
      return true;
    }
    int id = action.getCommandId();
    if (id == 17)
      pane.cut();
    else if (id == 18)
      pane.copy();
    else if (id == 19)
      pane.paste();
    else
      pane.selectAll();
    return true;
  }

  public boolean update(IdeAction action, Context context)
  {
    BasicEditorPane pane = editPane(action, context);
    if (pane == null)
    {
      JComponent focused = copySource(action, context);
      if (focused == null)
        return false;
      action.setEnabled(focused.getActionMap().get("copy").isEnabled());
      return true;
    }
    int id = action.getCommandId();
    boolean selected = pane.getSelectionStart() != pane.getSelectionEnd();
    action.setEnabled(id == 17 ? selected && pane.isEditable() : id == 18 ? selected : id != 19 || pane.canPaste());
    return true;
  }

  /** When the action is Copy (18): the focused component of the context's view when it has a copy action of its own. */
  private static JComponent copySource(IdeAction action, Context context)
  {
    View view = context != null ? context.getView() : null;
    Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
    return action.getCommandId() == 18 && view != null && view.getGUI() != null && focused instanceof JComponent
           && SwingUtilities.isDescendingFrom(focused, view.getGUI()) && ((JComponent) focused).getActionMap().get("copy") != null
           ? (JComponent) focused : null;
  }

  /** The pane of the context's code editor when the action is Cut (17), Copy (18), Paste (19) or Select All (22). */
  private static BasicEditorPane editPane(IdeAction action, Context context)
  {
    int id = action.getCommandId();
    View view = context != null ? context.getView() : null;
    return (id == 17 || id == 18 || id == 19 || id == 22) && view instanceof CodeEditor
           ? ((CodeEditor) view).getFocusedEditorPane() : null;
  }
}
