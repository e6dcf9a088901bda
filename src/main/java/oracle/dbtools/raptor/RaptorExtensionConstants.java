package oracle.dbtools.raptor;

// SKELETON
public final class RaptorExtensionConstants
{
}
