/*
 * Declares metric definitions once for the class and checks what they feed: values delivered to
 * item listeners, a gauge on a report dashboard, and the connection listed in the metrics console.
 * declareMetrics fills s_conn, creates a two-row table on it, and adds a hook element naming the
 * package of metric files to the metric hook in the extension registry. The listener tests
 * register a list built by listen with DXService, read the values it queues through next or a
 * direct poll, and unregister it in a finally block. The dashboard test builds a report model in
 * the MetricsDisplay style, waits for its gauge, then opens the console through its action.
 */
package oracle.dbtools.raptor.xm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.embed.swing.JFXPanel;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import javax.ide.extension.ElementName;
import javax.ide.extension.ExtensionRegistry;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.DisplayPanel;
import oracle.dbtools.raptor.metrics.control.Gauge;
import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.engine.DXService;
import oracle.dbtools.raptor.metrics.listener.DXBindEvent;
import oracle.dbtools.raptor.metrics.listener.DXConnectionEvent;
import oracle.dbtools.raptor.metrics.listener.DXError;
import oracle.dbtools.raptor.metrics.listener.DXItemListener;
import oracle.dbtools.raptor.metrics.listener.DXItemUpdateEvent;
import oracle.dbtools.raptor.metrics.viewer.MetricsConsoleViewer;
import oracle.dbtools.raptor.metrics.viewer.MetricsDisplay;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.extension.HashStructureHook;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Metric definitions that an extension declares through the metric hook feed listeners and
 * the dashboards of reports with the MetricsDisplay style.
 */
class MetricsTest
{
  /**
   * Connection name shared by every test; set only in declareMetrics, so no test can run before
   * that method.
   */
  private static String s_conn;

