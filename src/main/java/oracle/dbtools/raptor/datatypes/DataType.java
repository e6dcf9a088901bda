package oracle.dbtools.raptor.datatypes;

// SKELETON (to be written)
public class DataType
{
}
