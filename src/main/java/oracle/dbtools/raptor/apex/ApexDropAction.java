/*
 * Drops the APEX application selected in the navigator, optionally running its uninstall script
 * first. launch counts the application's supporting objects: a count of exactly "1" leads to a
 * dialog that offers the uninstall script and a link to preview it, and anything else leads to a
 * plain confirmation. A confirmed plain drop runs a PL/SQL block that sets the workspace security
 * group, removes the application and then commits. The uninstall path runs the script on a
 * ScriptExecutor under a cancellable progress runner, streams its output into an editor pane, and
 * drops the application only if the script ended cleanly. The fields _dbo, _run and _sr carry
 * state between launch, the dialog listener and the background work, so launch must run first.
 */
package oracle.dbtools.raptor.apex;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.apex.importer.ApexImportArb;
import oracle.dbtools.raptor.apex.importer.ApexImporter;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.controls.progress.DelayedProgressRunnable;
import oracle.dbtools.raptor.controls.progress.IDelayedProgressRunnable;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.utils.OutputRedirector;
import oracle.dbtools.raptor.scriptrunner.utils.ScriptUtils;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Ide;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.util.IdeUtil;
import oracle.ide.webbrowser.URLHyperlinkButton;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicEditorPane;
import oracle.jdbc.OracleCallableStatement;

public class ApexDropAction extends AbstractMenuAction {
    /**
     * Takes APPLICATION_ID from the object's dictionary; launch reads the single column back as a
     * string.
     */
    final static String COUNT_SQL =
        "select count(1) script " +
        "from APEX_APPLICATION_SUPP_OBJECTS " +
        "  where application_id = :APPLICATION_ID";

    /**
     * Both binds are set by name as BigDecimal in dropApp, and the security group is set before
     * remove_flow inside the same block.
     */
    final static String DROP_SQL =
        "begin " +
        "  wwv_flow_api.set_security_group_id(p_security_group_id=>:SGID);" +
        " wwv_flow_api.remove_flow(:APPLICATION_ID); " +
        "end;";

    private static final Logger LOGGER = Logger.getLogger(ApexDropAction.class.getName());
    /**
     * Written by the dialog listener and read after showPanelAsDialog returns, to decide whether
     * the navigator refresh is blocked.
     */
    private boolean isProcessed=false;
    private JCheckBox _run;
    /**
     * Replaced by each call to run; cancel interrupts it, and doWork reads its error state once it
     * has finished.
     */
    private ScriptExecutor _sr;
    private DBObject _dbo;
    
    @Override
    public void launch() {
        _dbo = getDBObject();
        // check for uninstall script
        String fail = DBUtil.getInstance(_dbo.getConnectionName()).executeReturnOneCol(COUNT_SQL, _dbo.getDictionary());
        boolean scriptsExist = false;
        // The match is exact on the string, so a count of 0 or 2 goes to the plain confirmation
        // path, and only "1" offers the uninstall script.
        if(fail.equals("1")) {
            scriptsExist = true;
        }
        
        if(scriptsExist) {
            dropAppUninstall();
        } else {
            // The message is the prompt text, a colon and the application name; the third argument
            // is the help topic id.
            boolean doDrop = MessageDialog.confirm(Ide.getMainWindow(), ApexImportArb.getString("CONFIRM_DROP_APPLICATION") + ":" + _dbo.getObjectName(), // Message text
                ApexImportArb.getString("CONFIRM_DROP_APPLICATION"), // Title
                "f1_dropapexapplication");
            if(doDrop) {
                dropApp();
            } else {
                setBlockOACRefresh(true); // disable the navigator update.  Nothing has been dropped
            }
        } 

    }
    
