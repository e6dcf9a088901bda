/*
 * Connects a delayed-loading combo box to a query. The box shows the default value at once; when
 * it is opened, the anonymous loader runs the SQL through DBUtil on the given connection and
 * returns each row's first column as a string. Changes of selection, and text typed once
 * enableEditBox has run, fire the control's property-change listeners.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.utils.Connections;

/**
 * A choice among the values a query gives (its first column), read in the background the first
 * time the list opens; its value is the value chosen (or typed, once the box is made editable).
 */
public class SqlComboBoxActionControl extends ActionControl
{
  private final DelayedLoadingComboBox _combo;
  private final String _defaultValue;

  /**
   * @param binds the values of the query's named binds, or null
   * @param defaultValue the value chosen at first
   */
  public SqlComboBoxActionControl(String name, String prompt, final Connection conn, final String sql,
                                  final Map<String, ?> binds, String defaultValue)
  {
    super(name, prompt);
    _defaultValue = defaultValue;
    _combo = new DelayedLoadingComboBox(name, defaultValue, new DelayedLoadingComboBoxLoader()
    {
      @Override
      public String getConnectionName()
      {
        return conn == null ? null : Connections.getInstance().getConnectionName(conn);
      }

      @Override
      public List<Object> getComboContents() throws TaskException
      {
        List<Object> values = new ArrayList<Object>();
        // Without a connection or a query, nothing runs and the loader returns an empty list.
        if (conn == null || sql == null)
        {
          return values;
        }
        DBUtil dbUtil = DBUtil.getInstance(conn);
        // An empty parameter list is passed when there are no binds. The try block closes the
        // result set, and a null result set reads as no rows.
        try (ResultSet rs = binds != null ? dbUtil.executeQuery(sql, binds) : dbUtil.executeQuery(sql, new ArrayList<Object>()))
        {
          while (rs != null && rs.next())
          {
            values.add(rs.getString(1));
          }
        }
        catch (SQLException e)
        {
          // A SQL failure reaches the loader's caller wrapped in a TaskException.
          throw new TaskException(e);
        }
        return values;
      }
    });
    _combo.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        // Only SELECTED events fire, because a change of selection also delivers a DESELECTED
        // event for the old item, which would notify listeners twice.
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
          firePropertyChangeListeners();
        }
      }
    });
  }

  /**
   * Lets the user type a value that is not in the list.
   */
  public void enableEditBox()
  {
    _combo.setEditable(true);
    // Listening to the editor's document catches text as it is typed, before it is committed as a
    // selection.
    Component editor = _combo.getEditor().getEditorComponent();
    if (editor instanceof JTextComponent)
    {
      ((JTextComponent) editor).getDocument().addDocumentListener(new DocumentListener()
      {
        public void insertUpdate(DocumentEvent e)
        {
          firePropertyChangeListeners();
        }

        public void removeUpdate(DocumentEvent e)
        {
          firePropertyChangeListeners();
        }

        public void changedUpdate(DocumentEvent e)
        {
        }
      });
    }
  }

  public Value getValue()
  {
    Value v = new Value();
    // An editable box reads the editor's item, so text that is typed but not yet committed counts
    // as the value.
    Object value = _combo.isEditable() ? _combo.getEditor().getItem() : _combo.getSelectedItem();
    v.set(value == null ? null : value.toString());
    return v;
  }

  public Component getUI()
  {
    return _combo;
  }

  @Override
  public void reset()
  {
    // In a box that is not editable, a default that is not among the items read leaves the
    // selection unchanged.
    _combo.setSelectedItem(_defaultValue);
  }

  public void setEditable(boolean editable)
  {
    _combo.setEnabled(editable);
  }
}
