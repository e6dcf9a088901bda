package oracle.dbtools.raptor.query;

// SKELETON
public class QueryParameter
{
}
