package oracle.dbtools.raptor.support;

// SKELETON
public class MetaURLReference
{
}
