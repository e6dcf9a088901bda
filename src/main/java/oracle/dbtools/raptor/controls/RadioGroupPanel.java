/*
 * Shows one radio button per name in a single row, with the value at the same index as its action
 * command. ButtonGroup keeps exactly one button selected. Every button shares one internal
 * listener, which forwards its events to the listeners added by callers. values must be at least
 * as long as names.
 */
package oracle.dbtools.raptor.controls;

/**
 * JPanel that holds list of Radio Buttons.
 * 
 */
public class RadioGroupPanel extends javax.swing.JPanel {

	private static final long serialVersionUID = 1;

	private javax.swing.ButtonGroup group;
	private java.util.List<javax.swing.JRadioButton> buttons;

	private java.util.List<java.awt.event.ActionListener> _listeners;
	private java.awt.event.ActionListener _listener = new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			// Events that fire before any listener has been added are dropped, and listeners are
			// called in the order they were added.
			for (int i = 0; (_listeners != null && i < _listeners.size()); i++) {
				_listeners.get(i).actionPerformed(e);
			}
		}
	};

	public RadioGroupPanel(String[] names, String[] values) {
		super(new javax.swing.SpringLayout());
		process(names, values);
	}

	private void process(String[] names, String[] values) {
		this.group = new javax.swing.ButtonGroup();
		this.buttons = new java.util.ArrayList();
		int i;
		for (i = 0; i < names.length; i++) {
			javax.swing.JRadioButton button = new javax.swing.JRadioButton(
					names[i]);
			button.setActionCommand(values[i]);
			button.addActionListener(this._listener);
			// Preselecting the first button makes getSelectedValue return values[0] until the user
			// picks another. Empty names leaves the group with no selection, so it returns null.
			if (i == 0) {
				button.setSelected(true);
			}
			this.group.add(button);
			super.add(button);
			this.buttons.add(button);
		}
		// lay out all buttons in a single row
		SpringUtilities.makeCompactGrid(this, 1, i, 0, 0, 1, 1);
	}

	public void setSelectedValue(String value) {
		// The first button whose value matches is selected. An unknown value leaves the current
		// selection unchanged.
		for (int i = 0; i < this.buttons.size(); i++) {
			javax.swing.JRadioButton button = this.buttons.get(i);
			if (button.getActionCommand().equals(value)) {
				button.setSelected(true);
				break;
			}
		}
	}

	public String getSelectedValue() {
		javax.swing.ButtonModel model = this.group.getSelection();
		return model != null ? model.getActionCommand() : null;
	}

	public void addActionListener(java.awt.event.ActionListener listener) {
		if (this._listeners == null) {
			this._listeners = new java.util.ArrayList();
		}
		this._listeners.add(listener);
	}

}
