package oracle.dbtools.raptor.plsql;

/**
 * The Errors tab of a PL/SQL object: its compilation errors and warnings.
 */
public class PLSQLErrors extends InfoPanel {

	/**
	 * The errors of the object (:OBJECT_NAME, :OBJECT_TYPE) of the current schema, by position.
	 */
	@Override
	public String query() {
		return "SELECT line, position, text, attribute \n" +
				"  FROM user_errors \n" +
				" WHERE name = :OBJECT_NAME AND type = :OBJECT_TYPE \n" +
				" ORDER BY sequence";
	}
}
