package oracle.dbtools.raptor.status;

// SKELETON
public class StatusEditorAddin
{
}
