/*
 * Implements the first wizard page, where the user picks the source and destination connections
 * for the diff. Picking a name in either combo starts a background task that opens that
 * connection, and a failed or cancelled open clears the pick. Controls are built only on the first
 * entry. On exit both picks are checked and opened, and the shared ExtractListModel is created
 * once and then updated. The connections and the model go into the wizard context, and the exit
 * transition leads either to the types page or straight to the summary.
 */
package oracle.dbtools.raptor.dbdiff.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.ddl.DDLFormat;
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
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.controls.WaitCursor;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.db.DBException;
import oracle.javatools.util.ModelUtil;

/**
 * <strong> 1) Select Database Connections.</strong>
 */
public class DBDiffWizDBSelector extends DefaultTraversablePanel {
  private static final long serialVersionUID = 1L;
  /**
   * When checked, getExitTransition skips the remaining pages and goes straight to the summary
   * step.
   */
  private final JCheckBox cbBlockFinish = new JCheckBox();
  /**
   * Created on the first entry and handed to the options panel.
   */
  private DDLFormat         _ddlFormat;
  /**
   * Created on the first exit and reused on later exits, so its object type settings persist
   * across visits.
   */
  private ExtractListModel  _listModel;

 /** A drop down box of the available connections. */
  private OracleConnectionComboBox sourceConnSelector    = new OracleConnectionComboBox();
  private OracleConnectionComboBox destConnSelector      = new OracleConnectionComboBox();

  /**
   * Static, so this one field is shared by every instance of this panel. onEntry assigns it and
   * onExit reads its current format.
   */
  private static DbDiffDdlOptionsPanel _ddlOptions;

  /**
   * True until the first onEntry builds the layout, so coming back to this page does not add the
   * controls a second time.
   */
  private boolean           _first                       = true;

  /**
   * create a combo box that takes an action when a connection name is selected.
   * @param box the connection selector to watch
   */
  private void createValidator(DBConnectionComboBox box) {
      final JComboBox combo = box.getJComboBox();

      combo.addItemListener(new ItemListener() {

          public void itemStateChanged(ItemEvent event) {
              final String cName = (String)event.getItem();

              // Only a newly selected, non-empty name is checked. setSelectedIndex(-1) fires just
              // a DESELECTED event, so clearing a failed pick does not start another check.
              if (event.getStateChange() == ItemEvent.SELECTED && ModelUtil.hasLength(cName)) {
                  final WaitCursor wc = new WaitCursor(DBDiffWizDBSelector.this);

                  // The task only opens the connection and ignores the result. A DBException is
                  // rethrown as a TaskException so the task reports failure.
                  RaptorTask<Void> task = new RaptorTask<Void>(Messages.getString("DbDiffWizDBSelector.0"),
                                                               true, IRaptorTaskRunMode.TASKVIEWER) {

                      protected Void doWork() throws TaskException {
                          try {
                              Connections.getInstance().getConnection(cName);
                              return null;
                          } catch (DBException e) {
                              throw new TaskException(e);
                          }
                      }
                  };

                  task.getDescriptor().addListener(new RaptorTaskAdapter() {
                      public void taskCancelled(RaptorTaskEvent event) {
                          cleanup(true);
                      }

                      public void taskFailed(RaptorTaskEvent event) {
                          Throwable throwable = event.getThrowable();
                          // Walks down the cause chain while the current throwable is a
                          // DBException, stopping when the next cause is not an Exception. For
                          // example, a DBException wrapping a SQLException hands the SQLException
                          // to the handler, while a DBException with a null cause is handled
                          // itself.
                          while (throwable instanceof DBException) {
                              Throwable cause = throwable.getCause();
                              if (!(cause instanceof Exception)) { // stop at the last Exception in the chain
                                  break;
                              }
                              throwable = cause;
                          }
                          ExceptionHandler.handleException((Exception)throwable);
                          cleanup(true);
                      }

                      public void taskFinished(RaptorTaskEvent event) {
                          cleanup(false);
                      }

                      // Swing state changes go through invokeLater so the cursor and combo are
                      // touched on the event dispatch thread. On failure or cancel the combo is
                      // cleared, so onExit finds no name and refuses to leave the page.
                      private void cleanup(final boolean failure) {
                          SwingUtilities.invokeLater(new Runnable() {
                              public void run() {
                                  wc.hide();
                                  if (failure) {
                                      combo.setSelectedIndex(-1);
                                  }
                              }
                          });
                      }
                  });
                  // Shown here and hidden only in cleanup, which is called for each finished,
                  // failed or cancelled outcome.
                  wc.show();
                  RaptorTaskManager.getInstance().addTask(task);
              }
          }
      });
  }
  
