package oracle.dbtools.common.utils;

// SKELETON
public final class DBObjectHandler
{
}
