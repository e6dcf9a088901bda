package oracle.dbtools.raptor.utils;

// SKELETON
public interface DatabaseFeature
{
}
