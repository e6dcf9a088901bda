/*
 * Picks a grid table model for a named connection: it reads the connection's "driver" property,
 * asks a driver-keyed hook for a matching model, and falls back to a generic model when no driver
 * is set or the hook returns null.
 */
package oracle.dbtools.raptor.controls.grid;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.util.ModelUtil;

public class RSTModelFactory {
	private final static Logger LOGGER = Logger.getLogger(RSTModelFactory.class.getName());

	public static ResultSetTableModel getResultSetTableModel(String sql, String connectionName,List binds, Map bindMap) {

		ResultSetTableModel rstModel = null;

		String driver = null;
		Properties info = Connections.getInstance().getConnectionInfo(connectionName);
		if (info != null) {
			driver = info.getProperty("driver");
		}

		// A null or empty driver skips the hook lookup, so the fallback model is used.
		if (ModelUtil.hasLength(driver)) {
			rstModel = RSTModelHook.getRSTModel(driver);
		}

		if (rstModel == null) {
			rstModel = new TPDBResultSetModel();
		}
		// Only this factory method calls init; the editable model below is returned without init
		// being called here.
		rstModel.init(sql, connectionName,binds,bindMap);
		return rstModel;
	}
	

	public static EditableResultSetTableModel getEditableResultSetTableModel(String connectionName) {

		EditableResultSetTableModel rstModel = null;

		String driver = null;
		Properties info = Connections.getInstance().getConnectionInfo(connectionName);
		if (info != null) {
			driver = info.getProperty("driver");
		}

		if (ModelUtil.hasLength(driver)) {
			rstModel = ERSTModelHook.getRSTModel(driver);
		}

		if (rstModel == null) {
			rstModel = new EditableResultSetTableModel();
		}

		return rstModel;
	}
}
