/*
 * Draws a Swing tree whose rows are a tri-state check box next to a label. It lets the user flip a
 * TriStateNode between YES and NO with the space key or a click on the check box, but only after
 * setEnabled(true). setEnabled stores the flag in the tree and passes it to the cell renderer,
 * which draws check boxes and labels enabled or greyed out to match. After each toggle the tree
 * repaints and clears and resets its selection so listeners notice the change. setState sets the
 * root node's state on the event dispatch thread, blocking the caller until it is done.
 */
package oracle.dbtools.raptor.config;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleState;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import oracle.javatools.ui.TriStateCheckBox;
import oracle.javatools.ui.TriStateCheckBox.State;
import oracle.javatools.ui.checktree.TriStateNode;
import oracle.javatools.ui.checktree.TriStateNode.NodeState;

/** 
 * <code>NavigationFilterTree</code> handles the visual part of a tri-state tree. 
 * It draws each node as a tri-state check box with a label.
 * 
 */
public class NavigationFilterTree extends JTree {

	private static final long serialVersionUID = 1L;
	/**
	 * A one-pixel line in the look and feel's selection border colour is drawn round a selected
	 * label. normalBorder has the same insets, so labels do not shift when selection moves.
	 */
	private static final Border focusBorder = BorderFactory.createMatteBorder(1,1,1,1,
            UIManager.getColor("Tree.selectionBorderColor"));
    private static final Border normalBorder = BorderFactory.createEmptyBorder(1,1,1,1);
  /**
   * Starts false, so key and mouse toggles are ignored and rows draw disabled until
   * setEnabled(true) is called.
   */
  private boolean enableNavigationFilterTree = false;

    /*****************/
    /* Constructors */
    /*****************/

    public NavigationFilterTree() {
        super();
        _init();
    }

    public NavigationFilterTree(TreeModel model) {
        super(model);
        _init();
    }

    @Override
	public void setModel(TreeModel model) {
        super.setModel(model);
    }

    /** set all Node to state <code>selected</code> */
    public void setState(boolean selected) {
        final TreeModel model = getModel();
        // Nothing happens when there is no model or the root is not a TriStateNode.
        final TriStateNode root = model != null && model.getRoot() instanceof TriStateNode
                ? (TriStateNode) model.getRoot() : null;

        if (root != null) {
            // true maps to YES and false to NO; the partial state can't be set through this
            // method.
            final NodeState newState = selected ? NodeState.YES : NodeState.NO;

            Runnable runnable = new Runnable() {

                @Override
				public void run() {
                    root.setNodeState(newState, false, true);
                    // update screen
                    NavigationFilterTree.this.repaint();
                    // send a message at the accessibility layer. The data itself have changed, not the rendering of the component. 
                    fireAccessibleChange(new TreePath(root));
                }
            };
            // On the event dispatch thread the change runs at once. From any other thread
            // invokeAndWait makes the caller wait until the tree is updated. Any exception thrown
            // while waiting is caught and dropped, so the caller gets no sign of it.
            if (EventQueue.isDispatchThread()) {
                runnable.run();
            } else {
                try {
                    EventQueue.invokeAndWait(runnable);
                } catch (Exception e) {
                }
            }
        }
    }

