package oracle.dbtools.util;

// SKELETON
public final class Encryption
{
}
