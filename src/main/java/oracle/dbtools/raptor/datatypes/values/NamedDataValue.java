package oracle.dbtools.raptor.datatypes.values;

// SKELETON (to be written)
public class NamedDataValue
{
}
