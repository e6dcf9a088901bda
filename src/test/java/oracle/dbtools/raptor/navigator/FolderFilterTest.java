/*
 * Checks the SQL text that each filter operator produces, then runs a folder's object query on the
 * database with filter conditions added. A shared connection and four HR tables are set up once.
 * Each case builds a fresh query whose OWNER bind is HR, adds conditions with arg(), runs it
 * through names() and compares the sorted object names. tables() must run before any query, since
 * names() uses the connection it opens.
 */
package oracle.dbtools.raptor.navigator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.navigator.db.xml.Predicate;
import oracle.dbtools.raptor.navigator.db.xml.QueryAttributeInstance;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryParameter;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A folder's object query with the filter conditions the user set, run on the database. */
class FolderFilterTest
{
  /**
   * Null until tables() runs, then shared by every query in the class.
   */
  private static Connection s_conn;

  @BeforeAll
  static void tables() throws Exception
  {
    String name = TestHost.addConnection("navfilter", "hr", "navfilter");
    // EMP and EMPX both start with E, while DEPT and SAL do not, so the E filters below split the
    // four tables two against two.
    Db.setup("navfilter", "hr", "create table emp (id number)", "create table empx (id number)",
        "create table dept (id number)", "create table sal (id number)");
    s_conn = Connections.getInstance().getConnection(name);
  }

  /**
   * A condition is the column as a typed parameter, plus the operator, its values and the
   * case-sensitivity flag; BETWEEN takes two values.
   */
  private static QueryAttributeInstance arg(String column, String type, Predicate p, boolean caseSensitive, String... values)
  {
    QueryParameter param = new QueryParameter();
    param.setName(column);
    param.setType(type);
    return new QueryAttributeInstance(param, p, values, caseSensitive);
  }

  /**
   * A fresh instance is needed for each case because the conditions added to it accumulate.
   */
  private static ObjectQueryInstance folderQuery()
  {
    Query q = new Query();
    q.setSql("select object_name from all_objects where owner = :OWNER and object_type = 'TABLE'");
    ObjectQueryInstance oqi = new ObjectQueryInstance(null, q);
    oqi.setRequiredValue("OWNER", "HR");
    return oqi;
  }

  private static List<Object> names(ObjectQueryInstance oqi) throws Exception
  {
    List<Object> names = new ArrayList<Object>();
    for (Iterator<Map<String, Object>> rows = oqi.executeQuery(s_conn, null); rows.hasNext();)
    {
      names.add(rows.next().get("NAME"));
    }
    // Natural order makes the comparison independent of the order in which the database returns
    // rows.
    names.sort(null);
    return names;
  }

  /** The operators' SQL: plain, case-insensitive, two-value and date forms. */
  @Test
  void predicatesMakeSqlFragments()
  {
    assertEquals("NAME = :b", Predicate.EQ.getSQLFragment("NAME", "b"));
    assertEquals("UPPER(NAME) LIKE (UPPER(:b))", Predicate.LIKE.getSQLFragment("NAME", "b", true));
    assertEquals("SAL BETWEEN :b_0 AND :b_1", Predicate.BETWEEN.getSQLFragment("SAL", "b"));
    assertEquals("C IS NULL", Predicate.NULL.getSQLFragment("C", "b"));
    // An ISO-style value gets an explicit 'YYYY-MM-DD' mask, while '31-JAN-20' below gets a bare
    // TO_DATE.
    assertEquals("TRUNC(C) = TRUNC(TO_DATE(:b,'YYYY-MM-DD'))", Predicate.EQ.getDateSQLFragment("C", "b", new String[] { "2020-01-31" }));
    assertEquals("TRUNC(C) > TRUNC(TO_DATE(:b))", Predicate.GT.getDateSQLFragment("C", "b", new String[] { "31-JAN-20" }));
  }

  /** A case-insensitive LIKE keeps only the matching objects; with match-any the conditions are ORed. */
  @Test
  void filtersFolderQuery() throws Exception
  {
    ObjectQueryInstance like = folderQuery();
    // Case-insensitive, so the lowercase pattern is compared through UPPER on both sides and still
    // matches EMP and EMPX.
    like.addOptionalArgument(arg("OBJECT_NAME", "VARCHAR2", Predicate.LIKE, false, "e%"));
    assertEquals(List.of("EMP", "EMPX"), names(like));

    ObjectQueryInstance all = folderQuery();
    all.addOptionalArgument(arg("OBJECT_NAME", "VARCHAR2", Predicate.LIKE, true, "E%"));
    all.addOptionalArgument(arg("OBJECT_NAME", "VARCHAR2", Predicate.EQ, true, "DEPT"));
    // ANDed by default: no name is both LIKE 'E%' and equal to 'DEPT', so the result is empty.
    assertEquals(List.of(), names(all));
    all.setMatchAny(true);
    // ORed: DEPT matches the equality, EMP and EMPX match the LIKE, and SAL matches neither.
    assertEquals(List.of("DEPT", "EMP", "EMPX"), names(all));

    // two values bind as _0/_1; a condition on the required OWNER gets a bind name of its own
    ObjectQueryInstance between = folderQuery();
    between.setSchemaFilter(arg("OWNER", "VARCHAR2", Predicate.EQ, true, "HR"));
    // DEPT sorts before 'E' and SAL after 'EMPZ', which leaves EMP and EMPX.
    between.addOptionalArgument(arg("OBJECT_NAME", "VARCHAR2", Predicate.BETWEEN, true, "E", "EMPZ"));
    between.addOptionalArgument(arg("OWNER", "VARCHAR2", Predicate.NOT_EQ, true, "SYS"));
    assertEquals(List.of("EMP", "EMPX"), names(between));
  }
}
