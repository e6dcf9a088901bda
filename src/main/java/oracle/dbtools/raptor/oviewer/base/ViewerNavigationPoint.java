package oracle.dbtools.raptor.oviewer.base;

import java.util.Iterator;
import java.util.List;

import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorInfo;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.navigation.DefaultNavigationPoint;
import oracle.ide.navigation.NavigationPointEvent;
import oracle.ide.view.View;

/**
 * A navigation point that relates to a ViewerNode used for viewing.
 */
public class ViewerNavigationPoint extends DefaultNavigationPoint
{
  // Caches the element from the Context
  private Element element;

  @Override
  public void setContext(Context context)
  {
    super.setContext(context);
    if (context != null)
    {
      Node node = context.getNode();
      if ((node != null) && ((node instanceof ViewerNode)))
      {
        ViewerNode viewerNode = (ViewerNode)node;
        DBObject dbObject = viewerNode.getDBObject();
        if (dbObject != null) {
          // The element is kept from the last context that had a ViewerNode with an object. A
          // context without one leaves the previous element in place.
          this.element = dbObject.getElement();
        }
      }
    }
  }

  /**
   * Re-establishes the Context represented by this navigation point and
   * brings it into view, activating an existing editor or opening a new one.
   *
   * @return 0 if an editor was activated or opened, 1 otherwise.
   */
  protected int renavigate()
    throws Exception
  {
    EditorInfo editorInfo = findExistingEditor();
    Editor editor = editorInfo != null ? editorInfo._getEditor() : null;
    if ((editor != null)) {
      EditorManager editorManager = EditorManager.getEditorManager();
      if (editorManager != null) {
        // Without a cached element the node is left as it is, but the existing editor is still
        // activated.
        if (this.element != null) {
          DBObject cachedObject = new DBObject(this.element);
          Node node = getContext().getNode();
          if ((node != null) && ((node instanceof ViewerNode))) {
            ViewerNode viewerNode = (ViewerNode)node;
            DBObject viewedObject = viewerNode.getDBObject();
            // The node is re-pointed only when the URLs differ or either object is missing. This
            // avoids reloading an object already on show.
            if ((cachedObject == null) || (viewedObject == null) || (!cachedObject.getURL().equals(viewedObject.getURL())))
            {
              viewerNode.setViewedObject(cachedObject);
            }
          }
        }
        editorManager.activateEditor(editorInfo);
        return 0;
      }
    }
    else
    {
      // Without a view class nothing is opened. editor stays null and the method returns 1.
      if (this.viewClass != null)
      {
        EditorManager editorManager = EditorManager.getEditorManager();

        // The shared unpinned node is reused, so editors still showing it are closed before it is
        // given the new object.
        ViewerNode viewerNode = ViewerNode.getUnpinnedInstance();
        // Close any existing editors
        closeObjectViewer(viewerNode);
        viewerNode.setViewedObject(new DBObject(this.element));
        Context context = Context.newIdeContext(viewerNode);
        OpenEditorOptions options = new OpenEditorOptions(context);
        options.setFlags(1);

        editor = editorManager.openEditor(options);
        if(editor != null) {
          View.updateToolbarActions(editor.getToolbar());
        }
      }
      // Recording the editor's class and id lets findEditorInfo locate it on a later renavigate.
      if (editor != null) {
        this.viewClass = editor.getClass();
        this.viewID = editor.getId();
        fireDescriptionChanged(new NavigationPointEvent(this));

        return 0;
      }
    }
    return 1;
  }

  // Closes all open editors whose node is the given node.
  private void closeObjectViewer(ViewerNode node)
  {
    EditorManager editorManager = EditorManager.getEditorManager();
    List editors = editorManager.getAllEditors();

    // This walks backwards so remove(i) never shifts an index still to be visited.
    for (int i = editors.size() - 1; i >= 0; i--) {
      Editor editor = (Editor)editors.get(i);
      Context context = editor.getContext();
      Node editorNode = context.getNode();
      if (node != editorNode) {
        editors.remove(i);
      }
    }
    // This list is now only editors whose node is exactly this one, by identity.
    if (!editors.isEmpty())
      editorManager.closeEditors(editors);
  }

  /**
   * Used to find an already opened editor that displays the Context of this
   * ViewerNavigationPoint.
   *
   * @return The EditorInfo of the already opened editor.
   */
  protected EditorInfo findExistingEditor()
  {
    EditorInfo editorInfo = null;
    EditorManager editorManager = EditorManager.getEditorManager();
    List editorsInfo = editorManager != null ? editorManager.getEditorsInfo() : null;
    Iterator iterator = editorsInfo != null ? editorsInfo.iterator() : null;
    if (iterator != null) {
      while (iterator.hasNext()) {
        EditorInfo info = (EditorInfo)iterator.next();
        Editor editor = info._getEditor();
        if (editor != null && (editor instanceof XMLBasedEditor)) {
          XMLBasedEditor xmlEditor = (XMLBasedEditor)editor;
          ViewerNode viewerNode = xmlEditor.getViewerNode();
          if (viewerNode != null) {
            DBObject dbObject = viewerNode.getDBObject();
            if (dbObject != null)
              if (dbObject.getElement() == this.element) {
                  editorInfo = info;
                  break;
                }
          }
        }
      }
    }
    if (editorInfo == null) {
      // If no XML-based editor shows this element, the lookup falls back to the stored view id and
      // node URL.
      editorInfo = findEditorInfo(this.viewID, this.nodeURL);
    }
    return editorInfo;
  }

}
