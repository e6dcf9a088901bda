/*
 * Renders source columns in a list by name. A column whose load field is checked gets a bold font
 * on a yellow background; other columns get italic on the label's first background. An icon shows
 * the column validator's highest exit code: exception for severe or error, warning for other
 * non-success codes, and none for success. setProperties must be called before rendering, as it
 * provides the load file and the validators array.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.Color;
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

public class SourceOneColumnDataRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = -3737233884717137960L;
	private Font _defaultFont;
	private Font _errorFont;
	private Color _defaultBackground;
	private ImportProperties _iProps;
	private LoadFile _loadFile;
	private LoadFieldValidator[] _validators;

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Column col = (Column)value;
		String name = null == value ? null : col.getSourceColumnName();
		
		JLabel label = (JLabel) super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
		// The first rendered label fixes the fonts and the background that unchecked rows restore;
		// later cells reuse them.
		if (_defaultFont == null) {
			_defaultFont = new Font(label.getFont().getName(), Font.ITALIC, label.getFont().getSize());	
			_errorFont = new Font(label.getFont().getName(), Font.BOLD, label.getFont().getSize());	
			_defaultBackground = label.getBackground();
		}

		LoadField field = _loadFile.getFieldByName(name);
		// For names with no load field, the font, background and icon stay as the superclass set
		// them for this cell.
		if (field != null) {
			if (field.isChecked()) {
				label.setFont(_errorFont);
				label.setBackground(Color.yellow);
			} else {
				label.setFont(_defaultFont);
				label.setBackground(_defaultBackground);
			}
			// Looks up the validator by source column ID, not by list index.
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
