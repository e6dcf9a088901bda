/*
 * Builds the first page of the reorganization wizard, where the user picks a source connection and
 * one of three reorganization types. The controls are created only on the first onEntry. Picking a
 * connection in the combo queues a background task that opens it, with a wait cursor shown
 * meanwhile and the selection cleared if the task fails or is cancelled. onExit gets the
 * connection by name, builds the extract list model once, and stores the connection name, the
 * connection and the model in the traversal context under fixed keys for later pages.
 * getExitTransition then picks the next step from the checkbox.
 */
package oracle.dbtools.raptor.dbreorg.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.border.TitledPane;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.ddl.DDLTypes;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.DBConnectionComboBox;
import oracle.dbtools.raptor.controls.OracleConnectionComboBox;
import oracle.dbtools.raptor.dbdiff.Messages;
import oracle.dbtools.raptor.dbreorg.DBReorgArb;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.controls.WaitCursor;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.db.DBException;
import oracle.javatools.util.ModelUtil;

public class DBReorgWizDBSelector extends DefaultTraversablePanel {
    private static final long serialVersionUID = 1L;
    /**
     * Labelled from GOTO_SUMMARY; when ticked, getExitTransition returns "Fin" instead of "A".
     */
    private final JCheckBox cbBlockFinish = new JCheckBox();
    /**
     * Created on the first onExit and reused on later exits, so its settings carry over when the
     * user goes back and forward again.
     */
    private ExtractListModel _listModel;
    private OracleConnectionComboBox sourceConnSelector = new OracleConnectionComboBox();
    /**
     * Guards the one-time building of the controls in onEntry.
     */
    private boolean _first = true;
    private JRadioButton _schemaobjects = new JRadioButton();
    private JRadioButton _schema = new JRadioButton();
    private JRadioButton _tablespace = new JRadioButton();

