package oracle.dbtools.raptor.nls;

// SKELETON
public class OracleNLSProvider extends DefaultNLSProvider
{
}
