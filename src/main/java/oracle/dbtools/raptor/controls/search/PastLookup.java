/*
 * Serializable record of a past search, identified by connection and name, holding a list of
 * option paths. setOptions walks a tri-state check tree and sets node states from those paths, and
 * htmlOptions summarises them as small coloured HTML entries.
 */
package oracle.dbtools.raptor.controls.search;

import java.io.Serializable;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

import oracle.javatools.ui.checktree.TriStateNode;

public class PastLookup implements Serializable {

    String connection;
    String name;
    List<String> notStandardOptions;

    public PastLookup(String connection, String name, List<String> notStandardOptions, ImageIcon icon) {

        this.connection = connection;
        this.name = name;
        this.notStandardOptions = notStandardOptions;
    }

    public String toString() {
        return this.name;
    }

    /**
     * Equal when name and connection both match; obj is cast unchecked, so it must be a
     * PastLookup.
     */
    public boolean equals(Object obj) {
        PastLookup other = (PastLookup) obj;
        return other.name.equals(this.name) && other.connection.equals(this.connection);
    }

    public void setOptions(String path, TreeNode node) {

        // A node is checked exactly when its path is listed; child i of path p gets path p.i, e.g.
        // child 2 of 0.1 is 0.1.2.
        boolean checked = notStandardOptions.contains(path);

        processNode(node, checked);

        for (int sub = 0; sub < node.getChildCount(); sub++) {
            setOptions(path + "." + sub, node.getChildAt(sub));
        }

    }

    public void processNode(TreeNode node, boolean checked) {
        if (!(node instanceof TriStateNode)) {
            return;
        }
        // Checked nodes become YES; unchecked leaves and the ALL_SOURCE node become NO; other
        // unchecked inner nodes keep their state.
        if (checked) {
            ((TriStateNode) node).setNodeState(TriStateNode.NodeState.YES);
        } else if (node.isLeaf() || node.toString().equals(InputTreePanel.ALL_SOURCE)) {
            ((TriStateNode) node).setNodeState(TriStateNode.NodeState.NO);
        }
    }

    /**
     * The key is the option minus its first character, cut at the first period, and must parse as
     * an int. The first option for a key decides its colour: black if it has no period, gray if it
     * does. Each entry is written while the following option is processed, and the last one after the loop.
     */
    public String htmlOptions() {
        StringBuilder str = new StringBuilder();
        String lastOption = null;
        Boolean lastChecked = null;
        for (String option : notStandardOptions) {
            if (lastChecked != null) {
                str.append("&nbsp;&nbsp;<font color=" + (lastChecked ? "black" : "gray") + " size=-2>");
                str.append(nodeName(Integer.parseInt(lastOption)));
                str.append("</font>");
                lastChecked = null;
            }
            // Trace for x1, x1.0, x3.2: keys are 1, 1 and 3; x1 leaves black pending, x1.0 writes
            // it and, repeating the key, leaves nothing pending, and x3.2 leaves gray pending,
            // written after the loop. An empty list gives an empty string.
            String key = option.substring(1);
            boolean any = true;
            if (-1 < (key.indexOf('.'))) {
                key=key.substring(0, key.indexOf('.'));
                any=false;
            }
            if (!key.equals(lastOption))
                lastChecked = any;
            lastOption = key;
        }
        if (lastChecked != null) {
            str.append("&nbsp;&nbsp;<font color=" + (lastChecked ? "black" : "gray") + " size=-2>");
            str.append(nodeName(Integer.parseInt(lastOption)));
            str.append("</font>");
        }
        return str.toString();
    }

    private String nodeName(int code) {
        // Codes 0 to 5 map to InputTreePanel labels; any other code returns null, which
        // StringBuilder appends as the text null.
        switch (code) {
            case 0: return InputTreePanel.ALL_SCHEMAS;
            case 1: return InputTreePanel.ALL_OBJECTS;
            case 2: return InputTreePanel.COLUMNS;
            case 3: return InputTreePanel.ALL_ID_TYPES;
            case 4: return InputTreePanel.ALL_ID_USAGES;
            case 5: return InputTreePanel.ALL_SOURCE;
        }
        return null;
    }
}
