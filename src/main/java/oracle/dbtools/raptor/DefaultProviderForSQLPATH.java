package oracle.dbtools.raptor;

// SKELETON
public class DefaultProviderForSQLPATH
{
}
