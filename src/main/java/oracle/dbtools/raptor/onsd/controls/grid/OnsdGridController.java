/*
 * Supplies the grid's filter field with the column names it can offer for an OnsdIteratorTable
 * grid. getGridFilterField returns a field that rebuilds its name list from the grid's model each
 * time it is asked. Columns whose metadata is a record definition are expanded into dotted names
 * for every nested field, at any depth.
 */
package oracle.dbtools.raptor.onsd.controls.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import oracle.dbtools.raptor.controls.grid.AbstractRaptorGridModel;
import oracle.dbtools.raptor.controls.grid.GridColumn;
import oracle.dbtools.raptor.controls.grid.GridFilterField;
import oracle.dbtools.raptor.controls.grid.RaptorGridController;
import oracle.kv.table.FieldDef;
import oracle.kv.table.RecordDef;

public class OnsdGridController<T extends OnsdIteratorTable> extends RaptorGridController<T> {

	@Override
	protected
	void setGrid(T grid) {
		super.setGrid(grid);
	}
	/**
	 * The filter field, once the controller is installed on a grid.
	 */
	JComponent getFilterPanel() {
		return _filterPanel;
	}

	@Override
	protected GridFilterField getGridFilterField(T grid) {
	    return new GridFilterField(grid) {
	    	@Override
	    	protected List<String> getColumnNames() {
	    		List<String> ret = new ArrayList<String>();
	    		// Reads the controller's _grid when names are requested, not the grid passed to
	    		// the factory method. A missing model or column list gives an empty name list.
	    		AbstractRaptorGridModel model = ((OnsdIteratorTable)OnsdGridController.this._grid).getGridModel();
	    		if(model!=null){
	    			List<? extends GridColumn> columns = model.getGridColumns();
	    			if(columns!=null){
	    				for(GridColumn column:columns){
	    					// Skipped columns are left out, together with all of their nested
	    					// names.
	    					if(!column.isSkiped()){
		    					String text = column.getOriginal();
		    					Object metaData = column.getMetaData();
		    					if(metaData instanceof FieldDef){
		    						addName(ret,text, (FieldDef)metaData);
		    					}else{
		    						addName(ret,text,null);
		    					}
	    					}
	    				}
	    			}
	    		}
	    	    return ret;
	    	}
	    	
	    	// Adds the quoted name and, for records, the dotted names of all nested fields
	    	private void addName(List<String> ret,String text, FieldDef fieldDef) {
	    		ret.add("\""+text+"\"");
	    		// Each call goes down one record level, and a null or non-record definition ends
	    		// the recursion. Example: record column a with field b, where b is a record
	    		// holding c, yields "\"a\"", "\"a.b\"", "\"a.b.c\"".
	    		if(fieldDef!=null && fieldDef.isRecord()){
	    			RecordDef recordDef = fieldDef.asRecord();
	    			for(String name:recordDef.getFields()){
	    				FieldDef fieldDefChild = recordDef.getField(name);
	    				addName(ret,text+"."+name, fieldDefChild);
	    			}
	    		}
				
			}
	    };
	}
	
}
