/*
 * Shows the result of the "tablespace" query for one named connection in a scrollable grid. The
 * constructor loads the SQL text from the shared XML resource. getPanel binds that query to the
 * grid, wraps the grid in a scroll pane with a row header, and opens the grid to run the query.
 * refresh re-runs the grid. Because the query is only bound in getPanel, getPanel must be called
 * before refresh.
 */
package oracle.dbtools.raptor.status;

import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.controls.grid.RaptorGridTaskWrapper;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.query.QueryXMLSupport;

public class TableSpacePanel  {
	private static final long serialVersionUID = 1L;
	String _conn = null;
	String ts_sql = null;
	ResultSetTable _grid = new ResultSetTable();
	
	public TableSpacePanel( String conn ) {
		_conn = conn;
		setupSql();
	}
	
	private void setupSql() {
		// ts_sql is always null when the constructor calls this, so each instance loads the query
		// once.
		if ( ts_sql == null ) {
			MetaResource mr = new MetaResource(getClass().getClassLoader(), "/oracle/dbtools/raptor/status/StatusSql.xml");  //$NON-NLS-1$
			QueryXMLSupport qs = QueryXMLSupport.getQueryXMLSupport(mr);
			ts_sql = qs.getQuery("tablespace", DefaultConnectionIdentifier.createIdentifier(_conn, null)).getSql(); //$NON-NLS-1$
		}
	}
	public JScrollPane getPanel() {
		// Each call rebinds the query and builds a new scroll pane around the same grid.
		_grid.setQuery(_conn, ts_sql, null, null);
		JScrollPane jsp = new JScrollPane( _grid, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		
        JViewport vp = new JViewport(); 
        vp.setView(_grid.getRowHeader()); 
        vp.setPreferredSize(_grid.getRowHeader().getMaximumSize()); 
        jsp.setRowHeader(vp);
        try {
			// A failed open is logged, and the scroll pane is still returned.
			_grid.open( new RaptorGridTaskWrapper(StatusPanelArb.getString("MANAGE_DATABASE"), IRaptorTaskRunMode.MODAL_OPTIONAL, false, null, null, null) );	//$NON-NLS-1$
		} catch (ExecutionException e) {
			// Uses the top stack frame as the log message and attaches the full exception.
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
		}
		return( jsp );
	}

	public void refresh() {
		try {
			_grid.refresh();
		} catch (ExecutionException e) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
		}
	}
}
