/*
 * Drives the export wizard and then the import wizard through their dialogs, checking that each
 * page refuses bad input before two stored connections make a round trip through a key-protected
 * JSON file. run selects the connection store as the context and performs a command through
 * Gui.async, so the test thread stays free to find and drive the wizard while the action runs. The
 * helpers act on the event dispatch thread against the window that Gui.window returns. Order
 * matters: the export writes c.json, and the import then reads it back with key k1.
 */
package oracle.dbtools.raptor.conn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTree;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.dbtools.raptor.ConnectionArb;
import oracle.dbtools.raptor.connections.impexp.ImpExpResources;
import oracle.dbtools.raptor.navigator.Databases;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;
import oracle.javatools.ui.checktree.TriStateNode;
import oracle.jdeveloper.db.DatabaseConnections;

import org.junit.jupiter.api.Test;

/** The export and import wizards, started by their commands on the connections root. */
class ConnectionExportWizardTest
{
  /**
   * Starts the host and builds a context whose only selection is the "IdeConnections" store, as a
   * command on the connections root expects. The returned future is waited on only after Finish,
   * and the test asserts that its result is true.
   */
  private static Future<Boolean> run(String command)
  {
    TestHost.start();
    Context ctx = new Context();
    ctx.setSelection(new Element[] { Databases.findOrCreateConnectionStore("IdeConnections") });
    IdeAction action = IdeAction.find(Ide.findCmdID(command));
    return Gui.async(() -> action.performAction(ctx));
  }

  /**
   * Sets to YES each top-level node of the wizard's tree whose user object equals one of the
   * names. Other nodes are left as they are, and a name with no node is ignored, so check(w,
   * "wiz_a") on the import page leaves wiz_b unchanged.
   */
  private static void check(Window w, String... names) throws Exception
  {
    Gui.onEdt(() -> {
      TriStateNode root = (TriStateNode) Gui.find(w, JTree.class).getModel().getRoot();
      for (int i = 0; i < root.getChildCount(); i++)
      {
        TriStateNode n = (TriStateNode) root.getChildAt(i);
        // contains compares with equals, so a user object that is not one of these strings never
        // matches.
        if (java.util.Arrays.asList(names).contains(n.getUserObject()))
        {
          n.setNodeState(TriStateNode.NodeState.YES);
        }
      }
    });
  }

  /**
   * Sets the chooser's URL directly instead of typing a path; the file need not exist yet, as
   * c.txt and c.json do not when the export picks them.
   */
  private static void chooseFile(Window w, File f) throws Exception
  {
    URL url = f.toURI().toURL();
    Gui.onEdt(() -> Gui.find(w, URLFileChooser.URLFileChooserPanel.class).setSelectedURL(url));
  }

  /**
   * The radio button is matched by its visible text against the resource string for labelKey, so
   * callers pass a resource key, not the label itself.
   */
  private static void select(Window w, String labelKey) throws Exception
  {
    Gui.onEdt(() -> Gui.find(w, JRadioButton.class, r -> r.getText().equals(ImpExpResources.getString(labelKey))).doClick());
  }

  private static boolean selected(Window w, String labelKey) throws Exception
  {
    return Gui.onEdt(() -> Gui.find(w, JRadioButton.class, r -> r.getText().equals(ImpExpResources.getString(labelKey))).isSelected());
  }

  /**
   * The predicate returns !fields.add(f), which is false for every field because ArrayList.add
   * returns true; each field offered is recorded and none counts as a match. fields.get(0) takes
   * the key and get(1) the verification, so a page with fewer than two password fields fails when
   * verify is non-null; the import page, with one field, is given a null verify.
   */
  private static void typeKeys(Window w, String key, String verify) throws Exception
  {
    Gui.onEdt(() -> {
      java.util.List<JPasswordField> fields = new java.util.ArrayList<JPasswordField>();
      Gui.find(w, JPasswordField.class, f -> !fields.add(f));
      fields.get(0).setText(key);
      if (verify != null)
      {
        fields.get(1).setText(verify);
      }
    });
  }

