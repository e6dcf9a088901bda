/*
 * Declares the one accessor for an element's DB type string.
 */
package oracle.dbtools.raptor.navigator.db.model;

public interface BaseElement {
    public String getDBType();

}
