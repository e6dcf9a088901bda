/*
 * Opens a PL/SQL editor on a temporary file tied to a connection, puts the caret inside a table
 * name and runs popup_describe. For an existing table, a dialog titled with the upper-case name
 * shows Columns as its first tab. For an unknown name, a message ends with that name. The viewer's
 * XML must be loaded first, and the action's context carries the editor as its view.
 */
package oracle.dbtools.raptor.conn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

import javax.swing.JTabbedPane;

import oracle.dbtools.raptor.controls.CustomTabbedPane;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.oviewer.Messages;
import oracle.dbtools.raptor.oviewer.base.ViewerAddin;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;

import org.junit.jupiter.api.Test;

/** Popup Describe on the name under the caret shows the object's viewer tabs; an unknown name is reported. */
class PopupDescribeTest
{
  @Test
  void describesTableUnderTheCaret() throws Exception
  {
    String q = Db.oracle("pd_a", "pdu", "connpd");
    try (Statement s = Db.open(q).createStatement())
    {
      // IF NOT EXISTS keeps a later run from failing on the table that is already there.
      s.execute("create table if not exists pd_emp (id number)");
    }
    Gui.until(ViewerAddin::isXmlLoaded);
    String text = "select * from pd_emp;\nselect * from no_such_t;\n";
    // a PL/SQL editor (an anonymous block, as the program keeps it in anon_block*.pls) working on the connection
    File f = File.createTempFile("anon_block", ".pls");
    f.deleteOnExit();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    PlSqlNode node = new PlSqlNode();
    node.setURL(f.toURI().toURL());
    // Opened on the EDT; the connection name is set on the node only after the editor exists.
    CodeEditor editor = Gui.onEdt(() -> (CodeEditor) EditorManager.getEditorManager().openEditor(new OpenEditorOptions(new Context(node))));
    node.setConnectionName(q);
    // The action gets a copy of the editor's context with the editor set as its view.
    Context ctx = new Context(editor.getContext());
    ctx.setView(editor);
    IdeAction describe = IdeAction.find(Ide.findCmdID("popup_describe"));

    // "select * from " is 14 characters, so pd_emp starts at 14 and the caret goes to 16, between
    // "pd" and "_emp".
    Gui.onEdt(() -> editor.getFocusedEditorPane().setCaretPosition(text.indexOf("pd_emp") + 2));
    Gui.async(() -> Gui.onEdt(() -> describe.performAction(ctx))).get(10, TimeUnit.SECONDS);
    // The dialog's title is PD_EMP in upper case, although the text has pd_emp.
    Window w = Gui.window(Window.class, x -> x instanceof Dialog && "PD_EMP".equals(((Dialog) x).getTitle()));
    JTabbedPane tabs = Gui.onEdt(() -> Gui.find(w, CustomTabbedPane.class));
    assertEquals("Columns", Gui.onEdt(() -> tabs.getTitleAt(0)));
    Gui.onEdt(w::dispose);

    // The first line is 22 characters with its newline, so no_such_t starts at 36 and the caret
    // goes to 38.
    Gui.onEdt(() -> editor.getFocusedEditorPane().setCaretPosition(text.indexOf("no_such_t") + 2));
    // The future is not awaited, because the message dialog must be answered by Gui.press first.
    Gui.async(() -> Gui.onEdt(() -> describe.performAction(ctx)));
    String message = Gui.press(null, "OK");
    // The message starts with the PopupDescribe.14 text and ends with the name as typed, in lower
    // case.
    assertTrue(message.startsWith(Messages.getString("PopupDescribe.14")) && message.endsWith("no_such_t"), message);
  }
}
