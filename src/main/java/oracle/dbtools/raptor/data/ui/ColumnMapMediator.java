package oracle.dbtools.raptor.data.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

import oracle.dbtools.data.model.Column;

/**
 *  Mediator to share column mapping between pages in the wizard
 */
public class ColumnMapMediator {
    /**
     * Singleton. The null check and creation in getInstance are not synchronized.
     */
    private ColumnMapMediator() {
        super();
    }

    /**
     * Return the singleton instance of this mediator
     * 
     * Lazy instantiates 
     * @return ColumnMapMediator
     */
    public static ColumnMapMediator getInstance() {
        if (_instance == null)
            _instance = new ColumnMapMediator();
        return _instance;
    }

    /**
     * @return true if no column mapping is held
     */
    public boolean isEmpty() {
        return _mapSrc.isEmpty();
    }

    /**
     * Clears the singleton and the map
     */
    public void clearMap() {
        _mapSrc.clear();
        // Dropping the instance also drops its listeners. The next getInstance returns a fresh
        // mediator with none, while existing references keep the old, now empty one.
        ColumnMapMediator._instance = null;
    }

    /**
     * Take a ColumnMapNotificationListener and attempt to reg it
     * @param l
     */
    public void addNotificationListeners(ColumnMapNotificationListener l) {
        // Null is ignored, but duplicates are not checked, so a listener added twice is notified
        // twice.
        if (l != null)
            _listeners.add(l);
    }

    /**
     * Add a mapping between SRC column and TARGET column
     * If the SRC exists it replaces with "newTarget"
     * @param source
     * @param newTarget
     */
    public void addToMapSrc(Column source, Column newTarget) {
        // Keys are matched by Column equals and hashCode. A null target makes getSrcValue return
        // the same null as an unmapped source.
        _mapSrc.put(source, newTarget);
    }

    /**
     *  Notify all registered listeners of a change
     * @param l
     */
    public void selChangeNotification(ColumnMapNotificationListener l) {
        fireChangeNotifiaction(l);
    }

    /**
     * Method to access the TARGET column based on the SRC column
     * @param source
     * @return the mapped TARGET column, or null if none
     */
    public Column getSrcValue(Column source) {
        return _mapSrc.get(source);
    }

    /**
     * The firing listener not fired as we already done it
     * @param l
     */
    private void fireChangeNotifiaction(ColumnMapNotificationListener l) {
        // The originator, matched by equals, is skipped, and all others receive it. If the
        // originator is null, every listener is notified with null.
        ListIterator<ColumnMapNotificationListener> listIter = _listeners.listIterator();
        while (listIter.hasNext()) {
            ColumnMapNotificationListener tempListener = listIter.next();
            if (!tempListener.equals(l)) {
                tempListener.handleMapChange(l);
            }
        }
    }

    private ArrayList<ColumnMapNotificationListener> _listeners = new ArrayList<ColumnMapNotificationListener>();
    private static ColumnMapMediator _instance;
    private HashMap<Column, Column> _mapSrc = new HashMap<Column, Column>();

}
