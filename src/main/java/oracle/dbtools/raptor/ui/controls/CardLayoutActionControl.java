/*
 * Shows one child control's UI at a time, with the chosen card's key as this control's value. Each
 * map entry gives a card: the value's component, stored under the entry's key. Children are
 * collected into childControls in the map's iteration order and are returned by getChildControls.
 * When the panel reports a newly selected card, property-change listeners are fired, either
 * plainly or with the control's name. The panel is also kept in cardPanel, which setEditable and
 * enableUI use directly.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.panels.CardLayoutPanel;
import oracle.dbtools.raptor.ui.panels.CardLayoutPanel.Type;
import oracle.javatools.util.ArrayMap;

public class CardLayoutActionControl extends ContainerActionControl {

	/**
	 * The same panel that setUI receives. createUI assigns it as a side effect, so it is set once
	 * any constructor returns.
	 */
	private CardLayoutPanel cardPanel;
	private List<ActionControl> childControls;
	public CardLayoutActionControl(String name, String title, Type type, Map<?, ActionControl> children) {
		super(name, title);
		// Must exist before createUI runs, because createUI appends each child to it.
		childControls = new ArrayList<ActionControl>();
		CardLayoutPanel panel = createUI(null, type, children);
		setUI(panel);
	}
	
	public CardLayoutActionControl(Type type, Map<?, ActionControl> children) {
		this(null, null, type, children);
	}
	
	public CardLayoutActionControl(String name, String title, Type type, String selected, Map<?, ActionControl> children) {
		super(name, title);
		childControls = new ArrayList<ActionControl>();
		CardLayoutPanel panel = createUI(selected, type, children);
		setUI(panel);
	}
	
	/**
	 * With addName true, selection changes fire listeners with this control's name instead of the
	 * unnamed notification.
	 */
	public CardLayoutActionControl(String name, String title, Type type, String selected, Map<?, ActionControl> children, boolean addName) {
		super(name, title);
		childControls = new ArrayList<ActionControl>();
		CardLayoutPanel panel = createUI(name, selected, type, children, addName);
		setUI(panel);
	}
	
	protected CardLayoutPanel createUI(String selected, Type type, Map<?, ActionControl> children) {
		// Pairs each child's key with its UI component for the panel, in the iteration order of
		// the given map.
		Map<Object, Component> panels = new ArrayMap<Object, Component>();
		for(Entry<?, ActionControl> entry : children.entrySet()) {
			ActionControl control = entry.getValue();
			childControls.add(control);
			panels.put(entry.getKey(), control.getUI());
		}
		
		cardPanel = new CardLayoutPanel(panels, selected, type);
		cardPanel.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED events notify listeners. If a switch also reports DESELECTED for
				// the old card, listeners still fire once.
				if(e.getStateChange() == ItemEvent.SELECTED)
					firePropertyChangeListeners();
			}
		});
		return cardPanel;
	}
	
	protected CardLayoutPanel createUI(final String name, String selected, Type type, Map<?, ActionControl> children, boolean addName) {
		Map<Object, Component> panels = new ArrayMap<Object, Component>();
		for(Entry<?, ActionControl> entry : children.entrySet()) {
			ActionControl control = entry.getValue();
			childControls.add(control);
			panels.put(entry.getKey(), control.getUI());
		}
		
		cardPanel = new CardLayoutPanel(panels, selected, type);
		if(addName) {
			cardPanel.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if(e.getStateChange() == ItemEvent.SELECTED)
						firePropertyChangeListeners(name);
				}
			});
		} else {
			cardPanel.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if(e.getStateChange() == ItemEvent.SELECTED)
						firePropertyChangeListeners();
				}
			});
		}
		return cardPanel;
	}
	
	@Override
	public CardLayoutPanel getUI() {
		return (CardLayoutPanel) super.getUI();
	}

	@Override
	public Value getValue() {
		Value value = new Value();
		// The selected key's toString becomes the value; with nothing selected the Value is left
		// unset. For cards keyed "A" and "B" with "B" chosen, the value is "B".
		Object selected = getUI().getSelectedItem();
		if(selected != null)
			value.set(selected.toString());
		return value;
	}
	
	/**
	 * The argument is a card key, as used in the children map given at construction.
	 */
	public void setSelected(Object selected) {
		getUI().setSelectedItem(selected);
	}

	@Override
	public List<ActionControl> getChildControls() {
		return childControls;
	}
	@Override
	public void setEditable(boolean editable) {
		super.setEditable(editable);
		// Besides the base handling, the card switcher itself is enabled or disabled to match.
		cardPanel.setEnabled(editable);
	}
	
	
	@Override
	public void enableUI(boolean value) {
		super.enableUI(value);
		cardPanel.setEnabled(value);
	}
}
