/*
 * Panel with a single encoding combo box for the import wizard. The initial selection comes from
 * an ImportDataFormat when one was given, and otherwise from DBConfig under the configured key,
 * which is "IMP_ENCODING" unless another key was passed in. onExit always writes the selection
 * back to DBConfig under that key, even when the value came from the data format.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.Encodings;

/**
 * EncodingsPanel
 */
public class EncodingsPanel extends JPanel {

	private static final long serialVersionUID = 8795596616729365941L;

	private JComboBox encodings;
	private ImportDataFormat dataFormat;
	private String configEncoding = "IMP_ENCODING";

	public EncodingsPanel(ImportDataFormat dataFormat) {
		// Builds the combo first and then preselects the format's encoding right away, so the
		// panel is usable before onEntry.
		this();

		this.dataFormat = dataFormat;
		Encodings.initComboBox(encodings, true, dataFormat.getEncoding());
	}

	public EncodingsPanel(String configEncoding) {
		super();

		try {
			jbInit();
			// Assigned only after jbInit succeeds; if jbInit throws, the default key is kept.
			this.configEncoding = configEncoding;
		}

		catch (Exception e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING,
					e.getStackTrace()[0].toString(), e);
		}
	}

	public EncodingsPanel() {
		super();

		try {
			jbInit();
		}

		catch (Exception e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING,
					e.getStackTrace()[0].toString(), e);
		}
	}

	public JComboBox getEncodingComboBox() {
		return encodings;
	}

	//
	// Initialises the UI components.
	//
	private void jbInit() throws Exception {
		int index = 0;

		setLayout(new GridBagLayout());

		index = 1;

		initEncoding();
		// The combo sits in grid cell (1, 1), anchored top-left without stretching.
		add(encodings, new GridBagConstraints(1, index, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
	}

	//
	// Initialises the encoding <CODE>JComboBox</CODE>.
	//
	void initEncoding() {
		// Creates the combo only once, so repeated calls keep the same instance.
		if (encodings == null) {
			encodings = new JComboBox();
		}
	}

	/**
	 * init text encoding
	 * 
	 * @param context
	 */
	public void onEntry(TraversableContext context) {
		if (dataFormat != null) {
			Encodings.initComboBox(encodings, true, dataFormat.getEncoding());
		} else {
			DBConfig config = DBConfig.getInstance(context);
			Encodings.initComboBox(encodings, true,
					config.getString(configEncoding));
		}
	}

	public void onExit(TraversableContext context)
			throws TraversalException {
		DBConfig config = DBConfig.getInstance(context);
		config.putString(configEncoding, (String) encodings.getSelectedItem());
	}

}
