// Stand-in for the maker's database (not used here): the Oracle functions H2 lacks (SYS_CONTEXT, DBMS_METADATA.GET_DDL (of PL/SQL units from the source the stand-in keeps)/GET_DEPENDENT_DDL/SET_TRANSFORM_PARAM, DBMS_SESSION.SET_NLS, DBMS_JAVA.LONGNAME), the users' names that ALL_USERS lists, and the text that || makes of a number, bound as H2 aliases by dictionary.sql.
package oracle.jdbc.stub;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.h2.tools.SimpleResultSet;
import org.h2.value.Value;
import org.h2.value.ValueDecfloat;
import org.h2.value.ValueNull;
import org.h2.value.ValueNumeric;

public final class Functions
{
  /** The object types of GET_DDL that this stand-in does not write: an object of them is not found (ORA-31603). */
  private static final List<String> OBJECT_TYPES = Arrays.asList("MATERIALIZED_VIEW", "DB_LINK", "DIRECTORY", "JAVA_SOURCE",
    "OPERATOR", "CONTEXT", "PROFILE", "TABLESPACE", "QUEUE", "QUEUE_TABLE", "DIMENSION", "CLUSTER", "LIBRARY");

  private Functions()
  {
  }

  /** SYS_CONTEXT('USERENV', parameter) for the parameters the session can tell. */
  public static String sysContext(Connection conn, String namespace, String parameter) throws SQLException
  {
    if (!"USERENV".equalsIgnoreCase(namespace))
    {
      return null;
    }
    String p = parameter == null ? "" : parameter.toUpperCase(Locale.ROOT);
    switch (p)
    {
      case "CURRENT_SCHEMA":
        return one(conn, "SELECT CURRENT_SCHEMA");
      case "CURRENT_USER":
      case "SESSION_USER":
        // the name as created (Users), not H2's upper-case one
        return one(conn, "SELECT COALESCE(REMARKS, USER_NAME) FROM INFORMATION_SCHEMA.USERS WHERE USER_NAME = CURRENT_USER");
      case "CON_NAME":
      case "DB_NAME":
      case "INSTANCE_NAME":
      case "SERVICE_NAME":
        return one(conn, "SELECT DATABASE()");
      case "SESSIONID":
      case "SID":
        return one(conn, "SELECT SESSION_ID()");
      default:
        throw new SQLException("ORA-02003: invalid USERENV parameter " + parameter);
    }
  }

  /** DBMS_JAVA.LONGNAME(name): the full name of a Java object whose name was shortened; the stand-in keeps no Java, so none was. */
  public static String longname(String name)
  {
    return name;
  }

  /** EMPTY_BLOB(): an empty LOB, a BLOB of no bytes (not NULL). */
  public static Blob emptyBlob(Connection conn) throws SQLException
  {
    return conn.createBlob();
  }

  /**
   * SYS.USER_NAMES(): every user by the name as created (Users), read as the admin, since H2 shows a user who is not its
   * admin itself alone, and ALL_USERS lists every user to everyone.
   */
  public static ResultSet userNames(Connection conn) throws SQLException
  {
    SimpleResultSet names = new SimpleResultSet();
    names.addColumn("USERNAME", Types.VARCHAR, 128, 0);
    // H2 compiling the view asks for the columns alone: a SELECT here then gives no row (no path: xe's admin), and while
    // H2 opens the database (compiling its views anew) a second session of it finds the file locked
    if ("jdbc:columnlist:connection".equals(conn.getMetaData().getURL()))
    {
      return names;
    }
    String path = one(conn, "SELECT DATABASE_PATH()");
    try (Connection admin = H2Bridge.adminOf(path))
    {
      for (String[] row : rows(admin, "SELECT COALESCE(REMARKS, USER_NAME) FROM INFORMATION_SCHEMA.USERS"))
      {
        names.addRow(row[0]);
      }
    }
    return names;
  }

  /**
   * An operand of || as the server turns it into text (OracleSyntax puts SYS.CONCAT_TEXT around each): a number in
   * its plain digits, without trailing zeros or a leading zero (50, .5, where H2 writes 5E+1 and 0.50); anything else
   * as H2 writes it.
   */
  public static String concatText(Value value)
  {
    if (value == ValueNull.INSTANCE)
    {
      return null;
    }
    return value instanceof ValueDecfloat || value instanceof ValueNumeric
           ? value.getBigDecimal().stripTrailingZeros().toPlainString().replaceFirst("^(-?)0\\.", "$1.") : value.getString();
  }

