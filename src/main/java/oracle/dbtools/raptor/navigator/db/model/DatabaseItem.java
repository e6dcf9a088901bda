package oracle.dbtools.raptor.navigator.db.model;

import javax.swing.Icon;

import oracle.ide.model.Element;

/**
 * Base descriptor for every navigator entry: icon, DBType and an optional proxy class.
 */
public interface DatabaseItem {
   
    public Icon getIcon();

    /**
     * The DBType of the entry. AbstractItemImpl returns null here until a delegate is set.
     */
    public String getType();

    /**
     * Return a custom proxy implementation class for this item in the Navigator.
     * For example, folders use ObjectFolder by default.
     *
     * A class specified via this method must extend one of:
     * <ol><li>NodeFolder if this is a folder, enabling node grouping</li>
     * <li>NodeListFolder if this is a folder which should alphabetize its entries</li>
     * <li>NodeOrdered if this needs a custom weight.</li>
     * <li>NodeEntry.</li></ol>
     * <p>
     * As the action categories are within the model, this must extend the
     * corresponding NodeXXX class.  To create an instance, Navigator
     * will use reflection to call
     * <code><pre>
     *   private ObjectEntry(Node delegate)
     * </pre></code>
     */
    public Class<? extends Element> getImplementationClass();
}