  @Override
  public void onEntry(TraversableContext context) {
      if (_first) {
          _first = false;
          // Source Connection selector
          createValidator(sourceConnSelector);      
          // Both combos start with nothing picked, so the user must choose. The validator is
          // attached first, and the deselect this fires is ignored by it.
          sourceConnSelector.getJComboBox().setSelectedIndex(-1);
          // Destination Connection selector
          createValidator(destConnSelector);      
          destConnSelector.getJComboBox().setSelectedIndex(-1);
          // Row 0 holds the source label and combo, row 1 the destination, row 2 the options panel
          // spanning three columns, and row 3 the go-to-summary box.
          setLayout(new GridBagLayout());
          // The resource text carries a mnemonic marker, which is stripped for display and turned
          // into the key code that focuses the combo given to setLabelFor.
          JLabel label = new JLabel(StringUtils.stripMnemonic(DBDiffWizArb.getString(DBDiffWizArb.S_CON_LABEL)));
          label.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(DBDiffWizArb.getString(DBDiffWizArb.S_CON_LABEL)));
          label.setLabelFor(sourceConnSelector.getJComboBox());
          add(                label, new GridBagConstraints(
                  0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
               add(sourceConnSelector.getJComboBox(), new GridBagConstraints(
                  1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 6, 5, 0), 0, 0));
          
          JLabel label1 = new JLabel(StringUtils.stripMnemonic(DBDiffWizArb.getString(DBDiffWizArb.D_CON_LABEL)));
          label1.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(DBDiffWizArb.getString(DBDiffWizArb.D_CON_LABEL)));
          label1.setLabelFor(destConnSelector.getJComboBox());
          add(                label1, new GridBagConstraints(
              0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            add(destConnSelector.getJComboBox(), new GridBagConstraints(
          1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 6, 0, 0), 0, 0));
          // ddl options
          _ddlFormat = new DDLFormat();
          // DDL options are disabled and hidden while compare options are shown, so the options
          // panel built from this format offers the compare settings.
          _ddlFormat.setDDLOptionsEnabled(false);
          _ddlFormat.setShowDDLOptionsEnabled(false);
          _ddlFormat.isExtractEnabled(true);
          _ddlFormat.setShowCompareOptionsEnabled(true);
          _ddlOptions = new DbDiffDdlOptionsPanel(_ddlFormat);

          add(_ddlOptions.getPanel(), 
                  LayoutControl.GBC.gbc(0, 2, 3, 1,
                  LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.XY));
          
          ResourceUtils.resButton(cbBlockFinish, DBDiffWizArb.getString(DBDiffWizArb.GOTO_SUMMARY));
          add(cbBlockFinish,
                  LayoutControl.GBC.gbc(0, 3, 2, 1,
                  LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.XY));
      }
      // Runs on every entry, not only the first, so the button states are set again each time the
      // page is shown.
      context.getWizardCallbacks().wizardEnableButtons(false, true, false);
  }

