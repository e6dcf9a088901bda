/*
 * Turns grid rows of name and value cells into a map from field name to value. Beside it sit
 * per-field maps telling which fields were supplied and which count as null. A name comes from the
 * name column or, when fields is given, from fields at the row's row index. escapes, indexed the
 * same way, marks values whose apostrophes are doubled.
 */
package oracle.dbtools.util.credential;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;

public class RowModel extends HashMap<String, Object>{
    private static final long serialVersionUID = 1L;
	List<RaptorGridRowModel> rows;
    Map<String,Boolean> changes = new HashMap<String,Boolean>();
    Map<String, Boolean> isNull = new HashMap<String,Boolean>();
    int nameColumn;
    int valueColumn;
    public RowModel(List<RaptorGridRowModel> rows,int nameColumn,int valueColumn, String[] fields) {
    	this(rows,nameColumn,valueColumn,fields,null);
    }
    public RowModel(List<RaptorGridRowModel> rows,int nameColumn,int valueColumn, String[] fields, boolean[] escapes) {
    	super();
    	this.rows = rows;
    	this.nameColumn = nameColumn;
    	this.valueColumn = valueColumn;
    	if (rows != null) {
    		for (RaptorGridRowModel row : rows) {
    			// fields and escapes, when given, need an entry at every row index present, or the
    			// lookup throws ArrayIndexOutOfBoundsException.
    			boolean escape = escapes == null ? false : escapes[row.getRowIndex()];
    			String name = fields == null ? row.getRow().get(nameColumn).getCellData().toString() : fields[row.getRowIndex()];
    			Object value = row.getRow().get(valueColumn).getCellData();
    			//double apostrophes so the value can be used in a SQL string literal
    			if(escape && value!=null) value = value.toString().replaceAll("'", "''");
    			put(name, value);
    			// Blank strings and the exact text null in any case count as null, so "" and
    			// "Null" are flagged but " null" is not.
    			isNull.put(name, (value instanceof String) ? (((String)value).trim().length()==0 ||((String)value).equalsIgnoreCase("null")) : value==null);
    		}
    		// With fields, each listed field is marked true only if some row supplied it; without
    		// fields, every loaded name is marked true.
    		if (fields != null) {
    			for (String field : fields) {
    				changes.put(field, keySet().contains(field));
    			}
    		} else {
    			for (Object key : keySet()) {
    				changes.put((String)key, Boolean.TRUE);
    			}
    		}
    	}
    }
	/**
	 * Both getters return copies, so callers cannot alter the stored maps through them.
	 */
	public Map<String, Boolean> getChanges() {
		return new HashMap<String,Boolean>(changes);
	}
	public Map<String, Boolean> getIsNull() {
		return new HashMap<String,Boolean>(isNull);
	}
}
