package oracle.dbtools.raptor.data.ui;

import javax.swing.ListSelectionModel;

import oracle.dbtools.raptor.ui.panels.ByTypeSearchPanel;

/**
 * This extension of ByTypeSearchPanel restricts the selection to a single item for Import.
 *
 */
public class ImportByTypeSearchPanel extends ByTypeSearchPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Single selection lets exactly one object be chosen as the import target.
	 */
	@Override
    protected int getSelectionMode() {
        return ListSelectionModel.SINGLE_SELECTION;
    }

   
}
