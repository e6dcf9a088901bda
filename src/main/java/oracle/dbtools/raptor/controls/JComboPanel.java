/*
 * Wraps a combo box filled with the type names from FormatRegistry.getTypes() and relays each of
 * the combo's action events to the listeners registered on the panel, in registration order.
 */
package oracle.dbtools.raptor.controls;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import oracle.dbtools.raptor.format.FormatRegistry;

public class JComboPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JComboBox _types;
	private List<ActionListener> _listeners;
	
	/**
	 * Does nothing until the first addActionListener creates the list.
	 */
	private ActionListener _listener = new ActionListener() {
		public void actionPerformed(ActionEvent e){		
			 for (int i=0; _listeners != null && i < _listeners.size(); i++) {
				 _listeners.get(i).actionPerformed(e);
			 }
		}
	};
	
	public JComboPanel() {
		super(new BorderLayout());

		process();
	}

	public void process() {
	 	List<String> list = FormatRegistry.getTypes();
	 	_types = new JComboBox();
	 	for (String t : list) {
	 		_types.addItem(t);
	 	}
	 	_types.addActionListener(_listener);
	 	add(_types);
	}
	
	/**
	 * On this non-editable combo, a value not in the list leaves the selection unchanged.
	 */
	public void setSelectedValue(String value) {
		_types.setSelectedItem(value);
	}
	
	public String getSelectedValue() {
		return (String) _types.getSelectedItem();
	}
	
	/**
	 * The list is created lazily; a listener added twice is called twice.
	 */
	public void addActionListener(ActionListener l) {
		if (_listeners == null) {
			_listeners = new ArrayList<ActionListener>();
		}
		
		_listeners.add(l);
	}
}
