/*
 * Adapts a display model's optional insert, update and delete handler classes to the grid updater
 * interface. The constructor creates one instance of each class the model names. If a class fails
 * to load or instantiate, the error goes to the exception handler and that handler stays null.
 * Each row operation forwards to its handler, or throws a RuntimeException when that handler is
 * absent. Cell edits go to the update handler only when it also implements the cell-updated
 * interface, and grid info is passed to every handler that exists.
 */
package oracle.dbtools.raptor.controls.display;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.controls.grid.GridCellUpdateInfo;
import oracle.dbtools.raptor.controls.grid.IRaptorGridCellUpdated;
import oracle.dbtools.raptor.controls.grid.IRaptorGridDelete;
import oracle.dbtools.raptor.controls.grid.IRaptorGridInsert;
import oracle.dbtools.raptor.controls.grid.IRaptorGridUpdate;
import oracle.dbtools.raptor.controls.grid.IRaptorGridUpdater;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.javatools.db.DBException;

public class JavaBasedGridUpdater implements IRaptorGridUpdater {
	private IRaptorGridInsert ins;
	private IRaptorGridUpdate upd;
	private IRaptorGridDelete del;
	private DisplayModel _displayModel;
	public JavaBasedGridUpdater(DisplayModel dm) {
		_displayModel = dm;
		// A null class reference means the model named no insert class; SQLDevXMLFactory produces
		// null for a missing or empty class attribute.
		if(dm.getInsertClass() != null) {
			try {
				// Needs an accessible no-argument constructor; only the three checked exceptions
				// below are caught, so a class that does not implement the interface fails the
				// cast uncaught.
				ins = (IRaptorGridInsert)dm.getInsertClass().newInstance(); // newInstance okay
			} catch (InstantiationException e) {
				ExceptionHandler.handleException(e);
			} catch (IllegalAccessException e) {
				ExceptionHandler.handleException(e);
			} catch (ClassNotFoundException e) {
				// This comes from resolving the class reference by name, not from instantiation.
				ExceptionHandler.handleException(e);
			}
		}
		if(dm.getUpdateClass() != null) {
			try {
				upd = (IRaptorGridUpdate)dm.getUpdateClass().newInstance(); // newInstance okay
			} catch (InstantiationException e) {
				ExceptionHandler.handleException(e);
			} catch (IllegalAccessException e) {
				ExceptionHandler.handleException(e);
			} catch (ClassNotFoundException e) {
				ExceptionHandler.handleException(e);
			}
		}
		if(dm.getDeleteClass() != null) {
			try {
				del = (IRaptorGridDelete)dm.getDeleteClass().newInstance(); // newInstance okay

			} catch (InstantiationException e) {
				ExceptionHandler.handleException(e);
			} catch (IllegalAccessException e) {
				ExceptionHandler.handleException(e);
			} catch (ClassNotFoundException e) {
				ExceptionHandler.handleException(e);
			}
		}

	}
	@Override
	public int insertRows(String connName, List<RaptorGridRowModel> readRows,  IRaptorTaskProgressUpdater updater, List<String> keys) throws SQLException, DBException, ExecutionException {
		// Returns whatever count the handler reports.
		if(ins != null) {
			return ins.insertRows(connName, readRows,  updater, keys);
		}else {
			// Unchecked, so it reaches callers beyond the declared SQL, DB and execution
			// exceptions.
			RuntimeException re = new RuntimeException("Insert not supported");
			throw re;
		}
	}
	@Override
	public int deleteRows(String connName, List<RaptorGridRowModel> readRows,  IRaptorTaskProgressUpdater updater, List<String> keys) throws SQLException, DBException, ExecutionException {
		if(del != null) {
			return del.deleteRows(connName, readRows,  updater, keys);
		}else {
			RuntimeException re = new RuntimeException("Delete not supported");
			throw re;
		}
	}
	@Override
	public int updateRows(String connName, List<RaptorGridRowModel> readRows,  IRaptorTaskProgressUpdater updater, List<String> keys) throws SQLException, DBException, ExecutionException {
		if(upd != null) {
			return upd.updateRows(connName, readRows,  updater, keys);
		}else {
			RuntimeException re = new RuntimeException("Update not supported");
			throw re;
		}
	}
	@Override
	public GridCellUpdateInfo cellUpdated(String connName, RaptorGridRowModel oldrow, int rowIdx, int columnIdx, Object oValue) {
		// instanceof is false for null, so a missing update handler also gives null.
		if(upd instanceof IRaptorGridCellUpdated) {
			return ((IRaptorGridCellUpdated)upd).cellUpdated(connName,oldrow, rowIdx, columnIdx, oValue);
		}else {
			return null;
		}
	}
	@Override
	public void setGridInfo(EditableGridInfo info) {
		// Each non-null handler gets the info.
		if(ins != null) 
			 ins.setGridInfo(info);
		if(upd != null)
			 upd.setGridInfo(info);
		if(del != null)
			 del.setGridInfo(info);		
		
	}

}