  /** TO_CLOB(text): the text as a character LOB's value (a NULL stays NULL). */
  public static String toClob(Value value)
  {
    return value == ValueNull.INSTANCE ? null : value.getString();
  }

  /** ALTER SESSION SET CONTAINER = name: the database is its one container (CON_NAME); any other does not exist. */
  public static void setContainer(Connection conn, String container) throws SQLException
  {
    if (!one(conn, "SELECT DATABASE()").equals(container))
    {
      throw new SQLException("ORA-65011: Pluggable database " + container + " does not exist.", "99999", 65011);
    }
  }

  /**
   * DBMS_SESSION.SET_NLS(parameter, value): ALTER SESSION SET parameter = value, the value written
   * as in that statement (a quoted literal for text).
   */
  public static void setNls(Connection conn, String parameter, String value) throws SQLException
  {
    String sql = SqlText.of("ALTER SESSION SET " + parameter + " = " + value).sql;
    if (parameter == null || value == null || !parameter.matches("(?i)NLS_[A-Z_]+") || !sql.startsWith("SET @"))
    {
      throw new SQLException("ORA-00922: missing or invalid option", "42000", 922);
    }
    try (Statement s = conn.createStatement())
    {
      s.execute(sql);
    }
  }

  /**
   * DBMS_METADATA.GET_DDL(object_type, name[, schema[, version]]) for TABLE, VIEW, SEQUENCE, INDEX,
   * SYNONYM, USER and ROLE: a plain CREATE statement built from the dictionary views (what H2 keeps of the object); no
   * storage clauses, and the version is not used. For a PL/SQL unit (PROCEDURE, FUNCTION, TRIGGER, PACKAGE_SPEC,
   * PACKAGE_BODY, TYPE_SPEC, TYPE_BODY; PACKAGE and TYPE give spec and body): CREATE OR REPLACE and its source
   * (ALL_SOURCE), its name as owner.name. The schema defaults to the session's. The session's
   * transforms (SET_TRANSFORM_PARAM) CONSTRAINTS and REF_CONSTRAINTS decide whether the constraints are
   * inline, SQLTERMINATOR whether a ';' (a '/' line after a PL/SQL unit) ends the statement.
   */
  public static String getDdl(Connection conn, String objectType, String name) throws SQLException
  {
    return getDdl(conn, objectType, name, null);
  }

  public static String getDdl(Connection conn, String objectType, String name, String schema, String version)
    throws SQLException
  {
    return getDdl(conn, objectType, name, schema);
  }

