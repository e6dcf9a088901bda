package oracle.dbtools.raptor.navigator.db.model;

/**
 * Descriptor for entries that hold other entries. It adds only a localized label.
 */
public interface DatabaseContainer extends DatabaseItem {

    /**
     * Return the display label for a leaf entry.  This should
     * be language-specific (such as a resource property).  If
     * null is returned, the label declared within the model
     * itself is rendered.
     * <p>
     * For example, the "Tables" entry may use NavigatorUIBundle
     * to resolve a localized string.
     *
     * @return the localized display label
     */
    public String getLabel();
}
