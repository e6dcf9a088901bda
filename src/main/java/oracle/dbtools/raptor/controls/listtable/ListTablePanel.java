package oracle.dbtools.raptor.controls.listtable;

// SKELETON (to be written)
public class ListTablePanel<T>
{
}
