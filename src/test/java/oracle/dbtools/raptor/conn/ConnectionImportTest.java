/*
 * Exercises the headless importer AutoImport on connection files written through a private
 * DatabaseConnections store opened with key k1. Each test writes entries built by conn, creates an
 * importer for the file's URL, sets a key or null, calls doImport, and reads the results from the
 * shared store that getInstance returns. createImporter checks the file itself and throws
 * ImportException for one it cannot use, and setKey throws KeyException for a wrong key.
 */
package oracle.dbtools.raptor.conn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;

import oracle.dbtools.raptor.connections.impexp.AutoImport;
import oracle.dbtools.raptor.connections.impexp.ImpExpResources;
import oracle.dbtools.test.TestHost;
import oracle.jdeveloper.db.DatabaseConnections;

import org.junit.jupiter.api.Test;

/** The headless import of a connections file. */
class ConnectionImportTest
{
  /**
   * Builds one file entry. A non-null password also adds the save flag and both export markers, as
   * an exported entry carries them; null gives an entry with only the user and URL.
   */
  private static Properties conn(String user, String password)
  {
    Properties p = new Properties();
    p.setProperty("user", user);
    p.setProperty("customUrl", "jdbc:oracle:thin:@//localhost:1521/conn");
    if (password != null)
    {
      // as the export writes an entry with a saved password
      p.setProperty("password", password);
      p.setProperty("SavePassword", "true");
      p.setProperty("ExportPasswordMode", "Key");
      p.setProperty("ExportKeyChecksum", "ValidKey");
    }
    return p;
  }

  /** A file exported with key k1 imports with k1; a clashing name is renamed X_1; export flags are dropped. */
  @Test
  void importsExportedFileWithKeyAndRenamesDuplicates() throws Exception
  {
    // The store already holds imp_a with user hr, so the file's imp_a clashes. imp_a_1 and imp_b
    // are removed so that the renamed and the clash-free entries land on known names.
    TestHost.addConnection("imp_a", "hr", "conn");
    TestHost.removeConnections("imp_a_1", "imp_b");
    File dir = Files.createTempDirectory("imp").toFile();
    URL url = new File(dir, "c.json").toURI().toURL();
    DatabaseConnections file = DatabaseConnections.getPrivateInstance(url, "k1");
    file.addConnection("imp_a", conn("scott", "tiger"));
    file.addConnection("imp_b", conn("app", null));

    // A first importer only checks that a wrong key is refused; the import itself runs on a second
    // one.
    AutoImport bad = AutoImport.createImporter(url);
    assertThrows(AutoImport.KeyException.class, () -> bad.setKey("bad"));

    AutoImport imp = AutoImport.createImporter(url);
    imp.setKey("k1");
    imp.doImport();
    DatabaseConnections store = DatabaseConnections.getInstance();
    Properties a1 = store.getProperties("imp_a_1");
    assertEquals("scott", a1.getProperty("user"));
    // The password arrives decrypted with k1, while both export markers are dropped.
    assertEquals("tiger", a1.getProperty("password"));
    assertNull(a1.getProperty("ExportPasswordMode"));
    assertNull(a1.getProperty("ExportKeyChecksum"));
    // The existing imp_a keeps user hr, so the clash did not overwrite it; imp_b, with no clash,
    // keeps its name.
    assertEquals("hr", store.getProperties("imp_a").getProperty("user"));
    assertEquals("app", store.getProperties("imp_b").getProperty("user"));
  }

  /** A file holding a clashing name and that name with _1 brings both in under two new names: neither overwrites the other. */
  @Test
  void renamedDuplicateDoesNotOverwriteImportedOne() throws Exception
  {
    // The store holds imp_r and the file holds imp_r and imp_r_1, so the renamed imp_r can collide
    // with the file's own imp_r_1. The names it could take are cleared first.
    TestHost.addConnection("imp_r", "hr", "conn");
    TestHost.removeConnections("imp_r_1", "imp_r_2", "imp_r_1_1");
    File dir = Files.createTempDirectory("imp").toFile();
    URL url = new File(dir, "r.json").toURI().toURL();
    DatabaseConnections file = DatabaseConnections.getPrivateInstance(url, "k1");
    file.addConnection("imp_r", conn("scott", null));
    file.addConnection("imp_r_1", conn("app", null));
    AutoImport imp = AutoImport.createImporter(url);
    // With a null key, neither entry carries a password, so nothing is lost.
    imp.setKey(null);
    imp.doImport();
    java.util.List<String> users = new java.util.ArrayList<String>();
    // Collects the users of every name starting with imp_r_, which leaves out the existing imp_r
    // (hr). Sorting makes the check independent of list order: exactly [app, scott] means both
    // entries arrived and neither replaced the other, whereas an overwrite would leave only one.
    for (String n : DatabaseConnections.getInstance().listConnections())
    {
      if (n.startsWith("imp_r_"))
      {
        users.add(DatabaseConnections.getInstance().getProperties(n).getProperty("user"));
      }
    }
    java.util.Collections.sort(users);
    assertEquals(java.util.List.of("app", "scott"), users);
  }

  /** A missing key strips the passwords: nothing secret is carried over. */
  @Test
  void importWithoutKeyStripsPasswords() throws Exception
  {
    TestHost.removeConnections("imp_s");
    File dir = Files.createTempDirectory("imp").toFile();
    URL url = new File(dir, "s.json").toURI().toURL();
    DatabaseConnections.getPrivateInstance(url, "k1").addConnection("imp_s", conn("scott", "tiger"));
    AutoImport imp = AutoImport.createImporter(url);
    // No key is given although the entry was exported with k1 and a saved password.
    imp.setKey(null);
    imp.doImport();
    Properties p = DatabaseConnections.getInstance().getProperties("imp_s");
    assertEquals("scott", p.getProperty("user"));
    // The user comes in, but the password is stripped.
    assertNull(p.getProperty("password"));
  }

  /** A directory, an unsupported name, a missing file and a file without connections are refused, each with its message. */
  @Test
  void refusesUnusableFiles() throws Exception
  {
    TestHost.start();
    File dir = Files.createTempDirectory("imp").toFile();
    File empty = new File(dir, "empty.json");
    // empty.json exists with zero bytes, c.txt exists with an unsupported name, and none.xml is
    // never created; each must fail with its own message.
    assertTrue(empty.createNewFile());
    File txt = new File(dir, "c.txt");
    assertTrue(txt.createNewFile());
    File missing = new File(dir, "none.xml");
    assertRefused("AUTOIMP_MESSAGE_DIRECTORY", dir);
    assertRefused("AUTOIMP_MESSAGE_UNSUPPORTED", txt);
    assertRefused("AUTOIMP_MESSAGE_NOT_EXIST", missing);
    assertRefused("AUTOIMP_MESSAGE_NO_CONNECTIONS", empty);
  }

  /**
   * createImporter must throw ImportException whose message is the resource key formatted with the
   * file's path (getPath, not the URL).
   */
  private static void assertRefused(String key, File f) throws Exception
  {
    URL url = f.toURI().toURL();
    AutoImport.ImportException e = assertThrows(AutoImport.ImportException.class, () -> AutoImport.createImporter(url));
    assertEquals(ImpExpResources.format(key, f.getPath()), e.getMessage());
  }
}
