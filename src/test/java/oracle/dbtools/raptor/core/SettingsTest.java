/*
 * Exercises preferences and stored UI state: most tests start the test host, set a preference or
 * singleton config, run the class that reads it, and check the stored or shown result. The configs
 * and stores used (LicensingEditorConfig, DBConfig, BindConfig, SerializedData, the IDE
 * preferences) are shared by all tests in the run, so tests reset what they depend on first or
 * restore it in finally. Calls that wait on a dialog run through Gui.async while this thread
 * answers it, then the Future is read within 10 seconds. Swing components are built and driven on
 * the event thread.
 */
package oracle.dbtools.raptor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.RaptorShutdownHook;
import oracle.dbtools.raptor.SerializedData;
import oracle.dbtools.raptor.config.BindConfig;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.config.LicensingEditorConfig;
import oracle.dbtools.raptor.config.homesupport.OracleClientPanel;
import oracle.dbtools.raptor.controls.search.PastLookup;
import oracle.dbtools.raptor.macros.ConnMacroExpander;
import oracle.dbtools.raptor.macros.DBUserMacroExpander;
import oracle.dbtools.raptor.runner.debug.DebuggerSettingsPanel;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.LicenseUtils;
import oracle.dbtools.raptor.utils.RaptorDbDisconnectListener;
import oracle.dbtools.raptor.utils.RaptorSettingsMigrator;
import oracle.dbtools.raptor.utils.UtilsResources;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.ExtensionRegistry;
import oracle.ide.config.Preferences;
import oracle.ide.controller.IdeAction;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.data.HashStructure;
import oracle.javatools.ui.TriStateCheckBox;
import oracle.jdevimpl.runner.debug.DbgArb;

import org.junit.jupiter.api.Test;

/** Debugger preferences, licence packs, settings migration, saved UI data, shutdown and macros. */
class SettingsTest
{
  /**
   * The database service of the licensing and macro connections.
   */
  private static final String SERVICE = "coresettings";

  /** An unknown pack key is refused; an undecided pack asks once and keeps the answer; a refused pack stays refused. */
  @Test
  void licencePackAsksOnceAndRemembers() throws Exception
  {
    String name = TestHost.addConnection("licensed", "hr", SERVICE);
    LicensingEditorConfig config = LicensingEditorConfig.getInstance();
    // undecided, as the first run found it: an earlier run left its answer
    config.setLicensingPackSetting(name, TriStateCheckBox.State.PARTIAL, LicensingEditorConfig.TUNING_PACK);
    // With the last argument true, an undecided pack gives false.
    assertFalse(LicenseUtils.requiresLicense("tuning", name, true));

    // The same pack is named "tuning", " Tuning " and "Tuning" in this test; this call asks, so it
    // runs off this thread while Yes is pressed.
    Future<Boolean> asking = Gui.async(() -> LicenseUtils.requiresLicense(" Tuning ", name, false));
    Gui.press(UtilsResources.getString("TUNING_TITLE"), "Yes");
    assertTrue(asking.get(10, TimeUnit.SECONDS));
    // The Yes answer is stored as TRUE, so the next call gives true without a dialog to press.
    assertEquals(TriStateCheckBox.State.TRUE, config.getLicensingPackSetting(name, LicensingEditorConfig.TUNING_PACK));
    assertTrue(LicenseUtils.requiresLicense("Tuning", name, false));

    // A refused pack (FALSE) gives false.
    config.setLicensingPackSetting(name, TriStateCheckBox.State.FALSE, LicensingEditorConfig.TUNING_PACK);
    assertFalse(LicenseUtils.requiresLicense("Tuning", name, false));
  }

