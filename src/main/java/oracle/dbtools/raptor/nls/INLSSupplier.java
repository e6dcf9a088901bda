package oracle.dbtools.raptor.nls;

// SKELETON
public interface INLSSupplier
{
}
