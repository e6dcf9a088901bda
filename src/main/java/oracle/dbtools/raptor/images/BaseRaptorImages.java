package oracle.dbtools.raptor.images;

// SKELETON
public final class BaseRaptorImages
{
}
