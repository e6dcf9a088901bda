package oracle.dbtools.raptor.config;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;

import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * Provides a check box that lets the user choose whether import uses
 * NLS numeric settings.
 * 
 * onEntry() without a context reads the defaults outside a traversable;
 * onEntry(TraversableContext) reads them from the context's preferences.
 * When a data format was given, its setting takes precedence over the
 * preferences. onExit(TraversableContext) stores the selection.
 */

public class ImportNlsNumericPanel 
{
	private JCheckBox                     nlsNumericCheckBox;
	private ImportDataFormat dataFormat;


	private static final long serialVersionUID = -2739487292165944123L;

	/**
	 * this() builds the check box before dataFormat is set, so dataFormat is still null during
	 * jbInit.
	 */
	public ImportNlsNumericPanel(ImportDataFormat dataFormat) {
		this();
		this.dataFormat = dataFormat;
	}

	public ImportNlsNumericPanel() {
		try {
			jbInit();
		} catch (Exception e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING,
					e.getStackTrace()[0].toString(),
					e);
		}
	}

	private void jbInit() throws Exception {
		initNlsNumeric();		
	}


	public JCheckBox getUseNlsNumeric(){
		return nlsNumericCheckBox;
	}

	void initNlsNumeric(){
		nlsNumericCheckBox = new JCheckBox();
		// The check box is selected by default until onEntry loads a value.
		nlsNumericCheckBox.setSelected(true);
		nlsNumericCheckBox.setText(DataImportArb.getString("NLS_NUMERIC"));
	}
	/**
	 * Initialize from the DB Config 
	 */
	public void onEntry() {
		// This reads the config without a traversable context.
		setOptions(DBConfig.getInstance());
	}
	
	public void onEntry(TraversableContext context) {
		setOptions(DBConfig.getInstance(context));
	}
	
	private void setOptions(DBConfig dbconfig){
		// A data format overrides the preference. onExit still writes the shown value, so a value
		// taken from the data format is saved as the preference.
		if(dataFormat != null){
			nlsNumericCheckBox.setSelected(dataFormat.getUseNlsNumeric());
		}else{
			nlsNumericCheckBox.setSelected(dbconfig.getBoolean("IMPORT_USE_NLS_NUMERIC"));
		}
	}

	/**
	 * Update the preferences
	 *
	 * @param context
	 * @throws TraversalException
	 */
	public void onExit(TraversableContext context) throws TraversalException {
		DBConfig dbconfig = DBConfig.getInstance(context);
		dbconfig.putBoolean("IMPORT_USE_NLS_NUMERIC", nlsNumericCheckBox.isSelected());
	}


}