  public static String getDdl(Connection conn, String objectType, String name, String schema) throws SQLException
  {
    String owner = schema != null ? schema : one(conn, "SELECT CURRENT_SCHEMA");
    String type = objectType == null ? "" : objectType.toUpperCase(Locale.ROOT);
    String qname = H2Bridge.quote(owner) + "." + H2Bridge.quote(String.valueOf(name));
    StringBuilder ddl = new StringBuilder();
    String end = transform(conn, "SQLTERMINATOR", false) ? ";" : "";
    switch (type)
    {
      case "PROCEDURE":
      case "FUNCTION":
      case "TRIGGER":
      case "PACKAGE":
      case "PACKAGE_SPEC":
      case "PACKAGE_BODY":
      case "TYPE":
      case "TYPE_SPEC":
      case "TYPE_BODY":
        String unit = type.replace("_SPEC", "").replace('_', ' ');
        for (String kind : type.equals("PACKAGE") || type.equals("TYPE") ? new String[] { unit, unit + " BODY" } : new String[] { unit })
        {
          StringBuilder source = new StringBuilder();
          for (String[] line : rows(conn, "SELECT TEXT FROM SYS.ALL_SOURCE WHERE OWNER = ? AND NAME = ? AND TYPE = ? ORDER BY LINE",
            owner, name, kind))
          {
            source.append(line[0]);
          }
          if (source.length() > 0)
          {
            // the source runs from its type on: PACKAGE [BODY] name ..., the name maybe with its owner
            List<PlsqlText.Token> t = PlsqlText.tokens(source.toString());
            int at = t.get(1).is("BODY") ? 2 : 1;
            int last = at + 2 < t.size() && t.get(at + 1).is(".") ? at + 2 : at;
            ddl.append(ddl.length() > 0 ? "\n  " : "").append("CREATE OR REPLACE ").append(source, 0, t.get(at).start).append(qname)
               .append(source, t.get(last).end, source.length()).append(end.isEmpty() ? "" : "\n/");
          }
        }
        end = "";
        break;
      case "TABLE":
        List<String[]> cols = rows(conn, "SELECT COLUMN_NAME, DATA_TYPE, DATA_LENGTH, DATA_PRECISION, DATA_SCALE, NULLABLE, "
          + "DATA_DEFAULT FROM SYS.ALL_TAB_COLUMNS C WHERE OWNER = ? AND TABLE_NAME = ? AND EXISTS "
          + "(SELECT 1 FROM SYS.ALL_TABLES T WHERE T.OWNER = C.OWNER AND T.TABLE_NAME = C.TABLE_NAME) ORDER BY COLUMN_ID",
          owner, name);
        for (String[] c : cols)
        {
          ddl.append(ddl.length() == 0 ? "CREATE TABLE " + qname + "\n   (\t" : ",\n\t").append(H2Bridge.quote(c[0]))
             .append(' ').append(columnType(c[1], c[2], c[3], c[4]))
             .append(c[6] != null ? " DEFAULT " + c[6] : "").append("N".equals(c[5]) ? " NOT NULL" : "");
        }
        if (ddl.length() > 0)
        {
          // the session's CONSTRAINTS and REF_CONSTRAINTS transforms (on unless set off) keep them inline
          String kinds = (transform(conn, "CONSTRAINTS", true) ? "PUC" : "") + (transform(conn, "REF_CONSTRAINTS", true) ? "R" : "");
          for (String k : constraints(conn, owner, name, kinds))
          {
            ddl.append(",\n\t ").append(k);
          }
          ddl.append("\n   )");
        }
        break;
      case "VIEW":
        String text = one(conn, "SELECT TEXT FROM SYS.ALL_VIEWS WHERE OWNER = ? AND VIEW_NAME = ?", owner, name);
        if (text != null)
        {
          ddl.append("CREATE OR REPLACE FORCE VIEW ").append(qname).append(" AS \n  ").append(text.trim());
        }
        break;
      case "SEQUENCE":
        for (String[] q : rows(conn, "SELECT MIN_VALUE, MAX_VALUE, INCREMENT_BY, LAST_NUMBER, CACHE_SIZE, CYCLE_FLAG "
          + "FROM SYS.ALL_SEQUENCES WHERE SEQUENCE_OWNER = ? AND SEQUENCE_NAME = ?", owner, name))
        {
          ddl.append("CREATE SEQUENCE ").append(qname).append(" MINVALUE ").append(q[0]).append(" MAXVALUE ").append(q[1])
             .append(" INCREMENT BY ").append(q[2]).append(" START WITH ").append(q[3])
             .append(q[4] == null || Long.parseLong(q[4]) <= 1 ? " NOCACHE" : " CACHE " + q[4])
             .append("Y".equals(q[5]) ? " CYCLE" : " NOCYCLE");
        }
        break;
      case "INDEX":
        for (String[] i : rows(conn, "SELECT TABLE_OWNER, TABLE_NAME, UNIQUENESS FROM SYS.ALL_INDEXES "
          + "WHERE OWNER = ? AND INDEX_NAME = ?", owner, name))
        {
          StringBuilder cols2 = new StringBuilder();
          for (String[] c : rows(conn, "SELECT COLUMN_NAME, DESCEND FROM SYS.ALL_IND_COLUMNS WHERE INDEX_OWNER = ? "
            + "AND INDEX_NAME = ? ORDER BY COLUMN_POSITION", owner, name))
          {
            cols2.append(cols2.length() > 0 ? ", " : "").append(H2Bridge.quote(c[0])).append("DESC".equals(c[1]) ? " DESC" : "");
          }
          ddl.append("CREATE ").append("UNIQUE".equals(i[2]) ? "UNIQUE " : "").append("INDEX ").append(qname).append(" ON ")
             .append(H2Bridge.quote(i[0])).append('.').append(H2Bridge.quote(i[1])).append(" (").append(cols2).append(')');
        }
        break;
      case "SYNONYM":
        for (String[] y : rows(conn, "SELECT TABLE_OWNER, TABLE_NAME FROM SYS.ALL_SYNONYMS WHERE OWNER = ? AND SYNONYM_NAME = ?",
          owner, name))
        {
          ddl.append("CREATE OR REPLACE SYNONYM ").append(qname).append(" FOR ").append(H2Bridge.quote(y[0])).append('.')
             .append(H2Bridge.quote(y[1]));
        }
        break;
      case "USER":
      case "ROLE":
        // H2 does not give a user's password, so the user's DDL has none
        // (DBA is the role of H2's admins, as DBA_ROLES tells)
        if (type.equals("ROLE") && "DBA".equals(name)
            || one(conn, type.equals("USER") ? "SELECT USER_NAME FROM INFORMATION_SCHEMA.USERS WHERE USER_NAME = ?"
                         : "SELECT ROLE_NAME FROM INFORMATION_SCHEMA.ROLES WHERE ROLE_NAME = ?", name) != null)
        {
          ddl.append("CREATE ").append(type).append(' ').append(H2Bridge.quote(name))
             .append(type.equals("USER") ? " DEFAULT TABLESPACE \"USERS\"" : "");
        }
        owner = null;
        break;
      default:
        if (!OBJECT_TYPES.contains(type))
        {
          throw new SQLException("ORA-31600: invalid input value " + objectType + " for parameter OBJECT_TYPE in function GET_DDL",
                                 "99999", 31600);
        }
    }
    if (ddl.length() == 0)
    {
      throw new SQLException("ORA-31603: object \"" + name + "\" of type " + type + " not found"
                             + (owner != null ? " in schema \"" + owner + "\"" : ""), "99999", 31603);
    }
    return "\n  " + ddl + end;
  }

