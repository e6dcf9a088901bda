/*
 * Edits one folder's navigator filter as a stack of FilterEntryPanel rows, one per criterion.
 * onEntry reads the query, arguments and details from the traversable context, builds a row for
 * each saved criterion (or a single default row) and lays them out. The add and remove buttons
 * change m_rows and then rebuild the layout from it. onExit commits every row and puts a new
 * FilterArguments back into the context, so onEntry must run first: only it sets m_args.
 */
package oracle.dbtools.raptor.navigator.filter;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import oracle.dbtools.raptor.controls.SquareIconButton;
import oracle.dbtools.raptor.navigator.db.xml.FilterArguments;
import oracle.dbtools.raptor.navigator.db.xml.QueryAttributeInstance;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Column;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryParameter;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.icons.OracleIcons;

/**
 * The navigator filter dialog of a folder: a list of criteria (attribute, predicate, values), all
 * or any of which must match, plus the synonym and schema-filter options. It reads the query, the
 * filter arguments and the filter details from the context and writes the edited arguments back
 * under "FilterCommand.ARGS".
 */
public class FilterAndSortPanel extends DefaultTraversablePanel
{
  /**
   * These are the context keys that the caller and this panel share. QUERY_KEY and
   * FILTER_DETAILS_KEY are only read here, while ARGS_KEY is read on entry and replaced on exit.
   */
  static final String QUERY_KEY = "FilterCommand.QUERY";
  static final String ARGS_KEY = "FilterCommand.ARGS";
  static final String FILTER_DETAILS_KEY = "FilterAndSortPanel.FILTER_DETAILS_KEY";

  private final JRadioButton m_rbAll = new JRadioButton(FilterResources.getString(FilterResources.LABEL_MATH_ALL));
  private final JRadioButton m_rbAny = new JRadioButton(FilterResources.getString(FilterResources.LABEL_MATCH_ANY));
  private final JCheckBox m_chkSyns = new JCheckBox(FilterResources.getString(FilterResources.LABEL_INCLUDE_SYNS));
  private final JCheckBox m_chkOverride = new JCheckBox(FilterResources.getString(FilterResources.LABEL_OVERRIDE_FILTER));
  private final JButton m_btnAdd = new SquareIconButton(OracleIcons.getIcon("add.png"));
  private final JPanel m_pnlRows = new JPanel(new GridBagLayout());
  /**
   * The rows in display order. onExit commits them in this order, and layoutRows rebuilds the grid
   * from this list alone.
   */
  private final List<FilterEntryPanel> m_rows = new ArrayList<FilterEntryPanel>();

  /**
   * These are the attributes a row may choose from. The list starts empty and onEntry replaces it,
   * so before onEntry the add button does nothing.
   */
  private List<QueryParameter> m_params = new ArrayList<QueryParameter>();
  /**
   * onEntry falls back to a default instance when the context holds none, so rows never receive
   * null details.
   */
  private FilterDetails m_details;
  /**
   * The arguments found on entry. onExit takes its copy from these before overwriting the match,
   * synonym and override settings.
   */
  private FilterArguments m_args;

