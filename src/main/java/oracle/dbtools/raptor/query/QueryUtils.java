package oracle.dbtools.raptor.query;

// SKELETON
public final class QueryUtils
{
}
