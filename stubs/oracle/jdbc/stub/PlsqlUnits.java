// Stand-in for the maker's database (not used here): CREATE and DROP of PL/SQL units and of database links (CREATE of Java is refused: the stand-in has no Java). H2 has neither, so the stand-in keeps what the statement gives in its own dictionary tables (dictionary.sql: SYS.PLSQL$OBJECT, PLSQL$SOURCE, PLSQL$PROCEDURE, PLSQL$ARGUMENT, PLSQL$ERROR, PLSQL$TRIGGER, PLSQL$DEPENDENCY, PLSQL$SETTINGS, DB_LINK$), which the ALL_/USER_ views read. A unit is not compiled: its source is kept line by line, its subprograms and their arguments are read from its header, its dependencies are the objects its text names, and the one error it can tell is a body that does not end its block.
package oracle.jdbc.stub;

import java.sql.Connection;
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

import oracle.jdbc.stub.PlsqlText.Token;

final class PlsqlUnits
{
  /** The words that may follow a parameter's type or a function's RETURN type in a header. */
  private static final Set<String> TYPE_WORDS = Set.of("WITH", "LOCAL", "TIME", "ZONE", "DAY", "TO", "SECOND", "YEAR",
    "MONTH", "PRECISION", "RAW", "VARYING");

  /** CREATE of a Java source, class or resource: the database has no Java (the server's answer where Java is not installed). */
  private static final String JAVA = "(?is)CREATE\\s+(?:OR\\s+REPLACE\\s+)?(?:AND\\s+(?:RESOLVE|COMPILE)\\s+)?(?:NOFORCE\\s+)?JAVA\\b.*";

  private PlsqlUnits()
  {
  }

  /** Whether the stand-in keeps the statement's object itself (a PL/SQL trigger, not one of H2's Java triggers). */
  static boolean takes(String head)
  {
    return head.matches("(?is)(?:CREATE|DROP)\\s+(?:SHARED\\s+)?(?:PUBLIC\\s+)?DATABASE\\s+LINK\\b.*")
      || head.matches("(?is)(?:CREATE\\s+(?:OR\\s+REPLACE\\s+)?(?:(?:NON)?EDITIONABLE\\s+)?|DROP\\s+)(?:PROCEDURE|FUNCTION|PACKAGE|TYPE)\\b.*")
      || head.matches("(?is)CREATE\\s+(?:OR\\s+REPLACE\\s+)?(?:(?:NON)?EDITIONABLE\\s+)?TRIGGER\\b.*\\b(?:BEGIN|DECLARE|COMPOUND)\\b.*")
      || head.matches("(?is)DROP\\s+TRIGGER\\b.*")
      || head.matches(JAVA);
  }

  static void run(ConnectionHandler conn, String sql) throws SQLException
  {
    List<Token> t = PlsqlText.tokens(sql);
    if (sql.substring(t.get(0).start).matches(JAVA))
    {
      throw new SQLException("ORA-29538: Java not installed", "99999", 29538);
    }
    boolean create = t.get(0).is("CREATE");
    boolean replace = create && t.get(1).is("OR");
    int i = replace ? 3 : 1;
    String editionable = t.get(i).is("NONEDITIONABLE") ? "N" : "Y";
    i += t.get(i).is("EDITIONABLE") || t.get(i).is("NONEDITIONABLE") || t.get(i).is("SHARED") ? 1 : 0;
    boolean isPublic = t.get(i).is("PUBLIC");
    i += isPublic ? 1 : 0;
    String[] session = session(conn.h2());
    if (!conn.h2().getAutoCommit())
    {
      // DDL ends the session's transaction
      conn.h2().commit();
    }
    if (t.get(i).is("DATABASE"))
    {
      dbLink(conn, session, t, i + 2, create, isPublic);
      return;
    }
    int typeAt = i;
    String type = t.get(i).up();
    if ((type.equals("PACKAGE") || type.equals("TYPE")) && t.get(i + 1).is("BODY"))
    {
      type += " BODY";
      i++;
    }
    String owner = session[1];
    String name = t.get(i + 1).name();
    i += 2;
    if (i < t.size() && t.get(i).is("."))
    {
      owner = name;
      name = t.get(i + 1).name();
      i += 2;
    }
    if (!session[0].equals(Users.h2User(conn.h2(), owner)) && !"TRUE".equals(session[2]))
    {
      throw new SQLException("ORA-01031: insufficient privileges", "42000", 1031);
    }
    try (Connection admin = H2Bridge.admin(conn.url()))
    {
      admin.setAutoCommit(false);
      if (create)
      {
        create(conn, admin, owner, name, type, sql.substring(t.get(typeAt).start).stripTrailing(), replace, editionable);
      }
      else if (delete(admin, owner, name, type.equals("PACKAGE") || type.equals("TYPE") ? type + "%" : type) == 0)
      {
        if (type.equals("TRIGGER"))
        {
          // one of H2's own triggers
          try (Statement s = conn.h2().createStatement())
          {
            s.execute(SqlText.of(sql).sql);
          }
          return;
        }
        throw new SQLException("ORA-04043: object " + name + " does not exist", "42000", 4043);
      }
      else
      {
        // the grants on the unit (Grants) go with it
        update(admin, "DELETE FROM SYS.OBJAUTH$ WHERE OWNER = ? AND NAME = ? AND TYPE = ?", owner, name, type);
      }
      admin.commit();
    }
  }

