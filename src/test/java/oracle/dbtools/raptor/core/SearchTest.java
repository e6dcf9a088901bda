package oracle.dbtools.raptor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.SearchForObjects;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.Test;

/** Searching a connection's objects by name, owner.name or /regex/. */
class SearchTest
{
  private static List<String> search(String conn, String filter, String types)
  {
    SearchForObjects task = new SearchForObjects(conn, null, filter) { };
    task.setTypes(types);
    List<String> found = new ArrayList<String>();
    for (URL url : task.doWork())
    {
      found.add(DBURLFormatHelper.getSchema(url) + "." + DBURLFormatHelper.getName(url) + " " + DBURLFormatHelper.getBaseType(url));
    }
    return found;
  }

  /** Name prefixes, exact owner.name (with types) and regular expressions find the objects as navigator URLs, ordered by owner and name. */
  @Test
  void findsObjectsByNameOwnerAndRegex() throws Exception
  {
    String conn = TestHost.addConnection("searcher", "hr", "coresearch");
    Db.sql(conn, "create table emp (id number)",
           "create table employees (id number)",
           "create view emp_v as select * from emp",
           "create table dept (id number)");
    assertEquals(List.of("HR.EMP TABLE", "HR.EMPLOYEES TABLE", "HR.EMP_V VIEW"), search(conn, "emp", null));
    assertEquals(List.of("HR.EMP TABLE"), search(conn, "hr.emp", "TABLE"));
    assertEquals(List.of("HR.DEPT TABLE", "HR.EMP_V VIEW"), search(conn, "/^HR\\.(DEPT|EMP_V)$/", null));
  }

  /** A table whose name begins with AQ is found like any other; a lone slash is looked up as a name and finds nothing. */
  @Test
  void findsAqNamesAndTakesALoneSlash() throws Exception
  {
    String conn = TestHost.addConnection("aqsearcher", "hr", "coresearchaq");
    Db.sql(conn, "create table aquarium (id number)");
    assertEquals(List.of("HR.AQUARIUM TABLE"), search(conn, "aq", null));
    assertEquals(List.of(), search(conn, "/", null));
  }
}
