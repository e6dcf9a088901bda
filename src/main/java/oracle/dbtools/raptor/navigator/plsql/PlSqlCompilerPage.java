/*
 * Provides the PL/SQL compiler log page and routes activation of its messages to the matching SQL
 * editor. getErrorLog hands out one shared log. Activating a message tree node first offers the
 * event to its MsgTreeNode. It then looks up an editor from the parent node's label and, if that
 * editor supports GoToSrc, moves to the message's position. Lookup falls back to the inherited
 * CompilerPage behavior whenever no SQL editor matches.
 */
package oracle.dbtools.raptor.navigator.plsql;

import java.net.URL;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.raptor.newscriptrunner.commands.HiddenParameters;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.db.model.SqlNode;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.log.LogPage;
import oracle.ide.model.Node;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.jdeveloper.compiler.CompilerPage;
import oracle.jdeveloper.compiler.IdeLog;
import oracle.jdeveloper.compiler.OutputStreamLogPage;
import oracle.ojc.interfaces.Storage;

public class PlSqlCompilerPage extends CompilerPage
{
  public static final String URL_KEY = "PlSqlCompilerPage.URL";
  /**
   * Created lazily by getErrorLog and then shared by all callers.
   */
  private static LogPage s_log = null;

  public static LogPage getErrorLog()
  {
    // The class lock keeps two threads from each creating a log. Without a UI, messages go to
    // standard error instead of a tree page.
    synchronized (PlSqlCompilerPage.class) {
      if (s_log == null) {
        s_log = Ide.getIdeArgs().getCreateUI() ? 
          new PlSqlCompilerPage() : 
          new OutputStreamLogPage(System.err);
      }

      return s_log;
    }
  }

  protected URL getFileStorageURL(Storage storage)
  {
    // A URL stored under URL_KEY on the storage takes precedence. Any other value, or no value,
    // falls back to the inherited lookup.
    Object property = storage.getProperty("PlSqlCompilerPage.URL");
    return property instanceof URL ? (URL) property : super.getFileStorageURL(storage);
  }

  @Override
  protected void activateObject(Object object) {
    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)object;
    MsgTreeNode msgNode = (MsgTreeNode)treeNode.getUserObject();

    // If the message node handles activation itself, no editor navigation happens.
    if (msgNode.invokeActivateEvent()) return;
    IdeLog.Message message = msgNode.getMessage();
    // The parent tree node is used because its text is the label matched against the open editors.
    Object editor = getEditorFromTreeNode((DefaultMutableTreeNode)treeNode.getParent(), message.getWorkspace(), message.getProject());
    if ((editor instanceof GoToSrc)) {
      GoToSrc goToSrc = (GoToSrc)editor;
      try {
        goToSrc.goTo(message.getLine() + 1, message.getColumn());
      }
      catch (Exception e)
      {
      }
    }
    else {
      super.activateObject(object);
    }
  }

  protected Editor getEditorFromTreeNode(DefaultMutableTreeNode treeNode, Workspace workspace, Project project)
  {
    List editors = EditorManager.getEditorManager().getAllEditors();
    Editor found = null;
    for(Editor candidate : (List<Editor>) editors){
      // find the first SQL editor whose label matches the tree node's text
      Editor editor = candidate;
      // Diagnostic output is printed only when this hidden parameter is set, and it does not
      // affect which editor is chosen.
      if (HiddenParameters.parameters.get("debug18254379") != null) {
        System.out.println("getEditorFromTreeNode 18254379; editor=" + editor.getDisplayName());
      }
      Context context = editor.getContext();
      // Editors without a context, or whose node is not a SqlNode, are skipped.
      if (context == null)
      {
        continue;
      }
      Node node = context.getNode();
      if (HiddenParameters.parameters.get("debug18254379") != null) {
        System.out.println("getEditorFromTreeNode 18254379; node=" + node.getLongLabel());
      }
      if (!(node instanceof SqlNode)) {
        continue;
      }
      Object shortLabel = node.getShortLabel();
      String nodeText = treeNode.toString();
      if (HiddenParameters.parameters.get("debug18254379") != null) {
        System.out.println("getEditorFromTreeNode 18254379; title=" + (String)shortLabel + ", treeNode.toString()=" + nodeText + ".");
      }

      // An exact match on either the long or the short label is enough. The loop stops at the
      // first match, so if two worksheets have the same label, the one earlier in the editor list
      // wins.
      if ((node.getLongLabel().equals(nodeText)) || (((String)shortLabel).equals(nodeText))) {
        found = editor;
        break;
      }
    }

    if (found != null) {
	return found;
    }  
    if (HiddenParameters.parameters.get("debug18254379") != null) {
      System.out.println("getEditorFromTreeNode 18254379: failed to identify worksheet");
    }
    // When no SQL editor matched, the inherited lookup based on the workspace and project decides.
    return super.getEditorFromTreeNode(treeNode,workspace,project);
  }
}
