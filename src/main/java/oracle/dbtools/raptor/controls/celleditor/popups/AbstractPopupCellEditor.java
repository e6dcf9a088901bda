package oracle.dbtools.raptor.controls.celleditor.popups;

// SKELETON (to be written)
public class AbstractPopupCellEditor
{
}
