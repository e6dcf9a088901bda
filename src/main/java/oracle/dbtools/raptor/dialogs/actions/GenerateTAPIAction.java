/*
 * Builds a table API package for the selected table and opens it in a new SQL editor. It first
 * reads each column's name and nullability, then reads the columns of one unique or primary key
 * constraint, and from both it generates a spec and a body with ins, upd and del procedures. The
 * connection is locked around each query and unlocked in finally, and if a lock cannot be taken
 * the action stops without a message. The generation helpers all append to one shared
 * StringBuilder, and their loops start a counter at -1 so that a comma comes before every item
 * except the first.
 */
package oracle.dbtools.raptor.dialogs.actions;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.RaptorDBAddin;
import oracle.dbtools.raptor.config.CustomFormat;
import oracle.dbtools.raptor.dialogs.Messages;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Generates a Table API package spec and body
 */
public class GenerateTAPIAction extends AbstractMenuAction {

	@Override
	public void launch() {
		DBObject object = getDBObject();
		String name = object.getObjectName();
		String owner = object.getSchemaName();

		ResultSet rs = null;
		Connection conn = object.getConnection();
		// With no connection the action ends silently.
		if (conn == null)
			return;

		// These bind values are shared by both queries.
		Map<String, String> params00 = new HashMap<String, String>();
		params00.put("OBJECT_OWNER", owner);
		params00.put("OBJECT_NAME", name);

		// Maps each column name to its NULLABLE flag; argList uses "Y" to add "default null".
		// Because this is a HashMap, columns come out in hash order rather than table order, but
		// that order is the same for every pass over the unchanged map.
		Map<String, String> colNames = new HashMap<String, String>();

		if (!Connections.getInstance().lock(conn)) {
			return;
		}

		try {
			String qry = "select * from all_tab_columns \n"
					+ "where owner = :OBJECT_OWNER \n"
					+ "and table_name = :OBJECT_NAME \n";

			rs = DBUtil.getInstance(conn).executeQuery(qry, params00);
			while (rs.next()) {
				colNames.put(rs.getString("COLUMN_NAME"),
						rs.getString("NULLABLE"));
			}
		} catch (Exception ex) {
			// A failed column query is logged with its top stack frame, shown to the user, and
			// ends the action before the key query.
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
					ex.getStackTrace()[0].toString(), ex);
			MessageDialog.error(Ide.getMainWindow(), ex.toString(), null, null);
			return;
		} finally {
			DBUtil.closeResultSet(rs);
			Connections.getInstance().unlock(conn);
 		}

		// The lock is taken again because the first one was released in the earlier finally block.
		if (!Connections.getInstance().lock(conn)) {
			return;
		}

