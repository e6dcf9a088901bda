package oracle.dbtools.db;

// SKELETON
public final class AccessCache
{
}
