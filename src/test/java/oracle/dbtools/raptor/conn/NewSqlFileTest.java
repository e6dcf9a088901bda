/*
 * Drives File > New SQL File through its dialog and checks that notes.sql appears in a new
 * temporary directory and is open in a SQL editor. It then types into that editor and saves. The
 * action runs on a Gui.async future so the test can fill in the dialog first. The editor lookup
 * polls the editor manager, and the save runs only against the editor it found.
 */
package oracle.dbtools.raptor.conn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;

import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.component.NewFilePanel;
import oracle.ide.controller.IdeAction;
import oracle.ide.db.model.SqlNode;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.net.URLFactory;

import org.junit.jupiter.api.Test;

/** File > New SQL File creates the file in the chosen directory and opens it in an editor; File > Save writes it. */
class NewSqlFileTest
{
  @Test
  void createsAndOpensSqlFile() throws Exception
  {
    TestHost.start();
    File dir = Files.createTempDirectory("newsql").toFile();
    IdeAction item = IdeAction.find(Ide.findCmdID("Gallery.oracle.dbtools.raptor.dialogs.file.NewSqlFile"));
    // The future is not awaited here; it is read only after OK is clicked, with a 10 second limit.
    Future<Boolean> done = Gui.async(() -> item.performAction(new Context()));
    Window w = Gui.window(done, Window.class, x -> Gui.find(x, NewFilePanel.class) != null);
    Gui.onEdt(() -> {
      NewFilePanel panel = Gui.find(w, NewFilePanel.class);
      Gui.find(panel, JTextField.class).setText("notes");
      // Order matters: the name field must already read "notes", so the first text field not
      // holding "notes" is the directory field.
      Gui.find(panel, JTextField.class, f -> !"notes".equals(f.getText())).setText(dir.getPath());
    });
    Gui.click(w, "OK");
    done.get(10, TimeUnit.SECONDS);
    // The name typed was "notes", and the test expects ".sql" to be added to it.
    File file = new File(dir, "notes.sql");
    assertTrue(file.isFile());
    // One-element holder, because the polling lambda cannot assign a local variable.
    Editor[] editor = new Editor[1];
    Gui.until(() -> {
      for (Editor e : EditorManager.getEditorManager().getAllEditors())
      {
        // An editor counts only if its node is a SqlNode whose URL equals the new file's URL.
        if (e.getContext().getNode() instanceof SqlNode && URLFactory.newFileURL(file).equals(e.getContext().getNode().getURL()))
        {
          editor[0] = e;
        }
      }
      return editor[0] != null;
    });
    // File > Save, in the context of the active editor as the menu hands it
    Gui.onEdt(() -> {
      ((CodeEditor) editor[0]).getFocusedEditorPane().replaceSelection("select 1 from dual");
      Gui.action("File.SAVE").performAction(Context.newIdeContext());
    });
    // The new file was empty, so the inserted text is the whole content the save must write, with
    // nothing added.
    assertEquals("select 1 from dual", Files.readString(file.toPath()));
  }
}
