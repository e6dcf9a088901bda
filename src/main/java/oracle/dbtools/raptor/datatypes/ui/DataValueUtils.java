package oracle.dbtools.raptor.datatypes.ui;

// SKELETON (to be written)
public class DataValueUtils
{
}
