/*
 * Keeps a preview row limit option as a checkbox and a spin box bounded 0 to Integer.MAX_VALUE,
 * exposed through getters for callers to lay out. Both onEntry forms load the pair through
 * setOptions, from the import format if one was supplied, else from the global DBConfig or the
 * traversal context's config. onExit saves both values to the context's config. The constructor
 * builds the components, so it must finish before entry or exit.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;

import oracle.bali.ewt.spinBox.NumericSpinBox;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

// simple panel with checkbox to limit preview of load file
public class PreviewLimitPanel {
    private JCheckBox previewLimitCheckBox;
    private NumericSpinBox previewLimitSpinBox;

    private boolean checkBoxControlled;
    private ImportDataFormat dataFormat;

    private static final long serialVersionUID = -2739487292165944123L;

    public PreviewLimitPanel() {
        this(true);
    }
    /**
     * The format is assigned after construction, so it is only consulted by setOptions during
     * onEntry.
     */
    public PreviewLimitPanel(ImportDataFormat dataFormat, boolean checkBoxControlled) {
    	this(checkBoxControlled);
    	this.dataFormat=dataFormat;
    }
    /**
     * Build errors are logged at WARNING and not rethrown.
     */
    public PreviewLimitPanel(boolean checkBoxControlled) {
        try {
                this.checkBoxControlled=checkBoxControlled;
            jbInit();
        } catch (Exception e) {
                Logger LOGGER = Logger.getLogger(this.getClass().getName());
            LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString() , e);
        }
    }

    private void jbInit() throws Exception  {
        initPreviewLimit();
    }

    public JCheckBox getPreviewLimitCheckBox() {
        return previewLimitCheckBox;
    }

    public NumericSpinBox getPreviewLimitSpinBox() {
        return previewLimitSpinBox;
    }

    void initPreviewLimit() {
        previewLimitCheckBox = new JCheckBox();
        previewLimitCheckBox.setSelected(true);
        ResourceUtils.resButton(previewLimitCheckBox,DataImportArb.getString("WIZARD_PREVIEW_LIMIT"));
        // The listener reacts to ActionEvents, which user clicks fire but setSelected does not.
        // Loading values in setOptions therefore does not change whether the spin box is enabled.
        if (checkBoxControlled) {
        previewLimitCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                JCheckBox source = (JCheckBox)ev.getSource();
                previewLimitSpinBox.setEnabled(source.isSelected());
            }
        });
        }
        previewLimitSpinBox = new NumericSpinBox(0, Integer.MAX_VALUE);
    }

    public void onEntry() {
        DBConfig config = DBConfig.getInstance();
        setOptions(config);
    }

    public void onEntry(TraversableContext context) {
        DBConfig config = DBConfig.getInstance(context);
        setOptions(config);
    }

    /**
     * When dataFormat is present its values win, and the config passed in is never read.
     */
    private void setOptions(DBConfig config) {
        if (dataFormat!=null) {
            previewLimitCheckBox.setSelected(dataFormat.getUsePreviewLimit() );
            previewLimitSpinBox.setIntValue(dataFormat.getPreviewLimit());
        } else {
            previewLimitCheckBox.setSelected(config.getBoolean("IMPORT_USE_PREVIEW_LIMIT"));
            previewLimitSpinBox.setIntValue(config.getInt("IMPORT_PREVIEW_LIMIT"));
        }
    }

    /**
     * Saves the raw state, so a ticked box is stored even when its limit is zero.
     */
    public void onExit(TraversableContext context) throws TraversalException {
        DBConfig config = DBConfig.getInstance(context);
        config.putBoolean("IMPORT_USE_PREVIEW_LIMIT",previewLimitCheckBox.isSelected());
        config.putInt("IMPORT_PREVIEW_LIMIT",previewLimitSpinBox.getIntValue());
    }

}
