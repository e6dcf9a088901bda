package oracle.dbtools.raptor.controls;

import java.net.URL;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.navigator.impl.ChildObjectElement;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.model.Displayable;

import org.stringtemplate.v4.ST;

/**
 * A handler for package member objects. Builds a call statement for each
 * dropped package function or procedure using string templates.
 * 
 */
public class OraclePackageMemberDnDHandler extends
		DefaultRaptorCodeEditorDnDHandler implements RaptorCodeEditorDnDHandler {

	public OraclePackageMemberDnDHandler() {
	}

	@Override
	public String handleDrop(final List<Displayable> workspaceObjects)
			throws RaptorCodeEditorDnDHandlerException {
		// Every dropped object must be a ChildObjectElement; any other type fails the cast and the
		// whole drop is rethrown as a handler exception.
		StringBuilder statementBuffer = new StringBuilder();
		ChildObjectElement element = null;
		try {
			Iterator<Displayable> objItr = workspaceObjects.iterator();
			while (objItr.hasNext()) {
				element = (ChildObjectElement) objItr.next();
				statementBuffer
						.append(buildStatementForPkgMember(element) + NL);
			}

		} catch (Exception e) {
			throw new RaptorCodeEditorDnDHandlerException(e);
		}
		String statement = statementBuffer.toString();
		// Each member adds NL even when its statement is empty, so the buffer is trimmed to tell
		// whether anything was generated. If nothing was, the default handler's text is used
		// instead.
		if (statement != null && statement.trim().length() != 0) {
			return statement;
		}
		return super.handleDrop(workspaceObjects);
	}

	/**
	 * Build statement by using ST.
	 * 
	 * @param element
	 * @return
	 */
	private String buildStatementForPkgMember(ChildObjectElement element) {
		String connName = null;
		String baseType = null;
		String schema = null;
		String pkgName = null;
		String statement = "";
		String memberName = null;
		String memberType = null;

		int packageType = 1;

		// Errors are logged and an empty statement is returned, so one failing member does not
		// stop the others in the same drop.
		try {
			if (element == null)
				;
			else {
				URL url = element.getURL();
				connName = DBURLFormatHelper.getConnectionName(url);
				baseType = DBURLFormatHelper.getBaseType(url);
				schema = DBURLFormatHelper.getSchema(url);
				pkgName = DBURLFormatHelper.getName(url);
				memberName = (String) element.getProperty("NAME");
				memberType = (String) element.getProperty("MEMBER_TYPE");
				// Only functions and procedures produce a call; other member types return "",
				// which handleDrop treats as nothing generated.
				if ("FUNCTION".equals(memberType)
						|| "PROCEDURE".equals(memberType)) {
					ArrayList<Argument> arguments = getArguments(connName,
							schema, pkgName, memberName, element.getProperty("OVERLOAD"));
					// The name is qualified with the schema only when the schema differs from the
					// worksheet connection's user, or when that user cannot be read.
					statement = generateSQL(schema, pkgName, memberName,
							arguments, memberType, RaptorCodeEditorDnDProviderRegistry.isQualifyObjectName(_worksheetConnectionName, schema));
				}
			}
		} catch (Exception e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING,
					e.getStackTrace()[0].toString(), e);
		}

		return statement;
	}

	/**
	 * Renders the procedure or function call template for a package member
	 * with its arguments.
	 * 
	 * @param owner
	 * @param packageName
	 * @param objName
	 * @param argList
	 * @param _memeberType
	 * @param qualifyObjectName
	 * 
	 * @return
	 */
	private String generateSQL(final String owner,
			final String packageName, final String objName,
			final ArrayList<Argument> argList,
			final String _memeberType, final boolean qualifyObjectName) {
		String sql = "";
		String nameString = "";
		int memberType = 0;
		String[] arguments = null;
		String[] args = null;
		String _argType = null;
		String returntype = null;
		// The owner and package are passed through DBUtil.addDoubleQuote; the member name is used
		// as it stands. Example: owner HR, package PKG, member GET_X gives the quoted HR, the
		// quoted PKG, then GET_X, joined by dots.
		if (qualifyObjectName)
			nameString = DBUtil.addDoubleQuote(owner) + "."
					+ DBUtil.addDoubleQuote(packageName) + "."
					+ objName;
		else
			nameString = DBUtil.addDoubleQuote(packageName) + "."
					+ objName;

		ST stInsertInto;
		if ("PROCEDURE".equals(_memeberType)) {
			memberType = 0;
			stInsertInto = RaptorCodeEditorDnDProviderRegistry.getTemplate(
					"Oracle", "ProcedureStatement");
		} else { // for function
			memberType = 1;
			stInsertInto = RaptorCodeEditorDnDProviderRegistry.getTemplate(
					"Oracle", "FunctionStatement");
		}
		int i = 0;
		if (argList != null) {
			for (Argument _arg : argList) {
				// An OUT row with no name is read as the function's return value. It supplies the
				// returnType and is left out of the parameter lists.
				if ("OUT".equals(_arg._argINOUT)
						&& (_arg._argName == null || _arg._argName.trim()
								.length() == 0)) { // possible return value
					returntype = _arg._argDataType; // assigning for return
													// value
					continue;
				}
				// Both arrays are sized to the full argument count, so slots skipped for the
				// return row stay null at the end. i counts only the named arguments that were
				// stored.
				if (_arg._argName != null) {
					if (arguments == null) // if OUT arguments are their
											// get arguments has to be
											// initialized
						arguments = new String[argList.size()];
					arguments[i] = _arg._argName;
					if (_argType == null) // if OUT arguments are their
							// get arguments has to be
							// initialized
						args = new String[argList.size()];
					// OBJECT and TABLE arguments use their declared type, prefixed with its owner
					// when one is set. Example: owner HR and type ADDR_T give "HR.ADDR_T".
					_argType = ("OBJECT".equals(_arg._argDataType) || "TABLE"
							.equals(_arg._argDataType)) ? (_arg._argTypeOwner == null ? _arg._argTypeName
							: _arg._argTypeOwner + "." + _arg._argTypeName)
							: _arg._argDataType;
					// Character types get a length. Example: VARCHAR2 with data_length 30 becomes
					// "VARCHAR2(30)", and with no length it becomes "VARCHAR2(200)".
					if (OracleStoredProgramDnDHandler.isCharType(_arg._argDataType)) {
						if (_arg._argDataLength == null) {
							_argType += "(200)";
						} else {
							_argType += "(" + _arg._argDataLength + ")";
						}
					}
					// Example entry: "P_ID NUMBER".
					args[i] = _arg._argName + " " + _argType;
					i++;

				}

			}
		}
		stInsertInto.add("objectName", nameString);
		// The two templates get the same parameter attributes; only the function template also
		// receives returnType.
		if (memberType == 0) {
			stInsertInto.add("paramList", arguments);
			stInsertInto.add("procArgs", args);
		} else {
			stInsertInto.add("paramList", arguments);
			stInsertInto.add("procArgs", args);
			stInsertInto.add("returnType", returntype);
		}
		sql = stInsertInto.render() + "\n";

		return sql;
	}

	/**
	 * Fetches all argument names of the object passed
	 * 
	 * @param connName
	 * @param owner
	 * @param pkgName
	 * @param objName
	 * @param overload the member's overload number, or null when it is not overloaded
	 * @return
	 */
	private ArrayList<Argument> getArguments(String connName, String owner,
			String pkgName, String objName, Object overload) {
		ArrayList<Argument> _args = new ArrayList<Argument>();
		Argument _argObj = null;
		// Rows are ordered by position so the parameter lists follow the declaration order. Only
		// the member name is upper-cased; schema and package are bound as given. Only the rows of
		// the dropped overload are read; one that is not overloaded has no number ('0').
		String queryOracle = "select argument_name, data_type,  "
				+ "data_precision, data_scale, data_length, in_out, type_name, type_owner from all_arguments where "
				+ "package_name = :pkgName and " + "object_name = :name AND  "
				+ "owner=:schema and nvl(overload, '0') = :overload order by position";
		ResultSet resultSet = null;
		Map<String, String> bindVars = new HashMap<String, String>();
		boolean locked = false;
		try {
			bindVars.put("schema", owner);
			bindVars.put("pkgName", pkgName);
			bindVars.put("name", objName.toUpperCase());
			bindVars.put("overload", overload == null ? "0" : overload.toString());
			// The query runs only while the connection lock is held. With no connection name or no
			// lock, an empty list is returned.
			if (connName != null) {
				if (Connections.getInstance().lock(connName)) {
					locked = true;
					resultSet = DBUtil.getInstance(connName)
							.executeOracleQuery(queryOracle, bindVars);
					while (resultSet != null && resultSet.next()) {
						_argObj = new Argument(resultSet.getString(1),
								resultSet.getString(2), resultSet.getString(3),
								resultSet.getString(4), resultSet.getString(5),
								resultSet.getString(6), resultSet.getString(7),
								resultSet.getString(8));
						_args.add(_argObj);
					}
				}
			}
		} catch (Exception e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING,
					e.getStackTrace()[0].toString(), e);
		} finally {
			if (locked)
				Connections.getInstance().unlock(connName);
			DBUtil.closeResultSet(resultSet);
		}
		return _args;

	}

	private class Argument {
		String _argName, _argDataType, _argPrecision, _argScale,
				_argDataLength, _argINOUT, _argTypeName, _argTypeOwner;

		Argument(String argName, String argDataType, String argPrecision,
				String argScale, String argDataLength, String argINOUT,
				String argType, String argTypeOwner) {
			this._argName = argName;
			this._argDataType = argDataType;
			this._argPrecision = argPrecision;
			this._argScale = argScale;
			this._argDataLength = argDataLength;
			this._argINOUT = argINOUT;
			this._argTypeName = argType;
			this._argTypeOwner = argTypeOwner;
		}
	}

}