    /******************/
    /* Initialization */
    /******************/
    private void _init() {

       
      	setShowsRootHandles(true);

        // Add some listeners for accessibility
        
        addKeyListener(new KeyAdapter() {

            /**
             * Invoked when a key has been pressed.
             * See the class description for {@link KeyEvent} for a definition of
             * a key pressed event.
             * 
             * Change the state of the selected tree node if :
             * - the event is a space key pressed
             * - the tree node is a tri-state node
             */
            @Override
			public void keyPressed(KeyEvent e) {
            	
            	// While the tree is disabled, key presses leave node states alone.
            	if(enableNavigationFilterTree){
            		
                TreePath path = getSelectionPath();
                // Space acts on the selected row only, so nothing happens when no row is selected.
                if (path != null && e.getKeyCode() == KeyEvent.VK_SPACE) {
                    if (path.getLastPathComponent() instanceof TriStateNode) {
                        TriStateNode node = (TriStateNode) path.getLastPathComponent();
                            // Only YES turns into NO; NO and the partial state both turn into YES,
                            // so a partial node becomes YES after one press.
                            if (node.getNodeState() == NodeState.YES) {
                                node.setNodeState(NodeState.NO);
                            } else {
                                node.setNodeState(NodeState.YES);
                            }
                            repaint();
                            // Repainting shows the new check box, and resetting the selection
                            // fires a selection change even though the same path stays selected.
                            fireAccessibleChange(path);
                        }
                }
            	}
            }
        });

        addMouseListener(new MouseAdapter() {

            /**
             * Invoked when a mouse button has been pressed on a component.
             * 
             * Change the state of a tree node when :
             * - the mouse click occur on the check box region
             * - the tree node is a tri-state node.
             */
            @Override
			public void mousePressed(MouseEvent e) {
            	
            	if(enableNavigationFilterTree){
			
                // getPathForLocation gives null for a point below the last row or beside every
                // row, and such clicks are ignored.
                TreePath path = NavigationFilterTree.this.getPathForLocation(e.getX(), e.getY());
                if (path != null) {
                    final Rectangle pathBounds = NavigationFilterTree.this.getPathBounds(path);                     
                    if (pathBounds.contains(e.getPoint())) {
                        // The check box bounds come from the renderer's shared content panel and
                        // are relative to the rendered cell, so they hold values from the last
                        // paint on the event dispatch thread. Shifting them by the row's origin
                        // turns them into tree coordinates. For example, a check box at
                        // (0,0,18,18) in a row at (40,60) becomes (40,60,18,18): a click at
                        // (45,65) toggles, but a click on the label to its right does not.
                        NavigationFilterTreeCellRenderer.ContentPanel editingComponent = ((NavigationFilterTreeCellRenderer) getCellRenderer()).contentPanel;
                        // calculate enclosing rectangle for the editing component
                        Rectangle editingBounds = editingComponent.checkbox.getBounds();
                        editingBounds.translate(pathBounds.x, pathBounds.y);
                        
                        if (editingBounds.contains(e.getPoint())) {
                           if (path.getLastPathComponent() instanceof TriStateNode) {
                                TriStateNode node = (TriStateNode) path.getLastPathComponent();
                                    // Same toggle rule as the space key: YES becomes NO, and any
                                    // other state becomes YES.
                                    if (node.getNodeState() == NodeState.YES) {
                                        node.setNodeState(NodeState.NO);
                                    } else {
                                        node.setNodeState(NodeState.YES);
                                    }
                                    repaint();

                                    fireAccessibleChange(path);
                                
                            }
                        }
                    }
                }
            }
        	}
        });
        // The renderer is installed last and must stay this type, because setEnabled and the mouse
        // handler cast getCellRenderer() to it.
        setCellRenderer(new NavigationFilterTreeCellRenderer());
    }
    	
    
    
    
    /**
     * Besides storing the flag for the key and mouse handlers, this passes it to the renderer and
     * repaints, so every row is redrawn in the matching enabled or disabled look.
     */
    public void setEnabled(boolean enable) {
			this.enableNavigationFilterTree = enable; 
			((NavigationFilterTreeCellRenderer)this.getCellRenderer()).enableNewFeature(enable);
			this.repaint();

    	}
    

    private void fireAccessibleChange(TreePath path) {
        // clear and reset the selection so that a change is fired
        // even when the path is the same as before
        setSelectionPath (null);
        setSelectionPath(path);
    }

    /*****************/
    /* Cell renderer */
    /*****************/
    private class NavigationFilterTreeCellRenderer implements TreeCellRenderer {

        /** the default panel used to render the components */
    	private ContentPanel contentPanel = null;
    	/**
    	 * Chooses which branch updateContent takes: enabled check boxes and labels when true,
    	 * disabled ones when false.
    	 */
    	private boolean enableFeature = false;
 
    	/**
    	 * Holds one check box and one label in a BorderLayout panel; the panel is what each row is
    	 * painted with.
    	 */
    	private class ContentPanel { 

            private TriStateCheckBox checkbox = new TriStateCheckBox();
            private JLabel label = new JLabel();
            private JPanel content = new CustomAccessibleJPanel(); // exposes the check box's accessible context
            
            
            ContentPanel() {
                super();

                // Neither part can take focus, because they are only painted as a stamp; keyboard
                // focus stays with the tree.
                checkbox.setFocusable(false);
                checkbox.setOpaque(false);
                checkbox.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
                label.setFocusable(false);
                label.setFont(UIManager.getFont("Tree.font"));
                // The label is opaque so the selection background set in updateContent shows,
                // while the panel and check box are clear so the tree background shows behind
                // them.
                label.setOpaque(true);

                content.setLayout(new BorderLayout(1,0));
                // BEFORE_LINE_BEGINS and AFTER_LINE_ENDS follow the component orientation, so in
                // left-to-right layouts the check box is at the left.
                content.add(checkbox, BorderLayout.BEFORE_LINE_BEGINS);
                content.add(label, BorderLayout.AFTER_LINE_ENDS);
                content.setOpaque(false);
                
                
                // Each time a new label text is set, the check box's accessible name becomes that
                // text. The display string of CHECKED is added when the check box is selected at
                // that moment. updateContent sets the check box state before the text, so the
                // state read here is already the one for the row being drawn.
                label.addPropertyChangeListener("text", new PropertyChangeListener() {

					@Override
					public void propertyChange(PropertyChangeEvent evt) {
												
						// A null text leaves the previous accessible name in place.
						if (evt.getNewValue() == null) {
							return;
						}
						
						String accessibleName = evt.getNewValue().toString();
						if (checkbox.isSelected()) {
                    accessibleName += " " + AccessibleState.CHECKED.toDisplayString();
                }
						checkbox.putClientProperty("AccessibleName", accessibleName);
					}
				});
            }
            

