/*
 * A tree selection model that adds nothing to the behaviour of the default one.
 */
package oracle.dbtools.raptor.navigator.ui;

import javax.swing.tree.DefaultTreeSelectionModel;

public class CustomTreeSelectionModel extends DefaultTreeSelectionModel
{
    public CustomTreeSelectionModel()
    {
        super();
    }
}
