package oracle.dbtools.common.util;

// SKELETON
public final class Arrays
{
}
