package oracle.dbtools.raptor.controls.treetable;

// SKELETON (to be written)
public class SerializedData
{
}
