// Stand-in for the maker's JDBC driver (not used here): its type codes beyond java.sql.Types.
package oracle.jdbc;

import java.sql.Types;

public class OracleTypes
{
  public static final int VARCHAR = Types.VARCHAR;
  public static final int CURSOR = -10;
  public static final int BFILE = -13;
  public static final int BINARY_DOUBLE = 101;
  public static final int OPAQUE = 2007;
  public static final int JAVA_STRUCT = 2008;
}
