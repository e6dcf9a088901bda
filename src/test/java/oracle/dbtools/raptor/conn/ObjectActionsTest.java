package oracle.dbtools.raptor.conn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.dialogs.Messages;
import oracle.dbtools.raptor.navigator.Databases;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListenersHook;
import oracle.ide.model.Element;
import oracle.jdeveloper.db.DatabaseConnections;

import javax.ide.extension.ExtensionRegistry;

import org.junit.jupiter.api.Test;

/** The XML-defined object actions of the navigator's context menu. */
class ObjectActionsTest
{
  /** The item of that title in the navigator's context menu for the element, as the program builds it. */
  static JMenuItem menuItem(Element element, String title) throws Exception
  {
    TestHost.start();
    Context ctx = new Context();
    ctx.setSelection(new Element[] { element });
    ContextMenuListenersHook hook = (ContextMenuListenersHook) ExtensionRegistry.getExtensionRegistry().getHook(ContextMenuListenersHook.ELEMENT);
    ContextMenu menu = new ContextMenu();
    menu.addContextMenuListener(hook.getListener("sqldev.nav"));
    Gui.onEdt(() -> menu.prepareShow(ctx));
    return Gui.onEdt(() -> Gui.find(menu.getGUI(false), JMenuItem.class, i -> title.equals(i.getText())));
  }

  @Test
  void renamesConnectionFromItsContextMenu() throws Exception
  {
    String a = Db.oracle("ren_a", "hr", "connact");
    TestHost.addConnection("ren_taken", "hr", "connact");
    DatabaseConnections store = DatabaseConnections.getInstance();
    if (store.getProperties("ren_b") != null)
    {
      store.removeConnection("ren_b");
    }
    JMenuItem item = menuItem(Databases.getConnectionNode(a, true), "Rename Connection...");
    assertNotNull(item);
    SwingUtilities.invokeLater(item::doClick);
    Window w = Gui.window(Window.class, x -> Gui.find(x, JTextField.class, f -> "ren_a".equals(f.getText())) != null);

    Gui.onEdt(() -> Gui.find(w, JTextField.class).setText("ren_taken"));
    Gui.click(w, "OK");
    assertEquals(Messages.getString("ConnectionRename.4"), Gui.press(null, "OK"));

    Gui.onEdt(() -> Gui.find(w, JTextField.class).setText("ren_b"));
    Gui.click(w, "OK");
    Gui.until(() -> !w.isShowing());
    assertNull(store.getProperties("ren_a"));
    assertEquals("ren_b", store.getProperties("ren_b").getProperty("ConnName"));
    assertEquals("hr", store.getProperties("ren_b").getProperty("user"));
    assertNull(Connections.getInstance().getConnectionInfo(a));
  }

  /** Toggle PL/Scope on a database of 11g or later goes on to the session's settings. */
  @Test
  void togglePLScopePassesTheVersionCheck() throws Exception
  {
    String a = Db.oracle("plscope_a", "hr", "connact");
    JMenuItem item = menuItem(Databases.getConnectionNode(a, true), "Toggle PL/Scope");
    SwingUtilities.invokeLater(item::doClick);
    assertNotEquals(Messages.getString("TogglePLScope.2"), Gui.press(null, "OK"));
  }

  /**
   * Turn EPG On asks for the HTTP port, offering 8080, and sets it (a port that is no number gets the server's ORA-06502);
   * then the gateway is on: Turn EPG Off is offered, and Turn EPG On is not.
   */
  @Test
  void epgOnAsksForThePortAndTurnsTheGatewayOn() throws Exception
  {
    String q = Db.oracle("epg_a", "system", "connepg");
    Db.open(q);
    // a re-run finds the gateway that the first run turned on
    oracle.dbtools.db.DBUtil.getInstance(q).execute("begin dbms_xdb.sethttpport(0); end;");
    Element node = Databases.getConnectionNode(q, true);
    JMenuItem on = menuItem(node, "Turn EPG On...");
    Gui.until(on::isEnabled);
    SwingUtilities.invokeLater(on::doClick);
    Window w = Gui.window(Window.class, x -> Gui.find(x, JTextField.class) != null);
    JTextField port = Gui.onEdt(() -> (JTextField) Gui.labelled(w, "HTTP Port:"));
    assertEquals("8080", Gui.onEdt(() -> port.getText()));
    // a port that is no number: the server's error, and the gateway stays off
    Gui.onEdt(() -> port.setText("abc"));
    Gui.click(w, "OK");
    String error = Gui.press(null, "OK");
    String kept = Db.one(q, "select dbms_xdb.gethttpport from dual");
    Gui.onEdt(() -> port.setText("8080"));
    Gui.click(w, "OK");
    assertTrue(error.contains("ORA-06502: PL/SQL: numeric or value error"), error);
    assertEquals("0", kept);
    JMenuItem off = menuItem(node, "Turn EPG Off");
    Gui.until(off::isEnabled);
    // the item of a menu built now takes its state from its controller's background task, as Turn EPG Off does
    JMenuItem onAgain = menuItem(node, "Turn EPG On...");
    Gui.until(() -> !onAgain.isEnabled());
  }
}
