/*
 * Table model listing extract objects, one per row, with three columns: the object's URL, a column
 * list and a where clause. setTable installs a renderer that shows each URL as an optionally
 * schema-qualified name with its icon, and an editor for String columns that puts an edit button
 * in the cell. Pressing the button opens a dialog holding a column or predicate panel. On OK the
 * panel's text becomes the editor value, which JTable passes back through setValueAt into the
 * ExtractObject; on cancel nothing is stored. The column list can be edited only when the object's
 * export format allows column filtering.
 */
package oracle.dbtools.raptor.extract.models;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.extract.ExtractResources;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.controls.SquareIconButton;
import oracle.dbtools.raptor.controls.listtable.ListTableModel;
import oracle.dbtools.raptor.extract.ui.panels.ColumnPanel;
import oracle.dbtools.raptor.extract.ui.panels.PredicatePanel;
import oracle.dbtools.raptor.format.IExportFormatOptions;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.javatools.icons.OracleIcons;

public class FilterListTableModel extends ListTableModel<ExtractObject> {

	private static final long serialVersionUID = 1L;

    /**
     * Model column indices; they must match the order of COL_NAMES and COL_TIPS.
     */
    private final static int URL = 0;
    private final static int COLUMNS = 1;
	private static final int WHERE = 2;

	private static final String[] COL_NAMES = {
		ExtractResources.getString("EO_URL"),
		ExtractResources.getString("EO_COLUMNS"),
		ExtractResources.getString("EO_WHERE")
	};

	private static final String[] COL_TIPS = {
		ExtractResources.getString("EO_URL_TIP"),
		ExtractResources.getString("EO_COLUMNS_TIP"),
		ExtractResources.getString("EO_WHERE_TIP")
	};

    public FilterListTableModel() {
        super(COL_NAMES, COL_TIPS);
    }

    @Override
    public void setTable(JTable table) {
        super.setTable(table);

        // The renderer applies to columns whose class is java.net.URL and the editor to String
        // columns; which columns those are depends on the class the base model reports for each.
        table.setDefaultRenderer(URL.class, new URLCellRenderer());
        table.setDefaultEditor(String.class, new CustomCellEditor());

        // Lets a typed key start editing and move focus into the editor component, whose panel
        // passes focus on to its button.
        table.setSurrendersFocusOnKeystroke(true);

        // Single selection together with cell selection means one cell at a time is picked for
        // editing.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setCellSelectionEnabled(true);
    }

    @Override
    protected Object getValueAt(ExtractObject dao, int columnIndex) {
        switch (columnIndex) {
            case URL:
                return dao.getUrl();
            case COLUMNS:
                return dao.getColumns();
            case WHERE:
                return dao.getWhere();
            default:
                return null;
        }
    }

    @Override
    protected boolean isCellEditable(ExtractObject object, int columnIndex) {
        switch (columnIndex) {
            case URL:
                return false;
            case COLUMNS:
                // The cast requires the current data format's options to implement
                // IExportFormatOptions; missing options make the column list read-only.
                IExportFormatOptions current = (IExportFormatOptions)object.getListModel().getDataFormat().getOptions();
                return current!=null && current.isColumnListFilterable();
            case WHERE:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void setValueAt(Object value, ExtractObject object, int columnIndex) {
        // The URL column is never editable, so only the column list and where clause are written
        // back. The value is the editor's String, which getCellEditorValue never lets be null.
        switch (columnIndex) {
            case COLUMNS:
                object.setColumns((String) value);
                break;
            case WHERE:
                object.setWhere((String) value);
                break;
        }
    }

    class URLCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {

            String text = null == value ? null : value.toString();
            URL dbUrl = null;

            // Values that are not URLs keep their toString text and leave the stored URL null.
            if (value != null && (value instanceof URL)) {
                dbUrl = (URL) value;
                
                String connName = DBURLFormatHelper.getConnectionName(dbUrl);
                // The login user of the named connection decides whether the schema has to be
                // shown.
                String user = connName == null ? null : Connections.getInstance().getConnectionInfo(connName).getProperty("user");
                String schema = DBURLFormatHelper.getSchema(dbUrl);
                // Example: connection user "HR", schema "SCOTT" and name "EMP" show "SCOTT.EMP";
                // with schema "HR" or an empty schema only "EMP" is shown.
                if( user != null && schema!= null  && schema.length()>0 && !user.equals(schema)) {
                    text = schema + "." + DBURLFormatHelper.getName(dbUrl);
                } else {
                    text = DBURLFormatHelper.getName(dbUrl);
                }
            }

            JLabel label = (JLabel) super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);

            // Keeps the URL on the label as a client property under the key "URL".
            label.putClientProperty("URL", dbUrl);
            label.setIcon(DBURLFormatHelper.getIcon(dbUrl));

            return label;
        }
    }

