package oracle.dbtools.raptor.utils;

// SKELETON
public abstract class NamedSwingWorker
{
}
