/*
 * Callbacks for showing database object changes in the UI: removal, refresh of an object or its
 * parent, and additions, with canHandleObject letting an implementation decline an object.
 */
package oracle.dbtools.raptor.navigator.db;

import oracle.dbtools.raptor.utils.DBObject;

public abstract class UIUpdater {
    public abstract void objectRemoved(String name, DBObject o);

    public abstract void refreshObject(String name, DBObject o);

    public abstract void refreshParent(String name, DBObject o);

    public abstract void objectsAdded(String name, DBObject[] objs);

    public abstract boolean canHandleObject(DBObject obj);
}
