/*
 * Defines what a popup cell editor offers: seeding and reading a value, editability, the Swing
 * component to show and where focus goes, validation, a help topic, and the connection, dialog,
 * row and grid context it may be given; PopupCellEditorFactory hands out instances of this type.
 */
package oracle.dbtools.raptor.controls.celleditor.popups;

import java.awt.Font;
import java.sql.Connection;

import javax.swing.JComponent;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.display.EditableGridInfo;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;
import oracle.dbtools.raptor.navigator.net.editor.BreakoutEditorListener;

public interface PopupCellEditor {

	public void setEditable(boolean isEditable);

	public boolean isEditable();

	public void setEditorBrokeout(boolean isEditorBrokeout);

	public boolean editorBrokeout();

	public Object getValue();

	public void setValue(Object inputObject);

	public boolean isNULL();

	public JComponent getDefaultComponent();

	public JComponent getComponent();

	public void dismissPopupEditor();

	public String getHelpTopicId();

	/**
	 * Returns null when the value is acceptable, otherwise a message for display, as
	 * OracleTemporalEditPanel documents for its implementation.
	 */
	public String validateValue();

	public void setConnection(Connection conn);

	public void setPopupDialog(JEWTDialog dialog);

	public void setRowData(RaptorGridRowModel rowData);

	public void setGridInfo(EditableGridInfo gridInfo);
	
	public RaptorGridRowModel getRowData();
	
	public void setBreakoutEditorListener(BreakoutEditorListener breakoutEditorListener);

	public BreakoutEditorListener getBreakoutEditorListener();

	/*
	 * Set the font of the editor to the input value.
	 * 
	 * @param font the input font
	 */
	public default void setFont (Font font) {};

}
