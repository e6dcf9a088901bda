/*
 * Builds the label and numeric spin box for the import insert batch size, and moves that value
 * between the spin box and the DBConfig setting IMPORT_INSERT_BATCH_SIZE. onEntry loads the stored
 * setting into the spin box and onExit writes the spin box value back. The controls are created in
 * the constructor, so a failure there leaves the getters returning null fields.
 */
package oracle.dbtools.raptor.data.ui;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;

import oracle.bali.ewt.spinBox.NumericSpinBox;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class BatchSizePanel {
    
    private JLabel BatchSizeRowsLabel1;
    private NumericSpinBox BatchSizeSpinBox;
  private static final long serialVersionUID = -2739487292165944123L;

    public BatchSizePanel() {
        super();
        try {
            jbInit();
        } catch (Exception e) {
            Logger logger = Logger.getLogger(this.getClass().getName());
            // Any exception from building the controls is logged at WARNING, not rethrown, so the
            // object is still constructed.
            logger.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }

    private void jbInit() throws Exception {
        initBatchSize();
    }
 public JLabel getBatchSizeLabel() {
    return BatchSizeRowsLabel1;
    }
    public NumericSpinBox getBatchSizeSpinBox() {
  return BatchSizeSpinBox;
    }

    void initBatchSize() {
        BatchSizeRowsLabel1 = new JLabel(StringUtils.stripMnemonic(Messages.getString("ImportModesPrefs.batchSize")));
        // The mnemonic key comes from the same resource string whose marker was stripped for the
        // label text.
        BatchSizeRowsLabel1.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("ImportModesPrefs.batchSize")));
      
        // The range starts at 0, so a negative batch size cannot be entered.
        BatchSizeSpinBox = new NumericSpinBox(0, Integer.MAX_VALUE );
      
    }
  public void onEntry(TraversableContext tc) {
    DBConfig config = DBConfig.getInstance(tc);
    BatchSizeSpinBox.setIntValue(config.getInt("IMPORT_INSERT_BATCH_SIZE"));
  }

  public void onExit(TraversableContext tc) throws TraversalException {
        DBConfig config = DBConfig.getInstance(tc);
        // Whatever the spin box holds is saved, with no further checks.
        config.putInt("IMPORT_INSERT_BATCH_SIZE", BatchSizeSpinBox.getIntValue());
    }

}
