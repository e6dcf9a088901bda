package oracle.dbtools.raptor.controls.celleditor;

import javax.swing.JTable;

/**
 * The text field a result set grid edits a cell in; views look for it as the focused component to
 * read the text the user selected in a cell.
 */
public class RSTableEditorTextField extends RaptorTableEditorTextField
{
  private static final long serialVersionUID = 1L;

  public RSTableEditorTextField(JTable table)
  {
    super(table);
  }
}
