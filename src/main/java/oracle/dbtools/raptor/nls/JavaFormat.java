package oracle.dbtools.raptor.nls;

// SKELETON
public final class JavaFormat
{
}
