/*
 * Keeps a row-limit option as two Swing components, a checkbox and a spin box bounded 0 to
 * Integer.MAX_VALUE, which callers fetch through the getters and lay out themselves. Each onEntry
 * fills the components from the import format when one was given, else from DBConfig keys, or from
 * an ImportProperties map. Each onExit writes them back to DBConfig or to ImportProperties. The
 * components are built by the constructor, so onEntry and onExit depend on construction having
 * finished.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;

import oracle.bali.ewt.spinBox.NumericSpinBox;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

// simple panel with checkbox to limit load
public class LoadLimitPanel  {
    private JCheckBox loadLimitCheckBox;
    private NumericSpinBox loadLimitSpinBox;

    private boolean checkBoxControlled;
    private ImportDataFormat dataFormat;

    private static final long serialVersionUID = -2739487292165944123L;

    public LoadLimitPanel() {
        this(true);
    }
    public LoadLimitPanel(ImportDataFormat dataFormat, boolean checkBoxControlled) {
    	// Chains first, so dataFormat is still null while the components are built; it only takes
    	// effect in later onEntry calls.
    	this(checkBoxControlled);
    	this.dataFormat=dataFormat;
    }
    /**
     * Any exception from building the components is logged at WARNING, with the first stack frame
     * as the message, and is not rethrown, so the panel can be returned with null components.
     */
    public LoadLimitPanel(boolean checkBoxControlled) {
        try {
        	this.checkBoxControlled=checkBoxControlled;
            jbInit();
        } catch (Exception e) {
        	Logger LOGGER = Logger.getLogger(this.getClass().getName());
        	LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString() , e);
        }
    }

    private void jbInit() throws Exception  {
        initLoadLimit();
    }

    public JCheckBox getUseLoadLimitComponent() {
        return loadLimitCheckBox;
    }

    public NumericSpinBox getLoadLimitComponent() {
        return loadLimitSpinBox;
    }

    void initLoadLimit() {
        loadLimitCheckBox = new JCheckBox();
        loadLimitCheckBox.setSelected(true);
        ResourceUtils.resButton(loadLimitCheckBox,DataImportArb.getString("WIZARD_LOAD_LIMIT"));
        // With checkBoxControlled false no listener is added, so the spin box stays enabled
        // whatever the checkbox shows.
        if (checkBoxControlled) {
        loadLimitCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                JCheckBox source = (JCheckBox)ev.getSource();
                loadLimitSpinBox.setEnabled(source.isSelected());
            }
        });
        }
        loadLimitSpinBox = new NumericSpinBox(0, Integer.MAX_VALUE);
    }

    public void onEntry() {
        DBConfig config = DBConfig.getInstance();
        setOptions(config);
    }

    /**
     * Only keys present in the map overwrite the components; absent keys leave the current values,
     * and a null map changes nothing.
     */
    public void onEntry(ImportProperties properties) {
        if (properties != null) {
            if (properties.get(ImportKeys.USE_LOAD_LIMIT) != null) {
                loadLimitCheckBox.setSelected(properties.getValueBoolean(ImportKeys.USE_LOAD_LIMIT));
            }
            if (properties.get(ImportKeys.LOAD_LIMIT) != null) {
                loadLimitSpinBox.setIntValue(properties.getValueInteger(ImportKeys.LOAD_LIMIT));
            }
        }
    }


    public void onEntry(TraversableContext context) {
        DBConfig config = DBConfig.getInstance(context);
        setOptions(config);
    }

	/**
	 * An import format takes precedence, and the config is then not read at all.
	 */
	private void setOptions(DBConfig config) {
		if (dataFormat!=null) {
			loadLimitCheckBox.setSelected(dataFormat.getUseLoadLimit() );
			loadLimitSpinBox.setIntValue(dataFormat.getLoadLimit());
		} else {
			loadLimitCheckBox.setSelected(config.getBoolean("IMPORT_USE_LOAD_LIMIT"));
			loadLimitSpinBox.setIntValue(config.getInt("IMPORT_LOAD_LIMIT"));
		}
	}

    public void onExit(TraversableContext context) throws TraversalException {
        DBConfig config = DBConfig.getInstance(context);
        config.putBoolean("IMPORT_USE_LOAD_LIMIT",loadLimitCheckBox.isSelected());
        config.putInt("IMPORT_LOAD_LIMIT",loadLimitSpinBox.getIntValue());
    }

    /**
     * Unlike the config variant, this normalises the pair so the limit counts only when the box is
     * checked and the number is above zero. For example, checked with 500 stores 500 and true,
     * while checked with 0, or unchecked with 500, stores 0 and false.
     */
    public void onExit(ImportProperties properties) throws TraversalException {
    	int value = loadLimitSpinBox.getIntValue();
        if (loadLimitCheckBox.isSelected() && value>0) {
            properties.put(ImportKeys.LOAD_LIMIT, value);
            properties.put(ImportKeys.USE_LOAD_LIMIT, true);
        } else  {
            properties.put(ImportKeys.LOAD_LIMIT, 0);
            properties.put(ImportKeys.USE_LOAD_LIMIT, false);
        }
    }

}
