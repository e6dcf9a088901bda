package oracle.dbtools.raptor.controls.celleditor.popups;

import java.sql.Connection;

import javax.swing.JComponent;
import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.display.EditableGridInfo;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;
import oracle.dbtools.raptor.navigator.net.editor.BreakoutEditorListener;

/**
 * The base of the popup cell editors: keeps what the grid hands an editor before it is shown (the
 * connection, the row, the grid's table, the dialog, whether it may edit) and lets go of it when
 * the editor is dismissed. Subclasses give the panel and the value.
 */
public abstract class AbstractPopupCellEditor extends JPanel implements PopupCellEditor
{
  private static final long serialVersionUID = 1L;

  private boolean _editable;
  private boolean _brokeout;
  private Connection _connection;
  private RaptorGridRowModel _rowData;
  private EditableGridInfo _gridInfo;
  private JEWTDialog _popupDialog;
  private BreakoutEditorListener _breakoutListener;

  public abstract JComponent getComponent();

  public abstract Object getValue();

  public abstract void setValue(Object value);

  public abstract String getHelpTopicId();

  public void setEditable(boolean editable)
  {
    _editable = editable;
  }

  public boolean isEditable()
  {
    return _editable;
  }

  /**
   * Records that the value went to another editor (so closing the popup does not cancel the edit).
   */
  public void setEditorBrokeout(boolean brokeout)
  {
    _brokeout = brokeout;
  }

  public boolean editorBrokeout()
  {
    return _brokeout;
  }

  /**
   * @return whether the value is NULL
   */
  public boolean isNULL()
  {
    return getValue() == null;
  }

  /**
   * @return the component that gets the focus when the popup opens
   */
  public JComponent getDefaultComponent()
  {
    return getComponent();
  }

  /**
   * Lets go of what the grid handed the editor; it is set again before the next use.
   */
  public void dismissPopupEditor()
  {
    _connection = null;
    _rowData = null;
    _gridInfo = null;
    _popupDialog = null;
    _breakoutListener = null;
    _brokeout = false;
  }

  /**
   * @return the error in the value entered, or null when the value may be kept
   */
  public String validateValue()
  {
    return null;
  }

  public void setConnection(Connection conn)
  {
    _connection = conn;
  }

  protected Connection getConnection()
  {
    return _connection;
  }

  public void setPopupDialog(JEWTDialog dialog)
  {
    _popupDialog = dialog;
  }

  protected JEWTDialog getPopupDialog()
  {
    return _popupDialog;
  }

  public void setRowData(RaptorGridRowModel rowData)
  {
    _rowData = rowData;
  }

  public RaptorGridRowModel getRowData()
  {
    return _rowData;
  }

  public void setGridInfo(EditableGridInfo gridInfo)
  {
    _gridInfo = gridInfo;
  }

  protected EditableGridInfo getGridInfo()
  {
    return _gridInfo;
  }

  public void setBreakoutEditorListener(BreakoutEditorListener listener)
  {
    _breakoutListener = listener;
  }

  public BreakoutEditorListener getBreakoutEditorListener()
  {
    return _breakoutListener;
  }
}
