/*
 * Adds a Query Builder item to editor context menus and handles its command. menuWillShow offers
 * the item only when all of these hold: the context gives a connection name whose lock is not
 * held, a Database on an Oracle connection resolves, the menu event came from a text component,
 * and the node is a PL/SQL or SQL node. On QB_POPUP, the Controller resolves the Database the same
 * way and opens a CustomizedQueryBuilder in a dialog. When that dialog's action fires, the
 * generated SQL is inserted at the caret of the editor pane captured at launch. getDatabase and
 * getConnectionName look at the context in the same order: an IDBEditor view first, then a
 * DatabaseSourceNode.
 */
package oracle.dbtools.raptor.queryBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import oracle.bali.dbUI.queryBuilder.CustomizedQueryBuilder;
import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.editors.IDBEditor;
import oracle.dbtools.raptor.navigator.impl.DatabaseSourceNode;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.db.model.SqlNode;
import oracle.ide.editor.Editor;
import oracle.ide.help.HelpSystem;
import oracle.ide.model.Node;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicEditorPane;

public class QueryBuilderContextMenu implements ContextMenuListener {
    public static final class Controller  implements oracle.ide.controller.Controller {
        @Override
        public boolean handleEvent(IdeAction action, Context context) {
            // Command ids are ints, so the match is a plain equality against the id registered for
            // the builder command.
            if (action.getCommandId() == QB_POPUP) {
                final CustomizedQueryBuilder qb;
                Database db = null;

                db = getDatabase(context);
                if (db != null) {
                    BasicEditorPane editorPane;
                    editorPane = null;
                    // The editor pane is captured only when the view is an Editor whose default
                    // focus component is a BasicEditorPane. Otherwise it stays null, and the
                    // builder still opens but its SQL goes nowhere.
                    if (context.getView() instanceof Editor) {
                        Editor edView = (Editor)context.getView();
                        Component dfc = edView.getDefaultFocusComponent();
                        if (dfc instanceof BasicEditorPane) {
                            editorPane = (BasicEditorPane)edView.getDefaultFocusComponent();
                            String selectedText = editorPane.getText();
                        }
                    }
                    // The builder sees the connection through a QueryBuilderDatabase wrapper, not
                    // the raw Database.
                    qb = new CustomizedQueryBuilder(new QueryBuilderDatabase(db));
                    JPanel myPanel = new JPanel();
                    myPanel.setLayout(new BorderLayout());
                    myPanel.add(qb, BorderLayout.CENTER);
                    myPanel.setMinimumSize(new Dimension(400, 400));

                    // Final copy so the anonymous listener below can capture the possibly-null
                    // pane.
                    final BasicEditorPane jEditTextArea = editorPane;
                    HelpSystem.getHelpSystem().registerTopic(myPanel, "f1_popupquerybuilder_html");
                    UIUtils.showPanelAsDialog(myPanel, Messages.getString("QueryBuilderContextMenu.2"), new ActionListener() {
                        public void actionPerformed(ActionEvent event) {
                            ((JEWTDialog)event.getSource()).closeDialog(true);
                            if (jEditTextArea == null) {
                                return;
                            }
                            String sqlStr = qb.getSQLString();
                            // The SQL is inserted at the caret and replaces nothing. A
                            // BadLocationException is logged at WARNING with the first stack frame
                            // as its message, and no text is inserted.
                            int currPosition = jEditTextArea.getCaretPosition();
                            try {
                                jEditTextArea.getDocument().insertString(currPosition, sqlStr, null);
                            } catch (BadLocationException ble) {
                                Logger.getLogger(getClass().getName()).log(Level.WARNING, ble.getStackTrace()[0].toString(), ble);
                            }

                        }

                    });
                } else {
                    // With no resolvable Database, an error dialog is shown instead of the
                    // builder.
                    MessageDialog.critical(Ide.getMainWindow(),
                                           Messages.getString("QueryBuilderContextMenu.3"),
                                           Messages.getString("QueryBuilderContextMenu.4"),
                                           "f1_no_connection_html");
                }
                // True for QB_POPUP whether the builder opened or the error was shown; any other
                // command returns false so other controllers can handle it.
                return true;
            }
            return false;
        }

        public boolean update(IdeAction idea, Context context) {
            return false;
        }

    }

    /**
     * Assigned when the class loads, by looking up or creating the command id for this name; both
     * handleEvent and menuWillShow use it.
     */
    public static int QB_POPUP = Ide.findOrCreateCmdID("sqldev.qb.launch");

    /**
     * An IDBEditor view supplies its own Database. A DatabaseSourceNode's connection name is
     * looked up in Connections, and a DBException there is logged and yields null. Any other
     * context also yields null.
     */
    private static Database getDatabase(Context context) {
        Database database = null;
        Node contextNode = context.getNode();

        if (context.getView() instanceof IDBEditor) {
            database = ((IDBEditor)context.getView()).getDatabase();
        }
        else if (contextNode instanceof DatabaseSourceNode) {
            try {
                String connection = ((DatabaseSourceNode)contextNode).getConnectionName();
                if (connection != null) {
                    database = Connections.getInstance().getDatabase(connection);
                }
            } catch (DBException dbe) {
                Logger.getLogger(QueryBuilderContextMenu.class.getName()).log(Level.WARNING, dbe.getStackTrace()[0].toString(), dbe);
            }
        }
        return database;
    }

    /**
     * Same order of checks as getDatabase, but it only reads the name and never opens a lookup
     * that could fail.
     */
    private String getConnectionName(Context context) {
        String connection = null;
        Node contextNode = context.getNode();

        if (context.getView() instanceof IDBEditor) {
            connection = ((IDBEditor)context.getView()).getConnectionName();
        }
        else if (contextNode instanceof DatabaseSourceNode) {
            connection = ((DatabaseSourceNode)contextNode).getConnectionName();
        }
        return connection;
    }

    public boolean handleDefaultAction(Context context) {
        return false;
    }

    public void menuWillHide(ContextMenu contextMenu) {
    }

    public void menuWillShow(ContextMenu contextMenu) {
        Context contexton = contextMenu.getContext();
        String connName = getConnectionName(contexton);
        Connections conns = Connections.getInstance();
        // When the connection's lock is held, the menu item is not added at all.
        if (connName != null && !conns.getLock(connName).isLocked()) {
            Database db = getDatabase(contexton);
            if (db != null) {
                if (conns.isOracle(db.getConnection())) {
                    // Requires the right-click to come from a text component, so the item appears
                    // only in editor text.
                    if (contexton.getEvent().getSource() instanceof JTextComponent) {
                        if (isValidNode(contexton)) {
                            contextMenu.add(contextMenu.createMenuItem(IdeAction.find(QB_POPUP)));
                        }
                    }
                }
            }
        }
    }

    /**
     * Only PL/SQL and SQL nodes get the item.
     */
    private boolean isValidNode(Context contexton) {
        Node node = contexton.getNode();
        return (node instanceof PlSqlNode || node instanceof SqlNode);
    }
}
