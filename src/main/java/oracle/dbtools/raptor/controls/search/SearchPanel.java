/*
 * Builds a Swing lookup panel with rows of criteria above a list of found object URLs. Setters may
 * run before init, which lays the panel out once from the isAdd... hooks and settings; after that,
 * setConnectionName and setMultipleSchemas refresh the built widgets. Schema lists are read from
 * JDBC metadata in a background task. Each lookup runs in another task that builds a Query through
 * newQuery, drops synonyms when isShowSynonyms is false and hands the URLs back on the event
 * thread. The Look Up button stays disabled while a lookup runs; the result, cancel and tearDown
 * each enable it again.
 */
package oracle.dbtools.raptor.controls.search;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import oracle.dbtools.parser.plsql.Query;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.controls.DBConnectionComboBox;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.util.ResourceUtils;

/**
 * Finds database objects by name: the user picks the connection, the schema (or one of several
 * given), the tablespace, the type, types a name (with % and _ as wildcards) and looks up; the
 * objects found are listed as navigator URLs. Subclasses choose which choices are shown and how the
 * lookup query is made.
 */
public class SearchPanel extends BaseSearchPanel
{
  private static final long serialVersionUID = 1L;
  /**
   * Compared, ignoring case, with the base type of each found URL so that synonyms can be left
   * out.
   */
  private static final String SYNONYM = "SYNONYM";

  /**
   * init reads this once to decide whether to lay out the tablespace row, so set it before init;
   * newQuery reads it again on each lookup.
   */
  protected boolean _isTablespaceEnabled;
  /**
   * When set, the schema list holds the given schemas instead of the ones read from the database,
   * and loadSchemas does nothing.
   */
  protected boolean _isMultipleSchemasEnabled;

  /**
   * Set by setConnectionName or by a choice in the connection list; loadSchemas reads it, and
   * search uses it when no connection list was built.
   */
  private String _connectionName;
  /**
   * Labels and search types are paired from the end, so one extra label at the front stands for
   * all types (see chosenTypes).
   */
  private String[] _typesForDisplay = new String[0];
  private String[] _typesForSearch = new String[0];
  /**
   * The setters turn a null array into an empty one, so these arrays are never null.
   */
  private String[] _multipleSchemas = new String[0];
  private String[] _tableSpaceNames = new String[0];
  /**
   * Set at the start of init, so a second init returns at once; the setters check it to see
   * whether the widgets exist yet.
   */
  private boolean _built;

  /**
   * Null unless init ran with isAddConnection true.
   */
  private DBConnectionComboBox _connections;
  private final JComboBox<String> _schema = new JComboBox<String>();
  private final JComboBox<String> _tableSpace = new JComboBox<String>();
  private final JComboBox<String> _type = new JComboBox<String>();
  private final JCheckBox _usages = new JCheckBox();
  private final JTextField _name = new JTextField(20);
  private final JButton _lookUp = new JButton();
  /**
   * addURL adds to this model and skips duplicates; each lookup replaces its whole content.
   */
  private final DefaultListModel<URL> _results = new DefaultListModel<URL>();
  private final JList<URL> _resultsList = new JList<URL>(_results);

  public SearchPanel()
  {
    super(new BorderLayout());
  }

  // --- what subclasses choose ---

  protected boolean isAddConnection()
  {
    // Returning false leaves out the connection list, and lookups then use the name given to
    // setConnectionName.
    return true;
  }

  protected boolean isAddSchema()
  {
    // Returning false leaves out the schema row and stops schema loading; lookups then cover every
    // owner unless multiple schemas are on.
    return true;
  }

  protected boolean isAddType()
  {
    // Returning false makes chosenTypes return null, so lookups match any type.
    return true;
  }

  /**
   * @return whether the user may also look for the places where names are used in code
   */
  protected boolean isAddUsage()
  {
    return true;
  }

  protected boolean isShowSynonyms()
  {
    // Returning false makes each lookup drop results whose base type is SYNONYM.
    return true;
  }

  /**
   * @return the ListSelectionModel mode of the results
   */
  protected int getSelectionMode()
  {
    // In single selection mode, a lookup that finds anything selects the first result.
    return ListSelectionModel.SINGLE_SELECTION;
  }

  public boolean isAddTableSpace()
  {
    return _isTablespaceEnabled;
  }

  public boolean isAddMultipleSchemas()
  {
    return _isMultipleSchemasEnabled;
  }

