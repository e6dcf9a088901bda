package oracle.dbtools.raptor.controls;

// SKELETON (to be written)
public class DBConnectionKeySelectionManager
{
}