  @Test
  void exportsWithKeyThenImportsRenamingDuplicates() throws Exception
  {
    TestHost.start();
    DatabaseConnections store = DatabaseConnections.getInstance();
    Properties a = new Properties();
    a.setProperty("user", "scott");
    a.setProperty("password", "tiger");
    // Only wiz_a saves a password; wiz_b has none, which is why only wiz_a gets an export password
    // mode in the file.
    a.setProperty("SavePassword", "true");
    a.setProperty("customUrl", "jdbc:oracle:thin:@//localhost:1521/conn");
    Properties b = new Properties();
    b.setProperty("user", "app");
    b.setProperty("customUrl", "jdbc:oracle:thin:@//localhost:1521/conn");
    // Removes leftovers, including the _1 names that a renaming import creates, so the import
    // below lands exactly on wiz_a_1.
    for (String n : new String[] { "wiz_a", "wiz_b", "wiz_a_1", "wiz_b_1" })
    {
      if (store.listConnections().contains(n))
      {
        store.removeConnection(n);
      }
    }
    store.addConnection("wiz_a", a);
    store.addConnection("wiz_b", b);
    File dir = Files.createTempDirectory("wiz").toFile();
    File json = new File(dir, "c.json");

    // export: both connections, a .txt name is refused, mismatched keys are refused
    Future<Boolean> done = run("ConnectionImportExport.EXPORT");
    Window w = Gui.window(done, Window.class, x -> x instanceof WizardDialog);
    check(w, "wiz_a", "wiz_b");
    Gui.click(w, "Next >");
    chooseFile(w, new File(dir, "c.txt"));
    Gui.click(w, "Next >");
    // Gui.press returns the text of the message it closes; here it must be the bad-file error
    // naming c.txt's path.
    String bad = Gui.press(null, "OK");
    assertEquals(ConnectionArb.format("IMPEXP_BAD_FILE_ERROR", new File(dir, "c.txt").getPath()), bad);
    // Also requires the path to head the message, not merely to appear in it.
    assertTrue(bad.startsWith(new File(dir, "c.txt").getPath()), bad);
    chooseFile(w, json);
    Gui.click(w, "Next >");
    // the password page opens on Encrypt, not on Strip
    assertTrue(selected(w, "OPTION_ENCRYPT_PASSWORDS"));
    // The page already opens on Encrypt; clicking it again keeps that choice before the keys are
    // typed.
    select(w, "OPTION_ENCRYPT_PASSWORDS");
    // k1 against k2 must be refused with ERROR_KEYS_DONT_MATCH; the wizard stays on the page, so
    // the keys are retyped and Next is pressed again.
    typeKeys(w, "k1", "k2");
    Gui.click(w, "Next >");
    assertEquals(ImpExpResources.getString("ERROR_KEYS_DONT_MATCH"), Gui.press(null, "OK"));
    typeKeys(w, "k1", "k1");
    Gui.click(w, "Next >");
    Gui.click(w, "Finish");
    assertTrue(done.get(10, TimeUnit.SECONDS));

    // Reads the written file back as a private store opened with k1: it must hold both
    // connections, and wiz_a's password reads as tiger.
    DatabaseConnections file = DatabaseConnections.getPrivateInstance(json.toURI().toURL(), "k1");
    assertEquals(2, file.listConnections().size());
    assertEquals("Key", file.getProperties("wiz_a").getProperty("ExportPasswordMode"));
    assertEquals("tiger", file.getProperties("wiz_a").getProperty("password"));
    assertNull(file.getProperties("wiz_b").getProperty("ExportPasswordMode"));

    // import: no file is refused, a wrong key is refused; the right key brings wiz_a back as wiz_a_1 (rename mode)
    done = run("ConnectionImportExport.IMPORT");
    w = Gui.window(done, Window.class, x -> x instanceof WizardDialog);
    // A copy of w for the lambda below, since w itself is reassigned and so is not effectively
    // final.
    Window imp = w;
    // Clearing the URL leaves no file chosen, which the wizard must refuse with
    // IMPEXP_BAD_IMPORT_FILE formatted with an empty string.
    Gui.onEdt(() -> Gui.find(imp, URLFileChooser.URLFileChooserPanel.class).setSelectedURL(null));
    Gui.click(w, "Next >");
    assertEquals(ConnectionArb.format("IMPEXP_BAD_IMPORT_FILE", ""), Gui.press(null, "OK"));
    chooseFile(w, json);
    Gui.click(w, "Next >");
    select(w, "OPTION_IMPORT_KEY");
    // The one-field import page gets the wrong key "bad" first, which must be refused with
    // ERROR_KEY_NOT_VALID.
    typeKeys(w, "bad", null);
    Gui.click(w, "Next >");
    assertEquals(ImpExpResources.getString("ERROR_KEY_NOT_VALID"), Gui.press(null, "OK"));
    typeKeys(w, "k1", null);
    Gui.click(w, "Next >");
    // Only wiz_a is passed to check; wiz_a still exists in the store, so rename mode must bring it
    // in as wiz_a_1.
    check(w, "wiz_a");
    select(w, ImpExpResources.OPTION_RENAME);
    Gui.click(w, "Next >");
    Gui.click(w, "Finish");
    assertTrue(done.get(10, TimeUnit.SECONDS));
    Properties imported = store.getProperties("wiz_a_1");
    assertEquals("scott", imported.getProperty("user"));
    assertEquals("tiger", imported.getProperty("password"));
    // The export marker does not survive the import, while the user and decrypted password do.
    assertNull(imported.getProperty("ExportPasswordMode"));
    // wiz_b was not among the names given to check, and no renamed copy of it may appear.
    assertNull(store.getProperties("wiz_b_1"));
  }
}
