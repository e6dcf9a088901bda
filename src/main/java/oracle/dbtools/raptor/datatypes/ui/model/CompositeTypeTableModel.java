package oracle.dbtools.raptor.datatypes.ui.model;

// SKELETON (to be written)
public class CompositeTypeTableModel
{
}
