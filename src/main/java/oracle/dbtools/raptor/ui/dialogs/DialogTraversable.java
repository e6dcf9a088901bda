package oracle.dbtools.raptor.ui.dialogs;

// SKELETON (to be written)
public class DialogTraversable
{
}
