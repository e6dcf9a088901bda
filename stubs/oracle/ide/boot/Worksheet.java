// Stand-in for the IDE host (not rebuilt here): opens SQL text, or the file at a URL, in a code editor of its own;
// the manifest hands it to the add-ins as their SQL opener.
package oracle.ide.boot;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.db.model.SqlNode;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.net.URLFactory;
import oracle.ide.view.View;

public final class Worksheet
{
  private static int s_count;

  private Worksheet()
  {
  }

  /** A new .sql file under the user's settings folder holding the text, opened in an editor. */
  public static View openNewEditor(String sql, String title)
  {
    File dir = new File(Ide.getUserSettingsDirectory(), "worksheets");
    dir.mkdirs();
    String name = (title != null && !title.isEmpty() ? title : "Worksheet").replaceAll("[^A-Za-z0-9_.-]", "_");
    File file;
    synchronized (Worksheet.class)
    {
      file = new File(dir, name + "_" + (++s_count) + ".sql");
    }
    try
    {
      Files.write(file.toPath(), (sql != null ? sql : "").getBytes(StandardCharsets.UTF_8));
    }
    catch (IOException e)
    {
      Logger.getLogger(Worksheet.class.getName()).log(Level.WARNING, "cannot write " + file, e);
      return null;
    }
    return openNewEditor(URLFactory.newFileURL(file), title);
  }

  /** The node at the URL (a SQL file) opened in an editor. */
  public static View openNewEditor(URL url, String title)
  {
    Node node;
    try
    {
      node = NodeFactory.findOrCreate(SqlNode.class, url);
    }
    catch (IllegalAccessException | InstantiationException e)
    {
      Logger.getLogger(Worksheet.class.getName()).log(Level.WARNING, "cannot open " + url, e);
      return null;
    }
    View[] view = new View[1];
    Runnable open = () -> view[0] = EditorManager.getEditorManager().openEditor(new OpenEditorOptions(new Context(node)));
    if (SwingUtilities.isEventDispatchThread())
    {
      open.run();
    }
    else
    {
      try
      {
        SwingUtilities.invokeAndWait(open);
      }
      catch (InterruptedException | InvocationTargetException e)
      {
        Logger.getLogger(Worksheet.class.getName()).log(Level.WARNING, "cannot open " + url, e);
      }
    }
    return view[0];
  }

  /** The statistics, shown in an editor of their own. */
  public static void showAutotraceStats(String stats, View view)
  {
    openNewEditor(stats, "Autotrace");
  }
}
