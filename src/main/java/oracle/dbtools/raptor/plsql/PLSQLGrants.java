/*
 * Supplies the SQL for a grants info panel: column and table privileges on one object, merged with
 * UNION ALL and bound through :OBJECT_OWNER and :OBJECT_NAME.
 */
package oracle.dbtools.raptor.plsql;

import java.sql.Connection;
import java.sql.DriverManager;

import oracle.dbtools.raptor.utils.RaptorQueryUtils;

/** PLSQLGrants - panel used for loading info on grants SQL
 */
public class PLSQLGrants extends InfoPanel {

  public String query() {
   return query(dbVersion());
  }
  /**
   * The version argument does not change the returned text.
   */
  public static String query(int dbver) {
    return
      "Select PRIVILEGE, GRANTEE, GRANTABLE, GRANTOR, COLUMN_NAME object_name \n" +
      "from all_col_privs \n" +
      "where table_schema = :OBJECT_OWNER and TABLE_NAME =  :OBJECT_NAME \n" +
      "union all \n"+
      "Select PRIVILEGE, GRANTEE, GRANTABLE, GRANTOR, table_NAME object_name from all_tab_privs where table_schema = :OBJECT_OWNER and TABLE_NAME = :OBJECT_NAME";
  }

  /**
   * Prints the query after RaptorQueryUtils.promoteToDba has processed it over a JDBC connection.
   */
  public static void main(String[] args) throws Exception {
    Class.forName("oracle.jdbc.OracleDriver");
    Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@dbhost.example:1521/service.example","system","<password>");
    System.out.println(RaptorQueryUtils.promoteToDba( query(11),conn));
  }

}
