/*
 * Drives a tabbed dialog for creating or editing a database user or role. Subclasses load a
 * SubjectObject in initialize and supply the tab panels; this class fills the role and
 * system-privilege tables from that subject, shows the tabs, and runs the generated SQL when a
 * dialog button action fires. updateUI pushes table edits into the subject, after which the
 * subject's getSql rebuilds the script. Tab changes and focus on the SQL panel both trigger that
 * rebuild into the SQL editor. The button handler runs either the hand-edited or the regenerated
 * SQL through a ScriptExecutor and reports the outcome.
 */
package oracle.dbtools.raptor.dialogs.security;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.ewt.help.HelpProvider;
import oracle.bali.ewt.help.HelpUnavailableException;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.controls.tabbedpane.CustomTabbedPaneUI;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Base class for this Subject related actions. Plays out the common elements of the UI
 * - tabbed panel for the bits and pieces of data to specify
 * - sql to do the work
 * - ok and apply buttons include running the sql
 */

public abstract class SubjectDialog {
    protected Connection connection;
    protected GrantedRolePanel grantedRolePanel;
    protected SqlPanel sqlPanel;
    protected PrivilegesPanel sysPrivPanel;
    protected Operation operation;
    /**
     * Set in showPanelAsTabbedDialog. getSql and the help provider read its selected tab, so both
     * need the dialog to be built first.
     */
    private JTabbedPane _tabbed;
    private int _sqlPanelIndex; // index of the SQL tab among the panels

    public SubjectDialog() {
        super();
    }

    public enum Operation{CREATE_NEW, CREATE_LIKE, EDIT};
    /**
     * Called first in showDialog and must leave getSubject returning a loaded subject, because the
     * table filling that follows reads its maps.
     */
    abstract protected void initialize(Operation operation, String subjectName);
    protected abstract SubjectObject getSubject();
    /**
     * Panels and tab names are paired by index, so getTabNames must return at least as many
     * entries as getPanels.
     */
    protected abstract JPanel[] getPanels();
    protected abstract String[] getTabNames();
    protected abstract String getTitle(Operation operation);
    protected abstract boolean subjectIsUser();

