// Stand-in for the IDE host API (not rebuilt here): a navigation point for a context: it activates the editor that shows it or opens one.
package oracle.ide.navigation;

import java.net.URL;

import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorInfo;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.Node;

public class DefaultNavigationPoint implements NavigationPoint
{
  private Context _context;
  /** The class of the editor that showed the point. */
  protected Class<?> viewClass;
  /** The id of the editor that showed the point. */
  protected String viewID;
  /** The URL of the node the point is in. */
  protected URL nodeURL;

  public DefaultNavigationPoint()
  {
  }

  public DefaultNavigationPoint(Context context)
  {
    setContext(context);
  }

  public void setContext(Context context)
  {
    _context = context;
    Node n = context != null ? context.getNode() : null;
    nodeURL = n != null ? n.getURL() : null;
  }

  public Context getContext()
  {
    return _context;
  }

  /** The editor class to open when no editor shows the point. */
  public void setPreferredEditorType(Class<?> editorClass)
  {
    viewClass = editorClass;
  }

  public void navigate() throws Exception
  {
    renavigate();
  }

  /** Activates the editor that shows the point or opens one; 0 when an editor shows it, 1 otherwise. */
  protected int renavigate() throws Exception
  {
    EditorInfo info = findEditorInfo(viewID, nodeURL);
    EditorManager em = EditorManager.getEditorManager();
    if (info != null)
    {
      em.activateEditor(info);
      return 0;
    }
    if (_context == null)
      return 1;
    Editor e = em.openEditor(new OpenEditorOptions(_context, viewClass));
    if (e == null)
      return 1;
    viewClass = e.getClass();
    viewID = e.getId();
    return 0;
  }

  /** The open editor of the given id (any, when null) whose node has the URL. */
  protected EditorInfo findEditorInfo(String id, URL url)
  {
    for (EditorInfo info : EditorManager.getEditorManager().getEditorsInfo())
    {
      Editor e = info._getEditor();
      Node n = e.getContext() != null ? e.getContext().getNode() : null;
      if ((id == null || id.equals(e.getId())) && (viewClass == null || viewClass.isInstance(e)) && n != null && url != null
          && url.equals(n.getURL()))
        return info;
    }
    return null;
  }

  /** Tells the navigation history that the point's description changed; nothing shows it here. */
  protected void fireDescriptionChanged(NavigationPointEvent event)
  {
  }
}
