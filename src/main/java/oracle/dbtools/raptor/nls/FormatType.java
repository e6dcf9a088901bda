package oracle.dbtools.raptor.nls;

// SKELETON
public enum FormatType
{
}
