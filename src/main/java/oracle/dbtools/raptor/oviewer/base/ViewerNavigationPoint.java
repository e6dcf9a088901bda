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
  public void setContext(Context paramContext)
  {
    super.setContext(paramContext);
    if (paramContext != null)
    {
      Node localNode = paramContext.getNode();
      if ((localNode != null) && ((localNode instanceof ViewerNode)))
      {
        ViewerNode localViewerNode = (ViewerNode)localNode;
        DBObject localDBObject = localViewerNode.getDBObject();
        if (localDBObject != null) {
          // The element is kept from the last context that had a ViewerNode with an object. A
          // context without one leaves the previous element in place.
          this.element = localDBObject.getElement();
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
    EditorInfo localEditorInfo = findExistingEditor();
    Editor localEditor = localEditorInfo != null ? localEditorInfo._getEditor() : null;
    if ((localEditor != null)) {
      EditorManager localEditorManager = EditorManager.getEditorManager();
      if (localEditorManager != null) {
        // Without a cached element the node is left as it is, but the existing editor is still
        // activated.
        if (this.element != null) {
          DBObject localDBObject = new DBObject(this.element);
          Node localNode = getContext().getNode();
          if ((localNode != null) && ((localNode instanceof ViewerNode))) {
            ViewerNode localViewerNode = (ViewerNode)localNode;
            DBObject localDBObject2 = localViewerNode.getDBObject();
            // The node is re-pointed only when the URLs differ or either object is missing. This
            // avoids reloading an object already on show.
            if ((localDBObject == null) || (localDBObject2 == null) || (!localDBObject.getURL().equals(localDBObject2.getURL())))
            {
              localViewerNode.setViewedObject(localDBObject);
            }
          }
        }
        localEditorManager.activateEditor(localEditorInfo);
        return 0;
      }
    }
    else
    {
      // Without a view class nothing is opened. localEditor stays null and the method returns 1.
      if (this.viewClass != null)
      {
        EditorManager localEditorManager = EditorManager.getEditorManager();

        // The shared unpinned node is reused, so editors still showing it are closed before it is
        // given the new object.
        ViewerNode localViewerNode = ViewerNode.getUnpinnedInstance();
        // Close any existing editors
        closeObjectViewer(localViewerNode);
        localViewerNode.setViewedObject(new DBObject(this.element));
        Context localContext = Context.newIdeContext(localViewerNode);
        OpenEditorOptions localOpenEditorOptions = new OpenEditorOptions(localContext);
        localOpenEditorOptions.setFlags(1);

        localEditor = localEditorManager.openEditor(localOpenEditorOptions);
        if(localEditor != null) {
          View.updateToolbarActions(localEditor.getToolbar());
        }
      }
      // Recording the editor's class and id lets findEditorInfo locate it on a later renavigate.
      if (localEditor != null) {
        this.viewClass = localEditor.getClass();
        this.viewID = localEditor.getId();
        fireDescriptionChanged(new NavigationPointEvent(this));

        return 0;
      }
    }
    return 1;
  }

  // Closes all open editors whose node is the given node.
  private void closeObjectViewer(ViewerNode node)
  {
    EditorManager localEditorManager = EditorManager.getEditorManager();
    List localList = localEditorManager.getAllEditors();

    // This walks backwards so remove(i) never shifts an index still to be visited.
    for (int i = localList.size() - 1; i >= 0; i--) {
      Editor localEditor = (Editor)localList.get(i);
      Context localContext = localEditor.getContext();
      Node localNode = localContext.getNode();
      if (node != localNode) {
        localList.remove(i);
      }
    }
    // This list is now only editors whose node is exactly this one, by identity.
    if (!localList.isEmpty())
      localEditorManager.closeEditors(localList);
  }

  /**
   * Used to find an already opened editor that displays the Context of this
   * ViewerNavigationPoint.
   *
   * @return The EditorInfo of the already opened editor.
   */
  protected EditorInfo findExistingEditor()
  {
    EditorInfo localEditorInfo = null;
    EditorManager localEditorManager = EditorManager.getEditorManager();
    List localList = localEditorManager != null ? localEditorManager.getEditorsInfo() : null;
    Iterator localIterator = localList != null ? localList.iterator() : null;
    if (localIterator != null) {
      while (localIterator.hasNext()) {
        EditorInfo localEditorInfo1 = (EditorInfo)localIterator.next();
        Editor localEditor = localEditorInfo1._getEditor();
        if (localEditor != null && (localEditor instanceof XMLBasedEditor)) {
          XMLBasedEditor localXMLBasedEditor = (XMLBasedEditor)localEditor;
          ViewerNode localViewerNode = localXMLBasedEditor.getViewerNode();
          if (localViewerNode != null) {
            DBObject localDBObject = localViewerNode.getDBObject();
            if (localDBObject != null)
              if (localDBObject.getElement() == this.element) {
                  localEditorInfo = localEditorInfo1;
                  break;
                }
          }
        }
      }
    }
    if (localEditorInfo == null) {
      // If no XML-based editor shows this element, the lookup falls back to the stored view id and
      // node URL.
      localEditorInfo = findEditorInfo(this.viewID, this.nodeURL);
    }
    return localEditorInfo;
  }

}