  /**
   * Runs once before any test, so the table, its two rows and the hook element are in place before
   * a listener registers or the dashboard is built.
   */
  @BeforeAll
  static void declareMetrics() throws Exception
  {
    Db.start();
    s_conn = TestHost.addConnection("xm_metrics", "hr", "xmmetrics");
    // a re-run in the same program finds the table of the first run
    Db.sql(s_conn, "drop table if exists xm_metric_rows", "create table xm_metric_rows (id number)", "insert into xm_metric_rows values (1)",
           "insert into xm_metric_rows values (2)");
    // as an extension's manifest declares it: the package that holds the *.metrics.fxml files
    Element hook = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
      "<hook><metricDescriptor><package>oracle/dbtools/raptor/xm/metrics</package></metricDescriptor></hook>")))
      .getDocumentElement();
    ((HashStructureHook) ExtensionRegistry.getExtensionRegistry().getHook(
      new ElementName("http://xmlns.oracle.com/sqldeveloper/sqldev-metrics", "sqldev-metric-hook"))).addElement(hook);
  }

  /**
   * The first value is the two rows from setup; after a third row is inserted, the next expected
   * value is 3.
   */
  @Test
  void itemListenerSeesEachPoll() throws Exception
  {
    BlockingQueue<Object> values = new LinkedBlockingQueue<>();
    DXListenerList listeners = listen("/xm/N", Long.class, values);
    // Unregistering in finally keeps a failed assertion from leaving these listeners with the
    // service while later tests run.
    DXService.registerListeners(listeners);
    try
    {
      // If no 2 arrives within 30 s, next returns the last value heard, or null, and assertEquals
      // shows that value in its failure.
      assertEquals(2L, next(values, 2L));
      Db.sql(s_conn, "insert into xm_metric_rows values (3)");
      assertEquals(3L, next(values, 3L));
    }
    finally
    {
      DXService.unregisterListeners(listeners);
    }
  }

  /** Listeners that put each value of the item, or its bind error, into values; registered by the caller. */
  private static <T> DXListenerList listen(String item, Class<T> type, BlockingQueue<Object> values)
  {
    DXListenerList listeners = new DXListenerList();
    // The item id joins "oracle", the test connection and the item path; type is the class of
    // value this listener asks for.
    listeners.addItemListener(DXIds.newId("oracle", s_conn, item, null, null), type, new DXItemListener<T>()
    {
      public void onUpdate(DXItemUpdateEvent<T> e)
      {
        // The queue is unbounded, so add never blocks the thread that delivers updates.
        values.add(e.getValue());
      }

      // Connection and bind notices are ignored; the tests look only at values and bind errors.
      public void onConnect(DXConnectionEvent e)
      {
      }

      public void onDisconnect(DXConnectionEvent e)
      {
      }

      public void onBind(DXBindEvent e)
      {
      }

      public void onBindError(DXError e)
      {
        // A bind error goes into the same queue as values, so a waiting test sees the DXError
        // itself as its result instead of a bare timeout.
        values.add(e);
      }

      public void onUnbind(DXBindEvent e)
      {
      }
    });
    return listeners;
  }

  @Test
  void timeColumnGivesItsTime() throws Exception
  {
    BlockingQueue<Object> values = new LinkedBlockingQueue<>();
    DXListenerList listeners = listen("/xmt/T", LocalDateTime.class, values);
    DXService.registerListeners(listeners);
    try
    {
      // Only the first item within 30 s is checked; poll gives null if none arrives.
      Object v = values.poll(30, TimeUnit.SECONDS);
      // Only the time of day is compared, so the date part of the value does not matter; anything
      // that is not a LocalDateTime, such as a DXError or null, is compared unchanged and shows in
      // the failure message.
      assertEquals(LocalTime.of(12, 34, 56), v instanceof LocalDateTime ? ((LocalDateTime) v).toLocalTime() : v);
    }
    finally
    {
      DXService.unregisterListeners(listeners);
    }
  }

  /** The next value that the listener heard, once it is the expected one (or after 30 s the last one). */
  private static Object next(BlockingQueue<Object> values, long expected) throws InterruptedException
  {
    Object last = null;
    long end = System.currentTimeMillis() + 30_000;
    // Each poll waits only for the time left before the deadline; once that wait ends with nothing
    // queued, poll gives null and the loop stops.
    for (Object v; (v = values.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; )
    {
      // Numbers are turned into long so that an Integer 3 or a BigDecimal 3 equals Long 3;
      // non-numbers stay as they are.
      last = v instanceof Number ? (Object) ((Number) v).longValue() : v;
      // Earlier values are skipped: with 2, 2, 3 queued and 3 expected, the two 2s are passed over
      // and 3 is returned.
      if (Long.valueOf(expected).equals(last))
      {
        break;
      }
    }
    return last;
  }

  @Test
  void reportDashboardShowsTheItem() throws Exception
  {
    DisplayModel model = new DisplayModel();
    model.setStyle("MetricsDisplay");
    model.setCl(getClass().getClassLoader());
    model.setConnName(s_conn);
    Query query = new Query();
    query.setSql("select 1 from dual");
    model.addQuery(query);
    // Wrapped in a HashMap because the map from Map.of refuses any later change.
    model.setExtValues(new java.util.HashMap<>(Map.of("FXML", "oracle/dbtools/raptor/xm/metrics/p.fxml")));
    // as a report viewer shows it: the panel, then a run of the report
    DisplayPanel panel = Gui.onEdt(() -> new DisplayPanel(model));
    // The refresh runs the report; the dashboard's JavaFX panel appears later, so the gauge is
    // waited for below.
    Gui.onEdt(() -> panel.refresh());
    MetricsDisplay display = (MetricsDisplay) panel.getMainUI();
    // The lookup walks the dashboard's nodes for the first one whose type selector is Gauge; while
    // the panel is still null the lambda gives null and the wait goes on.
    Gauge gauge = Gui.until("the gauge", () -> display.getPanel() == null ? null
      : (Gauge) display.getPanel().lookup("Gauge"));
    // At least 2 rather than exactly 2: itemListenerSeesEachPoll may already have added a third
    // row.
    Gui.until("the row count on the gauge", () -> gauge.getValue() >= 2 ? gauge : null);

    // The console, shown by its action, lists the connection whose metrics run
    Context ide = Gui.onEdt(() -> Context.newIdeContext());
    // The action must be enabled in a fresh IDE context before it is performed.
    assertTrue(Gui.enabled(Gui.action("MetricsConsole.Show"), ide));
    Gui.performLater(Gui.action("MetricsConsole.Show"), ide);
    MetricsConsoleViewer viewer = MetricsConsoleViewer.getInstance();
    // The console counts as shown only once the viewer has a parent and its first child is a
    // JFXPanel whose scene is set.
    JFXPanel console = Gui.until("the metrics console", () -> viewer.getParent() != null
      && viewer.getComponent(0) instanceof JFXPanel && ((JFXPanel) viewer.getComponent(0)).getScene() != null
      ? (JFXPanel) viewer.getComponent(0) : null);
    // The console's root is a split pane whose first item is the tree of connections.
    TreeView<?> tree = (TreeView<?>) ((SplitPane) console.getScene().getRoot()).getItems().get(0);
    Gui.until("the connection in the console", () -> labels(tree.getRoot()).contains(": " + s_conn) ? tree : null);
  }

  /**
   * Gives the value of the item and of every descendant, depth first, one per line, so a single
   * contains check searches the whole tree; each children list is walked as a copy, not the live
   * list.
   */
  private static String labels(TreeItem<?> item)
  {
    StringBuilder sb = new StringBuilder(String.valueOf(item.getValue())).append('\n');
    for (TreeItem<?> child : new java.util.ArrayList<>(item.getChildren()))
    {
      sb.append(labels(child));
    }
    return sb.toString();
  }
}
