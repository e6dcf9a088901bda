/*
 * Builds one gauge for each row of a report query and lays the gauges out in a grid panel, each
 * with its label and value. A refresh runs the query through a CancellableQuery whose loadData
 * turns each row into a GaugeRow, taking the limits from the settings or from columns three to
 * six. It then passes the rows to show, which runs build on the event thread when refreshing in a
 * task. The panel is created lazily by init and dropped by close, so any later call that uses it
 * makes a new one.
 */
package oracle.dbtools.raptor.controls.display;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.dss.gauge.Gauge;

/**
 * A gauge report: one gauge a row of the query, which gives the label (first column) and the
 * value (second column). The limits (minimum, maximum, low and high) are those of the report's
 * settings, or the third to sixth columns when the settings say the query gives them. Values
 * below low show green, up to high yellow, above red.
 */
public class DisplaySimpleGuage extends DisplayAdapter
{
  /**
   * Codes passed to Gauge.setGaugeType; build picks METER_TYPE only when the GAUGE_TYPE setting
   * equals METER ignoring case, and the dial type otherwise, which also gets the taller preferred
   * height (40 against 20).
   */
  private static final int DIAL_TYPE = 0;
  private static final int METER_TYPE = 1;

  /**
   * Created by init and set to null by close, so every method that uses it calls init first.
   */
  private JPanel _panel;
  /**
   * The gauges of the last build in row order; build clears and refills it, and getGauge reads its
   * first entry.
   */
  private final List<Gauge> _gauges = new ArrayList<Gauge>();
  /**
   * Passed to CancellableQuery and read by show; disableRefreshInTask turns it off so build runs
   * on the calling thread.
   */
  private boolean _refreshInTask = true;

  public DisplaySimpleGuage()
  {
  }

  private void init()
  {
    // The guard lets getUI, addActions, the query's initialize step and build all share one panel
    // until close.
    if (_panel == null)
    {
      _panel = new JPanel(new GridBagLayout());
      _panel.setBackground(Color.WHITE);
      _panel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    }
  }

  @Override
  public JComponent getUI()
  {
    init();
    return _panel;
  }

  /**
   * @return the gauge of the first row (an empty gauge when there are no rows)
   */
  public Gauge getGauge()
  {
    // With no rows this returns a new, unattached Gauge rather than null.
    return _gauges.isEmpty() ? new Gauge() : _gauges.get(0);
  }

  /**
   * Makes refresh run the query and fill the gauges on the calling thread (for output made off
   * screen, e.g. HTML).
   */
  public void disableRefreshInTask()
  {
    _refreshInTask = false;
  }

  @Override
  public void refresh(boolean newquery)
  {
    // The newquery flag is not used: every refresh reruns the query on the current connection.
    refresh(getConnection());
  }

  public void refresh(Connection conn)
  {
    new CancellableQuery(_refreshInTask)
    {
      @Override
      protected void initialize(Connection c) throws SQLException
      {
        init();
      }

      @Override
      protected PreparedStatement prepareStatement(Connection c) throws SQLException
      {
        return DBUtil.getInstance(c).prepareExecute(getQuery().getSql(), getBindMap());
      }

      @Override
      protected void loadData(ResultSet rset) throws SQLException
      {
        List<GaugeRow> rows = new ArrayList<GaugeRow>();
        int columns = rset.getMetaData().getColumnCount();
        // Limits come from the query only when the setting parses as true and the result has at
        // least six columns; with the setting true but five columns, the settings are used.
        // parseBoolean gives false for any text but "true", ignoring case.
        boolean limitsFromQuery = Boolean.parseBoolean(setting(DisplayConstants.GAUGE_QUERY, "false")) && columns >= 6;
        while (rset.next() && continueLoading())
        {
          GaugeRow row = new GaugeRow();
          // With a single column there is no label and the value is read from column 1; with two
          // or more, column 1 is the label and column 2 the value. A NULL value shows as 0.
          row.label = columns > 1 ? rset.getString(1) : null;
          row.value = number(rset, columns > 1 ? 2 : 1, 0);
          if (limitsFromQuery)
          {
            // A NULL limit column falls back to the same defaults the settings use (0, 100, 33,
            // 66).
            row.min = number(rset, 3, 0);
            row.max = number(rset, 4, 100);
            row.low = number(rset, 5, 33);
            row.high = number(rset, 6, 66);
          }
          else
          {
            // setting trims the text and turns a blank into the default, but a non-numeric value
            // makes parseDouble throw NumberFormatException.
            row.min = Double.parseDouble(setting(DisplayConstants.GAUGE_MIN, "0"));
            row.max = Double.parseDouble(setting(DisplayConstants.GAUGE_MAX, "100"));
            row.low = Double.parseDouble(setting(DisplayConstants.GAUGE_LOW, "33"));
            row.high = Double.parseDouble(setting(DisplayConstants.GAUGE_HIGH, "66"));
          }
          rows.add(row);
        }
        show(rows);
      }

      @Override
      protected void clearData()
      {
        // Shows an empty list, so the panel is left with only the glue.
        show(new ArrayList<GaugeRow>());
      }

      @Override
      protected void handleException(Exception ex)
      {
        DisplaySimpleGuage.this.handleException(ex);
      }
    }.process(conn);
  }

