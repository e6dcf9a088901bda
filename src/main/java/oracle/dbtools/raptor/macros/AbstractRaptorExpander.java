package oracle.dbtools.raptor.macros;

// SKELETON
public abstract class AbstractRaptorExpander
{
}
