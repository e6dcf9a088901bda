package oracle.dbtools.raptor.controls.display;

// SKELETON (to be written)
public class DrillObject
{
}