  /**
   * DBMS_METADATA.GET_DEPENDENT_DDL(object_type, base_object_name[, base_object_schema[, version]]) for
   * CONSTRAINT (primary key, unique, check) and REF_CONSTRAINT (foreign key) of a table: one ALTER TABLE
   * ADD CONSTRAINT statement each, but for those that the session's CONSTRAINTS and REF_CONSTRAINTS
   * transforms (when set) put inline in GET_DDL; for OBJECT_GRANT one GRANT each; ended by ';' under
   * the SQLTERMINATOR transform.
   */
  public static String getDependentDdl(Connection conn, String objectType, String name, String schema) throws SQLException
  {
    String owner = schema != null ? schema : one(conn, "SELECT CURRENT_SCHEMA");
    String type = objectType == null ? "" : objectType.toUpperCase(Locale.ROOT);
    if (type.equals("OBJECT_GRANT"))
    {
      return objectGrants(conn, owner, name);
    }
    if (!type.equals("CONSTRAINT") && !type.equals("REF_CONSTRAINT"))
    {
      throw new SQLException("ORA-31600: invalid input value " + objectType + " for parameter OBJECT_TYPE in function GET_DEPENDENT_DDL",
                             "99999", 31600);
    }
    // those that the session's transforms put in the table's own DDL (GET_DDL) are not repeated
    String kinds = type.equals("CONSTRAINT") ? (transform(conn, "CONSTRAINTS", false) ? "" : "PUC")
                   : transform(conn, "REF_CONSTRAINTS", false) ? "" : "R";
    StringBuilder ddl = new StringBuilder();
    for (String k : constraints(conn, owner, name, kinds))
    {
      ddl.append("\n  ALTER TABLE ").append(H2Bridge.quote(owner)).append('.').append(H2Bridge.quote(name)).append(" ADD ").append(k)
         .append(transform(conn, "SQLTERMINATOR", false) ? ";" : "");
    }
    if (ddl.length() == 0)
    {
      throw new SQLException("ORA-31608: specified object of type " + type + " not found", "99999", 31608);
    }
    return ddl.toString();
  }

  public static String getDependentDdl(Connection conn, String objectType, String name) throws SQLException
  {
    return getDependentDdl(conn, objectType, name, null);
  }

  public static String getDependentDdl(Connection conn, String objectType, String name, String schema, String version)
    throws SQLException
  {
    return getDependentDdl(conn, objectType, name, schema);
  }

  /** OBJECT_GRANT: one GRANT statement per privilege given on the object (ALL_TAB_PRIVS). */
  private static String objectGrants(Connection conn, String owner, String name) throws SQLException
  {
    StringBuilder ddl = new StringBuilder();
    for (String[] g : rows(conn, "SELECT PRIVILEGE, GRANTEE, GRANTABLE FROM SYS.ALL_TAB_PRIVS WHERE TABLE_SCHEMA = ? "
      + "AND TABLE_NAME = ? ORDER BY GRANTEE, PRIVILEGE", owner, name))
    {
      ddl.append("\n  GRANT ").append(g[0]).append(" ON ").append(H2Bridge.quote(owner)).append('.').append(H2Bridge.quote(name))
         .append(" TO ").append(H2Bridge.quote(g[1])).append("YES".equals(g[2]) ? " WITH GRANT OPTION" : "")
         .append(transform(conn, "SQLTERMINATOR", false) ? ";" : "");
    }
    if (ddl.length() == 0)
    {
      throw new SQLException("ORA-31608: specified object of type OBJECT_GRANT not found", "99999", 31608);
    }
    return ddl.toString();
  }