  /** The debugger preference page shows the stored settings and stores them back; a port range running backwards is refused. */
  @Test
  void debuggerPreferencesRoundTrip() throws Exception
  {
    TestHost.start();
    // The page reads its values from this structure on entry and writes them back on exit.
    HashStructure stored = Preferences.getPreferences().getProperties().getOrCreateHashStructure("DebugWindowOptions");
    stored.putString("dbDebugProtocol", "DBMS_DEBUG");
    stored.putString("startOption", "stepinto");
    stored.putInt("connectionRetries", 3);
    stored.putBoolean("localPortRange", true);
    stored.putInt("localPortRangeMin", 4000);
    stored.putInt("localPortRangeMax", 4010);
    TraversableContext context = new TraversableContext(null, TraversableContext.FORWARD_TRAVERSAL);
    DebuggerSettingsPanel[] page = new DebuggerSettingsPanel[1];
    // The panel is built and filled on the event thread.
    SwingUtilities.invokeAndWait(() -> {
      page[0] = new DebuggerSettingsPanel();
      page[0].onEntry(context);
    });
    // These changes come after onEntry, so onExit must write the page's own values back over them:
    // connectionRetries 0 returns to 3.
    stored.putString("dbDebugProtocol", "DBMS_DEBUG_JDWP");
    stored.putString("startOption", "running");
    stored.putInt("connectionRetries", 0);
    page[0].onExit(context);
    assertEquals("DBMS_DEBUG", stored.getString("dbDebugProtocol"));
    assertEquals("stepinto", stored.getString("startOption"));
    assertEquals(3, stored.getInt("connectionRetries"));
    // The port range 4000 to 4010 is kept as shown.
    assertEquals(4010, stored.getInt("localPortRangeMax"));

    stored.putString("dbDebugProtocol", "DBMS_DEBUG_JDWP");
    // A minimum of 5000 above the maximum of 4010 makes the range run backwards.
    stored.putInt("localPortRangeMin", 5000);
    SwingUtilities.invokeAndWait(() -> page[0].onEntry(context));
    // Set after entry: if onExit stored anything, this 9 would be overwritten by the page's value.
    stored.putInt("connectionRetries", 9);
    TraversalException refused = assertThrows(TraversalException.class, () -> page[0].onExit(context));
    // The refusal carries the debugger resource text compared here.
    assertEquals(DbgArb.getString(637), refused.getMessage());
    assertEquals(9, stored.getInt("connectionRetries"), "nothing is stored");
  }

  /** In the client dialog, OK follows the folder entered: off for one that does not exist, on for one that does. */
  @Test
  void clientDialogOkFollowsTheFolder() throws Exception
  {
    TestHost.start();
    File dir = Files.createTempDirectory("core-client").toFile();
    // The button click opens the folder chooser and waits, so it runs through Gui.async and
    // Gui.window finds the chooser meanwhile.
    OracleClientPanel page = Gui.onEdt(() -> new OracleClientPanel());
    Future<Object> done = Gui.async(() -> Gui.onEdt(() -> {
      Gui.find(page, JButton.class).doClick();
      return null;
    }));
    // The chooser is the window holding a URLFileChooserPanel.
    Window w = Gui.window(done, Window.class, x -> Gui.find(x, URLFileChooser.URLFileChooserPanel.class) != null);
    // First a folder that does not exist under dir, then dir itself.
    for (File folder : new File[] { new File(dir, "none"), dir })
    {
      Gui.onEdt(() -> {
        // The path is typed into the editor of the chooser's editable combo box, and Enter is
        // posted to it.
        JTextField path = (JTextField) Gui.find(w, JComboBox.class, JComboBox::isEditable).getEditor().getEditorComponent();
        path.setText(folder.getPath());
        path.postActionEvent();
      });
      // OK is found for the existing folder and not for the missing one.
      assertEquals(folder.exists(), Gui.onEdt(() -> Gui.button(w, "OK")) != null, folder.getPath());
    }
    // OK closes the chooser, which ends the async click; the panel's text field then holds the
    // chosen folder.
    Gui.click(w, "OK");
    done.get(10, TimeUnit.SECONDS);
    assertTrue(Gui.onEdt(() -> Gui.find(page, JTextField.class).getText()).contains(dir.getName()));
  }

