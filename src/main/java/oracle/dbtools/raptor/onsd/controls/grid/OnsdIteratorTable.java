package oracle.dbtools.raptor.onsd.controls.grid;

import javax.swing.JComponent;

import oracle.dbtools.raptor.controls.grid.RaptorGridTable;

/**
 * The grid of the rows of a NoSQL object, with a filter field whose completion offers the
 * model's column names.
 */
public class OnsdIteratorTable extends RaptorGridTable {

    private final OnsdGridController<OnsdIteratorTable> m_controller = new OnsdGridController<OnsdIteratorTable>();

    public OnsdIteratorTable(OnsdIteratorTableModel model) {
        super();
        setModel(model);
        m_controller.setGrid(this);
    }

    /**
     * The filter field of the grid.
     */
    public JComponent getFilterComponent() {
        return m_controller.getFilterPanel();
    }
}
