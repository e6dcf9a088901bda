package oracle.dbtools.raptor.controls.listtable;

// SKELETON (to be written)
public class ListTableModel<T>
{
}
