/*
 * A panel that hosts a custom cell editor's parts, forwards value reads and writes to the editor
 * given to setEditor, and passes focus requests on to a chosen component.
 */
package oracle.dbtools.raptor.datatypes.ui.cell;

import java.awt.Component;

import javax.swing.JPanel;

public class CellEditorPanel
  extends JPanel
{

    // ---------- data ----------

    private BaseCustomCellEditor    editor;
    private Component               focus;

    // ---------- constructor & factory methods ----------

    public CellEditorPanel()
    {
    }

    // ---------- methods

    public void setEditor
      ( BaseCustomCellEditor editor
      )
    {
        this.editor = editor;
    }

    public BaseCustomCellEditor getEditor()
    {
        return(editor);
    }

    public void setEditorPanelValue
      ( Object o
      )
    {
        // setEditor must have been called first, or this throws NullPointerException.
        editor.setEditorValue(o);
    }

    public Object getEditorPanelValue()
    {
        return(editor.getEditorValue());
    }

    public void setFocusDelegate
      ( Component focusComponent
      )
    {
        focus   = focusComponent;
    }

    // ---------- overrides & implemented interfaces ----------

    public boolean isFocusable()
    {
        // The panel itself never takes keyboard focus, so focus traversal skips it and lands on
        // its children.
        return    false;
    }

    public void requestFocus()
    {
        // Until setFocusDelegate is called, focus requests behave as in a plain JPanel.
        if( focus == null )
        {
            super.requestFocus();
        }
        else
        {
            focus.requestFocusInWindow();
        }
    }

}