  /**
   * DBMS_METADATA.SET_TRANSFORM_PARAM(SESSION_TRANSFORM, name, value), which SqlText turns into calls of
   * SYS.SET_TRANSFORM_PARAM(name, value): kept as the session variable @MD_name for GET_DDL to read.
   */
  public static boolean setTransformParam(Connection conn, String name, boolean value) throws SQLException
  {
    try (PreparedStatement ps = conn.prepareStatement("SET @MD_" + name.toUpperCase(Locale.ROOT).replaceAll("\\W", "") + " = ?"))
    {
      ps.setBoolean(1, value);
      ps.execute();
    }
    return value;
  }

  private static boolean transform(Connection conn, String name, boolean dflt) throws SQLException
  {
    String value = one(conn, "SELECT @MD_" + name);
    return value == null ? dflt : Boolean.parseBoolean(value);
  }

  /** The table's constraints of the kinds given (P, U, R, C), each as its CONSTRAINT clause. */
  private static List<String> constraints(Connection conn, String owner, String name, String kinds) throws SQLException
  {
    List<String> list = new ArrayList<>();
    for (String[] k : rows(conn, "SELECT CONSTRAINT_NAME, CONSTRAINT_TYPE, SEARCH_CONDITION, R_OWNER, R_CONSTRAINT_NAME "
      + "FROM SYS.ALL_CONSTRAINTS WHERE OWNER = ? AND TABLE_NAME = ? AND INSTR(?, CONSTRAINT_TYPE) > 0 "
      + "ORDER BY INSTR('PURC', CONSTRAINT_TYPE), CONSTRAINT_NAME", owner, name, kinds))
    {
      StringBuilder ddl = new StringBuilder("CONSTRAINT ").append(H2Bridge.quote(k[0])).append(' ');
      switch (k[1])
      {
        case "P":
          ddl.append("PRIMARY KEY (").append(consColumns(conn, owner, k[0])).append(')');
          break;
        case "U":
          ddl.append("UNIQUE (").append(consColumns(conn, owner, k[0])).append(')');
          break;
        case "R":
          ddl.append("FOREIGN KEY (").append(consColumns(conn, owner, k[0])).append(") REFERENCES ")
             .append(H2Bridge.quote(k[3])).append('.')
             .append(H2Bridge.quote(one(conn, "SELECT TABLE_NAME FROM SYS.ALL_CONSTRAINTS WHERE OWNER = ? AND CONSTRAINT_NAME = ?",
                                        k[3], k[4])))
             .append(" (").append(consColumns(conn, k[3], k[4])).append(')');
          break;
        default:
          ddl.append("CHECK (").append(k[2]).append(')');
      }
      list.add(ddl.toString());
    }
    return list;
  }

  /** The type as a column definition names it: NUMBER(p,s), VARCHAR2(n), ... (a whole number without precision as NUMBER(38,0)). */
  private static String columnType(String type, String length, String precision, String scale)
  {
    switch (type)
    {
      case "NUMBER":
        return precision != null ? "NUMBER(" + precision + "," + scale + ")" : "0".equals(scale) ? "NUMBER(38,0)" : type;
      case "VARCHAR2":
      case "CHAR":
      case "RAW":
        return type + "(" + length + ")";
      default:
        return type;
    }
  }

  private static String consColumns(Connection conn, String owner, String constraint) throws SQLException
  {
    StringBuilder cols = new StringBuilder();
    for (String[] c : rows(conn, "SELECT COLUMN_NAME FROM SYS.ALL_CONS_COLUMNS WHERE OWNER = ? AND CONSTRAINT_NAME = ? "
      + "ORDER BY POSITION", owner, constraint))
    {
      cols.append(cols.length() > 0 ? ", " : "").append(H2Bridge.quote(c[0]));
    }
    return cols.toString();
  }

  private static List<String[]> rows(Connection conn, String sql, String... binds) throws SQLException
  {
    List<String[]> rows = new ArrayList<>();
    try (PreparedStatement ps = conn.prepareStatement(sql))
    {
      for (int i = 0; i < binds.length; i++)
      {
        ps.setString(i + 1, binds[i]);
      }
      try (ResultSet rs = ps.executeQuery())
      {
        int n = rs.getMetaData().getColumnCount();
        while (rs.next())
        {
          String[] row = new String[n];
          for (int i = 0; i < n; i++)
          {
            row[i] = rs.getString(i + 1);
          }
          rows.add(row);
        }
      }
    }
    return rows;
  }

  private static String one(Connection conn, String sql, String... binds) throws SQLException
  {
    List<String[]> rows = rows(conn, sql, binds);
    return rows.isEmpty() ? null : rows.get(0)[0];
  }
}
