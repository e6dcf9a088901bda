/*
 * Lets the user type a CREATE TABLE statement for a NoSQL store and runs it on the connection
 * named in the selected node's URL. setDBObject must be called before launch, since launch reads
 * the node's element and its URL. launch shows a prefilled text area in a confirm dialog and runs
 * the trimmed text synchronously. On success it fires a structure change on the node when the node
 * is a Subject.
 */
package oracle.dbtools.raptor.onsd.actions;

import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.dbtools.raptor.onsd.OnsdBrowserResources;
import oracle.dbtools.raptor.onsd.connection.NSConnection;
import oracle.dbtools.raptor.onsd.connection.NSConnectionException;
import oracle.dbtools.raptor.onsd.connection.NSConnections;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Ide;
import oracle.ide.model.Locatable;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;

/**
 * Creates a table in a NoSQL store: the user completes a CREATE TABLE statement, which runs on
 * the connection of the selected folder.
 */
public class OnsdNewTable {

    /**
     * This is the starting text the user edits; the word name is there for the user to replace.
     */
    private static final String TEMPLATE = "CREATE TABLE name (\n  id INTEGER,\n  PRIMARY KEY (id)\n)";

    private DBObject m_dbObject;

    public void setDBObject(DBObject dbObject) {
        m_dbObject = dbObject;
    }

    /**
     * Asks for the statement and runs it; the folder is refreshed when the table was created.
     */
    public void launch() {
        String connectionName = DBURLFormatHelper.getConnectionName(((Locatable) m_dbObject.getElement()).getURL());
        JTextArea text = new JTextArea(TEMPLATE);
        JScrollPane pane = new JScrollPane(text);
        pane.setPreferredSize(new Dimension(400, 150));
        String title = OnsdBrowserResources.getString("TABLE_TITLE");
        // The dialog reopens after a failure, keeping the user's text in the same text area;
        // Cancel or closing the dialog ends the loop.
        while (JOptionPane.showConfirmDialog(Ide.getMainWindow(), pane, title, JOptionPane.OK_CANCEL_OPTION,
                                             JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            try {
                NSConnection connection = NSConnections.getInstance().getConnection(connectionName, true);
                connection.getStore().getTableAPI().executeSync(text.getText().trim());
                if (m_dbObject.getElement() instanceof Subject) {
                    UpdateMessage.fireStructureChanged((Subject) m_dbObject.getElement());
                }
                // The method returns only after a successful run, so a refresh is never fired for
                // a failed statement.
                return;
            } catch (NSConnectionException | RuntimeException e) {
                // Errors from connecting or from the statement are reported, and the loop shows
                // the dialog again.
                ExceptionHandler.handleException(e);
            }
        }
    }
}
