package oracle.dbtools.raptor.controls.search;

// SKELETON (to be written)
public class NodeState
{
}
