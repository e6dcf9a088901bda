package oracle.dbtools.raptor.onsd.navigator;

import java.net.URL;

/**
 * Navigator node of a table of a NoSQL store; its children are the table's child tables.
 */
public class OnsdTable extends OnsdObject {

    public OnsdTable() {
        super();
    }

    public OnsdTable(URL url) {
        super(url);
    }

    /**
     * A table may hold child tables, which its tree node loads.
     */
    @Override
    public boolean mayHaveChildren() {
        return true;
    }
}
