package oracle.dbtools.raptor.startup;

// SKELETON
public final class HomeSupport
{
}
