/*
 * Caches the column names of each table, as read from the database's information schema, for use
 * by Query. One JDBC connection is shared statically and opened lazily on the first refreshCache
 * call. If opening fails, the error is printed and the next refresh tries again. main runs the
 * whole path on a bundled test.qbql resource.
 */
package oracle.dbtools.qbql;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.util.Service;

public class Database {
	private static Connection connection = null;

	private static void connect() {
		// the database is the one the settings qbql.url, qbql.user and qbql.password name
		String url = System.getProperty("qbql.url", "jdbc:mysql://localhost:3306/test");
		try {
			connection = DriverManager.getConnection(url, System.getProperty("qbql.user", ""), System.getProperty("qbql.password", ""));
			Statement st = connection.createStatement();
			try {
				// Switches the default schema, so the unqualified columns table in refreshCache
				// resolves inside INFORMATION_SCHEMA.
				st.execute("use INFORMATION_SCHEMA");
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			System.err.println("Failed to connect: " + e.getMessage());
		}
	}

	/**
	 * Filled only by refreshCache. A table with no rows in columns gets no entry, so it is queried
	 * again on every refresh.
	 */
	Map<String, Set<String>> tabColumns = new HashMap<String, Set<String>>();

	void refreshCache(Set<String> relVarNames) {
		if (connection == null) {
			connect();
			if (connection == null) {
				return;
			}
		}
		// one bind placeholder per table name not cached yet
		StringBuilder sb = new StringBuilder();
		List<String> uncached = new ArrayList<String>();
		// With EMP cached and DEPT not, the list becomes (?) and is bound to DEPT; with three
		// uncached names it becomes (?,?,?).
		for (String relVarName : relVarNames) {
			if (tabColumns.containsKey(relVarName) == false) {
				if (uncached.isEmpty() == false) {
					sb.append(',');
				}
				sb.append('?');
				uncached.add(relVarName);
			}
		}
		if (uncached.isEmpty() == false) {
			PreparedStatement ps = null;
			try {
				String sql = "select table_name,column_name from columns \n" + "where table_name in (" + sb + ")";

				ps = connection.prepareStatement(sql);
				for (int i = 0; i < uncached.size(); i++) {
					ps.setString(i + 1, uncached.get(i));
				}
				ResultSet rs = ps.executeQuery();

				while (rs.next()) {
					String tableName = rs.getString("table_name");
					String columnName = rs.getString("column_name");
					// Entries are keyed by the table_name the database returns, and columns of
					// same-named tables in different schemas end up in one set.
					Set<String> columns = tabColumns.get(tableName);
					if (columns == null) {
						columns = new HashSet<String>();
						tabColumns.put(tableName, columns);
					}
					columns.add(columnName);
				}
			} catch (SQLException e) {
				// A query failure is printed, and any rows already read stay in the cache.
				System.err.println(e.getMessage());
			} finally {
				if (ps != null) {
					try {
						ps.close();
					} catch (SQLException e) {
						System.err.println(e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Reads test.qbql next to this class, analyses it against a new Database and prints the
	 * translation.
	 */
	public static void main(String[] args) throws IOException {
		String qbql = Service.readFile(Database.class, "test.qbql");
		Query query = new Query(qbql, new Database());
		System.out.println(query.translate());
	}

}
