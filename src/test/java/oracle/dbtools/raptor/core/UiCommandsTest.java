/*
 * Runs IDE commands in a started host and reads back what the user would see. Each test builds a
 * Context, prepares a context menu or looks up an IdeAction, then performs it. A command that
 * opens a modal dialog is started with invokeLater, performLater or a helper thread, so the test
 * thread stays free to press the dialog's button through Gui.press. Starting it with invokeAndWait
 * from the test thread would block until the dialog closed. After prepareShow, a menu's contents
 * are checked by comparing each button's action with the expected IdeAction.
 */
package oracle.dbtools.raptor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.NavHelpListener;
import oracle.dbtools.raptor.RaptorDBAddin;
import oracle.dbtools.raptor.editors.DbEditor;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.queryBuilder.QueryBuilderContextMenu;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.boot.Worksheet;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.EditorManager;
import oracle.ide.view.View;
import oracle.javatools.editor.BasicEditorPane;

import org.junit.jupiter.api.Test;

/** Commands that the manifest hands to the add-ins' controllers and listeners, and the window title. */
class UiCommandsTest
{
  /** The context menu of an object folder offers Help, which opens the folder type's topic. */
  @Test
  void folderHelpOpensTheTypesTopic() throws Exception
  {
    String name = TestHost.addConnection("helped", "hr", "coreui");
    // Navigator URL of HR's PACKAGE BODY folder; its type name ends up in the help topic below.
    URL url = DBURLFormatHelper.getURL("sqldev.nav", name, null, "HR", "PACKAGE BODY");
    Context context = new Context();
    context.setElement(new ObjectFolder(url));
    ContextMenu menu = new ContextMenu();
    menu.addContextMenuListener(new NavHelpListener());
    // prepareShow lets NavHelpListener add its items for this context, run on the event thread as
    // menu building must be.
    SwingUtilities.invokeAndWait(() -> menu.prepareShow(context));
    IdeAction help = Gui.action("oracle.dbtools.raptor.RaptorDBAddin.HELP");
    AtomicBoolean offered = new AtomicBoolean();
    for (java.awt.Component c : menu.getGUI(true).getComponents())
    {
      // compareAndSet(false, …) only ever moves the flag away from false, so once a Help button is
      // seen, later components cannot clear it; the loop is an any-match.
      offered.compareAndSet(false, c instanceof AbstractButton && ((AbstractButton) c).getAction() == help);
    }
    assertTrue(offered.get(), "the folder's menu offers Help");
    // invokeLater, because the message is a modal dialog that would block here until Gui.press
    // closes it.
    SwingUtilities.invokeLater(() -> help.performAction(context));
    // The topic is f1_raptorconnectionnav_ followed by the folder type, with its space turned into
    // an underscore: PACKAGE BODY gives PACKAGE_BODY.
    assertEquals("No help is installed for topic f1_raptorconnectionnav_PACKAGE_BODY.", Gui.press("Help", "OK"));
  }

  /** Paste from History pastes into a worksheet's editor; the window title names the worksheet. */
  @Test
  void pasteFromHistoryPastesIntoTheEditor() throws Exception
  {
    TestHost.start();
    View view = Worksheet.openNewEditor("", "pasted");
    // The title is checked right after opening: the main title, then " : ", then the worksheet's
    // part.
    assertTrue(Ide.getMainWindow().getTitle().startsWith(Ide.getMainWindow().getMainTitle() + " : "), Ide.getMainWindow().getTitle());
    StringSelection text = new StringSelection("select 42 from dual");
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(text, text);
    IdeAction paste = IdeAction.find(78);
    Context context = Context.newIdeContext(view);
    // updateAction runs on the event thread and must accept the worksheet's context before the
    // command counts as enabled.
    assertTrue(Gui.onEdt(() -> paste.updateAction(context)));
    assertTrue(paste.isEnabled());
    // The Future stays pending while a Paste dialog is open, which the wait below tells apart from
    // a finished paste.
    Future<Boolean> done = Gui.performLater(paste, context);
    // on a rerun the history holds the other test's copies and is offered, the clipboard's text first
    Gui.until("the paste done or the history offered", () -> done.isDone()
        || Gui.windows().stream().anyMatch(w -> w.isShowing() && w instanceof JDialog && "Paste".equals(((JDialog) w).getTitle())));
    if (!done.isDone())
    {
      Gui.press("Paste", "OK");
    }
    // The bounded get fails the test instead of hanging if the paste never completes.
    assertTrue(done.get(10, TimeUnit.SECONDS));
    Gui.until("the text pasted", () -> ((CodeEditor) view).getFocusedEditorPane().getText().contains("select 42 from dual"));
    // An empty Context holds no worksheet, so updateAction declines it.
    assertFalse(paste.updateAction(new Context()), "other views are left to other controllers");
  }