    /**
     * Only the object's name is passed on; nothing else from the DBObject is used.
     */
    public void showDialog(Operation action, Connection conn, DBObject object, ObjectActionController.ObjectActionPostProcess oaPostProcess) throws Exception {
        String name = object.getObjectName();
        showDialog(action, conn, name, oaPostProcess);
    }
    public void showDialog(Operation action, Connection conn, String name, ObjectActionController.ObjectActionPostProcess oaPostProcess) throws Exception {
        // oaPostProcess is run after each successful execution, so a null here would only fail
        // after the SQL had already run.
        assert(oaPostProcess != null);

        this.operation = action;
        connection = conn;

        // Init the object ... load user / role from remote
        initialize(operation, name);

        // Panels are created anew on each call, so nothing from a previous showDialog carries
        // over.
        grantedRolePanel = new GrantedRolePanel(subjectIsUser());

        sqlPanel = new SqlPanel();
        sysPrivPanel = new PrivilegesPanel();

        /*
         * Load panels with data
         */
        GrantedRolePanel.RoleTableTableModel model = grantedRolePanel.getTableModel();
        SubjectObject subject = getSubject();
        Map roles = subject.getRoles();
        String roleName;
        // Rows follow the map's key iteration order. Each role becomes one row with its granted,
        // admin and default flags as loaded.
        for (Iterator i = roles.keySet().iterator(); i.hasNext();) {
            roleName = (String)i.next();
            GrantedRoleObject role = (GrantedRoleObject)roles.get(roleName);
            model.addRow(roleName, role.isGranted(), role.isAdmin(), role.isDef());
        }

        PrivilegesPanel.PrivTableTableModel sysPrivModel = sysPrivPanel.getTableModel();
        Map systemPrivs = subject.getPrivs();
        String privName;
        for (Iterator j = systemPrivs.keySet().iterator(); j.hasNext();) {
            privName = (String)j.next();
            PrivilegeObject p = (PrivilegeObject)systemPrivs.get(privName);
            sysPrivModel.addRow(privName, p.isGranted(), p.isAdmin());
        }

        // Dialog listener
        ChangeListener changeListener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateSQL();
            }
        };

        sqlPanel.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                updateSQL();
            }
            public void focusLost(FocusEvent e) {
            }
        });

        // Do setup ...
        JPanel[] panels = getPanels();
        String[] tabNames = getTabNames();
        
        // Records the position of the first SqlPanel so getSql can tell whether the editor tab is
        // showing; the loop stops at the first match.
        for (int i=0; i<panels.length; i++) {
            JPanel p = panels[i];
            if (p instanceof SqlPanel) {
                _sqlPanelIndex = i;
                break;
            }
        }

        // Listener for apply/OK buttons
        ActionListener buttonListener = new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // Pushes table edits into the subject first; a false result aborts without running
                // anything.
                boolean success = updateUI();
                if (!success) {
                    return;
                }

                //Set up the script executor
                ScriptExecutor exe = new ScriptExecutor(getSql(), connection);
                ScriptRunnerContext ctx = new ScriptRunnerContext();
                ctx.setBaseConnection(connection);
                ctx.setCurrentConnection(connection);
                ctx.setSqlError(4);
                exe.setScriptRunnerContext(ctx);
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                // Script output is captured in memory and not shown; only the error properties set
                // on the context decide the outcome.
                exe.setOut(new BufferedOutputStream(byteOut));
                exe.run();
                Object errorObj = ctx.getProperty("sqldev.error");
                // Only an explicit Boolean TRUE counts as failure, so a missing property is
                // treated as success.
                if (Boolean.TRUE.equals(errorObj)) {
                    String message = (String)ctx.getProperty("sqldev.last.err.message");
                    Logger.warn(SubjectDialog.this.getClass(), message);
                    MessageDialog.error(Ide.getMainWindow(), SecurityArb.getString("SQL_FAILURE") + "\n- " + message, 
                                        SecurityArb.getString("ERROR_TITLE"), null);
                } else {
                    MessageDialog.information(Ide.getMainWindow(), SecurityArb.getString("SQL_SUCCESS"), 
                                              SecurityArb.getString("SUCCESS_TITLE"), null);
                    // onApply runs before the post-process, so the subject is already marked as
                    // existing when callers react.
                    onApply();
                    oaPostProcess.run();
                }
            }
        };
        
        showPanelAsTabbedDialog(panels, tabNames, getTitle(operation), buttonListener, changeListener);
    }

    // Called after the sql has run successfully
    protected void onApply() {
        // After a successful run the subject exists in the database, so later SQL is generated
        // with alter set. The editor is then refilled to match.
        getSubject().setAlter(true);
        sqlPanel._sql.setText(getSubject().getSql()); // Update panel with the regenerated sql
    }

    private void showPanelAsTabbedDialog(JPanel[] panels, String[] tabNames, String title, 
                                         ActionListener okActionListener, ChangeListener changeListener) {
        _tabbed = new JTabbedPane();
        _tabbed.setUI(new CustomTabbedPaneUI());
        for (int i = 0; i < panels.length; i++) {
            panels[i].setBorder(BorderFactory.createEtchedBorder());
          _tabbed.addTab(tabNames[i], panels[i]);
        }

        HelpProvider provider =
        new HelpProvider()
        {
            public void showHelp(Component component)
                            throws HelpUnavailableException
            {
                 HelpSystem.getHelpSystem().showHelp((JComponent)_tabbed.getSelectedComponent());
            }
        };
        // The provider shows help for whichever panel is selected, so F1 follows the active tab.
        _tabbed.putClientProperty("JEWT.HelpProvider", provider);
        
        int wizardButtons = 28;
        
        JEWTDialog d =
            OnePageWizardDialogFactory.createJEWTDialog(_tabbed, null, title, wizardButtons);
        
        // This listener receives the dialog's button actions, which is where the SQL gets
        // executed.
        if (okActionListener != null)
            d.addActionListener(okActionListener);

        if (changeListener != null) 
            _tabbed.addChangeListener(changeListener);
        
        // Display
        d.setSize(600, 300);
        // pack resizes the dialog to its components' preferred sizes, replacing the size set just
        // before.
        d.pack();
        d.setPreferredSize(_tabbed.getPreferredSize());

        IdeUtil.centerWindow(Ide.getMainWindow(), d);

        d.runDialog();
    }

    // Uses the edited text when the SQL tab is selected, otherwise regenerates it
    private String getSql() {
        String sql = null;
        if (_tabbed.getSelectedIndex()==_sqlPanelIndex) {
            sql = sqlPanel._sql.getText();
        } else {
            sql = getSubject().getSql();
        }
        return sql;
    }
    /*
     * Displays the new sql - and provides a visual indication that the grid
     * has been changed
     */
    private void updateSQL() {

        // The editor is cleared first, so if updateUI reports failure it stays empty instead of
        // showing stale SQL.
        sqlPanel._sql.setText("");
        boolean success = updateUI();
        if (success) {
            sqlPanel._sql.setText(getSubject().getSql());
            // Reset the viewport to refresh the scroll pane
            JScrollPane pane =
                (JScrollPane) sqlPanel._sql.getParent().getParent();
            JViewport vp = pane.getViewport();
            pane.setViewport(null);
            pane.setViewport(vp);
        }
    }

    /*
     * Must ensure the backend is changed with the freshest changes
     */
    protected boolean updateUI() {
        // Should return if the ui was succesful in updating ...
        // For example: name ok or not
        
        SubjectObject subject = getSubject();
        // Copies each table row's flags onto the subject entry of the same name. Every row name
        // exists in the subject's maps because showDialog built the rows from those maps.
        for (GrantedRoleObject role : grantedRolePanel.getTableModel().getData()) {
            subject.updateRole(role);
        }

        for (PrivilegeObject priv : sysPrivPanel.getTableModel().getData()) {
            subject.updatePrivs(priv);
        }
        // Returns true here; subclasses can override this to check their own fields and return
        // false, which stops both SQL generation and execution.
        return true;
    }

    /*
     * The new name cannot be double quoted
     */
    protected static class NameDocument extends PlainDocument {
        /**
         * Strips every double quote from inserted text, so inserting a"b" gives ab. A null insert
         * is ignored, and removals pass through unchanged.
         */
        public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
            if (str == null) {
                return;
            }

            super.insertString(offset, str.replace("\"", ""), attr);
        }
    }
}
