/*
 * Renders each source column in a list by its source column name, in bold when its load field is
 * checked and in italic otherwise. An icon comes from the column's validator: exception for severe
 * or error results, warning for any other non-success result, and none on success. setProperties
 * must run before the first cell is drawn, since it supplies the load file and validators that
 * rendering reads.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.validators.LoadFieldValidator;
import oracle.javatools.icons.OracleIcons;

public class SourceColumnDefRenderer extends DefaultListCellRenderer {
	private static final long serialVersionUID = -3737233884717137960L;
	private Font _defaultFont;
	private Font _touchedFont;
	private ImportProperties _iProps;
	private LoadFile _loadFile;
	private LoadFieldValidator[] _validators;
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Column col = (Column)value;
		// The name, not the column, is handed to the superclass, so the label text is the source
		// column name.
		String name = null == value ? null : col.getSourceColumnName();

		JLabel label = (JLabel) super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
		// Fonts are derived once, from the first label's font family and size, and reused for
		// every later cell.
		if (_defaultFont == null) {
			_defaultFont = new Font(label.getFont().getName(), Font.ITALIC, label.getFont().getSize());	
			_touchedFont = new Font(label.getFont().getName(), Font.BOLD, label.getFont().getSize());
		}

		LoadField field = _loadFile.getFieldByName(name);
		if (field != null) {
			if (field.isChecked()) {
				label.setFont(_touchedFont);
			} else {
				label.setFont(_defaultFont);
			}
			// The validators array is indexed by source column ID, so it needs an entry for every
			// ID shown.
			ExitCode code = _validators[col.getSourceColID()].getHighestExitCode();
			if (code.getSeverity() == ExitCode.EXIT_SEVERE.getSeverity() || code.getSeverity() == ExitCode.EXIT_ERROR.getSeverity()) {
				label.setIcon(OracleIcons.getIcon("exception.png"));
			} else if (code.getSeverity() != ExitCode.EXIT_SUCCESS.getSeverity()) {
				label.setIcon(OracleIcons.getIcon("warning.png"));
			} else {
				label.setIcon(null);
			}
		}
		return label;
	}
	
	public void setProperties(ImportProperties iProps) {
		_iProps = iProps;
		_loadFile = (LoadFile) _iProps.get(ImportKeys.LOAD_FILE);
		_validators = (LoadFieldValidator[])_iProps.get(ImportKeys.VALIDATORS);
	}
	
}
