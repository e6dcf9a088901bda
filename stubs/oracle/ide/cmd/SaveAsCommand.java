// Stand-in for the IDE host API (not rebuilt here): saves the context's node under a file the user picks.
package oracle.ide.cmd;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.URL;

import javax.swing.JFileChooser;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Command;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.TextNode;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;

public class SaveAsCommand extends Command
{
  /** Where the node is saved. */
  protected URL _newURL;
  /** The open node that already stood at the new URL, if any. */
  protected Node _duplicate;

  public SaveAsCommand()
  {
    super(-1, NO_CHANGE, "Save As");
  }

  @Override
  public int doit() throws Exception
  {
    Node node = getContext() != null ? getContext().getNode() : null;
    if (node == null || !saveFileDlgOK(getContext(), node, null))
    {
      return CANCEL;
    }
    return doSaveAs(null);
  }

  /**
   * Asks for the file; the context's "selectedURL" property (else the node's URL, else path) is
   * preselected. True when one was chosen; it is kept in _newURL.
   */
  protected boolean saveFileDlgOK(Context context, Node node, String path)
  {
    Object selected = context.getProperty("selectedURL");
    URL start = selected instanceof URL ? (URL) selected : node.getURL();
    if (start == null && path != null)
    {
      start = URLFactory.newFileURL(path);
    }
    if (GraphicsEnvironment.isHeadless())
    {
      return false;
    }
    JFileChooser chooser = new JFileChooser();
    if (start != null && "file".equals(start.getProtocol()))
    {
      chooser.setSelectedFile(new File(URLFileSystem.getPlatformPathName(start)));
    }
    if (chooser.showSaveDialog(Ide.getMainWindow()) != JFileChooser.APPROVE_OPTION)
    {
      return false;
    }
    _newURL = URLFactory.newFileURL(chooser.getSelectedFile());
    return true;
  }

  /**
   * Writes the node's text to _newURL; an open node already there is handed to saveAsDupNode.
   * OK, or FAILURE when the node holds no text or the write fails.
   */
  protected int doSaveAs(String password)
  {
    Node node = getContext().getNode();
    if (!(node instanceof TextNode) || _newURL == null)
    {
      return FAILURE;
    }
    try
    {
      ((TextNode) node).saveTo(_newURL);
      _duplicate = NodeFactory.find(_newURL);
      if (_duplicate != null && _duplicate != node)
      {
        saveAsDupNode(node);
      }
      FileOpenHistory.getInstance().updateFileHistory(_newURL);
      return OK;
    }
    catch (Exception e)
    {
      return FAILURE;
    }
  }

  /** Reloads the open node that stands at the new URL. */
  protected int saveAsDupNode(Node oldNode)
  {
    try
    {
      _duplicate.revert();
      return OK;
    }
    catch (Exception e)
    {
      return FAILURE;
    }
  }
}
