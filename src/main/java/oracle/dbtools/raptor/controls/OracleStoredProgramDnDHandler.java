/*
 * Turns each dropped stored function or procedure into an anonymous PL/SQL block and joins the
 * blocks, one per line, in drop order. The block text comes from PlSqlRunnerPanel, which is given
 * the worksheet connection name; setWorksheetConnectionName must therefore be called before
 * handleDrop, or null is passed. The static isCharType check is also used by the package member
 * handler to decide which argument types get a length suffix.
 */
package oracle.dbtools.raptor.controls;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.runner.PlSqlRunnerPanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.model.Displayable;

/**
 * A handler for the oracle stored program objects. Builds an anonymous block
 * for each dropped function or procedure.
 * 
 */
public class OracleStoredProgramDnDHandler implements RaptorCodeEditorDnDHandler {

	/**
	 * Entry point for the method. For each selected object pass it for
	 * handling. At end combine entire set and return.
	 * 
	 */
	@Override
	public String handleDrop(final List<Displayable> workspaceObjects)
			throws RaptorCodeEditorDnDHandlerException {
		StringBuilder statementBuffer = new StringBuilder();
		PlSqlNode node = null;
		try {
			Iterator<Displayable> objItr = workspaceObjects.iterator();
			while (objItr.hasNext()) {
				// Any dropped item that is not a PlSqlNode throws here, and the catch below wraps
				// it. One bad item fails the whole drop and returns no partial text.
				node = (PlSqlNode) objItr.next();
				statementBuffer.append(buildStatementForPlSqlNode(node) + DefaultRaptorCodeEditorDnDHandler.NL);
			}
		} catch (Exception e) {
			throw new RaptorCodeEditorDnDHandlerException(e);
		}
		// There is no fallback to a default handler, so an empty list yields an empty string.
		return statementBuffer.toString();
	}

	@Override
	public void setWorksheetConnectionName(String connName) {
		this._worksheetConnectionName = connName;
	}

	/**
	 * Generates an anonymous block for the PlSQL Node.
	 * 
	 * @param node
	 * @return
	 */
	private String buildStatementForPlSqlNode(PlSqlNode node)
			throws SQLException, AbortException {
		// The connection name is whatever the worksheet last set, or null if it was never set.
		return PlSqlRunnerPanel.generateAnonymousBlock(node,
				this._worksheetConnectionName);
	}

	private String getLengthForParam(PlSqlNode objElement, String schema,
			String param, String objectName, String dataType) {
		String query = "SELECT " + "DATA_LENGTH FROM SYS.ALL_ARGUMENTS "
				+ "WHERE OWNER = ? " + "AND OBJECT_NAME = ? "
				+ "AND ARGUMENT_NAME = ?";
		String length = null;
		try {
			// Rows are matched on owner, object name and argument name. Any failure is logged, and
			// null is returned instead of a length.
			length = DBUtil.getInstance(
					Connections.getInstance().getConnection(
							objElement.getConnectionName()))
					.executeReturnOneCol(query, Arrays.asList(schema, objectName, param));
		} catch (Exception e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING,
					e.getStackTrace()[0].toString(), e);
		}
		return length;
	}

	/**
	 * The match is exact and case-sensitive, so "varchar2" or "VARCHAR2(20)" gives false, and so
	 * does null.
	 */
	static boolean isCharType(String dataType) {
		return CHARACTER_TYPES.contains(dataType);
	}

	private static final Set<String> CHARACTER_TYPES = new HashSet<String>(
			Arrays.asList("CHAR", "NCHAR", "VARCHAR2", "NVARCHAR2"));

	private String _worksheetConnectionName;
}
