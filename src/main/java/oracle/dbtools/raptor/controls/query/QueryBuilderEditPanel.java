package oracle.dbtools.raptor.controls.query;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.dbtools.raptor.utils.Connections;

/**
 * Edits the query of a text field: the panel shows (and, when editable, lets the user change) the
 * query, keeps the field in step, and rewrites the query's joins between the ANSI and the Oracle
 * forms. Setting the query refreshes the panel later on the event thread; work that needs the
 * refreshed query is queued with afterRefresh.
 */
public class QueryBuilderEditPanel extends JPanel
{
  private static final long serialVersionUID = 1L;

  private final JTextField _parentField;
  private final JTextArea _sqlArea = new JTextArea(12, 60);
  private final List<Runnable> _afterRefresh = new ArrayList<Runnable>();
  private String _connectionName;
  private String _sql = "";
  private boolean _refreshPending;
  private boolean _updating;

  public QueryBuilderEditPanel(JTextField parentField, boolean editable)
  {
    super(new BorderLayout());
    _parentField = parentField;
    _sqlArea.setEditable(editable);
    _sqlArea.setLineWrap(false);
    add(new JScrollPane(_sqlArea), BorderLayout.CENTER);
    _sqlArea.getDocument().addDocumentListener(new DocumentListener()
    {
      public void insertUpdate(DocumentEvent e)
      {
        edited();
      }

      public void removeUpdate(DocumentEvent e)
      {
        edited();
      }

      public void changedUpdate(DocumentEvent e)
      {
      }
    });
    if (parentField != null && parentField.getText() != null)
    {
      setSQL(parentField.getText());
    }
  }

  /**
   * @param connectionName the connection the query runs on; the Oracle join form is offered only
   *        for Oracle connections (or when no connection is given)
   */
  public void setConnection(String connectionName)
  {
    _connectionName = connectionName;
  }

  /**
   * Shows the query; the panel is refreshed later on the event thread.
   */
  public void setSQL(String sql)
  {
    _sql = sql == null ? "" : sql;
    if (!_refreshPending)
    {
      _refreshPending = true;
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          refresh();
        }
      });
    }
  }

  /**
   * @return the query as it stands
   */
  public String getSQL()
  {
    return _sql;
  }

  /**
   * Runs the task on the event thread once the panel has shown the query last set (at once when
   * no refresh is pending).
   */
  public void afterRefresh(Runnable task)
  {
    if (_refreshPending)
    {
      _afterRefresh.add(task);
    }
    else
    {
      SwingUtilities.invokeLater(task);
    }
  }

  /**
   * Rewrites the query's joins in the other form (ANSI to Oracle, or Oracle to ANSI) and shows the
   * result.
   *
   * @return the rewritten query, or null when the query has no joins to rewrite or they cannot be
   *         rewritten
   */
  public String toggleJoins()
  {
    boolean oracle = _connectionName == null || Connections.getInstance().isOracle(_connectionName);
    String toggled = new JoinToggler(_sql).toggle(oracle);
    if (toggled != null)
    {
      _sql = toggled;
      show(toggled);
    }
    return toggled;
  }

  private void refresh()
  {
    _refreshPending = false;
    show(_sql);
    List<Runnable> tasks = new ArrayList<Runnable>(_afterRefresh);
    _afterRefresh.clear();
    for (Runnable task : tasks)
    {
      task.run();
    }
  }

  private void show(String sql)
  {
    _updating = true;
    try
    {
      _sqlArea.setText(sql);
      _sqlArea.setCaretPosition(0);
      if (_parentField != null)
      {
        _parentField.setText(sql);
      }
    }
    finally
    {
      _updating = false;
    }
  }

  private void edited()
  {
    if (!_updating)
    {
      _sql = _sqlArea.getText();
      if (_parentField != null)
      {
        _parentField.setText(_sql);
      }
    }
  }
}
