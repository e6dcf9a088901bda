/*
 * Row model whose cells are DBGridCells. getNewRow builds a blank row sized to a grid model's
 * columns, with every cell tied to the same connection name.
 */
package oracle.dbtools.raptor.controls.grid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DBGridRowModel extends RaptorGridRowModel implements
        Serializable {
    public DBGridRowModel(List<? extends DBGridCell> row) {
        super(row);
    }

    public DBGridRowModel(List<? extends DBGridCell> row, int id) {
        super(row, id);
    }

    public DBGridRowModel() {
        super();
    }
    
    public static DBGridRowModel getNewRow(AbstractRaptorGridModel model,
            String connectionName) {
        // A null model yields a row with no cells; otherwise there is one empty-string cell per
        // column, so three columns give three "" cells.
        List<DBGridCell> row = new ArrayList<DBGridCell>();
        if (model != null) {
            for (int c = 0; c < model.getGridColumns().size(); c++) {
                row.add(new DBGridCell("", connectionName));
            }
        }
        return new DBGridRowModel(row);
    }

}
