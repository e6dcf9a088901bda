package oracle.dbtools.raptor.view;

// SKELETON
public abstract class AbstractDockableFactory
{
}
