/*
 * Listens to editor events to refresh the PL/SQL outline and to limit open editors. When an info
 * panel, code editor or search results editor opens, other PL/SQL or search editors whose node has
 * the same class are closed unless that node is pinned. Pins live in one static list shared by all
 * instances, kept in pin order, so truncation drops the oldest first. pinNode, unpinNode and
 * editorClosed keep that list current.
 */
package oracle.dbtools.raptor.plsql;

import java.util.LinkedList;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.search.SearchIdeNode;
import oracle.dbtools.raptor.controls.search.SearchResultsEditor;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.newscriptrunner.commands.HiddenParameters;
import oracle.dbtools.raptor.plsql.structure.OutlineWindow;
import oracle.ide.Context;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorListener;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Node;
import oracle.ide.model.TextNode;

public final class PinningTracker  implements EditorListener
{

  public void editorActivated(Editor edtr)
  {
    Context cntxt = edtr.getContext();
    Node node = cntxt != null ? cntxt.getNode() : null;
    // The outline refreshes for PL/SQL nodes, or for text nodes shown in an editor that has a
    // parser.
    if((node instanceof PlSqlNode) || 
        ((node instanceof TextNode) && (edtr instanceof EquippedWithParser)))
    {
      OutlineWindow.getInstance().refresh(edtr); 
    }
  }

  public void editorClosed(Editor editor)
  {
	  // the pins are nodes: the closed editor's node is no longer pinned
	  Context cntxt = editor.getContext();
	  pinned.remove(cntxt != null ? cntxt.getNode() : null);
  }

  public void editorDeactivated(Editor edtr)
  {
	    Context cntxt = edtr.getContext();
	    Node node = cntxt != null ? cntxt.getNode() : null;
  }

  public void editorOpened(Editor edtr)
  {
    Context cntxt = edtr.getContext();
    Node node = cntxt != null ? cntxt.getNode() : null;
    if (edtr instanceof InfoPanel|| edtr instanceof CodeEditor || edtr instanceof SearchResultsEditor) {
    	closeUnpinnedEditors(edtr); 
    }
    
    if ((node instanceof PlSqlNode))
    {
      OutlineWindow.getInstance().refresh(edtr);
    }
  }

  private static LinkedList<Node> pinned = new LinkedList<Node>();
 
  private static  void closeUnpinnedEditors(Editor opened)
  {

	  if ("true".equals(HiddenParameters.parameters.get("pinCount")))  System.out.println("Pinned "+pinned.size()+" editors");
	  if ("true".equals(HiddenParameters.parameters.get("pinContent")))  for (Node node:pinned) 
		  System.out.println(" Pinned node "+node.getURL());

	  DBConfig config = DBConfig.getInstance();
	  int max=config.getInt("MAXOPENPLSQLEDITORS");
	  // A configured maximum of 49 or more turns off both truncation and closing.
	  if (49<=max) return;
	  // With 5 pins and a maximum of 3, the two earliest pins are dropped.
	  truncate(pinned, max);

	  EditorManager em = EditorManager.getEditorManager();
	  LinkedList<Editor> lst = new LinkedList<Editor>();

	  // don't close the opened editor context
	  Context cntxt = opened.getContext();
	  Node openedNode = cntxt != null ? cntxt.getNode() : null;

	  for (Object o : em.getAllEditors())
    {
      cntxt = ((Editor) o).getContext();
      Node node = cntxt != null ? cntxt.getNode() : null;
      // A candidate must be a PL/SQL or search node other than the opened one, unpinned, with a
      // URL, and of exactly the opened node's class.
      if (((node instanceof PlSqlNode )|| (node instanceof SearchIdeNode)) && openedNode!=node && !pinned.contains(node) && node.getURL()!=null && node.getClass()==openedNode.getClass())
      {
    	  lst.add((Editor) o);
      }
    }

	  em.closeEditors(lst);	  
  }

  /**
   * limit pinned nodes 
   * @param pinned2 - list of pinned nodes
   * @param max - size limit
   */
  private static void truncate(LinkedList<Node> pinned2, int max)
  {
	  // Recurses, removing one oldest pin per call until the size is within max.
	  if (pinned2.size() <= max) return;
	  pinned2.removeFirst();
	  truncate(pinned2, max);	  
  }

  public static boolean isPinned(Node key) {
	  return pinned.contains(key);
  }

  static long dumpCount=0;
  public static void pinNode(Node k) {
	    DBConfig config = DBConfig.getInstance();
	    int max=config.getInt("MAXOPENPLSQLEDITORS");
	    // Through short-circuit, dumpCount grows only while the maximum is 49 or more, so at most
	    // ten calls print the URL and a stack trace.
	    if (49<=max && dumpCount++  < 10) {
	    	System.out.println("PinningTracker.pinNode("+k.getURL()+")");
	    	class PinningNodeStackTrace extends Exception {private static final long serialVersionUID = 1L;}
	    	new PinningNodeStackTrace().printStackTrace();
	    }
	  // A node already pinned is not added again, so the list holds no duplicates.
	  if (!isPinned(k)) pinned.add(k);
  }
  
  /**
   * Releases the node from the pinned list
   */
  public static void unpinNode(Node k) {
		  pinned.remove(k);
	  }
}
