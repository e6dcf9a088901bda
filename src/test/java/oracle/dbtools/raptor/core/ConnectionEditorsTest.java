/*
 * Tests how editors tied to a database connection behave: a PL/SQL unit opened from its navigator
 * URL shows the source that the URL file system reads, the object viewer that gains focus makes
 * its connection active and colours its tab group, and closing a connection first prompts about
 * unsaved PL/SQL. Each test makes its own connection through connection(), and the viewer test
 * then opens EMP through openViewer. The disconnect runs through Gui.async while Gui.press answers
 * the dialog it raises.
 */
package oracle.dbtools.raptor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import oracle.dbtools.raptor.editors.ActiveViewStatusChanger;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.oviewer.base.NavContextController;
import oracle.dbtools.raptor.oviewer.base.NavContextListener;
import oracle.dbtools.raptor.oviewer.base.ViewerAddin;
import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ideimpl.controls.dockLayout.DockLayoutPanel;
import oracle.jdeveloper.db.DatabaseConnections;

import org.junit.jupiter.api.Test;

/** Editors that work on a connection, as the view changes and as the connection closes. */
class ConnectionEditorsTest
{
  private static final String SERVICE = "coreeditors";

  /** A connection of type Oracle with that editor colour (or none), holding table EMP; its qualified name. */
  private static String connection(String name, String color) throws Exception
  {
    String q = TestHost.addConnection(name, "hr", SERVICE);
    DatabaseConnections store = DatabaseConnections.getInstance();
    Properties p = store.getProperties(name);
    p.setProperty("RaptorConnectionType", "Oracle");
    // With a null colour the property stays unset, so the connection gets no editor colour.
    if (color != null)
    {
      p.setProperty(Connections.CONN_COLOR, color);
    }
    store.updateConnection(name, name, p);
    // "if not exists" lets every test and every rerun call this without failing when EMP is
    // already there.
    Db.sql(q, "create table if not exists emp (id number primary key)");
    return q;
  }

  /** Opens EMP of the connection in the object viewer, as the navigator's Open does. */
  private static XMLBasedEditor openViewer(String q) throws Exception
  {
    Gui.until("viewer definitions", ViewerAddin::isXmlLoaded);
    // The inner getURL names the TABLE folder of schema HR on connection q; the outer one appends
    // the object EMP.
    URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", q, null, "HR", "TABLE"), "EMP");
    Context ctx = Context.newIdeContext(DatabaseNavigatorElementFactory.getObjectNode(url));
    SwingUtilities.invokeAndWait(() -> new NavContextController().handleEvent(NavContextListener.ACTION_OPENOBJECT, ctx));
    // A one-element array lets the polling lambda hand back its result, since captured locals must
    // be effectively final.
    XMLBasedEditor[] found = new XMLBasedEditor[1];
    Gui.until("the viewer of " + q, () -> {
      for (Editor e : EditorManager.getEditorManager().getAllEditors())
      {
        // The match is by connection name, so a viewer of another test's connection is never
        // taken; if several match, the last one iterated wins.
        if (e instanceof XMLBasedEditor && q.equals(((XMLBasedEditor) e).getConnectionName()))
        {
          found[0] = (XMLBasedEditor) e;
        }
      }
      return found[0] != null;
    });
    return found[0];
  }

  /** A database PL/SQL unit opens in its editor with the source that its URL gives. */
  @Test
  void databasePlsqlOpensWithItsSource() throws Exception
  {
    String q = connection("sourced", null);
    URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", q, null, "HR", "FUNCTION"), "F");
    StringWriter source = new StringWriter();
    try (Reader in = URLFileSystem.createReader(url, "UTF-8"))
    {
      in.transferTo(source);
    }
    // A non-empty source keeps the comparison below from passing on two empty strings.
    assertFalse(source.toString().isEmpty());
    Node node = NodeFactory.findOrCreate(url);
    String[] text = new String[1];
    // The editor opens and its text is read in the same event-thread call.
    SwingUtilities.invokeAndWait(() -> text[0] = ((CodeEditor) EditorManager.getEditorManager().openEditor(new OpenEditorOptions(new Context(node))))
      .getFocusedEditorPane().getText());
    assertEquals(source.toString(), text[0]);
  }

  /** The active viewer's connection becomes the active connection and colours its tab group's border. */
  @Test
  void activeEditorSetsConnectionAndColour() throws Exception
  {
    // 16711680 is 0xFF0000, the RGB of the Color.RED asserted below.
    String red = connection("redconn", "16711680");
    XMLBasedEditor viewer = openViewer(red);
    Gui.settle();
    assertEquals(red, Connections.getActiveConnectionName());
    DockLayoutPanel group = ActiveViewStatusChanger.findTabGroupPanel(viewer);
    // The focused viewer's tab group is expected to carry a two-pixel LineBorder in the
    // connection's colour.
    LineBorder border = (LineBorder) group.getBorder();
    assertEquals(Color.RED, border.getLineColor());
    assertEquals(2, border.getThickness());
  }

  /**
   * Closing a connection first asks to save its edited PL/SQL; Cancel vetoes the disconnect. Without saving,
   * the connection closes and its PL/SQL editor with it.
   */
  @Test
  void disconnectAsksToSaveAndClosesEditors() throws Exception
  {
    String q = connection("edited", null);
    Connections conns = Connections.getInstance();
    URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", q, null, "HR", "PROCEDURE"), "P");
    Node node = NodeFactory.findOrCreate(url);
    CodeEditor editor = (CodeEditor) Gui.async(() -> {
      CodeEditor[] e = new CodeEditor[1];
      SwingUtilities.invokeAndWait(() -> {
        e[0] = (CodeEditor) EditorManager.getEditorManager().openEditor(new OpenEditorOptions(new Context(node)));
        // Typing into the pane marks the node dirty, which the disconnect prompt needs and the
        // next assertion checks.
        e[0].getFocusedEditorPane().replaceSelection("procedure p is begin null; end;");
      });
      return e[0];
    }).get(10, TimeUnit.SECONDS);
    assertTrue(node.isDirty());

    // First attempt: Cancel on the Save prompt vetoes the close, so closeConnection returns false
    // and both the connection and the editor stay open.
    Future<Boolean> closing = Gui.async(() -> conns.closeConnection(q));
    Gui.press("Save", "Cancel");
    assertFalse(closing.get(10, TimeUnit.SECONDS));
    assertTrue(conns.isConnectionOpen(q));
    assertTrue(EditorManager.getEditorManager().getAllEditors().contains(editor));

    // Second attempt: No discards the edits, so the connection closes; the editor closes later,
    // hence the polling wait before the dirty flag is checked.
    closing = Gui.async(() -> conns.closeConnection(q));
    Gui.press("Save", "No");
    assertTrue(closing.get(10, TimeUnit.SECONDS));
    assertFalse(conns.isConnectionOpen(q));
    Gui.until("the editor closed", () -> !EditorManager.getEditorManager().getAllEditors().contains(editor));
    assertFalse(node.isDirty());
  }
}
