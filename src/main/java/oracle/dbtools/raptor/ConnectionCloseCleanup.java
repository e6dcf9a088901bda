/*
 * Deals with open documents and editors tied to a database connection when that connection is
 * disconnected. Before the disconnect, checkDisconnect collects dirty open nodes whose URL names
 * the connection and asks the user to save them through the IDE close command. If that dialog does
 * not return 0, it throws DisconnectVetoException to stop the disconnect; otherwise any nodes
 * still dirty are reverted. After the disconnect, connectionDisconnected notifies each DbEditor on
 * that connection and closes other editors whose node belongs to it, on the Swing event thread.
 * isConnectionNode is the test both paths share.
 */
package oracle.dbtools.raptor;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.editors.DbEditor;
import oracle.dbtools.raptor.editors.IDBEditor;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.oviewer.base.net.ViewerURLFileSystemHelper;
import oracle.dbtools.raptor.utils.ConnectionDetails;
import oracle.dbtools.raptor.utils.ConnectionDisconnectListener;
import oracle.dbtools.raptor.utils.DisconnectVetoException;
import oracle.ide.Context;
import oracle.ide.cmd.CloseNodeCommand;
import oracle.ide.controller.Command;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.IdeActions;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.javatools.util.ModelUtil;

final class ConnectionCloseCleanup implements ConnectionDisconnectListener {
  /**
   * Looked up once by getConnClosedAction and reused afterwards.
   */
  private static IdeAction CLOSE_ACTION;
  private static ConnectionCloseCleanup INSTANCE;

  private static IdeAction getConnClosedAction() {
    if(CLOSE_ACTION == null) {
      CLOSE_ACTION = IdeAction.get(IDBEditor.CONN_CLOSED_CMD_ID);
    }

    return CLOSE_ACTION;
  }

  public static ConnectionCloseCleanup getInstance() {
    if(INSTANCE == null) {
      INSTANCE = new ConnectionCloseCleanup();
    }

    return INSTANCE;
  }

  @Override
  public void checkDisconnect(ConnectionDetails connectionDetails) throws DisconnectVetoException {
    // A false result means saving was cancelled, so the disconnect is vetoed with no cause
    // exception.
    if(!checkSave(connectionDetails.getQualifiedConnectionName())) {
      throw new DisconnectVetoException(connectionDetails, (Exception)null);
    }
  }

  @Override
  public void connectionDisconnected(ConnectionDetails connectionDetails) {
    this.closeConnection(connectionDetails.getQualifiedConnectionName());
  }

  /**
   * Compares cname with the connection name parsed from the node URL using ModelUtil.areEqual; a
   * null node or null URL gives false.
   */
  private boolean isConnectionNode(String cname, Node n) {
    boolean bInConn = false;
    URL md4Url = null;
    if(n != null) {
      md4Url = n.getURL();
      if(md4Url != null) {
        if(n instanceof ViewerNode) {
          String protocol = md4Url.getProtocol();
          // Viewer URLs wrap another URL in slot 1 of unwrapURL's result; when that slot is set it
          // replaces the node URL, otherwise the viewer URL itself is tested.
          if(protocol != null && protocol.equals("sqldev.viewer")) {
            // viewer URLs wrap the underlying connection URL
            Object[] urls = ViewerURLFileSystemHelper.unwrapURL(md4Url);
            if(urls[1] != null){
            	md4Url = (URL)urls[1];
            }
          }
        }
      }
      if(md4Url != null) {
        bInConn = ModelUtil.areEqual(cname, DBURLFormatHelper.getConnectionName(md4Url));
      }
    }
    return bInConn;
  }

  private boolean checkSave(String cName) {
    boolean retval = true;
    DBURLFormatHelper.getURL("sqldev.nav", cName);

    // A set keeps each dirty node once before the nodes are copied into a list for the save
    // dialog.
    Set<Node> nds = new HashSet<Node>();
    Iterator iter = NodeFactory.getOpenNodes();
    while(iter.hasNext()) {
      Node n = (Node)iter.next();
      if(n.isDirty() && this.isConnectionNode(cName, n)) {
        nds.add(n);
      }
    }

    if(nds.size() > 0) {
      List<Node> nodes = new ArrayList<Node>(nds);
      Command c = CommandProcessor.createCommand(IdeActions.getFileCloseAction().getCommand(), new Context());
      // Uses the IDE's file-close command when it is a CloseNodeCommand, otherwise a new one, to
      // reach its checkSave dialog.
      CloseNodeCommand ccmd = (CloseNodeCommand)(c instanceof CloseNodeCommand ? c : new CloseNodeCommand());
      // Zero is the go-ahead: nodes left unsaved are still dirty and get reverted, dropping their
      // edits before the connection closes; any other result vetoes.
      if(ccmd.checkSave(nodes, true) == 0) {
        Iterator iterR = nodes.iterator();

        while(iterR.hasNext()) {
          Node n = (Node)iterR.next();
          if(n.isDirty()) {
            try {
              n.revert();
            } catch (IOException ignored) {
              ;
            }
          }
        }
      } else {
        retval = false;
      }
    }

    return retval;
  }

  private void closeConnection(String cName) {
    DBURLFormatHelper.getURL("sqldev.nav", cName);
    Runnable closeR = new Runnable() {
      @Override
      public void run() {
        List<Editor> eds = EditorManager.getEditorManager().getAllEditors();
        List<Editor> toClose = new ArrayList<Editor>();
        Iterator editorIter = eds.iterator();

        // The nested loops visit every editor once and skip nulls; the only exit is when the
        // iterator runs out, and then all collected editors are closed in one call.
        while(true) {
          while(true) {
            Editor e;
            Context ctx;
            do {
              if(!editorIter.hasNext()) {
                EditorManager.getEditorManager().closeEditors(toClose);
                return;
              }

              e = (Editor)editorIter.next();
            } while(e == null);

            ctx = e.getContext();
            if(e instanceof DbEditor) {
              DbEditor de = (DbEditor)e;
              if(ModelUtil.areEqual(de.getConnectionName(), cName)) {
                // DbEditors on this connection are not closed here but receive the
                // connection-closed action through their controller.
                e.getController().handleEvent(ConnectionCloseCleanup.getConnClosedAction(), ctx);
              }
            } else if(ConnectionCloseCleanup.this.isConnectionNode(cName, ctx.getNode())) {
              // Any other editor is closed only when its context node belongs to the connection.
              toClose.add(e);
            }
          }
        }
      }
    };
    // Runs at once on the event thread, otherwise queues it there, so closing may happen after
    // connectionDisconnected returns.
    if(SwingUtilities.isEventDispatchThread()) {
      closeR.run();
    } else {
      SwingUtilities.invokeLater(closeR);
    }
  }
}