    /**
     * A single instance serves every edit in the table. Its fields are overwritten on each
     * getTableCellEditorComponent call, so they describe the cell being edited, while _whereEditor
     * keeps the last predicate panel across edits.
     */
    class CustomCellEditor extends AbstractCellEditor implements TableCellEditor {

		private static final long serialVersionUID = 1L;
		JTable _table;
        ExtractObject _dataObject;
        Object _value;
        int _rowIndex;
        int _vColIndex;
        ColumnPanel _columnEditor;
        PredicatePanel _whereEditor;
        JButton       _editButton; 

        /**
         * Prepare to edit the specified cell.
         *
         * @param table The table containing the cell.
         * @param value The current value of the cell.
         * @param isSelected Whether the cell is selected.
         * @param row The row number of the cell being edited.
         * @param column The column number of the cell being edited.
         * @return The component used to edit the cell.
         */
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            _table = table;
            _value = value;
            // Converting view indices to model indices picks the right row object and column even
            // when the table is sorted or its columns are moved.
            _rowIndex = table.convertRowIndexToModel(row);
            _vColIndex = table.convertColumnIndexToModel(column);
            ListTableModel model = (ListTableModel)table.getModel();
            _dataObject = (ExtractObject)model.getRowList().get(_rowIndex);
            
            _editButton = new SquareIconButton( OracleIcons.getIcon("edit.png"));
            _editButton.setMargin(new Insets(2,2,2,2));
        	_editButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					handleEdit();
				}
        	});

        	
            // requestFocus is redirected to the edit button, so focus handed to the cell lands on
            // a control that can be pressed.
            JPanel panel = new JPanel(new BorderLayout()) {
        		private static final long serialVersionUID = 1L;
        		public void requestFocus() {
        			_editButton.requestFocus();
        		}
        	};
            panel.setName("CustomCellEditor.Panel" + column);
            // The current text is shown read-only, which expects the cell value to be a String or
            // null.
            panel.add("Center", new JLabel((String)value));
            panel.add("East", _editButton);
        	_editButton.setName("CustomCellEditor.EditButton" + column);
            return panel;
        }

        private void handleEdit() {
            // Only model column 1 (COLUMNS) opens the column picker; any other editable column, in
            // practice WHERE, opens the predicate editor.
            if (isColumnEdit()) {
                // Edit column(s)
            	_columnEditor = new ColumnPanel(_dataObject, (String)_table.getModel().getValueAt(_rowIndex, _vColIndex));

            	Dimension panelsize = _columnEditor.getPreferredSize();
            	int h = (int) panelsize.getHeight();
            	// Widens the column panel by 200 pixels over its preferred width, keeping its
            	// height, before it goes into the dialog.
            	panelsize.setSize(((int) panelsize.getWidth()) + 200, h);
            	_columnEditor.setSize(panelsize);
            	_columnEditor.setPreferredSize(panelsize);
                HelpSystem.getHelpSystem().registerTopic(_columnEditor, "f1_idedexporttabledata_html");
                if (WizardLauncher.runDialog(getDialog(_columnEditor, ExtractResources.getString("EO_TITLE_COLUMNS"))))
                {
                	// After a column change, a where editor left over from an earlier edit is
                	// marked dirty.
                	if (_whereEditor != null)
                		_whereEditor.setDirty();
                    _value = _columnEditor.toString();
                    // stopCellEditing makes JTable read getCellEditorValue and pass it to
                    // setValueAt, which stores it in the ExtractObject.
                    stopCellEditing();
                } else {
                    cancelCellEditing();
                }
            } else {
                // Edit where clause
                _whereEditor = new PredicatePanel(_dataObject, (String) _table.getModel().getValueAt(_rowIndex,_vColIndex));
                HelpSystem.getHelpSystem().registerTopic(_whereEditor, "f1_idedexporttabledata_html");
                _whereEditor.setVerticalDisplay(false);
                if (WizardLauncher.runDialog(getDialog(_whereEditor, ExtractResources.getString("EO_TITLE_WHERE")))) {
                    // The predicate panel's table is copied back to the object before the where
                    // text becomes the editor value.
                    _dataObject.setTable(_whereEditor.getTable());
                    _value = _whereEditor.toString();
                    stopCellEditing();
                } else {
                    cancelCellEditing();
                }
            }
            // Return focus to the table once the dialog is closed

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// invokeLater runs this after the dialog has closed and editing has ended; a
					// table that is no longer visible is not asked for focus.
					if( _table.isVisible()) {
						_table.requestFocusInWindow();
					}
				}
			});
        }

        private JEWTDialog getDialog(Component editor, String title) {
            JEWTDialog dialog = OnePageWizardDialogFactory.createJEWTDialog(editor, null, title, 5);
            dialog.setResizable(true);
            dialog.setOKButtonEnabled(true);

            return dialog;
        }

        public Object getCellEditorValue() {
            // An edit that never set a value reports an empty string instead of null.
            return (_value == null) ? "" : _value;
        }
        
        private boolean isColumnEdit( ) {
        	return _vColIndex == 1;
        }
    }

}
