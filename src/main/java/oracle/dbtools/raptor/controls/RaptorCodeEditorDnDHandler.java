package oracle.dbtools.raptor.controls;

// SKELETON (to be written)
public interface RaptorCodeEditorDnDHandler
{
}
