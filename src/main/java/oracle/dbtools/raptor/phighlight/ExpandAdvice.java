/*
 * expandSQL turns a statement into an advisory whose replacement is the database-expanded and
 * formatted text, reusing earlier results where it can, and doFix swaps the statement for that
 * text. Errors from the call come back as issues too and are stored the same way.
 */
package oracle.dbtools.raptor.phighlight;

import java.io.BufferedReader;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.db.ChameleonConnection;
import oracle.dbtools.raptor.config.CustomFormat;
import oracle.dbtools.raptor.plsql.Messages;
import oracle.javatools.editor.BasicEditorPane;

/** Advice that suggests to replace the current statement
 * with its expanded form, obtained from the db via dbms_utility.expand_sql_text.
 * Results are cached per connection and input text.
 */
public class ExpandAdvice extends Issue {
	private static final String EXPANDSQL = Messages.getString("ExpandSqlStatement");
	private static final String ERROR = Messages.getString("Error");
	private static final String UNEXPECTED_ERROR = Messages.getString("UnexpectedError");

	/**
	 * Length of the original statement text; doFix replaces that many characters from the start,
	 * not the to-from span.
	 */
	private int length;

	ExpandAdvice(int from, int to, String msg, String input) {
		super(from, to, EXPANDSQL, Type.ADVISORY);
		replacement = msg;
		length = input.length();
	}

	/**
	 * The outer key is the dbCoords string and the inner key is statement text; values are advice,
	 * error issues or null.
	 */
	static Map<String, Map<String, Issue>> expandCache = new HashMap<String, Map<String,Issue>>();

	/**
	 * @param from
	 * @param to
	 * @param dbCoords
	 * @param input
	 * @return advice with the expanded statement, an error issue, or null
	 */
	public static Issue expandSQL(int from, int to, String dbCoords, String input) {
		Issue msg = null;

		// Setting this system property to any value turns expansion off.
		if (System.getProperties().get("sqldev.phighlight.expand") != null)
			return msg;

		Map<String, Issue> cache = expandCache.get(dbCoords);
		if (null == cache) {
			cache = new HashMap<String, Issue>();
			expandCache.put(dbCoords, cache);
		}

		msg = cache.get(input);
		if (msg != null) {
			// A hit whose replacement equals the input means the text is already in expanded form,
			// so no advice is given; otherwise the cached issue is moved to the current range and
			// reused.
			if (msg instanceof ExpandAdvice && input.equals(msg.replacement))
				return null;

			msg.from = from;
			msg.to = to;
			return msg;
		}

		// Here: request new.
		CallableStatement ps = null;

		try {
			Connection connection = ChameleonConnection.getConnection(dbCoords);
			ps = connection.prepareCall("begin\n"
					+ "dbms_utility.expand_sql_text\n"
					+ "( input_sql_text => :sql,\n"
					+ "output_sql_text => :x );\n"
					+ "end;\n");

			ps.setString(1, input);
			ps.registerOutParameter(2, java.sql.Types.CLOB);

			ps.execute();

			Clob clob = ps.getClob(2);
			Reader reader = clob.getCharacterStream();

			StringBuilder sb = new StringBuilder();

			BufferedReader br = new BufferedReader(reader);
			try {
				int ch;
				while(-1 != (ch = br.read()))
					sb.append((char)ch);
			} finally {
				br.close();
			}

			String expandedSql = sb.toString();
			int length = expandedSql.length();
			// Results of 50000 characters or more are neither formatted nor offered, and msg stays
			// null.
			if (length < 50000) {
				expandedSql = CustomFormat.getInstance().format(expandedSql);
				msg = new ExpandAdvice(from, to, expandedSql, input);
				// Also keyed by the formatted text, so once the fix is applied the new text hits
				// the check above and yields nothing.
				cache.put(expandedSql, msg);
			}
		} catch (SQLException e) {
			// Database and other failures become an issue carrying the exception message, cached
			// like a result.
			msg = new Issue(from, to, e.getMessage(), true);
		} catch (Exception e) {
			msg = new Issue(from, to, e.getMessage(), true);
		} finally {
			if (ps != null)
				try {
					ps.close();
				} catch (SQLException e) {
					// ignore
				}
		}

		cache.put(input, msg);

		return msg;
	} // expandSQL()


	@Override
	boolean isFixable() {
		return true;
	}

	@Override
	void doFix(BasicEditorPane pane) {
		pane.setSelectionStart(from);
		pane.setSelectionEnd(from + length);
		pane.replaceSelection(replacement);
	}
}
