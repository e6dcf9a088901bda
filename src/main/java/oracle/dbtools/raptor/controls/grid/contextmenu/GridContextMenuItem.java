package oracle.dbtools.raptor.controls.grid.contextmenu;

// SKELETON (to be written)
public class GridContextMenuItem
{
}