  @Override
  public void onExit(TraversableContext context) throws TraversalException {
    // Built once: data is disabled on the model, the two group flags are turned off, and every
    // listed object type is both set and shown.
    if (_listModel == null) {
      _listModel = new ExtractListModel();
      _listModel.isDataEnabled(false);

        DDLTypes _ddlTypes = new DDLTypes();
        // list of what can be compared and shown
        _ddlTypes.setShow(false);
        _ddlTypes.setEnable(false);
        _ddlTypes.setTable(true);
        _ddlTypes.setShowTable(true);
        _ddlTypes.setView(true);
        _ddlTypes.setShowView(true);
        _ddlTypes.setIndex(true);
        _ddlTypes.setShowIndex(true);
        _ddlTypes.setTrigger(true);
        _ddlTypes.setShowTrigger(true);
        _ddlTypes.setMatView(true);
        _ddlTypes.setShowMatView(true);
        _ddlTypes.setMatViewLog(true);
        _ddlTypes.setShowMatViewLog(true);
        _ddlTypes.setType(true);
        _ddlTypes.setShowType(true);
        _ddlTypes.setSequence(true);
        _ddlTypes.setShowSequence(true); 
        _ddlTypes.setSynonymn(true);
        _ddlTypes.setShowSynonymn(true);
        _ddlTypes.setDbLink(true);
        _ddlTypes.setShowDbLink(true);
        _ddlTypes.setPackSpec(true);
        _ddlTypes.setShowPackSpec(true);
        _ddlTypes.setPackBody(true);
        _ddlTypes.setShowPackBody(true);
        _ddlTypes.setProcedure(true);
        _ddlTypes.setShowProcedure(true);
        _ddlTypes.setFunction(true);
        _ddlTypes.setShowFunction(true);
        _listModel.setDDLTypes(_ddlTypes);
    }
    
    // Copied on every exit, so options changed on a return visit reach the model.
    _listModel.setDDLFormat(_ddlOptions.getFormat());

    Connection sourceConnection = null;
    final String sourceConnectionName = sourceConnSelector.getCurrentConnectionName();
    // A null name or a DBException on open leaves the connection null, and a failed open also
    // clears the pick. The TraversalException below then keeps the wizard on this page and shows
    // its message.
    if (sourceConnectionName != null) {
        try {
            sourceConnection = Connections.getInstance().getConnection(sourceConnectionName);
        }
        catch (DBException e) { 
            sourceConnSelector.getJComboBox().setSelectedIndex(-1);
        }
    }
    if (sourceConnection == null) {
        throw new TraversalException(DBDiffWizArb.getString(DBDiffWizArb.NO_SOURCE_CONNECTION));        
    }

    _listModel.setSourceConnName(sourceConnectionName);

    // The destination goes through the same steps. Because the source is checked first, with both
    // unset only the source message appears.
    Connection destConnection = null;
    final String destConnectionName = destConnSelector.getCurrentConnectionName();
    if (destConnectionName != null) {
        try {
            destConnection = Connections.getInstance().getConnection(destConnectionName);
        }
        catch (DBException e) { 
            destConnSelector.getJComboBox().setSelectedIndex(-1);
        }
    }
    if (destConnection == null) {
        throw new TraversalException(DBDiffWizArb.getString(DBDiffWizArb.NO_DEST_CONNECTION));        
    }

    _listModel.setDestConnName(destConnectionName);
    
    // Identical names, for example both "HR", are rejected even though both connections opened.
    // The names were already set on the model, and the next successful exit overwrites them.
    if (ModelUtil.areEqual(sourceConnectionName, destConnectionName)) {
        throw new TraversalException(DBDiffWizArb.getString(DBDiffWizArb.SAME_CONNECTION));        
    }

    // The results are published under these keys for the later pages; the summary page reads
    // EXTRACT_LIST_MODEL.
    context.put("SOURCE_CONNECTION_NAME", sourceConnectionName);
   context.put("SOURCE_CONNECTION", sourceConnection);
    context.put("DEST_CONNECTION_NAME", destConnectionName);
    context.put("DEST_CONNECTION", destConnection);
    context.put("EXTRACT_LIST_MODEL", _listModel);
}

@Override
public Object getExitTransition() {
  // TRANSITION_FIN leads to the summary state and TRANSITION_A to the types page, as wired in
  // DBDiffWizMain.getFSM.
  if (cbBlockFinish.isSelected()) {
      return DBDiffWizMain.TRANSITION_FIN;
  }
  return DBDiffWizMain.TRANSITION_A;
}

}
