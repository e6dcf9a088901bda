/*
 * Builds the table that lists Arbori query results, one ParseNode per cell. Each cell is drawn as
 * HTML showing the node's token range and content, with an optional checkerboard background
 * controlled by the ZEBRA_ROWS setting. A single click on a cell walks the outline tree of the
 * given OutlinePanel, expanding each row whose node encloses the clicked node and selecting the
 * row whose range matches it. Mouse motion shows a hand cursor over cells that hold a value.
 */
package oracle.dbtools.raptor.plsql.structure;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.grid.RaptorGridTable;

public class ArboriGrid extends JTable {

	/**
	 * The setting is read for every rendered cell, so a change to ZEBRA_ROWS shows on the next
	 * repaint.
	 */
	protected Boolean isZebraRows()
	{
		return DBConfig.getInstance().getBoolean("ZEBRA_ROWS");
	}
	/**
	 * If ZebraRows are enabled, this modifies the background colors of grid's cells.
	 * They allow coloring every row and column in a different color.
	 */
	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column){
        Component c = super.prepareRenderer(renderer, row, column);
       
        // do not set the zebra background if this particular cell is selected
        if (isZebraRows() && !isCellSelected(row, column)){    	
            // The color follows the parity of row and column: row 3, column 2 (odd, even) gets
            // color01, while row 2, column 3 gets color10.
            if (row % 2 == 0 && column % 2 == 0)  {
            	c.setBackground(RaptorGridTable.color00);                   
            }
            else if (row % 2 == 0 && column % 2 == 1) {
            		c.setBackground(RaptorGridTable.color10);               		            	
            }
            else if (row % 2 == 1 && column % 2 == 0) {
              	c.setBackground(RaptorGridTable.color01);           		            	
            }
            else if (row % 2 == 1 && column % 2 == 1) {
               	c.setBackground(RaptorGridTable.color11);  
            }
        } 
        return c;
    }

	static ArboriGrid initGrid(final OutlinePanel context)
    {
    	final ArboriGrid tbl=new ArboriGrid();        	
    	        	
    	tbl.setCellSelectionEnabled(true);
    	// Cell selection switched on and then column selection switched back off leaves whole-row
    	// selection.
    	tbl.setColumnSelectionAllowed(false);
    	tbl.setRowSelectionAllowed(true);
    	
        tbl.addMouseListener(new MouseAdapter(){

         /**
          * Trap a single click on a table cell and send into Outline
          *
          * @param e the mouse event
          */
         @Override
         public void mouseClicked(MouseEvent e){

        	// The first click of a double click arrives with a count of 1 and has already run the
        	// handling below, so the second click is dropped.
        	if (e.getClickCount()==2) return;
        	 
           int row = tbl.rowAtPoint(new Point(e.getX(), e.getY()));
           int col = tbl.columnAtPoint(new Point(e.getX(), e.getY()));
           ParseNode n=(ParseNode)tbl.getValueAt(row,col);
           if (n==null) { return; }
           // Records the clicked node as the panel's current node before the tree is synced.
           context.current=n;
           // getRowCount is read on each pass because expanding a row adds its children to the
           // visible rows, so the loop continues into them and can open nested nodes in one sweep.
           for (int i=0; i<context.tree.getRowCount(); i++) {
        	   TreePath path = context.tree.getPathForRow(i);
        	   DefaultMutableTreeNode node=(DefaultMutableTreeNode)path.getLastPathComponent();
        	  
        	   ParseNode n2=(ParseNode)node.getUserObject();
        	   // Token ranges are half-open, so [2,10) encloses [4,6) and that row is expanded; a
        	   // MergedNode also goes through expandTreeNode first.
        	   if (n2.from<=n.from && n.to<=n2.to) {
        		   if (n2 instanceof MergedNode) context.expandTreeNode(node);
        		   context.tree.expandRow(i);
        	   }
        	   // Only a node with exactly the same range is selected, and the last such row in
        	   // tree order ends up selected.
        	   if (n2.from==n.from && n2.to==n.to) {
        		   // only highlight
        		   context.tree.setSelectionRow(i);	
        		    if(path != null) {
				        Rectangle rect = context.tree.getPathBounds(path);
				        // Stretching the target rectangle to the viewport height makes
				        // scrollRectToVisible pull the row toward the top of the view.
				        rect.height = context.tree.getVisibleRect().height;
				        context.tree.scrollRectToVisible(rect);
				    }
        	   }
           }
         }
       });
       
        tbl.addMouseMotionListener(new MouseMotionAdapter() {
           /**
            * Show a hand cursor over non-empty table cells.
            *
            * @param e the mouse event
            */
           @Override
           public void mouseMoved(MouseEvent e) {
               int row = tbl.rowAtPoint(new Point(e.getX(), e.getY()));

               int col = tbl.columnAtPoint(new Point(e.getX(), e.getY()));
               if (row != -1 && col != -1){
              
                  Object tip = tbl.getModel().getValueAt(row, col);
                  if (tip == null) {
                	  tbl.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                      return;
                  }
                  String t = tip.toString();
                  
                  // A null, empty or "..." value keeps the default cursor; any other value shows
                  // the hand.
                  if (t != null && !("...").equals(t)  && t.length() != 0){
                     tbl.setCursor(new Cursor(Cursor.HAND_CURSOR));                   
                  }
                  else{
                     tbl.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                  }
               }
               else{
                  tbl.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
               }
           }
       });
        
        // Registered for ParseNode, so it applies to every column whose model reports that class.
        tbl.setDefaultRenderer(ParseNode.class, new DefaultTableCellRenderer(){
        	@Override
        	public void setValue(Object parseNode) {
        		StringBuilder sb=new StringBuilder("<html><pre>");
        		if(parseNode ==null){
        			sb.append("<font color=DarkMagenta>");
        			sb.append("N/A (null)");
        		}else{		        			 			            	
        			ParseNode n=(ParseNode)parseNode;
        			sb.append("<font color=green>");
        			// Prints the half-open token range, e.g. a node covering tokens 3 to 6 shows
        			// as [3,7).
        			sb.append("["+n.from+","+n.to+")");
        			sb.append("</font>");
        			for(String arg:n.contentAsStrings()){
        				// Content strings that contain a bracket are dropped, and those starting
        				// with a single quote are shown in blue.
        				if(arg.contains("[")){
        					continue; // not interested in leaf itself printout out
        				}
        				if(arg.charAt(0)=='\''){
        					arg="<font color=blue>"+arg+"</font>";
        				}
        				sb.append(" "+arg);
        			}
        		}
        		setText(sb.toString());
        	}
        });
        
        return tbl;
    }
}
