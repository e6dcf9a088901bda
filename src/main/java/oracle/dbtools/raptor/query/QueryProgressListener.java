package oracle.dbtools.raptor.query;

// SKELETON
public interface QueryProgressListener
{
}