  /** The session's user, current schema and whether the user is an admin ("TRUE"). */
  static String[] session(Connection h2) throws SQLException
  {
    try (Statement s = h2.createStatement();
         ResultSet rs = s.executeQuery("SELECT CURRENT_USER, CURRENT_SCHEMA, (SELECT IS_ADMIN FROM INFORMATION_SCHEMA.USERS "
                                       + "WHERE USER_NAME = CURRENT_USER)"))
    {
      rs.next();
      return new String[] { rs.getString(1), rs.getString(2), String.valueOf(rs.getBoolean(3)).toUpperCase() };
    }
  }

  /**
   * Keeps the unit: its source (from its type keyword on, as the views show it), its status, its
   * errors, and for a procedure, function, package or type spec its subprograms and their arguments.
   */
  private static void create(ConnectionHandler conn, Connection admin, String owner, String name, String type, String source,
                             boolean replace, String editionable)
    throws SQLException
  {
    Object created = null;
    try (PreparedStatement ps = admin.prepareStatement("SELECT CREATED FROM SYS.PLSQL$OBJECT WHERE OWNER = ? AND OBJECT_NAME = ? "
                                                       + "AND OBJECT_TYPE = ?"))
    {
      ps.setString(1, owner);
      ps.setString(2, name);
      ps.setString(3, type);
      try (ResultSet rs = ps.executeQuery())
      {
        created = rs.next() ? rs.getTimestamp(1) : null;
      }
    }
    if (created != null && !replace)
    {
      throw new SQLException("ORA-00955: name is already used by an existing object", "42000", 955);
    }
    delete(admin, owner, name, type);
    List<Token> t = PlsqlText.tokens(source);
    List<Object[]> errors = new ArrayList<>();
    if ((type.endsWith(" BODY")) && count(admin, "SELECT COUNT(*) FROM SYS.PLSQL$OBJECT WHERE OWNER = ? AND OBJECT_NAME = ? "
                                            + "AND OBJECT_TYPE = ?", owner, name, type.substring(0, type.indexOf(' '))) == 0)
    {
      errors.add(new Object[] { 1, 1, "PLS-00304: cannot compile body of '" + name + "' without its specification", 304 });
    }
    if (!endsBlock(type, t))
    {
      int[] at = PlsqlText.lineColumn(source, source.length());
      errors.add(new Object[] { at[0], at[1], "PLS-00103: Encountered the symbol \"end-of-file\" when expecting one of the "
        + "following: end", 103 });
    }
    update(admin, "INSERT INTO SYS.PLSQL$OBJECT (OWNER, OBJECT_NAME, OBJECT_TYPE, CREATED, LAST_DDL_TIME, STATUS, EDITIONABLE) "
      + "VALUES (?, ?, ?, COALESCE(CAST(? AS TIMESTAMP(0)), LOCALTIMESTAMP(0)), LOCALTIMESTAMP(0), ?, ?)", owner, name, type, created,
      errors.isEmpty() ? "VALID" : "INVALID", editionable);
    String[] lines = source.split("(?<=\n)");
    for (int i = 0; i < lines.length; i++)
    {
      update(admin, "INSERT INTO SYS.PLSQL$SOURCE (OWNER, NAME, TYPE, LINE, TEXT) VALUES (?, ?, ?, ?, ?)", owner, name, type, i + 1,
             lines[i]);
    }
    for (int i = 0; i < errors.size(); i++)
    {
      Object[] e = errors.get(i);
      update(admin, "INSERT INTO SYS.PLSQL$ERROR (OWNER, NAME, TYPE, SEQUENCE, LINE, POSITION, TEXT, ATTRIBUTE, MESSAGE_NUMBER) "
        + "VALUES (?, ?, ?, ?, ?, ?, ?, 'ERROR', ?)", owner, name, type, i + 1, e[0], e[1], e[2], e[3]);
    }
    settings(conn, admin, owner, name, type);
    dependencies(admin, owner, name, type, t);
    if (type.equals("TRIGGER"))
    {
      trigger(admin, owner, name, source, t);
    }
    else if (type.equals("PROCEDURE") || type.equals("FUNCTION"))
    {
      update(admin, "INSERT INTO SYS.PLSQL$PROCEDURE (OWNER, OBJECT_NAME, PROCEDURE_NAME, SUBPROGRAM_ID, OVERLOAD, OBJECT_TYPE) "
        + "VALUES (?, ?, NULL, 1, NULL, ?)", owner, name, type);
      arguments(conn, admin, owner, name, null, type, 1, null, t, 1);
    }
    else if (type.equals("PACKAGE") || type.equals("TYPE"))
    {
      update(admin, "INSERT INTO SYS.PLSQL$PROCEDURE (OWNER, OBJECT_NAME, PROCEDURE_NAME, SUBPROGRAM_ID, OVERLOAD, OBJECT_TYPE) "
        + "VALUES (?, ?, NULL, 0, NULL, ?)", owner, name, type);
      subprograms(conn, admin, owner, name, type, t);
    }
  }

