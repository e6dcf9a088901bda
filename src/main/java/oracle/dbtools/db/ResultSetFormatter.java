package oracle.dbtools.db;

// SKELETON
public class ResultSetFormatter
{
}
