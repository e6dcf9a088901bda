package oracle.dbtools.raptor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.NavHelpListener;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.queryBuilder.QueryBuilderContextMenu;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.boot.Worksheet;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.ide.view.View;

import org.junit.jupiter.api.Test;

/** CORE-17, 18, 19 and 29: commands that the manifest hands to the add-ins' controllers and listeners, and the window title. */
class UiCommandsTest
{
  /** CORE-18: the context menu of an object folder offers Help, which opens the folder type's topic. */
  @Test
  void folderHelpOpensTheTypesTopic() throws Exception
  {
    String name = TestHost.addConnection("helped", "hr", "coreui");
    URL url = DBURLFormatHelper.getURL("sqldev.nav", name, null, "HR", "PACKAGE BODY");
    Context context = new Context();
    context.setElement(new ObjectFolder(url));
    ContextMenu menu = new ContextMenu();
    menu.addContextMenuListener(new NavHelpListener());
    SwingUtilities.invokeAndWait(() -> menu.prepareShow(context));
    IdeAction help = IdeAction.find(Ide.findOrCreateCmdID("oracle.dbtools.raptor.RaptorDBAddin.HELP"));
    AtomicBoolean offered = new AtomicBoolean();
    for (java.awt.Component c : menu.getGUI(true).getComponents())
    {
      offered.compareAndSet(false, c instanceof AbstractButton && ((AbstractButton) c).getAction() == help);
    }
    assertTrue(offered.get(), "the folder's menu offers Help");
    SwingUtilities.invokeLater(() -> help.performAction(context));
    assertEquals("No help is installed for topic f1_raptorconnectionnav_PACKAGE_BODY.", Ui.press("Help", "OK"));
  }

  /** CORE-19 and 29: Paste from History pastes into a worksheet's editor; the window title names the worksheet. */
  @Test
  void pasteFromHistoryPastesIntoTheEditor() throws Exception
  {
    TestHost.start();
    View view = Worksheet.openNewEditor("", "pasted");
    assertTrue(Ide.getMainWindow().getTitle().startsWith(Ide.getMainWindow().getMainTitle() + " : "), Ide.getMainWindow().getTitle());
    StringSelection text = new StringSelection("select 42 from dual");
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(text, text);
    IdeAction paste = IdeAction.find(78);
    Context context = Context.newIdeContext(view);
    SwingUtilities.invokeAndWait(() -> {
      assertTrue(paste.updateAction(context));
      assertTrue(paste.isEnabled());
      assertTrue(paste.performAction(context));
    });
    Ui.until("the text pasted", () -> ((CodeEditor) view).getFocusedEditorPane().getText().contains("select 42 from dual"));
    assertFalse(paste.updateAction(new Context()), "other views are left to other controllers");
  }

  /** CORE-17: the Query Builder command without a database connection in its context says so. */
  @Test
  void queryBuilderNeedsAConnection() throws Exception
  {
    TestHost.start();
    IdeAction qb = IdeAction.find(QueryBuilderContextMenu.QB_POPUP);
    SwingUtilities.invokeLater(() -> qb.performAction(new Context()));
    assertEquals("No database connection is associated with this editor.", Ui.press("Query Builder", "OK"));
  }
}
