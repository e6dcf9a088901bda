package oracle.dbtools.raptor.controls.celleditor.popups;

/**
 * Shows a popup cell editor (e.g. in a dialog) and takes its value back into the grid.
 */
public interface PopupCellEditorHandler
{
  void handlePopupEdit(PopupCellEditor editor);
}
