/*
 * Stores a navigator tree and its selected nodes as properties of an IDE Context, and saves and
 * restores a tree's selection and expansion. Selection is saved as the JTree's own TreePaths and
 * restored by walking the current tree from its root, matching each step by long label, so nodes
 * rebuilt since the save can be found again. Expansion is saved as ExpandInfo entries, shallowest
 * path first, whose comma-joined label strings checkExpansionState later matches against the live
 * tree to collect the paths to expand.
 */
package oracle.dbtools.raptor.navigator.core;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.ide.Context;
import oracle.ide.model.DataContainer;
import oracle.ide.model.Element;
import oracle.javatools.util.ModelUtil;

/**
 * Context helpers for the navigator tree and its associated view state.<br/>
 *
  */
public final class NavigatorContext {
    private static final String TREE_NODE_KEY = "NavigatorContext.NavigatorNodes";
    private static final String TREE_KEY      = "NavigatorContext.NavigatorTree";

    
    /**
     * Both values go under keys private to this class, so the getters below return null for any
     * context not filled in here.
     */
    static void initializeContext(Context ctx, NavigatorTree tree, NavigatorTreeNode[] nodes) {
        ctx.setProperty(TREE_NODE_KEY, nodes);
        ctx.setProperty(TREE_KEY, tree);
    }
    
    public static NavigatorTreeNode[] getNavigatorNodesFromContext(final Context ctx) {
        return (NavigatorTreeNode[])ctx.getProperty(TREE_NODE_KEY);
    }
    
    /**
     * Returns null when there is no node array or it holds zero or more than one node, so callers
     * can act on a single selection only.
     */
    public static NavigatorTreeNode getSingleNavigatorTreeNodeFromContext(final Context ctx) {
        NavigatorTreeNode[] nodes = getNavigatorNodesFromContext(ctx);
        return (nodes != null && nodes.length == 1)?nodes[0]:null;
    }
    
    public static NavigatorTreeNode getFirstNavigatorTreeNodeFromContext(final Context ctx) {
        NavigatorTreeNode[] nodes = getNavigatorNodesFromContext(ctx);
        return (nodes != null && nodes.length > 0)?nodes[0]:null;
    }
    
    public static NavigatorTree getNavigatorTreeFromContext(Context cntx){
        return (NavigatorTree)cntx.getProperty(TREE_KEY);
    }    
 

    /**
     * Returns a new modifiable list, empty when nothing is selected, because JTree reports that
     * case as null.
     */
    public static List<TreePath> storeSelectionState(final NavigatorTree tree) {
        TreePath[] selPaths = ((JTree)tree.getTree()).getSelectionPaths();
        return null == selPaths ? new ArrayList<TreePath>() : new ArrayList(Arrays.asList(selPaths));
    }
    
    public static void restoreSelectionState(final NavigatorTree tree, final List<TreePath> selData) {
        if (selData == null) {
            throw new IllegalArgumentException("null selection data to restoreSelectionState");
        }
        JTree tr = tree.getTree();
        
        // minor optimization...
        if (selData.size() == 1 &&
            ModelUtil.areEqual(selData.get(0),tr.getSelectionPath()) ) {
            // Already the selection
            return;
        }
       
        // Each stored path is rebuilt against the current root with partial matching, so a node
        // that is gone still selects and scrolls to its deepest surviving ancestor.
        tr.clearSelection();
        NavigatorTreeNode root = tree.getRoot();
        for (TreePath path: selData) {
           TreePath newPath = findNewPath(root,path,false);
           if (newPath != null) {
               tr.addSelectionPath(newPath);
               tr.scrollPathToVisible(newPath);
           }
        }
    }

    /**
     * Element 0 of the stored path is taken as the root and replaced by the current root without a
     * check; each later element is found among the previous match's children by long label. For a
     * stored path root, A, B, C where B no longer exists, partial matching returns root, A, and
     * full matching returns null.
     */
    private static TreePath findNewPath(NavigatorTreeNode root, TreePath path, boolean requireFullMatch) {
       if (root == null || path == null) return null;
       Object[] objs = path.getPath();
       if (objs == null || objs.length == 0) return null;
       
       Object[] newPath = new Object[objs.length];
       NavigatorTreeNode node = root;
       newPath[0] = root;
       for (int i= 1; i < objs.length; i++) {
          // find node in tree.
          node = findChildWithLongLabel(node,
                        ((NavigatorTreeNode)objs[i]).getLongLabel());
          if (node == null) {
              if (requireFullMatch) {
                  return null;
              } else {
                  // return the part of the path matched so far
                  Object[] thrPath = new Object[i];
                  System.arraycopy(newPath,0,thrPath,0,i);
                  return new TreePath(thrPath);
              }                  
          } else {
              newPath[i] = node; 
          }          
       }
       return new TreePath(newPath);
    }
    
