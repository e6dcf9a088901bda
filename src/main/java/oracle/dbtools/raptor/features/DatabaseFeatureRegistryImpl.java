package oracle.dbtools.raptor.features;

// SKELETON
public class DatabaseFeatureRegistryImpl
{
}
