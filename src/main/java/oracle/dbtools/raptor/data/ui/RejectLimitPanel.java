/*
 * Keeps a reject limit option as a checkbox and a spin box bounded 0 to Integer.MAX_VALUE that
 * starts at 100. Unlike the sibling panels it reads nothing on entry: both onEntry forms reset the
 * pair to ticked and 100. onExit copies both values into the ImportProperties stored under
 * IMPORT_PROPERTIES in the traversal context.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;

import oracle.bali.ewt.spinBox.NumericSpinBox;
import oracle.bali.ewt.spinBox.NumericSpinBoxModel;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

// simple panel with checkbox to limit rejects
public class RejectLimitPanel  {
	private JCheckBox rejectLimitCheckBox;
	private NumericSpinBox rejectLimitSpinBox;

	private boolean checkBoxControlled;
	private static final long serialVersionUID = -2739487292165944123L;

	public RejectLimitPanel() {
		this(true);
	}

	/**
	 * Exceptions while building are logged at WARNING and swallowed.
	 */
	public RejectLimitPanel(boolean checkBoxControlled) {
		try {
			this.checkBoxControlled=checkBoxControlled;
			jbInit();
		} catch (Exception e) {
			Logger LOGGER = Logger.getLogger(this.getClass().getName());
			LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString() , e);
		}
	}

	private void jbInit() throws Exception  {
		initRejectLimit();
	}

	public JCheckBox getRejectLimitCheckBox() {
		return rejectLimitCheckBox;
	}

	public NumericSpinBox getRejectLimitSpinBox() {
		return rejectLimitSpinBox;
	}

	void initRejectLimit() { 
		initRejectLimit(100);
	}

	void initRejectLimit(int limit) {
		rejectLimitCheckBox = new JCheckBox();
		rejectLimitCheckBox.setSelected(true);
		ResourceUtils.resButton(rejectLimitCheckBox,DataImportArb.getString("WIZARD_REJECT_LIMIT"));
		if (checkBoxControlled) {
			rejectLimitCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					JCheckBox source = (JCheckBox)ev.getSource();
					rejectLimitSpinBox.setEnabled(source.isSelected());
				}
			});
		}
		// After the box is created, its model is given the starting limit passed in;
		// initRejectLimit() passes 100.
		rejectLimitSpinBox = new NumericSpinBox(0, Integer.MAX_VALUE);
		((NumericSpinBoxModel) rejectLimitSpinBox.getModel()).skip(100);
		((NumericSpinBoxModel) rejectLimitSpinBox.getModel()).setValue(limit);
	}
	
	/**
	 * Changes only the number and leaves the checkbox state as it is.
	 */
	public void setRejectLimit(int limit) { 
		rejectLimitSpinBox.setIntValue(limit);	
	}
	
	public void onEntry() {
		setOptions();
	}

	public void onEntry(TraversableContext context) {
		setOptions();
	}

	/**
	 * Any value set through setRejectLimit before onEntry is replaced by 100 here.
	 */
	private void setOptions() {
		rejectLimitCheckBox.setSelected(true);
		rejectLimitSpinBox.setIntValue(100);
	}

	/**
	 * The context must hold an ImportProperties under IMPORT_PROPERTIES. The values are stored as
	 * they stand, so an unticked box still saves its number.
	 */
	public void onExit(TraversableContext context) throws TraversalException {
		ImportProperties ip = (ImportProperties)context.get("IMPORT_PROPERTIES");
		ip.put(ImportKeys.USE_REJECT_LIMIT, rejectLimitCheckBox.isSelected());
		ip.put(ImportKeys.REJECT_LIMIT, rejectLimitSpinBox.getIntValue());
	}
}