    /**
     * Returns the first non-null child with an equal long label, so siblings with duplicate labels
     * always resolve to the earliest one.
     */
    private static NavigatorTreeNode findChildWithLongLabel(NavigatorTreeNode root, String label) {
        Iterator<NavigatorTreeNode> it = root.getChildNodes();
        while (it.hasNext()) {
           NavigatorTreeNode nd = it.next();
           if (nd!= null && ModelUtil.areEqual(nd.getLongLabel(),label)) {
               return nd;
           }
        }
        return null;
    }
    
    /**
     * Orders paths shallowest first and returns 0 only for the same object, so a TreeSet using it
     * never drops a distinct path of equal depth.
     */
    static class TreePathComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            if (o1 == o2) return 0;
            TreePath p1 = (TreePath)o1;
            TreePath p2 = (TreePath)o2;
            return p1.getPathCount() < p2.getPathCount()? -1 : 1;
        }
    }
    
    public static class ExpandInfo {
        private URL _url;
        private String _nodePath;
        public ExpandInfo() {
            
        }
        public ExpandInfo(String nodePath) {
          this(nodePath, null);
        }
        
        public ExpandInfo(String nodePath, URL url) {
          _url = url;
          _nodePath = nodePath;
        }
    }    

    /**
     * Collects the expanded paths below root, sorted so parents precede their children, and
     * records each as its label string plus the URL of its node's data when that data is a
     * DataContainer. Path components must be DefaultMutableTreeNodes holding Elements, or the
     * casts fail.
     */
    public static List<ExpandInfo> storeExpansionState(final NavigatorTree tree, final NavigatorTreeNode root) {
        TreePath peekPath = new TreePath(root.getPath());
        Enumeration<TreePath> expandedPaths = ((JTree)tree.getTree()).getExpandedDescendants(peekPath);
    
        TreeSet<TreePath> expPaths = new TreeSet<>(new TreePathComparator());
        if (expandedPaths != null) {
            while (expandedPaths.hasMoreElements()) {
                expPaths.add(expandedPaths.nextElement());
            }
        }
        Iterator<TreePath> itr = expPaths.iterator();
        List<ExpandInfo> lst = new ArrayList<>();
        while (itr.hasNext()) {
           TreePath path = itr.next();
           String nodePath = convertTreePathToString(path);
           ExpandInfo ei = new ExpandInfo(nodePath);
           lst.add(ei);
           Object data = ((Element)((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject()).getData();
           if (data instanceof DataContainer dc)
               ei._url = dc.getURL();
        }
    
        return lst;

    }
    
    public static void restoreExpansionState(final NavigatorTree tree, final NavigatorTreeNode root, final List<TreePath> selData) {
    }
    
    /**
     * Appends each component's long label and a comma, root included; labels Connections and HR
     * give "Connections,HR,".
     */
    private static String convertTreePathToString(TreePath path){
        String data="";
        Object[] pathObject = path.getPath();
        for(int i=0;i<pathObject.length;i++){
            DefaultMutableTreeNode obj=(DefaultMutableTreeNode)pathObject[i];
            data=  data + ((Element)obj.getUserObject()).getLongLabel() + ",";
        }
        
        return data;
    }
    
    /**
     * Appends to routToExpand each node whose label string is found in list at or after index, and
     * skips the subtree of any node not found. index grows by one per matched node and is passed
     * unchanged to all its children: with entries "R," then "R,A," and index 0, R is added, A is
     * found from index 1 and added, and A's children are not visited since index reaches 2.
     */
    public static void checkExpansionState(NavigatorTreeNode rootNode, List<ExpandInfo> list, int index, List<TreePath> routToExpand){
        TreePath peekPath = new TreePath(rootNode.getPath());
        String path = convertTreePathToString(peekPath);
        if(!wasExpanded(path,list,index)){
           return;
        }
        
        Iterator<NavigatorTreeNode> it = rootNode.getChildNodes();
        
        routToExpand.add(peekPath);
        index++;
        
        while (it.hasNext()) {
           NavigatorTreeNode childNode = it.next();
           if(index < list.size()){
               checkExpansionState(childNode,list,index,routToExpand);
           }
        }
    }
    
    /**
     * Searches linearly from index to the end; entries before index are never compared.
     */
    private static boolean wasExpanded(String path, List<ExpandInfo> list, int index){
        for(int i=index;i<list.size();i++){
           ExpandInfo info = list.get(i);  
           String infoPath = info._nodePath;
           
           if(path.equals(infoPath)){
               return true;
           }
        }
        return false;
    }

   }
