package oracle.dbtools.raptor.query;

// SKELETON
public class Column extends QueryParameter
{
}