    private void dropAppUninstall() {
        // Kept as a field so the dialog listener can read the checkbox state when OK is pressed.
        _run = new JCheckBox(ApexImportArb.getString("RUN_UNINSTALL"));
        JPanel p = new JPanel(new GridBagLayout());
        // Three rows stack in column 0, and the preview link is placed in column 1 beside the
        // checkbox on row 2.
        p.add(new JLabel(ApexImportArb.getString("CONFIRM_DROP_APPLICATION")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,  GridBagConstraints.HORIZONTAL, new Insets(2, 1, 2, 0), 0, 0));
        p.add(new JLabel(ApexImportArb.format("CONTAINS_UNINSTALL_SCRIPT", _dbo.getObjectName())), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,  GridBagConstraints.HORIZONTAL, new Insets(2, 1, 2, 0), 0, 0));
        p.add(_run, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,  GridBagConstraints.HORIZONTAL, new Insets(2, 1, 2, 0), 0, 0));
        
        URLHyperlinkButton viewButton = new URLHyperlinkButton();
        viewButton.setText(Messages.getString("ApexDropAction.5")); //$NON-NLS-1$
        // Each click fetches the uninstall script again through showPreview, so the preview shows
        // the script as it is stored at that moment.
        viewButton.addMouseListener(new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e) {
                showPreview();
            }
        });

        p.add(viewButton, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,  GridBagConstraints.HORIZONTAL, new Insets(2, 1, 2, 0), 0, 0));

        // reset to false prior to showing dialog
        isProcessed = false; // set to true by the dialog listener once the user confirms the drop
        ActionListener actions = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // There are three outcomes: OK with the box ticked runs the uninstall, and the
                // drop then happens later only if the script succeeds. OK without the box drops at
                // once. Cancel does nothing.
                boolean okAction = !((JEWTDialog)ae.getSource()).isCancelled();
                if(okAction && _run.isSelected()) {
                    isProcessed = true;
                    runUninstall();
                } else if(okAction && !_run.isSelected()) {
                    isProcessed = true;
                    dropApp();
                } else {
                    isProcessed = false;
                }
                ((JEWTDialog)ae.getSource()).closeDialog(true);
            }
        };
        
        p.putClientProperty ("HELP_TEXT", ApexImportArb.getString("DROP_HELP"));
        UIUtils.showPanelAsDialog(p, ApexImportArb.getString("CONFIRM_DROP_APPLICATION"), actions);
      
        // if the dialog did not mark the drop as processed, no presumption is made about the NavTree and it is not updated
        if(!isProcessed) {
            setBlockOACRefresh(true); // disable the navigator update.  Nothing has been dropped
        }
    }
    
    private void dropApp() {

        // Declared outside the try so that finally can close it; a failure while closing is
        // ignored.
        OracleCallableStatement ocs = null;
        try {
            // SGID, APPLICATION_ID
            ocs = (OracleCallableStatement)_dbo.getConnection().prepareCall(DROP_SQL);
            // The dictionary values must be BigDecimal; any other type fails the cast with a
            // ClassCastException before anything executes.
            ocs.setBigDecimalAtName("SGID", (BigDecimal)_dbo.getDictionary().get("WORKSPACE_ID"));
            ocs.setBigDecimalAtName("APPLICATION_ID", (BigDecimal)_dbo.getDictionary().get("APPLICATION_ID"));
            ocs.execute();
            // The commit makes the removal persist. On an SQLException the error is passed to
            // ExceptionHandler and no rollback is issued here.
            _dbo.getConnection().commit();
        } catch (SQLException ex) {
            ExceptionHandler.handleException(ex);
        }finally{
            if(ocs!=null){try{ocs.close();}catch(SQLException e){}}
        }
    }

    /**
     * The default navigator refresh is blocked here, because finish invokes the post-process
     * callback itself after the background work has ended, whether or not the work was cancelled.
     */
    public void runUninstall() {
        // gather info and queue the uninstall script on a delayed progress runner
        final Connection runConn = _dbo.getConnection();
        BasicEditorPane codeArea =  EditorFactory.createIdeEditorPane();
        final DBObject dbo = _dbo;
        final DelayedProgressRunnable dpr = new DelayedProgressRunnable(ApexImportArb.getString("RUN_UNINSTALL"), null, 500,
                null,codeArea);
           
        codeArea.setText("");
        setBlockOACRefresh(true);
        final IDelayedProgressRunnable runner = new IDelayedProgressRunnable() {
            // Volatile so that a cancel made on another thread is seen by doWork and finish.
            private volatile boolean _isCanceled = false;

            @Override
            public void cancel() {
                _isCanceled = true;
                _sr.interrupt();
            }

            @Override
            public Object doWork() {
                Object o = null;
                // run returns only after the executor thread has died, so the checks below see the
                // script's final state.
                run(codeArea, ApexImporter.getUnInstallScript(runConn, (BigDecimal)dbo.getDictionary().get("APPLICATION_ID")), runConn, dpr);
                // A cancelled run skips the commit and the drop, and finish rolls the connection
                // back.
                if(_isCanceled) {
                    return o;
                }
                try {
                    runConn.commit();
                } catch (SQLException e) {
                }

                int errs = _sr.getScriptRunnerContext().getSqlError();        
                String messCode =(String)_sr.getScriptRunnerContext().getProperty("sqldev.last.err.name");
                // The drop needs all three: an error count of zero, no recorded error name and no
                // exit. Otherwise the errors are shown in the output pane and the application
                // stays.
                if(errs == 0 && messCode==null && !_sr.getScriptRunnerContext().getExited()) {
                        dropApp();
                        MessageDialog.information(Ide.getMainWindow(), ApexImportArb.getString("APPLICATION_DROPPED"),
                                ApexImportArb.getString("APPLICATION_DROPPED"), null); // nls msg
                } else {
                        ScriptUtils.showError(codeArea);
                }
                return o;
            }

            @Override
            public void finish(Object o) {
                if(_isCanceled) {
                    try {
                        runConn.rollback();
                    } catch (SQLException e) {
                        LOGGER.severe(Messages.getString("ApexDropAction.12")); // nls msg
                    }
                }
                ObjectActionController.getPostProcessCallback(ApexDropAction.this.getObjectAction(), _dbo).run();
                 
            }

            @Override
            public void preWork() {
            }

        };
        // The progress runner is configured and started on the Swing event thread.
        Runnable toRun = new Runnable() {

            @Override
            public void run() {
                dpr.setRunnable(runner);
                dpr.setCancellable(true);
                dpr.start(); 
            }
            
        };
        SwingUtilities.invokeLater(toRun);
    }
    
    /**
     * Builds a fresh executor with its own context, pipes its output into codeArea through an
     * OutputRedirector thread, and blocks the caller until the script finishes.
     */
    private void run(BasicEditorPane codeArea, String sql, Connection runConn, DelayedProgressRunnable dpr) {
        _sr = new ScriptExecutor(sql, runConn);
        codeArea.setEditable(true);
        _sr.setScriptRunnerContext(new ScriptRunnerContext());
        // Substitution and scan are switched off so that ampersands in the generated script pass
        // through as literal text.
        _sr.getScriptRunnerContext().setSubstitutionChar('^');
        _sr.getScriptRunnerContext().setSubstitutionOn(false); // &nnn messes things up when eaten ...on line 
        _sr.getScriptRunnerContext().setScanOn(false); // double &&may also not evaluate correctly ...

        // The executor writes to os, and the OutputRedirector reads the connected pis and appends
        // the text to the editor document.
        PipedInputStream pis = new PipedInputStream();
        BufferedOutputStream os = null;
        try {
            os=new BufferedOutputStream(new PipedOutputStream(pis));
        } catch (IOException e) {
            LOGGER.throwing(ScriptUtils.class.getName(), Messages.getString("ApexDropAction.13"), e); // nls error
        }
        _sr.setOut(os);
        
        _sr.start();
        
        OutputRedirector controlSchedeluler = new OutputRedirector(pis, codeArea.getDocument(), codeArea);
        controlSchedeluler.setName("Script output reader"); //$NON-NLS-1$
        controlSchedeluler.setProgressPanel(dpr.getProgressPanel());
        controlSchedeluler.start();

        codeArea.setEditable(false);
        // Polls every 500 ms until the executor thread ends; interrupts are swallowed, so the wait
        // continues.
        while (_sr.isAlive()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e1) {
            }
        }
    }
    /**
     * Loads the uninstall script for the current application and shows it read-only in a
     * scrollable editor inside a centred dialog.
     */
    private void showPreview() {
        String text = ApexImporter.getUnInstallScript(_dbo.getConnection(),(BigDecimal)_dbo.getDictionary().get("APPLICATION_ID"));
        BasicEditorPane m_codeAres = EditorFactory.createIdeEditorPane();
        
        JScrollPane sqlScrollPanel =new JScrollPane(m_codeAres);
        m_codeAres.setText(text);
       
        sqlScrollPanel.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        sqlScrollPanel.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        JEWTDialog previewDialog = OnePageWizardDialogFactory.createJEWTDialog(sqlScrollPanel, //This is our component
                null, Messages.getString("ApexDropAction.13"), //Title // nls msg
                2); // Type
        previewDialog.setSize(600, 300);
        previewDialog.pack();
        IdeUtil.centerWindow(Ide.getMainWindow(), previewDialog);
     
        previewDialog.setVisible(true);        
    }

}