  /**
   * What Edit > Copy and Cut take from an editor goes to the clipboard history, which Paste from History
   * offers (the Edit menu hands them the active editor's context).
   */
  @Test
  void pasteFromHistoryOffersWhatTheEditorCopied() throws Exception
  {
    TestHost.start();
    // The text is "first second"; the selections below cover first (0 to 5) and second (6 to 12).
    BasicEditorPane pane = ((CodeEditor) Worksheet.openNewEditor("first second", null)).getFocusedEditorPane();
    // Both commands run in one event-thread block, each with a new IDE context from which it must
    // find this editor.
    SwingUtilities.invokeAndWait(() -> {
      pane.select(0, 5);
      assertTrue(IdeAction.find(18).performAction(Context.newIdeContext()));
      pane.select(6, 12);
      assertTrue(IdeAction.find(17).performAction(Context.newIdeContext()));
    });
    IdeAction paste = IdeAction.find(78);
    // The paste opens a modal history dialog, so a helper thread performs it through
    // invokeAndWait; that thread blocks until OK is pressed and then returns the action's result.
    Future<Boolean> done = Gui.async(() -> {
      AtomicBoolean handled = new AtomicBoolean();
      SwingUtilities.invokeAndWait(() -> handled.set(paste.performAction(Context.newIdeContext())));
      return handled.get();
    });
    JDialog box = Gui.dialog(JDialog.class, "Paste");
    JOptionPane history = Gui.until("the history offered", () -> Gui.find(box, JOptionPane.class));
    // The newest copy comes first: the second selection was taken last, so it leads.
    assertEquals(List.of("second", "first"), Arrays.asList(history.getSelectionValues()).subList(0, 2));
    // Choosing the older entry in the dialog's combo box decides what gets pasted.
    Gui.onEdt(() -> Gui.find(history, JComboBox.class).setSelectedItem("first"));
    Gui.press("Paste", "OK");
    assertTrue(done.get(10, TimeUnit.SECONDS));
    Gui.until("the older copy pasted", () -> pane.getText().equals("first first"));
  }

  /** A worksheet that the SQL opener opens on a connection offers Query Builder, and Toggle Joins among its refactorings. */
  @Test
  void worksheetOnAConnectionOffersQueryBuilder() throws Exception
  {
    String name = TestHost.addConnection("sheet", "hr", "coreui");
    Connections.getInstance().getConnection(name);
    // Opened through the SQL opener with the connection name, so the editor is expected to report
    // that connection.
    View sheet = RaptorDBAddin.getSqlOpener().openNewEditor("select 1 from dual", name);
    assertEquals(name, ((DbEditor) sheet).getConnectionName());
    // the menu leaves Query Builder out while the session is busy (the worksheet's completion reads its users first)
    Gui.until("the session free", () -> !Connections.getInstance().getLock(name).isLocked());
    Context context = new Context(((CodeEditor) sheet).getContext());
    // A pressed event at (5,5) with one click and the popup trigger set, as a right-click in the
    // editor pane would give it.
    context.setEvent(new MouseEvent(((CodeEditor) sheet).getFocusedEditorPane(), MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true));
    ContextMenu menu = EditorManager.getEditorManager().getContextMenu();
    List<Object> offered = new ArrayList<Object>();
    SwingUtilities.invokeAndWait(() -> {
      menu.prepareShow(context);
      for (java.awt.Component c : menu.getGUI(true).getComponents())
      {
        // Submenus are opened one level deep so that their items count as offered; any other
        // component is taken alone.
        for (java.awt.Component k : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : new java.awt.Component[] { c })
        {
          // Components without an action go in as null, so they never match.
          offered.add(k instanceof AbstractButton ? ((AbstractButton) k).getAction() : null);
        }
      }
    });
    assertTrue(offered.contains(IdeAction.find(QueryBuilderContextMenu.QB_POPUP)), "Query Builder");
    assertTrue(offered.contains(Gui.action("oracle.dbtools.raptor.refactor.RefactorMenu.TOGGLE_JOINS_ID")),
               "Toggle Joins");
  }

  /** The Query Builder command without a database connection in its context says so. */
  @Test
  void queryBuilderNeedsAConnection() throws Exception
  {
    TestHost.start();
    IdeAction qb = IdeAction.find(QueryBuilderContextMenu.QB_POPUP);
    // invokeLater, because the error is a modal message that Gui.press closes and returns.
    SwingUtilities.invokeLater(() -> qb.performAction(new Context()));
    assertEquals("No database connection is associated with this editor.", Gui.press("Query Builder", "OK"));
  }
}