			private  class CustomAccessibleJPanel extends JPanel {

				/*
				 * Returns the check box's accessible context instead of the panel's own.
				 */
				@Override
		            public AccessibleContext getAccessibleContext() {
		                return checkbox.getAccessibleContext();
		            }
			}
    	}
    		    
        /**
         * The constructor makes the panel used on the event dispatch thread. The panel for other
         * threads comes from the field initializer below, which runs before this body.
         */
        NavigationFilterTreeCellRenderer() {
            super();
            contentPanel = new ContentPanel();
        }

        public void enableNewFeature(boolean enable){
        	this.enableFeature = enable;
        }
        
        public boolean isNewFeature(){
        	return enableFeature;
        }
        

        /**
         * A second panel kept for rendering from other threads; see the check in
         * getTreeCellRendererComponent.
         */
        private ContentPanel accessibleContentPanel = new ContentPanel();
    	
        @Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {

        	
        	ContentPanel sourceContentPanel = contentPanel;
        	
        	// The separate panel is used only when the call is off the event dispatch thread and
        	// the tree is showing; in every other case the shared contentPanel is filled and
        	// returned.
        	if (!SwingUtilities.isEventDispatchThread() && NavigationFilterTree.this.isShowing()) {        		
        		/*
        		 * When rendering outside the event dispatch thread, use a separate panel
        		 * so that two threads do not share the same contentPanel object.
        		 */ 
        		sourceContentPanel = accessibleContentPanel;        		
        	}
        	
        	updateContent(sourceContentPanel, tree, value, selected);
        	
            return sourceContentPanel.content;
        }

		/**
		 * Both branches map the node state the same way (YES to TRUE, NO to FALSE, anything else
		 * to PARTIAL) and copy the node's label and icon. Both also set colours and border from
		 * the selected flag. They differ only in whether the check box and label are enabled. For
		 * a value that is not a TriStateNode, the check box, text and icon keep what the last
		 * rendered row left, and only colours and border are updated.
		 */
		public void updateContent(ContentPanel sourceContentPanel, JTree tree, Object value, boolean selected) {
			// mark the tree node state
            
        	if(isNewFeature()){
            if (value instanceof TriStateNode) {
                TriStateNode node = (TriStateNode) value;
                // update checkbox
                if (node.getNodeState() == NodeState.YES) {
                	// The check box state is set before the label text so the text listener builds
                	// the accessible name from this node's state.
                	sourceContentPanel.checkbox.setState(State.TRUE);
                } else if (node.getNodeState() == NodeState.NO) {
                	sourceContentPanel.checkbox.setState(State.FALSE);
                } 
                else {
                	sourceContentPanel.checkbox.setState(State.PARTIAL);
                } 
                sourceContentPanel.checkbox.setEnabled(true);
                // update label
                sourceContentPanel.label.setText(node.getLabel());
                sourceContentPanel.label.setIcon(node.getIcon());
            }
         
            // update color
            sourceContentPanel.label.setBackground(selected 
                    ? UIManager.getColor("Tree.selectionBackground") : tree.getBackground());
           // Selected rows use the look and feel's selection colours; other rows take the tree's
           // own colours.
           sourceContentPanel.label.setForeground(selected 
                    ? UIManager.getColor("Tree.selectionForeground") : tree.getForeground());
            sourceContentPanel.label.setBorder(selected ? focusBorder : normalBorder);
            sourceContentPanel.label.setEnabled(true);
 }
              else{
            		  //Updating Tree when feature is disabled.
            	 if (value instanceof TriStateNode) {
                     TriStateNode node = (TriStateNode) value;
                     // update checkbox
                     if (node.getNodeState() == NodeState.YES) {
                     	sourceContentPanel.checkbox.setState(State.TRUE);
                     } else if (node.getNodeState() == NodeState.NO) {
                     	sourceContentPanel.checkbox.setState(State.FALSE);
                     } 
                     else {
                     	sourceContentPanel.checkbox.setState(State.PARTIAL);
                     } 
                     // update label
                     sourceContentPanel.label.setText(node.getLabel());
                     sourceContentPanel.label.setIcon(node.getIcon());
                     // The check box still shows the node's state, but greyed out, matching the
                     // key and mouse handlers that ignore input while the feature is off.
                     sourceContentPanel.checkbox.setEnabled(false);
                 }
         
                 // update color
                 sourceContentPanel.label.setBackground(selected 
                         ? UIManager.getColor("Tree.selectionBackground") : tree.getBackground());
                sourceContentPanel.label.setForeground(selected 
                         ? UIManager.getColor("Tree.selectionForeground") : tree.getForeground());
                 sourceContentPanel.label.setBorder(selected ? focusBorder : normalBorder);
                 // The label is greyed out too, so a disabled tree still shows its colours but
                 // looks inactive.
                 sourceContentPanel.label.setEnabled(false);
            	  
              }
        	
       
        }
      
    }
}
