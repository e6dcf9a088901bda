package oracle.dbtools.raptor.utils;

// SKELETON
public interface IConnections
{
}
