package oracle.dbtools.raptor.navigator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;

import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.Test;

/** The sqldev.nav URLs that name connections, folders, objects and their children. */
class NavigatorURLTest
{
  /** An object URL built from its parts reads back the same parts, at every nesting level. */
  @Test
  void objectURLsReadBackTheirParts()
  {
    TestHost.start();
    URL type = DBURLFormatHelper.getURL("sqldev.nav", "IdeConnections#HR", null, "HR", "TABLE");
    URL emp = DBURLFormatHelper.getURL(type, "EMP");
    assertEquals("IdeConnections#HR", DBURLFormatHelper.getConnectionName(emp));
    assertEquals("", DBURLFormatHelper.getCatalog(emp));
    assertEquals("HR", DBURLFormatHelper.getSchema(emp));
    assertEquals("TABLE", DBURLFormatHelper.getBaseType(emp));
    assertEquals("EMP", DBURLFormatHelper.getName(emp));
    assertEquals(type, DBURLFormatHelper.getTypeURL(emp));
    assertNull(DBURLFormatHelper.getEnclosingURL(emp));

    URL column = DBURLFormatHelper.getChildURL(emp, "COLUMN", "ID");
    assertEquals("COLUMN", DBURLFormatHelper.getChildType(column));
    assertEquals("ID", DBURLFormatHelper.getChildName(column));
    assertEquals("EMP", DBURLFormatHelper.getName(column));

    // a package body nests under its package: .../HR/PACKAGE/P/PACKAGE+BODY/P
    URL pkg = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", "IdeConnections#HR", null, "HR", "PACKAGE"), "P");
    URL body = DBURLFormatHelper.getURL(DBURLFormatHelper.getEnclosedTypeURL(pkg, "PACKAGE BODY"), "P");
    assertTrue(body.getPath().endsWith("HR/PACKAGE/P/PACKAGE+BODY/P"), body.toString());
    assertEquals(pkg, DBURLFormatHelper.getEnclosingURL(body));
    assertEquals("PACKAGE BODY", DBURLFormatHelper.getBaseType(body));
    assertEquals("HR", DBURLFormatHelper.getSchema(body));
    assertEquals("IdeConnections#HR", DBURLFormatHelper.getConnectionName(body));

    // names with a slash or a space stay one part
    URL odd = DBURLFormatHelper.getURL(type, "A/B C");
    assertEquals("A/B C", DBURLFormatHelper.getName(odd));
    assertEquals("TABLE", DBURLFormatHelper.getBaseType(odd));
  }

  /** The node a grid drills down to is found from the object's URL on an open connection. */
  @Test
  void findsObjectNodeOfURL() throws Exception
  {
    String name = TestHost.addConnection("navurl", "hr", "navurl");
    Db.setup("navurl", "hr", "create table emp (id number)");
    Connections.getInstance().getConnection(name);
    URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", name, null, "HR", "TABLE"), "EMP");
    DatabaseNode node = DatabaseNavigatorElementFactory.getObjectNode(url);
    assertNotNull(node);
    assertEquals(url, node.getURL());
    assertEquals("EMP", node.getShortLabel());
  }
}
