package oracle.dbtools.raptor.controls.grid;

// SKELETON (to be written)
public class TPDBResultSetModel
{
}
