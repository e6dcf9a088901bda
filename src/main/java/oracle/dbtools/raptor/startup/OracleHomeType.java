package oracle.dbtools.raptor.startup;

// SKELETON
public enum OracleHomeType
{
}