		try {
			List<String> keyCols = new ArrayList<String>();
			// The rownum = 1 filter keeps a single U or P constraint, whichever comes first, and
			// its columns are returned in key position order.
			String qry = "SELECT cols.column_name column_name\n"
					+ "FROM (select constraint_name from all_constraints \n"
					+ "WHERE constraint_type in ('U','P')\n"
					+ "and owner = :OBJECT_OWNER\n"
					+ "and table_name = :OBJECT_NAME\n"
					+ "and rownum = 1\n"
					+ ") cons, all_cons_columns cols\n"
					+ "WHERE cons.constraint_name = cols.constraint_name\n"
					+ "and cols.owner = :OBJECT_OWNER\n"
					+ "and cols.table_name = :OBJECT_NAME\n"
					+ "and cols.constraint_name = cons.constraint_name\n"
					+ "ORDER BY cols.position\n";

			rs = DBUtil.getInstance(conn).executeQuery(qry, params00);
			while (rs.next()) {
				keyCols.add(rs.getString("COLUMN_NAME"));
			}

			// Without a key column no package is generated; the return still passes through
			// finally, which unlocks the connection.
			if (keyCols.size() == 0) {
				MessageDialog.error(Ide.getMainWindow(), Messages.getString("GenerateTAPIAction.MissingKey"), null, null);
				return;
			}

			// The "/" line ends the spec so spec and body run as separate statements. Each is
			// formatted on its own, so the "/" line stays.
			String pkg = generatePkg(name, colNames, keyCols);
			String body = generateBody(name, colNames, keyCols);

			// This unformatted text is used if the formatter throws.
			String finSql = pkg + "\n/\n" + body;
			try {
			    finSql = CustomFormat.getInstance().format(pkg) + "\n/\n" + CustomFormat.getInstance().format(body);
			} catch (Exception e) {
			    // do nothing
			}
			RaptorDBAddin.getSqlOpener().openNewEditor(
					finSql,
					object
							.getConnectionName());
		} catch (Exception ex) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
					ex.getStackTrace()[0].toString(), ex);
		} finally {
			DBUtil.closeResultSet(rs);
			Connections.getInstance().unlock(conn);
		}
	}

	private String generatePkg(String name, Map<String, String> colNames, List<String> keyCols) {
		StringBuilder sb = new StringBuilder();

		sb.append("create or replace package " + name + "_tapi\n");
		sb.append("is\n\n");

		sb.append("type " + name + "_tapi_rec is record (\n");
		// With columns ID and NAME on table EMP, this loop emits "ID  EMP.ID%type" and then ",NAME
		// EMP.NAME%type".
		int cnt = -1;
		for (String col : colNames.keySet()) {
			cnt++;
			sb.append((cnt == 0 ? "" : ",") + col + "  " + name + "." + col + "%type" + "\n");
		}
		sb.append(");\n");
		sb.append("type "+ name + "_tapi_tab is table of " + name + "_tapi_rec;\n\n");
		sb.append("-- insert\n");
		sb.append("procedure ins (\n");
		argList(name, colNames, sb, true, true);
		sb.append(");\n");
		sb.append("-- update\n");
		sb.append("procedure upd (\n");
		argList(name, colNames, sb, true, true);
		sb.append(");\n");
		sb.append("-- delete\n");
		sb.append("procedure del (\n");
		// del takes only the key columns as parameters.
		cnt = -1;
		for (String col : keyCols) {
			cnt++;
			sb.append((cnt == 0 ? "" : ",") + "p_" + col + " in " + name + "." + col + "%type"  + "\n");
		}
		sb.append(");\n");
		sb.append("end " + name + "_tapi;\n");

		return(sb.toString());
	}

	private String generateBody(String name, Map<String, String> colNames, List<String> keyCols) {
		StringBuilder sb = new StringBuilder();
		sb.append("create or replace package body " + name + "_tapi\n");
		sb.append("is\n");
		sb.append("-- insert\n");
		sb.append("procedure ins (\n");
		argList(name, colNames, sb, true, true);
		sb.append(") is\n");
		sb.append("begin\n");
		sb.append("insert into " + name + "(\n");
		// The column list has neither prefixes nor types, and the values list uses p_ names, so
		// both lists follow the same order.
		argList(name, colNames, sb, false, false);
		sb.append(") values (\n");
		argList(name, colNames, sb, false, true);
		sb.append(");");
		sb.append("end;\n");
		sb.append("-- update\n");
		sb.append("procedure upd (\n");
		argList(name, colNames, sb, true, true);
		sb.append(") is\n");
		sb.append("begin\n");
		sb.append("update " + name + " set\n");
		// Key columns are left out of the SET list and used only in the WHERE clause.
		assignments(colNames, keyCols, sb);
		sb.append("where ");
		where(keyCols, sb);
		sb.append(";\n");
		sb.append("end;\n");
		sb.append("-- del\n");
		sb.append("procedure del (\n");
		int cnt = -1;
		for (String col : keyCols) {
			cnt++;
			sb.append((cnt == 0 ? "" : ",") + "p_" + col + " in " + name + "." + col + "%type"  + "\n");
		}
		sb.append(") is\n");
		sb.append("begin\n");
		sb.append("delete from " + name + "\n");
		sb.append("where ");
		where(keyCols, sb);
		sb.append(";\n");
		sb.append("end;\n");
		sb.append("end " + name + "_tapi;\n");
		return(sb.toString());

	}

	/**
	 * Writes one line per column. withP adds the p_ prefix, and withType adds "in TABLE.COL%type"
	 * plus "default null" for nullable columns. For example, nullable NAME on EMP gives "p_NAME in
	 * EMP.NAME%type default null ".
	 */
	private void argList(String name, Map<String, String> colNames, StringBuilder sb, boolean withType, boolean withP) {
		int cnt = -1;
		for (String col : colNames.keySet()) {
			cnt++;
			if (cnt > 0) {
				sb.append(",");
			}
			if (withP) {
				sb.append("p_");
			}
			sb.append(col);
			if (withType) {
				sb.append(" in " + name + "." + col + "%type");
			}
			if ("Y".equals(colNames.get(col)) && withType)
				sb.append(" default null ");
			sb.append("\n");
		}
	}

	private void assignments(Map<String, String> colNames,
			List<String> keyCols, StringBuilder sb) {
		// The counter moves only for columns that are written, so a skipped key column does not
		// leave a leading comma.
		int cnt = -1;
		for (String col : colNames.keySet()) {
			if (keyCols.contains(col))
				continue;
			cnt++;
			if (cnt > 0) {
				sb.append(",");
			}
			sb.append(col);
			sb.append(" = p_");
			sb.append(col);
			sb.append("\n");
		}
	}

	/**
	 * Joins key comparisons with " and ". For keys A and B this gives "A = p_A and B = p_B".
	 */
	private void where(List<String> keyCols, StringBuilder sb) {
		int cnt = -1;
		for (String col : keyCols) {
			cnt++;
			if (cnt > 0) {
				sb.append(" and ");
			}
			sb.append(col);
			sb.append(" = p_");
			sb.append(col);
		}
	}

}
