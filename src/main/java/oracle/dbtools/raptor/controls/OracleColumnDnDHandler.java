/*
 * Turns navigator column nodes dropped into the code editor into SQL text, using the inherited
 * getSql with joins switched off and object-name qualification off for index 6. handleDrop
 * requires the first node to be a ChildObjectElement and wraps any failure in a
 * RaptorCodeEditorDnDHandlerException.
 */
package oracle.dbtools.raptor.controls;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.navigator.impl.ChildObjectElement;
import oracle.ide.model.Displayable;
import oracle.ide.util.dnd.TransferableTreeNode;
import oracle.ideimpl.explorer.dnd.MultiTransferable;

public class OracleColumnDnDHandler extends OracleTableDnDHandler implements RaptorCodeEditorDnDHandler {
	public OracleColumnDnDHandler() {
		super();
	}
	/**
	 * A null list yields null. An empty list fails on get(0) and ends in a
	 * RaptorCodeEditorDnDHandlerException, as does a first node that is not a ChildObjectElement.
	 */
	public String handleDrop(List<Displayable> treeNodes) throws RaptorCodeEditorDnDHandlerException {
		if (treeNodes == null) return null;
		
		StringBuilder sb = new StringBuilder();
		
		try {
			if (!(treeNodes.get(0) instanceof ChildObjectElement)) {
				throw new RaptorCodeEditorDnDHandlerException();
			}
		
			getColNamesFromNodes(treeNodes);
			
			String objectName = (String) ((ChildObjectElement)treeNodes.get(0)).getProperty("OBJECT_NAME");
			String type = (String) ((ChildObjectElement)treeNodes.get(0)).getProperty("PARENT TYPE");
			String schema = (String) ((ChildObjectElement)treeNodes.get(0)).getProperty("SCHEMA");
			
			sb.append(getSql(treeNodes));
		} catch (Exception e) {
			throw new RaptorCodeEditorDnDHandlerException(e);
		}
		
		return sb.toString();
	}
			
	@Override
	protected boolean isQualifyObjectName(String table, String objectName, int index) {
		// Index 6 is never qualified; every other index keeps the parent's decision.
		switch (index) {
		case 6:
			return false;
		}
		return super.isQualifyObjectName(table, objectName, index);
	}

	/**
	 * Column drops never produce a join.
	 */
	protected boolean enableJoin(List<Displayable> treeNodes) {
		return false;
	}
	
	/**
	 * Returns one double-quoted column name per node, or null for a null or empty list.
	 * MultiTransferable items are unwrapped to their tree node and ChildObjectElement items are
	 * used as they are. Anything else must be a DefaultMutableTreeNode, or the cast fails.
	 */
	private String[] getColNamesFromNodes(List<Displayable> treeNodes) throws UnsupportedFlavorException, IOException{
        
        if(treeNodes ==null || treeNodes.size() ==0){
            return null;
        }

        String[] colNames = new String[treeNodes.size()];

        DefaultMutableTreeNode curNode = null;
		Object curObj = null;
        int count = 0;
		for(Object o : treeNodes)
		{
			if(o instanceof MultiTransferable)
				curNode = (DefaultMutableTreeNode)((MultiTransferable)o).getTransferData(TransferableTreeNode.TREE_NODE_FLAVOR);
			else if(o instanceof ChildObjectElement)
				curObj = o;
			else
				curNode = (DefaultMutableTreeNode) o;
            
			if(curNode !=null)
				curObj = curNode.getUserObject();
            
			// An entry whose object is not a ChildObjectElement gets the placeholder
			// "UNEXPECTEDTYPE", so the array always has one slot per node.
			if(curObj instanceof ChildObjectElement)
				colNames[count++] = DBUtil.addDoubleQuote((String)((ChildObjectElement)curObj).getProperty("NAME"));
			else
				colNames[count++]="UNEXPECTEDTYPE";
                
		}
        return colNames;
    }
}
