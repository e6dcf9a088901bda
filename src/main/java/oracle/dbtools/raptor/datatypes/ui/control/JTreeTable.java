package oracle.dbtools.raptor.datatypes.ui.control;

// SKELETON (to be written)
public class JTreeTable
{
}