  /**
   * @param connectionName the connection to look in
   * @param owner the schema chosen (null for all)
   * @return the lookup query, filtered by the tablespace chosen when tablespaces are offered
   */
  protected Query newQuery(String connectionName, String owner)
  {
    // For example, with tablespaces on and USERS chosen, the query is built from the connection,
    // the owner and "USERS"; with nothing chosen, null is passed as the tablespace.
    return isAddTableSpace() ? new Query(connectionName, owner, getTableSpaceName()) : new Query(connectionName, owner);
  }

  // --- settings ---

  public void setAddTableSpace(boolean addTableSpace)
  {
    _isTablespaceEnabled = addTableSpace;
  }

  public void setAddMultipleSchemas(boolean addMultipleSchemas)
  {
    _isMultipleSchemasEnabled = addMultipleSchemas;
  }

  public void setMultipleSchemas(String[] schemas)
  {
    // The array is cloned, so later changes to the caller's array do not reach the list.
    _multipleSchemas = schemas == null ? new String[0] : schemas.clone();
    // Before init runs, init fills the list model itself, so this only updates a panel that is
    // already built.
    if (_built && isAddMultipleSchemas())
    {
      _schema.setModel(new DefaultComboBoxModel<String>(_multipleSchemas));
    }
  }

  public void setTableSpaceNames(String[] names)
  {
    _tableSpaceNames = names == null ? new String[0] : names.clone();
    // Unlike the schemas, the tablespace model is replaced at once, whether or not the panel is
    // built.
    _tableSpace.setModel(new DefaultComboBoxModel<String>(_tableSpaceNames));
  }

  /**
   * @return the tablespace chosen, or null
   */
  public String getTableSpaceName()
  {
    return (String) _tableSpace.getSelectedItem();
  }

  /**
   * @param types the labels of the type list; when there is one more label than search types, the
   *        first label stands for all of them
   */
  public void setTypesForDisplay(String[] types)
  {
    _typesForDisplay = types == null ? new String[0] : types.clone();
    // The new model selects its first label, if it has one.
    _type.setModel(new DefaultComboBoxModel<String>(_typesForDisplay));
  }

  /**
   * @param types the object types searched, in the order of the labels
   */
  public void setTypesForSearch(String[] types)
  {
    // Only stored here; chosenTypes reads it at lookup time.
    _typesForSearch = types == null ? new String[0] : types.clone();
  }

  public void setConnectionName(String connectionName)
  {
    _connectionName = connectionName;
    // The list exists only after init has built a connection row; before that, init applies the
    // stored name.
    if (_connections != null && connectionName != null)
    {
      _connections.setCurrentConnection(connectionName);
    }
    // Before init there is nothing to fill, because init loads the schemas itself.
    if (_built)
    {
      loadSchemas();
    }
  }

  // --- results ---

  public JList<URL> getResultsList()
  {
    return _resultsList;
  }

  @Override
  public URL getSelectedURL()
  {
    // Null when nothing is selected; with multiple selection, this is the first selected URL.
    return _resultsList.getSelectedValue();
  }

  public void addURL(URL url)
  {
    // A null URL and a URL already listed (by equals) are ignored.
    if (url != null && !_results.contains(url))
    {
      _results.addElement(url);
    }
  }

  public void removeURL(URL url)
  {
    _results.removeElement(url);
  }

  public void removeAllURL()
  {
    _results.removeAllElements();
  }

  // --- layout ---