  public FilterAndSortPanel()
  {
    setLayout(new GridBagLayout());
    // The group makes "all" and "any" mutually exclusive, and "all" is the default until onEntry
    // applies the saved setting.
    ButtonGroup group = new ButtonGroup();
    group.add(m_rbAll);
    group.add(m_rbAny);
    m_rbAll.setSelected(true);
    m_btnAdd.setToolTipText(FilterResources.getString(FilterResources.TOOLTIP_ADD_CRITERIA));
    // A new criterion always starts on the first filterable parameter, and the user can change the
    // attribute in the row afterwards.
    m_btnAdd.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (!m_params.isEmpty())
        {
          addRow(new QueryAttributeInstance(m_params.get(0)));
          layoutRows();
        }
      }
    });

    JPanel match = new JPanel(new GridBagLayout());
    match.add(m_rbAll, GBC.gbc(0, 0, 1, 1, GBC.Inset.FIRST_LINE_START_COMP));
    match.add(m_rbAny, GBC.gbc(1, 0, 1, 1, GBC.Inset.FIRST_LINE_CONTROL2CONTROL_COMP));
    match.add(m_btnAdd, GBC.gbc(2, 0, 1, 1, GBC.Inset.FIRST_LINE_CONTROL2CONTROL_COMP, GBC.Fill.NONE, GBC.Spring.X, GBC.Anchor.LINE_END));

    // The panel stacks, top to bottom, the instructions, the match line with the add button, the
    // scrolling rows, and the two check boxes. row is bumped after each add.
    int row = 0;
    add(new JLabel(FilterResources.getString(FilterResources.LABEL_FILTER_INSTRUCTIONS)), GBC.gbc(0, row++, 1, 1, GBC.Inset.FIRST_LINE_START_COMP, GBC.Fill.X, GBC.Spring.X));
    add(match, GBC.gbc(0, row++, 1, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.X, GBC.Spring.X));
    // Only the rows area springs in both directions, so extra dialog space goes to the criteria
    // list.
    add(new JScrollPane(m_pnlRows), GBC.gbc(0, row++, 1, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.XY, GBC.Spring.XY));
    add(m_chkSyns, GBC.gbc(0, row++, 1, 1, GBC.Inset.LINE_START_COMP));
    add(m_chkOverride, GBC.gbc(0, row++, 1, 1, GBC.Inset.LINE_START_COMP));
  }

  @Override
  public void onEntry(TraversableContext context)
  {
    // The arguments must be in the context, because m_args is dereferenced below without a null
    // check. The query may be absent, in which case no parameters are filterable.
    Query query = (Query) context.find(QUERY_KEY);
    m_args = (FilterArguments) context.find(ARGS_KEY);
    m_details = (FilterDetails) context.find(FILTER_DETAILS_KEY);
    if (m_details == null)
    {
      m_details = new FilterDetails();
    }
    // The parameters are recomputed on every entry so that both the rows built below and the add
    // button use the current query.
    m_params = getFilterableParameters(query);

    // Clearing first keeps a second onEntry from stacking rows on top of the previous ones.
    m_rows.clear();
    for (QueryAttributeInstance inst : m_args.getQueryArguments())
    {
      addRow(inst);
    }
    // When nothing is saved but something is filterable, one blank criterion on the first
    // parameter is offered. When nothing is filterable, the list stays empty.
    if (m_rows.isEmpty() && !m_params.isEmpty())
    {
      addRow(new QueryAttributeInstance(m_params.get(0)));
    }
    layoutRows();

    // Both buttons are set explicitly from isMatchAny, so the group's earlier default does not
    // leak into the dialog.
    m_rbAny.setSelected(m_args.isMatchAny());
    m_rbAll.setSelected(!m_args.isMatchAny());
    // The synonym box is hidden where synonyms are unsupported, but its selected state is still
    // written back on exit. The same holds for the override box.
    m_chkSyns.setVisible(m_args.isSupportsSynonyms());
    m_chkSyns.setSelected(m_args.isIncludeSynonyms());
    m_chkOverride.setVisible(m_details.isSupportsSchemaFilters());
    m_chkOverride.setSelected(m_args.isOverrideSchemaFilter());
  }

  /**
   * Rows left incomplete are dropped; a BETWEEN row with one bound only stops the dialog.
   */
  @Override
  public void onExit(TraversableContext context) throws TraversalException
  {
    // Rows whose commit returns null are skipped, so the saved criteria keep the order of the
    // remaining rows.
    List<QueryAttributeInstance> list = new ArrayList<QueryAttributeInstance>();
    for (FilterEntryPanel entry : m_rows)
    {
      QueryAttributeInstance inst = entry.commit();
      if (inst != null)
      {
        list.add(inst);
      }
    }
    // The context receives what copyTo(null) returns, with the edited settings then applied to it.
    FilterArguments args = (FilterArguments) m_args.copyTo(null);
    args.setQueryArguments(list.toArray(new QueryAttributeInstance[list.size()]));
    args.setMatchAny(m_rbAny.isSelected());
    args.setIncludeSynonyms(m_chkSyns.isSelected());
    args.setOverrideSchemaFilter(m_chkOverride.isSelected());
    context.put(ARGS_KEY, args);
  }

  /**
   * With no rows, which only happens when the query has no filterable parameters or the user
   * removed every row, focus goes to the add button.
   */
  public Component getInitialFocusComponent()
  {
    return m_rows.isEmpty() ? m_btnAdd : m_rows.get(0).getDefaultFocusComponent();
  }

  /**
   * init must run before the row is shown, because it binds the row to the shared details, the
   * instance and the parameter choices.
   */
  private void addRow(QueryAttributeInstance inst)
  {
    FilterEntryPanel entry = new FilterEntryPanel();
    entry.init(m_details, inst, m_params);
    m_rows.add(entry);
  }

  /**
   * The whole grid is rebuilt each time rather than patched, so that grid rows stay contiguous
   * after a removal.
   */
  private void layoutRows()
  {
    m_pnlRows.removeAll();
    int row = 0;
    for (final FilterEntryPanel entry : m_rows)
    {
      JButton remove = new SquareIconButton(OracleIcons.getIcon("delete.png"));
      remove.setToolTipText(FilterResources.getString(FilterResources.TOOLTIP_REMOVE_CRITERIA));
      // Each remove button captures its own entry, so it removes the right row even after earlier
      // rows have shifted position.
      remove.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          m_rows.remove(entry);
          layoutRows();
        }
      });
      m_pnlRows.add(entry, GBC.gbc(0, row, 1, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.X, GBC.Spring.X));
      m_pnlRows.add(remove, GBC.gbc(1, row++, 1, 1, GBC.Inset.LINE_CONTROL2BUTTON_COMP));
    }
    // The trailing vertical spring takes up the leftover height, which keeps the rows packed at
    // the top.
    GBC.addVSpring(m_pnlRows, row);
    // revalidate and repaint are needed because rows change after the panel is already showing.
    m_pnlRows.revalidate();
    m_pnlRows.repaint();
  }

  /**
   * The filterable columns of the query, then its filterable binds.
   */
  private static List<QueryParameter> getFilterableParameters(Query query)
  {
    // Columns come before binds. A null query, or null column and bind lists, yields an empty list
    // instead of an error.
    List<QueryParameter> params = new ArrayList<QueryParameter>();
    if (query != null)
    {
      if (query.getCols() != null)
      {
        for (Column col : query.getCols())
        {
          if (col.isFilterable())
          {
            params.add(col);
          }
        }
      }
      if (query.getBinds() != null)
      {
        for (Bind bind : query.getBinds())
        {
          if (bind.isFilterable())
          {
            params.add(bind);
          }
        }
      }
    }
    return params;
  }
}
