/*
 * Keeps a maximum column length option as a checkbox and a spin box bounded 0 to
 * Integer.MAX_VALUE, which callers fetch through the getters and place themselves. onEntry fills
 * them from the import format when one was given, else from the DBConfig of the traversal context.
 * onExit writes both values back to that config. The components are built by the constructor, so
 * the entry and exit calls depend on it having finished.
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

// simple panel to enter max length of columns
public class MaxLengthPanel  {
    private JCheckBox maxLengthCheckBox;
    
    private boolean checkBoxControlled;

    private NumericSpinBox maxLengthSpinBox;
    private ImportDataFormat dataFormat;

    private static final long serialVersionUID = -2739487292165944123L;

    public MaxLengthPanel() {
        this(true);
    }
    /**
     * dataFormat is set after the chained constructor, so it plays no part in building the
     * components and is only read by onEntry.
     */
    public MaxLengthPanel( ImportDataFormat dataFormat, boolean checkBoxControlled) {
    	this(checkBoxControlled);
        this.dataFormat= dataFormat;
    }
    /**
     * A failure while building is logged at WARNING and swallowed, which can leave the components
     * null.
     */
    public MaxLengthPanel(boolean checkBoxControlled) {
        try {
        	this.checkBoxControlled=checkBoxControlled;
            jbInit();
        } catch (Exception e) {
        	Logger LOGGER = Logger.getLogger(this.getClass().getName());
        	LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString() , e);
        }
    }

    private void jbInit() throws Exception  {
        initMaxLength();
    }

    public JCheckBox getMaxLengthCheckBox() {
        return maxLengthCheckBox;
    }

    public NumericSpinBox getMaxLengthSpinBox() {
        return maxLengthSpinBox;
    }

    void initMaxLength() {
        maxLengthCheckBox = new JCheckBox();
        maxLengthCheckBox.setSelected(true);
        ResourceUtils.resButton(maxLengthCheckBox,DataImportArb.getString("IMPORT_MAX_LENGTH"));
        // Only when checkBoxControlled is true does a user click on the checkbox enable or disable
        // the spin box.
        if (checkBoxControlled) {
        	maxLengthCheckBox.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent ev) {
	                JCheckBox source = (JCheckBox)ev.getSource();
	                maxLengthSpinBox.setEnabled(source.isSelected());
	            }
	        });
        }
        maxLengthSpinBox = new NumericSpinBox(0, Integer.MAX_VALUE);
    }


    public void onEntry(TraversableContext context) {
    	if (dataFormat!=null) {
    		maxLengthCheckBox.setSelected(dataFormat.getUseMaxLength());
    		maxLengthSpinBox.setIntValue(dataFormat.getMaxLength());
    	} else {
	        DBConfig config = DBConfig.getInstance(context);
	        maxLengthCheckBox.setSelected(config.getBoolean("IMPORT_USE_MAX_LENGTH"));
	        maxLengthSpinBox.setIntValue(config.getInt("IMPORT_MAX_LENGTH"));
    	}
    }

    /**
     * Both values are stored as shown, so an unchecked box still saves its length number.
     */
    public void onExit(TraversableContext context) throws TraversalException {
        DBConfig config = DBConfig.getInstance(context);
        config.putInt("IMPORT_MAX_LENGTH",maxLengthSpinBox.getIntValue());
        config.putBoolean("IMPORT_USE_MAX_LENGTH",maxLengthCheckBox.isSelected());
    }

}
