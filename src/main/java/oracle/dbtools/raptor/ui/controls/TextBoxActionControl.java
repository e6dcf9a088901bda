package oracle.dbtools.raptor.ui.controls;

// SKELETON (to be written)
public class TextBoxActionControl
{
}
