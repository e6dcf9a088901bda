package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import oracle.bali.ewt.shuttle.ListPicker;
import oracle.bali.ewt.shuttle.ReorderableListPicker;
import oracle.bali.ewt.shuttle.Shuttle;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * An ActionControl allowing items from one list to be selected and added to
 * another list.
 */
public class SelectionActionControl extends ActionControl implements LayoutControl {
	/**
	 * Bit set of AUGMENTABLE_LIST and ORDERABLE_LIST. createUI reads it, so it must be assigned
	 * before createUI runs.
	 */
	private int _capabilities;
	private Shuttle _shuttle;
	private JList _lstFrom;
	private JList _lstTo;
	private DefaultListModel _mdlFrom;
	private DefaultListModel _mdlTo;
	private ListPicker _pckFrom;
	private ListPicker _pckTo;
	private JTextField _newValueField;
	private JButton _addNewButton;	
	private JPanel _ui;
	private String _title;
	/**
	 * Baseline for getAddedItems and getRemovedItems. It holds the reference passed to the last
	 * resetListContents, not a copy, so later changes to that caller's list change the computed
	 * differences.
	 */
	private List<String> _initialItems;
	
	public final static int AUGMENTABLE_LIST = 1 << 0; // List can be added to
														// after creation;
														// includes a text field
														// and button for doing
														// so
	public final static int ORDERABLE_LIST = 1 << 1; // Elements in list can be
														// explicitly reordered
														// as well as being
														// ordered by insertion
														// order

	public final static String SELECTED_ITEMS = "SELECTED_ITEMS";
	public final static String HIGHLIGHTED_ITEMS = "HIGHLIGHTED_ITEMS";
	public final static String ADDED_ITEMS = "ADDED_ITEMS";
	public final static String REMOVED_ITEMS = "REMOVED_ITEMS";

	/**
	 * Creates a SelectionActionControl with the specified name consisting of
	 * the specified toItems. The "to" list will rely exclusively on reselection
	 * to augment its list of items.
	 * 
	 * @param name
	 *            the name for this control
	 * @param title
	 *            a title for this control
	 * @param toItems
	 *            the list of values for the "to" list
	 */
	public SelectionActionControl(String name, String title, List<String> toItems) {
		this(name, title, 0, toItems, null);
	}

	/**
	 * Creates a SelectionActionControl with the specified name consisting of
	 * the specified toItems and fromItems. The "to" list will rely exclusively
	 * on reselection to augment its list of items.
	 * 
	 * @param name
	 *            the name for this control
	 * @param title
	 *            a title for this control
	 * @param toItems
	 *            the list of values for the "to" list
	 * @param fromItems
	 *            the list of values for the "from" list
	 */
	public SelectionActionControl(String name, String title, List<String> toItems, List<String> fromItems) {
		this(name, title, 0, toItems, fromItems);
	}

	/**
	 * Creates a SelectionActionControl with the specified name consisting of
	 * the specified toItems. The "to" list will have the specified capabilities
	 * such as being augmentable.
	 * 
	 * @param name
	 *            the name for this control
	 * @param title
	 *            a title for this control
	 * @param capabilities
	 *            the capabilities of the "to" list (augmentable, orderable)
	 *            formed by or-ing together the defined capability flags
	 *            - immutable by default(0)
	 * @param toItems
	 *            the list of values for the "to" list
	 */
	public SelectionActionControl(String name, String title, int capabilities, List<String> toItems) {
		this(name, title, capabilities, toItems, null);
	}

