/*
 * Creates a table and a view in an in-memory H2 database and registers a navigator connection to
 * that URL under a fixed name. The test then expands the tree from the connection down to the
 * PUBLIC schema, its type folders and their objects. It checks the labels at each level.
 */
package oracle.dbtools.raptor.navigator;

import static oracle.dbtools.test.NavTrees.child;
import static oracle.dbtools.test.NavTrees.expand;
import static oracle.dbtools.test.NavTrees.labels;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.NavTrees;
import oracle.jdeveloper.db.DatabaseConnections;

import org.junit.jupiter.api.Test;

/** A plain (non-Oracle) JDBC connection is browsed through its metadata: schemas, one folder per type, objects. */
class JdbcBrowseTest
{
  @Test
  void listsSchemasTypeFoldersAndObjects() throws Exception
  {
    // DB_CLOSE_DELAY=-1 keeps the in-memory database open after connections close. Without it, the
    // tables made here could be gone before the navigator connects.
    String url = "jdbc:h2:mem:navjdbc;DB_CLOSE_DELAY=-1";
    // Held open until the end as well, so the database and its objects stay in place throughout.
    Connection keep = DriverManager.getConnection(url, "sa", "");
    try (Statement s = keep.createStatement())
    {
      Db.execute(s, "create table t1 (id int)");
      Db.execute(s, "create view v1 as select * from t1");
    }
    NavigatorTree tree = NavTrees.navigator().getTree();
    Properties p = new Properties();
    p.setProperty("ConnName", "navjdbc");
    p.setProperty("RaptorConnectionType", "H2");
    p.setProperty("driver", "org.h2.Driver");
    p.setProperty("customUrl", url);
    p.setProperty("user", "sa");
    p.setProperty("password", "");
    DatabaseConnections store = DatabaseConnections.getInstance();
    // A connection of this name left from an earlier run in the same store is removed first, so
    // the properties added below are the ones used.
    if (store.listConnections().contains("navjdbc"))
    {
      store.removeConnection("navjdbc");
    }
    store.addConnection("navjdbc", p);

    NavigatorTreeNode conn = expand(tree, NavTrees.connectionNode(tree, "navjdbc"));
    List<String> schemas = labels(conn);
    assertTrue(schemas.contains("PUBLIC"), schemas.toString());
    NavigatorTreeNode pub = expand(tree, child(tree, conn, "PUBLIC"));
    List<String> folders = labels(pub);
    // one folder per table type the driver reports (H2: BASE TABLE, VIEW, ...) and one for procedures
    assertTrue(folders.containsAll(Arrays.asList("Base Tables", "Global Temporaries", "Views", "Procedures")), folders.toString());
    assertEquals(Arrays.asList("T1"), labels(expand(tree, child(tree, pub, "Base Tables"))));
    assertEquals(Arrays.asList("V1"), labels(expand(tree, child(tree, pub, "Views"))));
    // Closes the connection held since the start, now that every folder has been read.
    keep.close();
  }
}
