package oracle.dbtools.raptor.controls.search;

import oracle.javatools.ui.checktree.TriStateNode;

/**
 * Tri-state node that ignores the caller's two flags when setting its state.
 */
public class IndependentNode extends TriStateNode {

    public IndependentNode(Object userObject) {
        super(userObject);
    }

    @Override
    public void setNodeState(NodeState nodeState, boolean b, boolean c) {
        // the passed flags are ignored; both are always forced to false
        super.setNodeState(nodeState,false,false);
    }
}