	/**
	 * Creates a SelectionActionControl with the specified name consisting of
	 * the specified toItems and fromItems. The "to" list will have the
	 * specified capabilities such as being augmentable.
	 * 
	 * @param name
	 *            the name for this control
	 * @param title
	 *            a title for this control
	 * @param capabilities
	 *            the capabilities of the "to" list (augmentable, orderable)
	 *            formed by or-ing together the defined capability flags
	 *            - immutable by default(0)
	 * @param toItems
	 *            the list of values for the "to" list
	 * @param fromItems
	 *            the list of values for the "from" list
	 */
	public SelectionActionControl(String name, String title, int capabilities, List<String> toItems,
			List<String> fromItems) {
		super(name, null, true);
		_title = title;
		_capabilities = capabilities;
		// Must come after _title and _capabilities are set, because createUI reads both.
		_ui = createUI(toItems, fromItems);
	}

	@Override
	public Value getValue() {
		Value value = new Value();
		value.addList(SELECTED_ITEMS, getSelectedItems());
		value.addList(HIGHLIGHTED_ITEMS, getHighlightedItems());
		value.addList(ADDED_ITEMS, getAddedItems());
		value.addList(REMOVED_ITEMS, getRemovedItems());
		return value;
	}

	@Override
	public Component getUI() {
		return _ui;
	}

	@Override
	public void setEditable(boolean editable) {
		// _shuttle and _lstTo are always built. The "from" list exists only when fromItems was
		// given, and the text field and button only with AUGMENTABLE_LIST, so those are
		// null-checked.
		_shuttle.setEnabled(editable);
		if (_lstFrom != null)
			_lstFrom.setEnabled(editable);
		_lstTo.setEnabled(editable);
		if (_newValueField != null)
			_newValueField.setEditable(editable);
		if (_addNewButton != null)
			_addNewButton.setEnabled(editable);
	}

