package oracle.dbtools.raptor.nls;

// SKELETON
public abstract class DefaultNLSProvider
{
}
