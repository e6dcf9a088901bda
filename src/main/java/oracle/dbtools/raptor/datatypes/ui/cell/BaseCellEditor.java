package oracle.dbtools.raptor.datatypes.ui.cell;

// SKELETON (to be written)
public class BaseCellEditor
{
}