  /**
   * Lays the panel out (once) for the choices its settings ask for.
   */
  public void init()
  {
    // A second run would add the criteria and result components twice.
    if (_built)
    {
      return;
    }
    _built = true;
    JPanel criteria = new JPanel(new GridBagLayout());
    int row = 0;
    if (isAddConnection())
    {
      _connections = new DBConnectionComboBox();
      if (_connectionName != null)
      {
        _connections.setCurrentConnection(_connectionName);
      }
      // Choosing another connection updates the stored name and reloads that connection's schemas.
      _connections.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          _connectionName = _connections.getCurrentConnectionName();
          loadSchemas();
        }
      });
      row = addRow(criteria, row, ControlsArb.getString("SEARCH_CONNECTION"), _connections.getJComboBox());
    }
    if (isAddSchema())
    {
      row = addRow(criteria, row, ControlsArb.getString("SEARCH_SCHEMA"), _schema);
    }
    if (isAddTableSpace())
    {
      row = addRow(criteria, row, ControlsArb.getString("SEARCH_TABLESPACE"), _tableSpace);
    }
    if (isAddType())
    {
      row = addRow(criteria, row, ControlsArb.getString("SEARCH_TYPE"), _type);
    }
    JPanel namePanel = new JPanel(new BorderLayout(6, 0));
    namePanel.add(_name, BorderLayout.CENTER);
    ResourceUtils.resButton(_lookUp, ControlsArb.getString("SEARCH_LOOKUP"));
    namePanel.add(_lookUp, BorderLayout.EAST);
    _name.setToolTipText(ControlsArb.getString("SearchPanel.NAME_TOOLTIP"));
    row = addRow(criteria, row, ControlsArb.getString("SEARCH_NAME"), namePanel);
    if (isAddUsage())
    {
      ResourceUtils.resButton(_usages, ControlsArb.getString("SEARCH_USAGES"));
      // Placed in the field column of its own row, with no label and no stretching.
      criteria.add(_usages, new GridBagConstraints(1, row++, 1, 1, 1, 0, GridBagConstraints.LINE_START,
                                                   GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));
    }
    // Pressing Enter in the name field and clicking Look Up both start a lookup.
    ActionListener search = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        search();
      }
    };
    _lookUp.addActionListener(search);
    _name.addActionListener(search);
    _resultsList.setSelectionMode(getSelectionMode());
    _resultsList.setCellRenderer(new URLListRenderer());
    add(criteria, BorderLayout.NORTH);
    add(new JScrollPane(_resultsList), BorderLayout.CENTER);
    // The given schemas fill the list instead of a database read, and the model selects the first
    // one.
    if (isAddMultipleSchemas())
    {
      _schema.setModel(new DefaultComboBoxModel<String>(_multipleSchemas));
    }
    else
    {
      loadSchemas();
    }
  }

  /**
   * Puts the label in column 0 and the field in column 1, which takes all the extra width and
   * stretches across; returns the index of the next row.
   */
  private static int addRow(JPanel panel, int row, String label, java.awt.Component field)
  {
    JLabel jLabel = new JLabel();
    ResourceUtils.resLabel(jLabel, field, label);
    panel.add(jLabel, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                                             new Insets(2, 0, 2, 6), 0, 0));
    panel.add(field, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.LINE_START,
                                            GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
    return row + 1;
  }

  // --- work ---

  /** Lists the schemas of the connection, the connection's user chosen. */
  private void loadSchemas()
  {
    // Copied into a final local so the task keeps the connection it was started for, even if the
    // choice changes meanwhile.
    final String connectionName = _connectionName;
    // Nothing is read without a connection, without a schema row, or when the schemas are given.
    if (connectionName == null || !isAddSchema() || isAddMultipleSchemas())
    {
      return;
    }
    RaptorTask<Void> task = new RaptorTask<Void>(ControlsArb.getString("SEARCH_SCHEMAS_TASK"), true, IRaptorTaskRunMode.NO_GUI)
    {
      @Override
      protected Void doWork() throws TaskException
      {
        final List<String> schemas = new ArrayList<String>();
        String user = null;
        try
        {
          Connection conn = Connections.getInstance().getConnection(connectionName);
          if (conn == null)
          {
            // With no connection object, the list is left as it was.
            return null;
          }
          DatabaseMetaData md = conn.getMetaData();
          // The login user; it is used below to preselect a schema.
          user = md.getUserName();
          try (ResultSet rs = md.getSchemas())
          {
            while (rs.next())
            {
              // Column 1 of getSchemas holds the schema name.
              schemas.add(rs.getString(1));
            }
          }
        }
        catch (Exception e)
        {
          // Any failure, SQL or other, reaches the task as a TaskException, and the list stays
          // unchanged.
          throw new TaskException(e);
        }
        final String current = user;
        // The combo model is changed only on the event thread.
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            _schema.setModel(new DefaultComboBoxModel<String>(schemas.toArray(new String[0])));
            if (current != null)
            {
              // For example, user SCOTT with schemas HR and SCOTT selects SCOTT; if SCOTT is not
              // listed, HR (the first) is selected; with no schemas, nothing is. When the user is
              // null, the model keeps its own first-item choice.
              _schema.setSelectedItem(schemas.contains(current) ? current : schemas.isEmpty() ? null : schemas.get(0));
            }
          }
        });
        return null;
      }
    };
    RaptorTaskManager.getInstance().addTask(task);
  }

  /** The object types the chosen type label stands for (null for any type). */
  private String[] chosenTypes()
  {
    if (!isAddType() || _typesForSearch.length == 0)
    {
      return null;
    }
    int index = _type.getSelectedIndex();
    // For example, labels {All, Tables, Views} and types {TABLE, VIEW} give offset 1: index 0, or
    // no selection (-1), gives {TABLE, VIEW}, and index 2 gives {VIEW}. With equal lengths the
    // offset is 0, and each label maps to one type.
    int offset = _typesForDisplay.length - _typesForSearch.length;
    if (index < 0 || index < offset)
    {
      return _typesForSearch.clone();
    }
    return index - offset < _typesForSearch.length ? new String[] { _typesForSearch[index - offset] } : null;
  }

  private String[] chosenOwners()
  {
    if (isAddMultipleSchemas())
    {
      Object selected = _schema.getSelectedItem();
      // With given schemas, this returns the chosen one, or every given schema when none is
      // chosen.
      return selected != null ? new String[] { selected.toString() } : _multipleSchemas.clone();
    }
    Object selected = isAddSchema() ? _schema.getSelectedItem() : null;
    // Null, meaning every owner, when the schema row is off or nothing is chosen.
    return selected != null ? new String[] { selected.toString() } : null;
  }

  /** Looks the name up in a task and lists what it finds. */
  private void search()
  {
    // The list's current choice wins over the stored name; with neither, nothing is looked up.
    final String connectionName = _connections != null ? _connections.getCurrentConnectionName() : _connectionName;
    if (connectionName == null)
    {
      return;
    }
    String typed = _name.getText().trim();
    // The name is always matched as a prefix: a blank name gives "%", "EMP" gives "EMP%", "EMP%"
    // stays as it is, and "%EMP" gives "%EMP%".
    final String name = typed.length() == 0 ? "%" : typed.endsWith("%") ? typed : typed + "%";
    // The criteria are read here on the event thread, before the task starts, so doWork does not
    // touch the criteria widgets.
    final String[] types = chosenTypes();
    final String[] owners = chosenOwners();
    final boolean usages = isAddUsage() && _usages.isSelected();
    // Blocks a second lookup until this one ends.
    _lookUp.setEnabled(false);
    RaptorTask<List<URL>> task = new RaptorTask<List<URL>>(ControlsArb.format("SEARCH_TASK", name), true,
                                                           IRaptorTaskRunMode.MODAL_OPTIONAL)
    {
      // Set in doWork and read by cancel; volatile so that a cancel on another thread sees it.
      private volatile Query _query;

      @Override
      protected List<URL> doWork() throws TaskException
      {
        // A single owner is passed to newQuery; with none or with several, null is passed and the
        // owners go to prepareAllObjects.
        _query = newQuery(connectionName, owners != null && owners.length == 1 ? owners[0] : null);
        _query.prepareAllObjects(name, types, owners);
        if (usages)
        {
          // Usages add a second prepared lookup with the same name and owners.
          _query.prepareAllIdentifiers(name, null, null, owners);
        }
        List<URL> found = new ArrayList<URL>();
        for (URL url : _query.fetch())
        {
          if (isShowSynonyms() || !SYNONYM.equalsIgnoreCase(DBURLFormatHelper.getBaseType(url)))
          {
            found.add(url);
          }
        }
        final List<URL> result = found;
        // The list is replaced on the event thread with the same list that doWork returns.
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            _results.removeAllElements();
            for (URL url : result)
            {
              _results.addElement(url);
            }
            _lookUp.setEnabled(true);
            if (!_results.isEmpty() && getSelectionMode() == ListSelectionModel.SINGLE_SELECTION)
            {
              _resultsList.setSelectedIndex(0);
            }
          }
        });
        return result;
      }

      @Override
      public boolean cancel()
      {
        // Null when the task is cancelled before doWork has made the query; then only the button
        // is restored.
        if (_query != null)
        {
          _query.cancel();
        }
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            _lookUp.setEnabled(true);
          }
        });
        return super.cancel();
      }

      @Override
      protected void tearDown()
      {
        // Runs however the look-up ends, so a failed one enables the button again too.
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            _lookUp.setEnabled(true);
          }
        });
      }
    };
    RaptorTaskManager.getInstance().addTask(task);
  }
}
