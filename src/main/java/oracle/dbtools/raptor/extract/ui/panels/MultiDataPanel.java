/*
 * Builds the data-extraction object panel: an editable table of objects chosen for data export
 * with a global WHERE field below it. getPanel must run first, because it creates the table model
 * that setDataObjects fills. setDataObjects must also run before any typing, because the key
 * listener writes each edit straight into the ExtractListModel it stores. The global WHERE text
 * lives in that list model, not in this panel.
 */
package oracle.dbtools.raptor.extract.ui.panels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.raptor.extract.ExtractResources;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.controls.listtable.ListTablePanel;
import oracle.dbtools.raptor.extract.models.FilterListTableModel;
import oracle.javatools.ui.ExtendedTextField;

public class MultiDataPanel extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;
	/** Provides Export Data table contents */
	private ListTablePanel<ExtractObject> _exportDataTablePanel;
	private FilterListTableModel _exportDataTableModel;
	private ExtractListModel _listModel =  null;
	private List<ExtractObject> _EDOList = null;
	private ExtendedTextField _globalPredicate;
	private JLabel _globalWhere = new JLabel(ExtractResources.getString("EO_PRED_GLOBAL_WHERE"));

	public void setDataObjects(ExtractListModel elm) {
		_listModel = elm;
		// Only objects with the OPT_EXTRACT_DATA option, across all object types, are listed.
		_EDOList = _listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS, new int[]{ExtractListModel.OPT_EXTRACT_DATA});
		_exportDataTableModel.setRowList(_EDOList);
	}
	
	public JPanel getPanel() {
		_exportDataTableModel = new FilterListTableModel();
		// initTablePanel is overridden so the table panel holds just its scroll pane in the center
		// and nothing else.
		this._exportDataTablePanel = new ListTablePanel<ExtractObject>(_exportDataTableModel) {
                        private static final long serialVersionUID = 1L;
			@Override
			protected void initTablePanel() {
				setLayout(new BorderLayout());
				add(getTableScrollPane(), BorderLayout.CENTER);
			}

		};
		_exportDataTablePanel.setEditable(true);
		this._globalPredicate = new ExtendedTextField();
		_globalPredicate.addKeyListener(new KeyListener() {
			// keyReleased fires after the character is in the field, so getText already includes
			// the last keystroke; each release replaces the whole global WHERE in the model.
			public void keyReleased(KeyEvent e) {
				_listModel.setGlobalWhere(_globalPredicate.getText());
			}
			public void keyTyped(KeyEvent e) {
			}
			public void keyPressed(KeyEvent e) {
			}									
		});
		JPanel filterPanel = new JPanel();
		_globalPredicate.setColumns(40);
		filterPanel.setLayout(new BorderLayout(8, 6));
		filterPanel.add(_globalWhere,BorderLayout.WEST);
		filterPanel.add(_globalPredicate,BorderLayout.CENTER);
		this.setLayout(new GridBagLayout());
		// The table sits at row 0 with vertical weight and the filter at row 10; the empty rows
		// between have no height, so the filter sits directly under the table.
		this.add(_exportDataTablePanel,
				new GridBagConstraints(0, 0, 1, 4, 1.0, 0.3, GridBagConstraints.NORTHWEST,
						GridBagConstraints.BOTH, new Insets(0,0,0,0),0, 0));
		this.add(filterPanel, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0,
				GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 0, 0, 0 ), 0, 0));

		return this;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	public Component getInitialFocus() {
		// Before getPanel has created the table, focus falls back to this panel.
		if (null == _exportDataTablePanel)
			return this;
		return _exportDataTablePanel.getInitialFocus();
	}

}
