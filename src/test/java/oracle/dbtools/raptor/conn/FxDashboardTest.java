package oracle.dbtools.raptor.conn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.awt.Dialog;
import java.awt.Window;
import java.io.StringReader;
import java.net.URL;
import java.sql.Statement;
import java.time.Duration;
import java.util.Arrays;
import java.util.ResourceBundle;

import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

import javax.ide.extension.ExtensionRegistry;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.dbtools.raptor.javafx.editor.FxQueryViewer;
import oracle.dbtools.raptor.javafx.fxml.FxmlInfoBuilder;
import oracle.dbtools.raptor.javafx.query.FxObservableValueMapQueryInfoBuilder;
import oracle.dbtools.raptor.javafx.query.FxQueryController;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.oviewer.base.NavContextController;
import oracle.dbtools.raptor.oviewer.base.NavContextListener;
import oracle.dbtools.raptor.oviewer.base.ViewerAddin;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.NavTrees;
import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.extension.HashStructureHook;
import oracle.ide.model.Element;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.xml.sax.InputSource;

/**
 * A JavaFX dashboard (an FxQueryViewer on a single-row query) that an extension declares as a viewer tab
 * shows the query's values and refreshes them on its timer, the first dashboard of the run among them (the tests run in
 * the order of their names) and one whose connection was reconnected; one whose scene cannot be made leaves the window
 * answering.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class FxDashboardTest
{
  private static String s_conn;

  /** The extension's dashboard: one FXML scene, added in its constructor as FxQueryViewer directs. */
  public static class RowCountDashboard extends FxQueryViewer
  {
    public RowCountDashboard()
    {
      add(FxmlInfoBuilder.create().fxmlFile("oracle/dbtools/raptor/conn/dash/rows.fxml").classLoader(RowCountDashboard.class.getClassLoader()).build());
    }
  }

  /** A dashboard whose FXML name is misspelt: its scene cannot be made. */
  public static class MisspeltDashboard extends FxQueryViewer
  {
    public MisspeltDashboard()
    {
      add(FxmlInfoBuilder.create().fxmlFile("oracle/dbtools/raptor/conn/dash/rwos.fxml").classLoader(MisspeltDashboard.class.getClassLoader()).build());
    }
  }

  /** The scene's controller: the table's row count on the label, queried every half second. */
  public static class RowCountController extends FxQueryController
  {
    @FXML
    private Label count;

    public void initialize(URL location, ResourceBundle resources)
    {
      add(FxObservableValueMapQueryInfoBuilder.create().updateInterval(500).query("select count(*) n from fx_dash_rows")
                                              .bind("N", count.textProperty()).build());
    }
  }

  /** The run's first JavaFX use: the table's dashboard tab. */
  @Test
  void dashboardTabShowsTheQueryValuesAndRefreshesThem() throws Exception
  {
    JTabbedPane tabs = openTable();
    Gui.onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab("Row Count")));
    Editor dashboard = EditorManager.getEditorManager().getCurrentEditor();
    Gui.until(() -> dashboard instanceof RowCountDashboard && count(dashboard) != null);
    Gui.until(() -> "2".equals(count(dashboard).getText()));
    try (Statement s = Db.open(s_conn).createStatement())
    {
      s.execute("insert into fx_dash_rows values (3)");
    }
    Gui.until(() -> "3".equals(count(dashboard).getText()));
  }

  @Test
  void misspeltDashboardLeavesTheWindowAnswering() throws Exception
  {
    JTabbedPane tabs = openTable();
    assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
      SwingUtilities.invokeLater(() -> tabs.setSelectedIndex(tabs.indexOfTab("Misspelt")));
      Gui.until(() -> EditorManager.getEditorManager().getCurrentEditor() instanceof MisspeltDashboard);
    });
  }

  /** After Reconnect on the connection's node, the open dashboard's next refresh runs on the new session. */
  @Test
  void reconnectedDashboardShowsNewRows() throws Exception
  {
    JTabbedPane tabs = openTable();
    Gui.onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab("Row Count")));
    Editor dashboard = EditorManager.getEditorManager().getCurrentEditor();
    Gui.until(() -> dashboard instanceof RowCountDashboard && count(dashboard) != null && "2".equals(count(dashboard).getText()));
    Db.sql(s_conn); // commits the two rows, for the new session to see
    NavigatorWindow window = NavTrees.navigator();
    Gui.performLater(Gui.action("DatabaseNavigator.RECONNECT"), NavTrees.select(window, NavTrees.connectionNode(window.getTree(), "fxdash_a")));
    Gui.press("Reconnect", "Yes");
    Gui.press("Reconnected: fxdash_a", "OK");
    Db.sql(s_conn, "insert into fx_dash_rows values (3)");
    Gui.until(() -> "3".equals(count(dashboard).getText()) || asked());
    assertEquals("3 asked false", Gui.onEdt(() -> count(dashboard).getText() + " asked " + asked()));
  }

  /** Opens the table FX_DASH_ROWS (two rows) of the connection, with the extension's viewer definitions; its tabs. */
  private static JTabbedPane openTable() throws Exception
  {
    String q = s_conn != null ? s_conn : Db.oracle("fxdash_a", "fxd", "connfxdash");
    try (Statement s = Db.open(q).createStatement())
    {
      s.execute("create table if not exists fx_dash_rows (id number)");
      s.execute("delete from fx_dash_rows");
      s.execute("insert into fx_dash_rows values (1)");
      s.execute("insert into fx_dash_rows values (2)");
    }
    if (s_conn == null)
    {
      // as an extension's manifest declares it: the package of its viewer definitions
      org.w3c.dom.Element hook = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
        "<hook><viewerDescriptor package=\"oracle/dbtools/raptor/conn/dash\"/></hook>"))).getDocumentElement();
      Gui.until(ViewerAddin::isXmlLoaded);
      ((HashStructureHook) ExtensionRegistry.getExtensionRegistry().getHook(ViewerAddin.ELEMENT_NAME)).addElement(hook);
      s_conn = q;
    }
    URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", s_conn, null, "FXD", "TABLE"), "FX_DASH_ROWS");
    Element node = (Element) DatabaseNavigatorElementFactory.getObjectNode(url);
    Gui.onEdt(() -> new NavContextController().handleEvent(NavContextListener.ACTION_OPENOBJECT, Context.newIdeContext(node)));
    Gui.until(() -> EditorManager.getEditorManager().getCurrentEditor() != null
                        && SwingUtilities.getAncestorOfClass(JTabbedPane.class, EditorManager.getEditorManager().getCurrentEditor().getGUI()) != null);
    return Gui.onEdt(() -> (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, EditorManager.getEditorManager().getCurrentEditor().getGUI()));
  }

  /** Whether the question whether to reconnect a lost connection shows. */
  private static boolean asked()
  {
    return Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof Dialog && "Connection Lost".equals(((Dialog) w).getTitle()));
  }

  /** The dashboard's label, once its scene shows. */
  private static Label count(Editor dashboard)
  {
    JFXPanel panel = Gui.find((java.awt.Container) dashboard.getGUI(), JFXPanel.class);
    return panel != null && panel.getScene() != null ? (Label) panel.getScene().lookup("Label") : null;
  }
}
