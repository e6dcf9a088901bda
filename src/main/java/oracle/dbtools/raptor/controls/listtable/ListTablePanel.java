package oracle.dbtools.raptor.controls.listtable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;

/**
 * A panel showing a list table model in a table. It is laid out (initTablePanel) and given its
 * actions (initializeData) when first shown, so subclasses may set their own fields in their
 * constructors first; the actions in _actions are enabled as the rows and selection allow.
 */
public class ListTablePanel<T> extends JPanel
{
  private static final long serialVersionUID = 1L;

  protected final List<Action> _actions = new ArrayList<Action>();

  private final ListTableModel<T> _model;
  private final JTable _table;
  private final JScrollPane _scrollPane;
  private boolean _initialized;

  public ListTablePanel(ListTableModel<T> model)
  {
    _model = model;
    _table = new JTable()
    {
      private static final long serialVersionUID = 1L;

      @Override
      protected JTableHeader createDefaultTableHeader()
      {
        return new JTableHeader(columnModel)
        {
          private static final long serialVersionUID = 1L;

          @Override
          public String getToolTipText(MouseEvent e)
          {
            int column = columnAtPoint(e.getPoint());
            String tip = column >= 0 ? _model.getColumnTip(convertColumnIndexToModel(column)) : null;
            return tip != null ? tip : super.getToolTipText(e);
          }
        };
      }
    };
    _table.setFillsViewportHeight(true);
    _table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    model.setTable(_table);
    _scrollPane = new JScrollPane(_table);
  }

  @Override
  public void addNotify()
  {
    if (!_initialized)
    {
      _initialized = true;
      initTablePanel();
      initializeData();
      updateActions();
    }
    super.addNotify();
  }

  /**
   * Lays the panel out; by default the table fills it.
   */
  protected void initTablePanel()
  {
    setLayout(new BorderLayout());
    add(getTableScrollPane(), BorderLayout.CENTER);
    initializeListeners();
  }

  /**
   * Sets up what the panel shows and does once laid out (subclasses add their actions to
   * _actions here).
   */
  protected void initializeData()
  {
    if (_model.getRowCount() > 0 && _table.getSelectedRowCount() == 0)
    {
      _table.getSelectionModel().setSelectionInterval(0, 0);
    }
  }

  /**
   * Keeps the actions' enabled state in step with the rows and the selection.
   */
  protected void initializeListeners()
  {
    _table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        if (!e.getValueIsAdjusting())
        {
          updateActions();
        }
      }
    });
    _model.addTableModelListener(new TableModelListener()
    {
      public void tableChanged(TableModelEvent e)
      {
        updateActions();
      }
    });
  }

  protected void updateActions()
  {
    for (Action action : _actions)
    {
      if (action instanceof ListTableModel.ListAction)
      {
        ((ListTableModel.ListAction) action).update();
      }
      else
      {
        action.setEnabled(isEnabled());
      }
    }
  }

  public JScrollPane getTableScrollPane()
  {
    return _scrollPane;
  }

  public ListTableModel<T> getListTableModel()
  {
    return _model;
  }

  /**
   * Lets the cells the model allows be edited and the rows be added and removed.
   */
  public void setEditable(boolean editable)
  {
    _model.setEditable(editable);
    updateActions();
  }

  /**
   * @return the component to focus first: the table
   */
  public Component getInitialFocus()
  {
    return _table;
  }
}