  /** The session's compiler settings (ALTER SESSION SET, DBMS_WARNING), which ALL_PLSQL_OBJECT_SETTINGS tells of the unit. */
  private static void settings(ConnectionHandler conn, Connection admin, String owner, String name, String type) throws SQLException
  {
    try (Statement s = conn.h2().createStatement();
         ResultSet rs = s.executeQuery("SELECT MAX(CASE NAME WHEN 'plsql_optimize_level' THEN \"VALUE\" END), "
           + "MAX(CASE NAME WHEN 'plsql_debug' THEN \"VALUE\" END), COALESCE(@PLSQL_WARNINGS, 'DISABLE:ALL'), "
           + "MAX(CASE NAME WHEN 'nls_length_semantics' THEN \"VALUE\" END), @PLSQL_CCFLAGS, "
           + "MAX(CASE NAME WHEN 'plscope_settings' THEN \"VALUE\" END) FROM SYS.\"V$PARAMETER\""))
    {
      rs.next();
      update(admin, "INSERT INTO SYS.PLSQL$SETTINGS (OWNER, NAME, TYPE, PLSQL_OPTIMIZE_LEVEL, PLSQL_DEBUG, PLSQL_WARNINGS, "
        + "NLS_LENGTH_SEMANTICS, PLSQL_CCFLAGS, PLSCOPE_SETTINGS) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", owner, name, type,
        rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6));
    }
  }

  /**
   * What ALL_DEPENDENCIES tells of the unit: the objects (but indexes) that its text names, as name or owner.name, each
   * once; not itself, nor a package's or type's body from its spec (a body depends on its spec).
   */
  private static void dependencies(Connection admin, String owner, String name, String type, List<Token> t) throws SQLException
  {
    Set<String> named = new HashSet<>();
    for (int i = 1; i < t.size(); i++)
    {
      if (t.get(i).kind == PlsqlText.WORD || t.get(i).kind == PlsqlText.QUOTED)
      {
        named.add(owner + "." + t.get(i).name());
        if (i + 2 < t.size() && t.get(i + 1).is("."))
        {
          named.add(t.get(i).name() + "." + t.get(i + 2).name());
        }
      }
    }
    Set<String> owners = new HashSet<>();
    for (String n : named)
    {
      owners.add(n.substring(0, n.indexOf('.')));
    }
    for (String o : owners)
    {
      try (PreparedStatement ps = admin.prepareStatement("SELECT OBJECT_NAME, OBJECT_TYPE FROM SYS.ALL_OBJECTS WHERE OWNER = ? "
                                                         + "AND OBJECT_TYPE <> 'INDEX'"))
      {
        ps.setString(1, o);
        try (ResultSet rs = ps.executeQuery())
        {
          while (rs.next())
          {
            boolean self = o.equals(owner) && rs.getString(1).equals(name) && !(type.endsWith(" BODY") && type.startsWith(rs.getString(2)
                                                                                                             + " "));
            if (!self && named.contains(o + "." + rs.getString(1)))
            {
              update(admin, "INSERT INTO SYS.PLSQL$DEPENDENCY (OWNER, NAME, TYPE, REFERENCED_OWNER, REFERENCED_NAME, REFERENCED_TYPE) "
                + "VALUES (?, ?, ?, ?, ?, ?)", owner, name, type, o, rs.getString(1), rs.getString(2));
            }
          }
        }
      }
    }
  }

  /**
   * What ALL_TRIGGERS tells of a trigger: its description (the text from its name to its body), its
   * body, its timing, events and table (or DATABASE, SCHEMA).
   */
  private static void trigger(Connection admin, String owner, String name, String source, List<Token> t) throws SQLException
  {
    int at = 2;
    while (at < t.size() && t.get(at).is("."))
    {
      at += 2;
    }
    int body = at;
    while (body < t.size() && !t.get(body).is("BEGIN") && !t.get(body).is("DECLARE") && !t.get(body).is("COMPOUND")
           && !t.get(body).is("CALL"))
    {
      body += t.get(body).is("(") ? PlsqlText.afterParens(t, body) - body : 1;
    }
    String timing = t.get(at).is("INSTEAD") ? "INSTEAD OF" : t.get(at).up();
    StringBuilder events = new StringBuilder();
    int on = at + 1;
    for (; on < body && !t.get(on).is("ON"); on++)
    {
      if (!t.get(on).is("OF") && !t.get(on).is("OR") && !t.get(on).is(",") && (on == at + 1 || t.get(on - 1).is("OR")))
      {
        events.append(events.length() > 0 ? " OR " : "").append(t.get(on).up());
      }
    }
    String tableOwner = owner;
    String table = on + 1 < body ? t.get(on + 1).name() : null;
    if (on + 3 < body && t.get(on + 2).is("."))
    {
      tableOwner = table;
      table = t.get(on + 3).name();
    }
    boolean row = false;
    for (int i = on; i + 2 < body; i++)
    {
      row |= t.get(i).is("FOR") && t.get(i + 1).is("EACH") && t.get(i + 2).is("ROW");
    }
    String base = "DATABASE".equals(table) || "SCHEMA".equals(table) ? table : "TABLE";
    update(admin, "INSERT INTO SYS.PLSQL$TRIGGER (OWNER, TRIGGER_NAME, TRIGGER_TYPE, TRIGGERING_EVENT, TABLE_OWNER, BASE_OBJECT_TYPE, "
      + "TABLE_NAME, DESCRIPTION, TRIGGER_BODY) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", owner, name,
      body < t.size() && t.get(body).is("COMPOUND") ? "COMPOUND" : timing.equals("INSTEAD OF") ? timing : timing + (row ? " EACH ROW" : " STATEMENT"),
      events.toString(), base.equals("TABLE") ? tableOwner : null, base, base.equals("TABLE") ? table : null,
      source.substring(t.get(1).start, body < t.size() ? t.get(body).start : source.length()),
      body < t.size() ? source.substring(t.get(body).start) : "");
  }

  /** Whether the text ends its block with END [name]; (a type spec, a call spec and a CALL trigger have no block). */
  private static boolean endsBlock(String type, List<Token> t)
  {
    for (Token w : t)
    {
      if (w.is("LANGUAGE") || w.is("EXTERNAL") || type.equals("TRIGGER") && w.is("CALL"))
      {
        return true;
      }
    }
    int n = t.size();
    return type.equals("TYPE") || n > 2 && t.get(n - 1).is(";") && (t.get(n - 2).is("END") || t.get(n - 3).is("END"));
  }

  /** The subprograms that a package or object type spec declares (at the top of a package, in the parentheses of a type). */
  private static void subprograms(ConnectionHandler conn, Connection admin, String owner, String unit, String type, List<Token> t)
    throws SQLException
  {
    int depth = 0;
    int id = 0;
    Map<String, Integer> seen = new HashMap<>();
    List<Integer> starts = new ArrayList<>();
    for (int i = 2; i < t.size(); i++)
    {
      depth += t.get(i).is("(") ? 1 : t.get(i).is(")") ? -1 : 0;
      if (depth == (type.equals("TYPE") ? 1 : 0) && (t.get(i).is("PROCEDURE") || t.get(i).is("FUNCTION")) && i + 1 < t.size())
      {
        starts.add(i);
        seen.merge(t.get(i + 1).name(), 1, Integer::sum);
      }
    }
    Map<String, Integer> overloads = new HashMap<>();
    for (int at : starts)
    {
      String name = t.get(at + 1).name();
      String overload = seen.get(name) > 1 ? String.valueOf(overloads.merge(name, 1, Integer::sum)) : null;
      update(admin, "INSERT INTO SYS.PLSQL$PROCEDURE (OWNER, OBJECT_NAME, PROCEDURE_NAME, SUBPROGRAM_ID, OVERLOAD, OBJECT_TYPE) "
        + "VALUES (?, ?, ?, ?, ?, ?)", owner, unit, name, ++id, overload, type);
      arguments(conn, admin, owner, name, unit, type, id, overload, t, at + 1);
    }
  }

  /**
   * The arguments of the subprogram whose name is the token at nameAt: its parameters in parentheses
   * and, for a function, the return type (position 0).
   */
  private static void arguments(ConnectionHandler conn, Connection admin, String owner, String name, String unit, String type,
                                int id, String overload, List<Token> t, int nameAt)
    throws SQLException
  {
    int i = nameAt + 1;
    while (i < t.size() && t.get(i).is("."))
    {
      i += 2;
    }
    List<Object[]> rows = new ArrayList<>();
    if (i < t.size() && t.get(i).is("("))
    {
      int close = PlsqlText.afterParens(t, i) - 1;
      for (int p = i + 1; p < close; )
      {
        String argName = t.get(p).name();
        int m = p + 1;
        String mode = "IN";
        if (t.get(m).is("IN"))
        {
          m++;
        }
        if (t.get(m).is("OUT"))
        {
          mode = m > p + 1 ? "IN/OUT" : "OUT";
          m++;
        }
        m += t.get(m).is("NOCOPY") ? 1 : 0;
        int typeEnd = typeEnd(t, m);
        int next = m;
        int depth = 0;
        while (next < close && !(depth == 0 && t.get(next).is(",")))
        {
          depth += t.get(next).is("(") ? 1 : t.get(next).is(")") ? -1 : 0;
          next++;
        }
        rows.add(new Object[] { argName, rows.size() + 1, mode, typeEnd < next ? "Y" : "N", typeText(t, m, typeEnd) });
        p = next + 1;
      }
      i = close + 1;
    }
    if ((type.equals("FUNCTION") || t.get(nameAt - 1).is("FUNCTION")) && i < t.size() && t.get(i).is("RETURN"))
    {
      rows.add(0, new Object[] { null, 0, "OUT", "N", typeText(t, i + 1, typeEnd(t, i + 1)) });
    }
    for (int r = 0; r < rows.size(); r++)
    {
      Object[] row = rows.get(r);
      String[] kind = kind(conn, owner, (String) row[4]);
      update(admin, "INSERT INTO SYS.PLSQL$ARGUMENT (OWNER, OBJECT_NAME, PACKAGE_NAME, UNIT_TYPE, SUBPROGRAM_ID, OVERLOAD, "
        + "ARGUMENT_NAME, POSITION, SEQUENCE, IN_OUT, DEFAULTED, DATA_TYPE, PLS_TYPE, TYPE_OWNER, TYPE_NAME, TYPE_SUBNAME) "
        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", owner, name, unit, type, id, overload, row[0], row[1], r + 1,
        row[2], row[3], kind[0], kind[1], kind[2], kind[3], kind[4]);
    }
  }

  /** The index after the type that starts at i: name[.name][%TYPE|%ROWTYPE], words such as WITH TIME ZONE, a (size). */
  private static int typeEnd(List<Token> t, int i)
  {
    i++;
    while (i < t.size() && (TYPE_WORDS.contains(t.get(i).up()) || t.get(i).is(".") || t.get(i).is("%")))
    {
      i += t.get(i).is(".") || t.get(i).is("%") ? 2 : 1;
    }
    return i < t.size() && t.get(i).is("(") ? PlsqlText.afterParens(t, i) : i;
  }

  private static String typeText(List<Token> t, int from, int to)
  {
    StringBuilder s = new StringBuilder();
    for (int i = from; i < to && i < t.size(); i++)
    {
      s.append(s.length() > 0 && t.get(i).kind != PlsqlText.SYMBOL && t.get(i - 1).kind != PlsqlText.SYMBOL ? " " : "")
       .append(t.get(i).kind == PlsqlText.QUOTED ? t.get(i).text : t.get(i).up());
    }
    return s.toString();
  }

  /**
   * DATA_TYPE, PLS_TYPE, TYPE_OWNER, TYPE_NAME and TYPE_SUBNAME of a declared type, names resolved in
   * the unit owner's schema: a scalar keeps its name as PLS_TYPE; table.column%TYPE is the column's
   * type; a named type ([schema.]type or package.type) is a user type with no PLS_TYPE.
   */
  private static String[] kind(ConnectionHandler conn, String owner, String declared) throws SQLException
  {
    String base = declared.replaceAll("\\(.*", "").trim();
    switch (base)
    {
      case "BOOLEAN":
        return new String[] { "PL/SQL BOOLEAN", base, null, null, null };
      case "PLS_INTEGER": case "BINARY_INTEGER": case "NATURAL": case "NATURALN": case "POSITIVE": case "POSITIVEN":
      case "SIGNTYPE": case "SIMPLE_INTEGER":
        return new String[] { "BINARY_INTEGER", base, null, null, null };
      case "INTEGER": case "INT": case "SMALLINT": case "DECIMAL": case "DEC": case "NUMERIC": case "REAL": case "DOUBLE PRECISION":
        return new String[] { "NUMBER", base, null, null, null };
      case "VARCHAR": case "STRING":
        return new String[] { "VARCHAR2", base, null, null, null };
      case "SYS_REFCURSOR":
        return new String[] { "REF CURSOR", null, null, null, null };
      default:
    }
    if (base.matches("NUMBER|FLOAT|VARCHAR2|NVARCHAR2|CHAR|NCHAR|DATE|CLOB|NCLOB|BLOB|BFILE|RAW|LONG|LONG RAW|ROWID|UROWID|"
                     + "BINARY_FLOAT|BINARY_DOUBLE|TIMESTAMP.*|INTERVAL.*"))
    {
      return new String[] { base, base, null, null, null };
    }
    if (base.endsWith("%ROWTYPE"))
    {
      return new String[] { "PL/SQL RECORD", null, null, null, null };
    }
    String[] parts = base.replaceAll("%TYPE$", "").replace("\"", "").split("\\.");
    if (base.endsWith("%TYPE"))
    {
      String type = null;
      if (parts.length >= 2)
      {
        try (PreparedStatement ps = conn.h2().prepareStatement("SELECT DATA_TYPE FROM SYS.ALL_TAB_COLUMNS WHERE OWNER = ? "
                                                               + "AND TABLE_NAME = ? AND COLUMN_NAME = ?"))
        {
          ps.setString(1, parts.length > 2 ? parts[parts.length - 3] : owner);
          ps.setString(2, parts[parts.length - 2]);
          ps.setString(3, parts[parts.length - 1]);
          try (ResultSet rs = ps.executeQuery())
          {
            type = rs.next() ? rs.getString(1) : null;
          }
        }
      }
      return new String[] { type == null ? "UNDEFINED" : type, type, null, null, null };
    }
    if (parts.length == 2 && count(conn.h2(), "SELECT COUNT(*) FROM SYS.ALL_USERS WHERE USERNAME = ?", parts[0]) == 0)
    {
      // package.type
      return new String[] { "UNDEFINED", null, owner, parts[0], parts[1] };
    }
    return new String[] { "UNDEFINED", null, parts.length > 1 ? parts[0] : owner, parts[parts.length > 1 ? 1 : 0],
                          parts.length > 2 ? parts[2] : null };
  }

  /**
   * CREATE [PUBLIC] DATABASE LINK name [CONNECT TO user IDENTIFIED BY password] [USING 'descriptor']
   * or DROP [PUBLIC] DATABASE LINK name. The link is kept, not dialled. A public link is the admins'.
   */
  private static void dbLink(ConnectionHandler conn, String[] session, List<Token> t, int i, boolean create, boolean isPublic)
    throws SQLException
  {
    StringBuilder name = new StringBuilder(t.get(i).name());
    for (i++; i + 1 < t.size() && t.get(i).is("."); i += 2)
    {
      name.append('.').append(t.get(i + 1).name());
    }
    if (isPublic && !"TRUE".equals(session[2]))
    {
      throw new SQLException("ORA-01031: insufficient privileges", "42000", 1031);
    }
    String owner = isPublic ? "PUBLIC" : session[0];
    String user = null;
    String host = null;
    for (; i < t.size(); i++)
    {
      if (t.get(i).is("CONNECT") && t.get(i + 1).is("TO") && !t.get(i + 2).is("CURRENT_USER"))
      {
        user = t.get(i + 2).name();
      }
      else if (t.get(i).is("USING") && i + 1 < t.size())
      {
        host = t.get(i + 1).text.substring(1, t.get(i + 1).text.length() - 1).replace("''", "'");
      }
    }
    try (Connection admin = H2Bridge.admin(conn.url()))
    {
      if (!create)
      {
        if (update(admin, "DELETE FROM SYS.DB_LINK$ WHERE OWNER = ? AND DB_LINK = ?", owner, name.toString()) == 0)
        {
          throw new SQLException("ORA-02024: database link not found", "42000", 2024);
        }
      }
      else if (count(admin, "SELECT COUNT(*) FROM SYS.DB_LINK$ WHERE OWNER = ? AND DB_LINK = ?", owner, name.toString()) > 0)
      {
        throw new SQLException("ORA-02011: duplicate database link name", "42000", 2011);
      }
      else
      {
        update(admin, "INSERT INTO SYS.DB_LINK$ (OWNER, DB_LINK, USERNAME, HOST, CREATED) VALUES (?, ?, ?, ?, LOCALTIMESTAMP(0))",
               owner, name.toString(), user, host);
      }
    }
  }

  /** Removes the unit of the type (a LIKE pattern: PACKAGE% is the package and its body); the number of units removed. */
  private static int delete(Connection admin, String owner, String name, String type) throws SQLException
  {
    for (String table : new String[] { "PLSQL$SOURCE", "PLSQL$ERROR", "PLSQL$DEPENDENCY", "PLSQL$SETTINGS" })
    {
      update(admin, "DELETE FROM SYS." + table + " WHERE OWNER = ? AND NAME = ? AND TYPE LIKE ?", owner, name, type);
    }
    update(admin, "DELETE FROM SYS.PLSQL$PROCEDURE WHERE OWNER = ? AND OBJECT_NAME = ? AND OBJECT_TYPE LIKE ?", owner, name, type);
    update(admin, "DELETE FROM SYS.PLSQL$TRIGGER WHERE OWNER = ? AND TRIGGER_NAME = ? AND 'TRIGGER' LIKE ?", owner, name, type);
    update(admin, "DELETE FROM SYS.PLSQL$ARGUMENT WHERE OWNER = ? AND COALESCE(PACKAGE_NAME, OBJECT_NAME) = ? AND UNIT_TYPE LIKE ?",
           owner, name, type);
    return update(admin, "DELETE FROM SYS.PLSQL$OBJECT WHERE OWNER = ? AND OBJECT_NAME = ? AND OBJECT_TYPE LIKE ?", owner, name,
                  type);
  }

  static int update(Connection c, String sql, Object... binds) throws SQLException
  {
    try (PreparedStatement ps = c.prepareStatement(sql))
    {
      for (int i = 0; i < binds.length; i++)
      {
        ps.setObject(i + 1, binds[i]);
      }
      return ps.executeUpdate();
    }
  }

  static int count(Connection c, String sql, Object... binds) throws SQLException
  {
    try (PreparedStatement ps = c.prepareStatement(sql))
    {
      for (int i = 0; i < binds.length; i++)
      {
        ps.setObject(i + 1, binds[i]);
      }
      try (ResultSet rs = ps.executeQuery())
      {
        return rs.next() ? rs.getInt(1) : 0;
      }
    }
  }
}