	/**
	 * Row 0 holds the text field and button when augmentable. The shuttle goes on the next row and
	 * spans both columns.
	 */
	private JPanel createUI(List<String> toItems, List<String> fromItems) {
		JPanel panel = new JPanel(new GridBagLayout());
		if (_title != null) {
			panel.setBorder(new TitledBorder(_title));
		}

		int line = 0;
		if (hasCapability(AUGMENTABLE_LIST)) {
			_newValueField = new JTextField();
			_newValueField.setName("newValueField");
			_addNewButton = new JButton(UiResources.getString("ADD_BUTTON_LABEL"));
			_addNewButton.setName("addNewButton");
			_addNewButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					String text = _newValueField.getText();
					// Empty text and values already in the "to" list are ignored. An accepted
					// value also leaves the "from" list, so it never sits in both. The text field
					// is not cleared.
					if (text != null && !text.equals("") && !_mdlTo.contains(text)) {
						_mdlTo.addElement(text);
						if (_mdlFrom != null)
							_mdlFrom.removeElement(text);
					}
				}
			});
			panel.add(_newValueField, LayoutControl.GBC.gbc(0, line, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START,
					LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
			panel.add(_addNewButton,
					LayoutControl.GBC.gbc(1, line, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_END_CONTROL2BUTTON));
			line++;
		}
		_shuttle = new Shuttle();
		_shuttle.setName("shuttle");
		// Without a "from" list, both header slots get empty labels.
		if (fromItems == null) {
			_shuttle.add(new JLabel(), "FromHeader");
			_shuttle.add(new JLabel(), "ToHeader");
		}
		_lstTo = new JList();
		_lstTo.setName("lstTo");
		_mdlTo = new DefaultListModel();
		_lstTo.setModel(_mdlTo);
		// ORDERABLE_LIST only changes which picker wraps the "to" list. The model stays the same.
		_pckTo = hasCapability(ORDERABLE_LIST) ? new ReorderableListPicker(_lstTo) : new ListPicker(_lstTo);
		_shuttle.setToPicker(_pckTo);

		if (fromItems != null) {
			_lstFrom = new JList();
			_lstFrom.setName("lstFrom");
			_mdlFrom = new DefaultListModel();
			_lstFrom.setModel(_mdlFrom);
			_pckFrom = new ListPicker(_lstFrom);
			_shuttle.setFromPicker(_pckFrom);
		} else {
			// With no "from" list there is nothing to move items from, so the shuttle is told to
			// show no buttons.
			_shuttle.setButtonsShown(0);
		}
			
		_shuttle.setEnabled(true);
		_shuttle.validate();

		// The inset depends on whether the augment row took line 0.
		panel.add(_shuttle, GBC.gbc(0, line, 2, 1, (line == 0 ? LayoutControl.GBC.Inset.CENTER_FULL
				: LayoutControl.GBC.Inset.PAGE_END_FULL), LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY));

		// Needs _mdlTo and, if present, _mdlFrom to exist, so it must stay after both models are
		// built.
		resetListContents(toItems, fromItems);
		return panel;
	}

	/**
	 * Resets the items in the "to" list without changing the contents in the
	 * "from" list
	 * 
	 * @param toItems
	 *            the new items for "to" list
	 */
	public void resetListContents(List<String> toItems) {
		resetListContents(toItems, null);
	}

	/**
	 * Resets the items in both the "to" and "from" lists
	 * 
	 * @param toItems
	 *            the new items for "to" list
	 * @param fromItems
	 *            the new items for "from" list
	 */
	public void resetListContents(List<String> toItems, List<String> fromItems) {
		// toItems must not be null, because the for-each below throws NullPointerException on
		// null.
		_mdlTo.removeAllElements();

		for (String element : toItems) {
			_mdlTo.addElement(element);
		}

		// The "from" list is kept when fromItems is null, which is how the one-argument overload
		// works. It also has no effect when the control was built without a "from" list.
		if (fromItems != null && _mdlFrom != null) {
			_mdlFrom.removeAllElements();
			for (String element : fromItems) {
				_mdlFrom.addElement(element);
			}
		}
		// baseline for computing added and removed items
		_initialItems = toItems;
	}

	@Override
	public void enableUI(boolean enabled) {
		super.enableUI(enabled);
		if (_lstFrom != null)
			_lstFrom.setEnabled(enabled);
		if (_lstTo != null)
			_lstTo.setEnabled(enabled);
		if (_addNewButton != null)
			_addNewButton.setEnabled(enabled);
		if (_newValueField != null)
			_newValueField.setEnabled(enabled);
		if (_shuttle != null)
			_shuttle.setEnabled(enabled);
	}

	/**
	 * Returns every entry of the "to" model in display order, whether or not it is highlighted.
	 */
	private List<String> getSelectedItems() {
		List list = new ArrayList();

		for (int i = 0; i < _mdlTo.size(); i++) {
			list.add((String) _mdlTo.get(i));
		}

		return list;
	}

	private List<String> getHighlightedItems() {
		List list = new ArrayList();
		Object[] values = _lstTo.getSelectedValues();

		for (int i = 0; i < values.length; i++) {
			list.add((String) values[i]);
		}

		return list;
	}

	/**
	 * Items present now but not in the baseline. Example: baseline [a, b], "to" list [b, c] gives
	 * added [c] and removed [a]. Membership is by set, so duplicates only matter by value.
	 */
	private List<String> getAddedItems() {
		ArrayList<String> addedItems = new ArrayList<String>();
		Set<String> checkValues = new HashSet<String>(_initialItems);

		for (String value : getSelectedItems()) {
			if (!checkValues.contains(value))
				addedItems.add(value);
		}

		return addedItems;
	}

	/**
	 * The mirror of getAddedItems: baseline items no longer in the "to" list, in baseline order.
	 */
	private List<String> getRemovedItems() {
		ArrayList<String> removedItems = new ArrayList<String>();
		Set<String> checkValues = new HashSet<String>(getSelectedItems());

		for (String value : _initialItems) {
			if (!checkValues.contains(value))
				removedItems.add(value);
		}

		return removedItems;
	}

	/**
	 * True only if every bit of toCheck is set. With _capabilities 3, both flags pass; with 1,
	 * ORDERABLE_LIST fails.
	 */
	private boolean hasCapability(int toCheck) {
		return (toCheck & _capabilities) == toCheck;
	}
}
