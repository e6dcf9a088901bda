package oracle.dbtools.raptor.controls.celleditor;

// SKELETON (to be written)
public class RSTableEditorTextField
{
}
