package oracle.dbtools.raptor.onsd.navigator;

/**
 * How a viewer tab of a NoSQL object shows its data.
 */
public enum ViewerStyle {
    /** Rows in a grid. */
    TABLE
}