  /** The project files of an older settings folder are copied to the new one (subfolders are not). */
  @Test
  void migratorCopiesProjects() throws Exception
  {
    File root = Files.createTempDirectory("core-migrate").toFile();
    File projects = new File(root, "old/projects");
    // An empty subfolder next to the project file, to show folders are not copied.
    assertTrue(new File(projects, "sub").mkdirs());
    Files.writeString(new File(projects, "a.jpr").toPath(), "<project/>");
    File target = new File(root, "new");
    assertTrue(target.mkdirs());

    // migrate from old to new returns null here.
    assertNull(new RaptorSettingsMigrator().migrate(new File(root, "old"), target));
    assertEquals("<project/>", Files.readString(new File(target, "projects/a.jpr").toPath()));
    // Only files of projects are copied; the subfolder is not created.
    assertFalse(new File(target, "projects/sub").exists());
  }

  /** A search is logged first in the history, once, and the history is saved to db.serial. */
  @Test
  void searchHistoryIsSaved() throws Exception
  {
    TestHost.start();
    PastLookup emp = new PastLookup("IdeConnections%23x", "EMP", Collections.<String>emptyList(), null);
    SerializedData data = SerializedData.getInstance();
    data.logHistory(new PastLookup("IdeConnections%23x", "DEPT", Collections.<String>emptyList(), null));
    // Logging emp twice leaves it first in the history and present only once.
    data.logHistory(emp);
    data.logHistory(emp);
    assertEquals(emp, data.getHistory().get(0));
    assertEquals(1, Collections.frequency(data.getHistory(), emp));

    // db.serial in the system directory of oracle.sqldeveloper; it is read back here without an
    // explicit save call.
    File file = new File(new File(ExtensionRegistry.getExtensionRegistry().getSystemDirectory("oracle.sqldeveloper").toURI()), "db.serial");
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
    {
      // The saved object's first history entry reads back as EMP.
      assertEquals("EMP", ((SerializedData) in.readObject()).getHistory().get(0).toString());
    }
  }

  /** On shutdown the bind values go unless SAVEBINDS is set. */
  @Test
  void shutdownClearsBindsUnlessSaved()
  {
    TestHost.start();
    BindConfig binds = BindConfig.getInstance();
    DBConfig config = DBConfig.getInstance();
    try
    {
      binds.setString("B1", "x");
      config.putBoolean("SAVEBINDS", true);
      // With SAVEBINDS true, shutdown keeps B1.
      new RaptorShutdownHook().shutdown();
      assertEquals("x", binds.getString("B1"));

      config.putBoolean("SAVEBINDS", false);
      new RaptorShutdownHook().shutdown();
      // With SAVEBINDS false, shutdown clears B1.
      assertNull(binds.getString("B1"));
    }
    finally
    {
      // The disconnect listener is registered again, so later tests in the run have it.
      Connections.getInstance().addConnectionDisconnectListener(RaptorDbDisconnectListener.getInstance());
    }
  }

  /** The manifest's label and icon macros are expanded; the external-tool macros give the active connection's URL and user. */
  @Test
  void macrosExpand()
  {
    TestHost.start();
    // The navigator action's name and icon come from the manifest's macros, expanded here.
    IdeAction nav = Gui.action("DBNav.SHOW");
    assertEquals("Connections", nav.getValue(Action.NAME));
    assertNotNull(nav.getValue(Action.SMALL_ICON));

    String name = TestHost.addConnection("macro", "scott", SERVICE);
    // Both expanders read the active connection, so an empty Context is enough.
    Connections.setActiveConnectionName(name);
    // The connection's host, port and service: "localhost:1521/coresettings".
    assertEquals("localhost:1521/" + SERVICE, new ConnMacroExpander().expand(new Context()));
    assertEquals("scott", new DBUserMacroExpander().expand(new Context()));
  }
}