    /**
     * Attaches a listener to the inner JComboBox so that an unreachable connection is reported,
     * and deselected, as soon as it is picked rather than only when leaving the page.
     */
    private void createValidator(DBConnectionComboBox connectionComboBox) {
        final JComboBox combo = connectionComboBox.getJComboBox();
        combo.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    final String cName = (String) e.getItem();
                    // Only a SELECTED event with a non-empty name starts a task; deselection
                    // events, including the one fired when cleanup resets the index to -1, are
                    // ignored.
                    if (e.getStateChange() == ItemEvent.SELECTED &&
                        ModelUtil.hasLength(cName)) {

                        final WaitCursor wc =
                            new WaitCursor(DBReorgWizDBSelector.this);

                        // doWork only opens the connection and discards the result; a DBException
                        // is wrapped in a TaskException so the outcome reaches taskFailed below.
                        RaptorTask task =
                            new RaptorTask<Void>(Messages.getString("DiffWizDBSelector.0"),
                                                 true, IRaptorTaskRunMode.TASKVIEWER) {
                            @Override
                            protected Void doWork() throws TaskException {
                                try {
                                    Connections.getInstance().getConnection(cName);
                                } catch (DBException ex) {
                                    throw new TaskException(ex);
                                }
                                return null;
                            }
                        };
                        task.getDescriptor().addListener(new RaptorTaskAdapter() {
                            @Override
                            public void taskCancelled(RaptorTaskEvent event) {
                                cleanup(true);
                            }

                            @Override
                            public void taskFailed(RaptorTaskEvent event) {
                                Throwable t = event.getThrowable();
                                // Walks down a chain of DBExceptions to the first cause that is
                                // not one, stopping early when the next cause is not an Exception;
                                // for example, a DBException wrapping a DBException wrapping an
                                // SQLException reports the SQLException.
                                while (t instanceof DBException) {
                                    Throwable t2 = t.getCause();
                                    if (t2 instanceof Exception)
                                        t = t2;
                                    else
                                        break;
                                }
                                ExceptionHandler.handleException((Exception) t);
                                cleanup(true);
                            }

                            @Override
                            public void taskFinished(RaptorTaskEvent event) {
                                cleanup(false);
                            }

                            // Swing components must be changed on the event thread, so hiding the
                            // cursor and clearing the combo are posted there; on failure the
                            // selection is cleared so the failed connection no longer shows as
                            // chosen.
                            private void cleanup(final boolean failure) {
                                SwingUtilities.invokeLater(new Runnable() {
                                        public void run() {
                                            wc.hide();
                                            if (failure)
                                                combo.setSelectedIndex(-1);
                                        }
                                    });
                            }
                        });
                        // The cursor is shown before the task is queued and is hidden by cleanup
                        // on every outcome: finished, failed or cancelled.
                        wc.show();
                        RaptorTaskManager.getInstance().addTask(task);
                    }
                }
            });

    }

    /**
     * Builds the controls once, then on every entry sets the wizard buttons with
     * wizardEnableButtons(false, true, false).
     */
    public void onEntry(TraversableContext context) {
        if (_first) {
            _first = false;

            // Each label is shown with its mnemonic marker stripped, and the mnemonic key is read
            // from the same resource string.
            this._schemaobjects.setText(StringUtils.stripMnemonic(DBReorgArb.getString(DBReorgArb.SCHEMA_OBJECT)));
            this._schemaobjects.setMnemonic(StringUtils.getMnemonicKeyCode(DBReorgArb.getString(DBReorgArb.SCHEMA_OBJECT)));
            // Schema objects is the default type.
            this._schemaobjects.setSelected(true);
            this._schema.setText(StringUtils.stripMnemonic(DBReorgArb.getString(DBReorgArb.SCHEMA)));
            this._schema.setMnemonic(StringUtils.getMnemonicKeyCode(DBReorgArb.getString(DBReorgArb.SCHEMA)));
            this._tablespace.setText(StringUtils.stripMnemonic(DBReorgArb.getString(DBReorgArb.TABLESPACE)));
            this._tablespace.setMnemonic(StringUtils.getMnemonicKeyCode(DBReorgArb.getString(DBReorgArb.TABLESPACE)));
            // Grouping makes the three choices mutually exclusive, which getType relies on.
            ButtonGroup bg = new ButtonGroup();
            bg.add(this._schemaobjects);
            bg.add(this._schema);
            bg.add(this._tablespace);
            JPanel p = new JPanel();
            p.setLayout(new GridBagLayout());
            p.add(this._schemaobjects, new GridBagConstraints(0, 0, 1, 1, 0.7, 0.0,
                                                           GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                           new Insets(10, 10, 0, 0), 0, 0));
            p.add(this._schema, new GridBagConstraints(0, 1, 1, 1, 0.7, 0.0,
                                                           GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                           new Insets(5, 10, 0, 0), 0, 0));
            p.add(this._tablespace, new GridBagConstraints(0, 2, 1, 1, 0.7, 0.0,
                                                           GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                           new Insets(5, 10, 0, 0), 0, 0));
            TitledPane tp = new TitledPane(new JLabel(DBReorgArb.getString(DBReorgArb.TYPE_TITLE)), p);

            // source
            createValidator(sourceConnSelector);
            // The listener is attached first, but clearing the index fires no SELECTED event, so
            // no task starts and the page opens with no connection chosen.
            sourceConnSelector.getJComboBox().setSelectedIndex(-1);
            setLayout(new GridBagLayout());
            JLabel lbl = new JLabel(StringUtils.stripMnemonic(DBReorgArb.getString(DBReorgArb.S_CON_LABEL)));
            lbl.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(DBReorgArb.getString(DBReorgArb.S_CON_LABEL)));
            lbl.setLabelFor(sourceConnSelector.getJComboBox());

            // Row 0 holds the label and combo, the type pane spans both columns in row 2, and the
            // checkbox sits in row 3.
            add(lbl, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                                            GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            add(sourceConnSelector.getJComboBox(),
                    new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL, new Insets(5, 6, 5, 0),
                                           0, 0));
            add(tp,
                    new GridBagConstraints(0, 2, 2, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                           GridBagConstraints.HORIZONTAL, new Insets(10, 0, 5, 0),
                                           0, 0));

            ResourceUtils.resButton(cbBlockFinish, DBReorgArb.getString(DBReorgArb.GOTO_SUMMARY));
            add(cbBlockFinish, new GridBagConstraints(0, 3, 2, 1, 0, 0,
                                                      GridBagConstraints.WEST,
                                                      GridBagConstraints.NONE,
                                                      new Insets(16, 0, 0, 0), 0, 0));
        }
        context.getWizardCallbacks().wizardEnableButtons(false, true, false);
    }
    /**
     * Maps the selected button to the value stored as REORG_TYPE; "TABLESPACE" is the fallback
     * when neither of the other two is selected.
     */
    private String getType(){
        if(this._schemaobjects.isSelected()) {
            return "OBJECT";
        }
        if(this._schema.isSelected()) {
            return "SCHEMA";
        }
        return "TABLESPACE";
    }

    /**
     * Throwing TraversalException keeps the user on this page when no usable connection is chosen.
     */
    public void onExit(TraversableContext context) throws TraversalException {
        // Built with data disabled and a DDLTypes whose general show flag is off while tables and
        // indexes are switched on.
        if (_listModel == null) {
            _listModel = new ExtractListModel();
            _listModel.isDataEnabled(false);
            DDLTypes ddlTypes = new DDLTypes();
            ddlTypes.setShow(false);
            ddlTypes.setShowTable(true);
            ddlTypes.setShowIndex(true);
            _listModel.setDDLTypes(ddlTypes);

        }
        String sourceConnName =
            sourceConnSelector.getCurrentConnectionName();
        Connection sourceConn = null;
        // If opening fails, the combo is cleared and sourceConn stays null, so the check below
        // rejects the exit.
        if (sourceConnName != null) {
            try {
                sourceConn =
                        Connections.getInstance().getConnection(sourceConnName);
            } catch (DBException dbe) {
                sourceConnSelector.getJComboBox().setSelectedIndex(-1);
            }
        }

      
        // Also covers the case where no connection name is selected at all.
        if (sourceConn == null) {
            throw new TraversalException(DBReorgArb.getString(DBReorgArb.NO_SOURCE_CONNECTION));
        }
        _listModel.setSourceConnName(sourceConnName);
        // Later pages read these keys from the context; the summary page reads EXTRACT_LIST_MODEL.
        context.put("SOURCE_CONNECTION_NAME", sourceConnName);
        context.put("SOURCE_CONNECTION", sourceConn);
        // Set on every exit, so a type changed after going back is picked up.
        _listModel.setProperty("REORG_TYPE", this.getType());
        context.put("EXTRACT_LIST_MODEL", _listModel);
    }

    /**
     * The two values are transition names the wizard uses to choose the next page.
     */
    public Object getExitTransition() {
        return cbBlockFinish.isSelected() ? "Fin" : "A";
    }
}