  @Override
  public void clear()
  {
    show(new ArrayList<GaugeRow>());
  }

  /**
   * Offers the report's actions in a menu on the gauges.
   */
  @Override
  public void addActions(final List<ObjectAction> actions)
  {
    init();
    // The listener goes on the panel itself, and the actions list is read only when a popup is
    // triggered.
    _panel.addMouseListener(new UIUtils.MousePopupTriggerListener()
    {
      @Override
      protected void doPopup(MouseEvent e)
      {
        // A null or empty list opens no menu.
        if (actions != null && !actions.isEmpty())
        {
          ContextMenu menu = new ContextMenu();
          for (ObjectAction action : actions)
          {
            menu.add(action.getMenuItem());
          }
          Context context = new Context();
          context.setEvent(e);
          menu.show(context);
        }
      }
    });
  }

  @Override
  public void close()
  {
    // _panel is set to null before the panel is detached, so a later init makes a new panel
    // instead of reusing the removed one.
    JComponent panel = _panel;
    _panel = null;
    _gauges.clear();
    if (panel != null && panel.getParent() != null)
    {
      panel.getParent().remove(panel);
    }
    super.close();
  }

  private String setting(String key, String defaultValue)
  {
    Map<String, String> values = getExtValues();
    String value = values != null ? values.get(key) : null;
    // A missing map, a missing key or a blank value gives the default; anything else comes back
    // trimmed, so " 50 " becomes "50".
    return value == null || value.trim().length() == 0 ? defaultValue : value.trim();
  }

  private static double number(ResultSet rset, int column, double defaultValue) throws SQLException
  {
    double d = rset.getDouble(column);
    // getDouble returns 0 for SQL NULL, so wasNull is what tells a real zero from a NULL.
    return rset.wasNull() ? defaultValue : d;
  }

  private void show(final List<GaugeRow> rows)
  {
    // Rows go to the event thread only when refreshing in a task and called off that thread;
    // otherwise build runs right away on the caller's thread.
    if (_refreshInTask && !SwingUtilities.isEventDispatchThread())
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          build(rows);
        }
      });
    }
    else
    {
      build(rows);
    }
  }

  private void build(List<GaugeRow> rows)
  {
    init();
    // Both the panel and the gauge list are emptied so that a rebuild replaces the earlier gauges
    // rather than adding to them.
    _panel.removeAll();
    _gauges.clear();
    int type = DisplayConstants.METER.equalsIgnoreCase(setting(DisplayConstants.GAUGE_TYPE, DisplayConstants.DIAL)) ?
      METER_TYPE : DIAL_TYPE;
    int y = 0;
    for (GaugeRow row : rows)
    {
      Gauge gauge = new Gauge();
      // Five data rows in one series (value, min, max, low, high), paired by position with the
      // point titles; low and high both carry the threshold title, and the three fill colors set
      // below are for threshold areas 0, 1 and 2.
      Object[][] data = { { row.value }, { row.min }, { row.max }, { row.low }, { row.high } };
      Object[] pointTitles = { "DST_METRIC", "DST_MINIMUM", "DST_MAXIMUM", "DST_THRESHOLD", "DST_THRESHOLD" };
      Object[] seriesTitles = { row.label };
      gauge.setGridData(pointTitles, seriesTitles, new Object[] { row.label }, data);
      gauge.setGaugeType(type);
      gauge.getThreshold().setFillColor(0, Color.GREEN);
      gauge.getThreshold().setFillColor(1, Color.YELLOW);
      gauge.getThreshold().setFillColor(2, Color.RED);
      // Gives "label: value", or the value alone when there is no label, e.g. "CPU: 42.0".
      gauge.setToolTipText((row.label != null ? row.label + ": " : "") + row.value);
      gauge.setPreferredSize(new Dimension(300, type == DIAL_TYPE ? 40 : 20));
      _gauges.add(gauge);
      // Each gauge gets grid row y: column 0 holds the label (left empty when it is null), column
      // 1 the gauge, which alone stretches (weightx 1), and column 2 the value as text.
      if (row.label != null)
      {
        _panel.add(new JLabel(row.label), new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.LINE_START,
                                                                 GridBagConstraints.NONE, new Insets(4, 0, 4, 8), 0, 0));
      }
      _panel.add(gauge, new GridBagConstraints(1, y, 1, 1, 1, 0, GridBagConstraints.LINE_START,
                                               GridBagConstraints.HORIZONTAL, new Insets(4, 0, 4, 0), 0, 0));
      _panel.add(new JLabel(String.valueOf(row.value)), new GridBagConstraints(2, y, 1, 1, 0, 0,
                                                                               GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(4, 8, 4, 0), 0, 0));
      y++;
    }
    // The glue spans all three columns with both weights set to 1 and takes the leftover space, so
    // the gauge rows stay packed at the top.
    _panel.add(Box.createGlue(), new GridBagConstraints(0, y, 3, 1, 1, 1, GridBagConstraints.CENTER,
                                                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    // Needed after the children of a panel that is already shown have changed, or the new layout
    // is not drawn.
    _panel.revalidate();
    _panel.repaint();
  }

  /** The values of one row of the query. */
  private static class GaugeRow
  {
    /**
     * Null when the query has a single column.
     */
    String label;
    double value;
    double min;
    double max;
    double low;
    double high;
  }
}
