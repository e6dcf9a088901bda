/*
 * A Node that carries one comparison's results to DbDiffEditor: the diff object list plus the
 * source and destination names, all filled in by callers through setters. Each instance gets its
 * own URL from a static counter, both labels show the same fixed message, and closing drops the
 * list.
 */
package oracle.dbtools.raptor.dbdiff.editor;

import java.util.LinkedList;

import oracle.dbtools.raptor.dbdiff.Messages;
import oracle.dbtools.raptor.dbdiff.models.DbDiffObject;
import oracle.ide.model.Node;
import oracle.ide.net.URLFactory;

public class DbDiffEditorNode extends Node {
    
    /**
     * Static counter shared by all instances and incremented on each construction, giving URLs
     * ending DiffEditorNode/0, DiffEditorNode/1, and so on.
     */
    private static int _nodeId = 0;
    private LinkedList<DbDiffObject> _diffObjects;
    
    private String _sourceName;
    private String _destName;
    
    public DbDiffEditorNode() {
        setURL(URLFactory.newURL("sqldev.diff", "DiffEditorNode/"+_nodeId++));
    }

    @Override
    public String getLongLabel() {
        return getShortLabel();
    }

    @Override
    public String getShortLabel() {
        return Messages.getString("DbDiffEditorNode.2");
    }

    public String getSourceName() {
        return _sourceName;
    }

    public void setSourceName(String _sourceName) {
        this._sourceName = _sourceName;
    }

    public String getDestName() {
        return _destName;
    }

    public void setDestName(String _destName) {
        this._destName = _destName;
    }

    public LinkedList<DbDiffObject> getDiffObjects() {
        return _diffObjects;
    }

    public void setDiffObjects(LinkedList<DbDiffObject> _diffObjects) {
        this._diffObjects = _diffObjects;
    }

    @Override
    public void closeImpl() {
        // After close, getDiffObjects returns null, so any editor built from this node afterwards
        // shows the no-results label.
        _diffObjects = null;
    }
}
