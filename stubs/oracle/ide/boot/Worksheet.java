// Stand-in for the IDE host (not rebuilt here): the SQL worksheet, the code editor of .sql files, which works on one
// connection (the context property "Connections.db_name" names it) and takes navigator objects dropped on it as the SQL
// text their drop handlers make. Its openNewEditor methods open SQL text, or the file at a URL, on a connection; the
// manifest hands them to the add-ins as their SQL opener.
package oracle.ide.boot;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.controls.RaptorDnDPlugin;
import oracle.dbtools.raptor.insight.CompletionInsight;
import oracle.dbtools.raptor.editors.DbEditor;
import oracle.dbtools.raptor.editors.DBEditorController;
import oracle.dbtools.raptor.editors.IDBEditor;
import oracle.dbtools.raptor.plsql.BackgroundParser;
import oracle.dbtools.raptor.plsql.EquippedWithParser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.controller.Controller;
import oracle.ide.db.model.SqlNode;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.net.URLFactory;
import oracle.ide.view.View;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.javatools.editor.plugins.EditorPlugin;

public final class Worksheet extends CodeEditor implements IDBEditor, EquippedWithParser
{
  /** The context property that names the connection. */
  private static final String CONNECTION = "Connections.db_name";
  private static int s_count;

  private final EditorPlugin _drop = new RaptorDnDPlugin();
  private BackgroundParser _parser;
  private CompletionInsight _completion;

  public Worksheet()
  {
  }

  /** A new .sql file under the user's settings folder holding the text, opened in a worksheet on the connection. */
  public static View openNewEditor(String sql, String connection)
  {
    File dir = new File(Ide.getUserSettingsDirectory(), "worksheets");
    dir.mkdirs();
    String name = (connection != null && !connection.isEmpty() ? Connections.getConnectionName(connection) : "Worksheet").replaceAll("[^A-Za-z0-9_.-]", "_");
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
    return openNewEditor(URLFactory.newFileURL(file), connection);
  }

  /** The node at the URL (a SQL file) opened in a worksheet on the connection. */
  public static View openNewEditor(URL url, String connection)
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
    Context context = new Context(node);
    context.setProperty(CONNECTION, connection);
    View[] view = new View[1];
    Runnable open = () -> view[0] = EditorManager.getEditorManager().openEditor(new OpenEditorOptions(context));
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

  /** The statistics, shown in a worksheet of their own on the view's connection. */
  public static void showAutotraceStats(String stats, View view)
  {
    openNewEditor(stats, view instanceof DbEditor ? ((DbEditor) view).getConnectionName() : null);
  }

  @Override
  public void open()
  {
    super.open();
    getFocusedEditorPane().installPlugin(_drop);
    getParser();
    if (getConnectionName() != null)
    {
      // completion of the connection's names, in the worksheet's form of the project's completion insight
      _completion = new CompletionInsight(getConnectionName(), _parser);
      getFocusedEditorPane().installPlugin(_completion);
    }
  }

  @Override
  public void close()
  {
    getFocusedEditorPane().deinstallPlugin(_drop);
    if (_completion != null)
      getFocusedEditorPane().deinstallPlugin(_completion);
    if (_parser != null)
      getFocusedEditorPane().deinstallPlugin(_parser);
    super.close();
  }

  public String getConnectionName()
  {
    return getContext() != null ? (String) getContext().getProperty(CONNECTION) : null;
  }

  public Database getDatabase()
  {
    try
    {
      return getConnectionName() != null ? Connections.getInstance().getDatabase(getConnectionName()) : null;
    }
    catch (DBException e)
    {
      return null;
    }
  }

  public Connection getConnection()
  {
    try
    {
      return getConnectionName() != null ? Connections.getInstance().getConnection(getConnectionName()) : null;
    }
    catch (DBException e)
    {
      return null;
    }
  }

  /** The parser that keeps the worksheet's text parsed. */
  public BackgroundParser getParser()
  {
    if (_parser == null)
    {
      _parser = new BackgroundParser();
      getFocusedEditorPane().installPlugin(_parser);
    }
    return _parser;
  }

  /** The controller of database editors (it hears of the connection closing). */
  @Override
  public Controller getController()
  {
    return DBEditorController.getInstance();
  }
}
