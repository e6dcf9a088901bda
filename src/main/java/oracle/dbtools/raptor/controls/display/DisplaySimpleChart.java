/*
 * Draws a query's rows as a chart and turns the user's pick in it into bind values. A refresh runs
 * the query through a cancellable query. init builds the graph and its property manager, and
 * populateTabularData turns each row into group, series and value triples, using the manager's
 * data maps or the first three columns. displayData then hands the triples to the graph, on the
 * Swing event thread unless task mode is off. A mouse release on a data item fires a selection
 * change, and getBindMap then reports that item keyed by the names in colNames.
 */
package oracle.dbtools.raptor.controls.display;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.controls.display.chart.ChartPropertyManager;
import oracle.dbtools.raptor.controls.display.chart.ChartPropertyManagerFactory;
import oracle.dbtools.raptor.controls.display.chart.PropertyType;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dss.dataView.ComponentHandle;
import oracle.dss.dataView.DataComponentHandle;
import oracle.dss.dataView.LocalXMLDataSource;
import oracle.dss.dataView.ViewMouseEvent;
import oracle.dss.dataView.ViewMouseListener;
import oracle.dss.graph.CustomToolTipCallback;
import oracle.dss.graph.Graph;
import oracle.i18n.util.OraLocaleInfo;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.javatools.dialogs.MessageDialog;

public class DisplaySimpleChart extends DisplayAdapter implements ISelectionChangeListener {
	// Data Format (default mapping):
	// Column(col1): "string or date" - group
	// Column(col2): "string" - series
	// Column(col3): "data value"
	private ChartPropertyManager propMgr;
	private Graph _graph;
	/**
	 * Static, so every chart shares one popup menu; addActions and close add and remove the shared
	 * listener on it.
	 */
	private static ContextMenu _graphCM = new ContextMenu();

	private JScrollPane _spSql;
	private DisplaySimpleChart _instance;
	/**
	 * Set by createDataMaps on every refresh, before populateTabularData picks the column names,
	 * and read by the tooltip callback.
	 */
	private boolean customMap = false; // false: col 1 group, col 2 series, col 3 value

	/**
	 * bindColNames returns this array itself, so callers see the names written by later refreshes.
	 */
	private String[] colNames = new String[3]; // careful must never resize GROUP,Series,Value -> col1,col2,col3
	/**
	 * Passed to the cancellable query and checked by displayData; when false, the data is drawn on
	 * the calling thread.
	 */
	private boolean refreshInTask = true;

	public DisplaySimpleChart() {
	}

	/**
	 * Runs only while _graph is null. A ChartPropertyManager stored as the display model's custom
	 * value is reused and bound to the new graph; otherwise a new manager is loaded from the
	 * extension values. The graph stays hidden until doDisplayData has data to show.
	 */
	public void init() {
		if (_graph == null) {

			if (_instance == null) {
				_instance = this;
			}

			Object customValue = getDisplayModel().getCustomValue();
			if ((customValue != null) && (customValue instanceof ChartPropertyManager)) {
				propMgr = (ChartPropertyManager) customValue;
				_graph = propMgr.createGraph();
				propMgr.bindGraph(_graph);
			} else {
				propMgr = ChartPropertyManagerFactory.createNew();
				propMgr.load(getExtValues());
				_graph = propMgr.createGraph();
			}

			_graph.addViewMouseListener(new ViewMouseListener() {
				@Override
				public void mousePressed(ViewMouseEvent event) {
				}

				@Override
				public void mouseReleased(ViewMouseEvent event) {
					// Only a pick on a data item, not on another part of the graph, clears the
					// dirty flag and notifies selection listeners, which then read the pick
					// through getBindMap.
					Object itemSrc = _graph.getSelectedObject();
					if (itemSrc instanceof DataComponentHandle) {
						setDirty(false);
						fireSelectionChanged();
					}
				}

				@Override
				public void mouseClicked(ViewMouseEvent event) {
				}

				@Override
				public void mouseEntered(ViewMouseEvent event) {
				}

				@Override
				public void mouseExited(ViewMouseEvent event) {
				}
			});

			_graph.addMouseListener(new MouseAdapter() {
				private Context _context = new Context();

				@Override
				public void mousePressed(java.awt.event.MouseEvent evt) {
					// A middle or right press on the graph's thick component opens the shared
					// popup menu, with this event as its context.
					int modifiers = evt.getModifiers();
					if (((modifiers & MouseEvent.BUTTON2_MASK) != 0) || ((modifiers & MouseEvent.BUTTON3_MASK) != 0)) {
						if (evt.getSource() == _graph.getThickPFJ()) {
							_context.setEvent(evt);
							_graphCM.show(_context);
						}
					}
				}
			});

			_graph.setVisible(false);

			// The locale comes from the NLS_LANG and NLS_TERR settings; if applying it fails, the
			// failure is logged and init goes on.
			Locale locale = OraLocaleInfo
					.getInstance(DBConfig.getInstance().getString("NLS_LANG"), //$NON-NLS-1$
							DBConfig.getInstance().getString("NLS_TERR")).getLocale(); //$NON-NLS-1$
			try {
				_graph.setLocale(locale);
			} catch (Throwable e) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}
			_graph.setCustomToolTipCallback(new MyCustomToolTipCallback());
			_spSql = new JScrollPane(_graph, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
			_spSql.setPreferredSize(new Dimension(400, 400));
		}
	}

	private class MyCustomToolTipCallback implements CustomToolTipCallback {

		@Override
		public String getToolTipText(String text, ComponentHandle ch) {

			String toolTipText = text;

			// with the default mapping, add the column names to the labels
			if ((toolTipText != null) && (!customMap)) {
				// Example: with the default map and REGION as the first column, "Group: East"
				// becomes "Group (REGION): East". A custom map leaves the text unchanged.
				toolTipText = toolTipText.replace("Group:", "Group (" + colNames[0] + "):");
				toolTipText = toolTipText.replace("Series:", "Series (" + colNames[1] + "):");
				toolTipText = toolTipText.replace("Value:", "Value (" + colNames[2] + "):");
			}
			return toolTipText;
		}

	}

	@Override
	public JComponent getUI() {
		init();
		return _spSql;
	}

	// //////////////////////////////////////////////////////////////////////////
	//
	// Public methods
	//
	// //////////////////////////////////////////////////////////////////////////

	public Graph getGraph() {
		return _graph;
	}

	public String[] bindColNames() {
		return colNames;
	}

	public void disableRefreshInTask() {
		refreshInTask = false;
	}

	// //////////////////////////////////////////////////////////////////////////
	//
	// DisplayMode
	//
	// //////////////////////////////////////////////////////////////////////////

	@Override
	public void refresh(boolean newquery) {
		final Connection conn = getConnection();
		refresh(conn);
	}

	/**
	 * The same graph and property manager are reused across refreshes. clearData hands an empty
	 * list to the graph so it shows no rows.
	 */
	public void refresh(Connection conn) {
		(new CancellableQuery(refreshInTask) {
			@Override
			protected void initialize(Connection conn) throws SQLException {
				init();
			}

			@Override
			protected PreparedStatement prepareStatement(Connection conn) throws SQLException {
				return prepareRefreshStatement(conn);
			}

			@Override
			protected void loadData(ResultSet rset) throws SQLException {
				List<Object[]> al = new ArrayList<Object[]>();
				populateTabularData(rset, al, this);
				displayData(al);

			}

			@Override
			protected void clearData() {
				List<Object[]> al = new ArrayList<Object[]>();
				displayData(al);
			}

			@Override
			protected void handleException(Exception ex) {
				DisplaySimpleChart.this.handleException(ex);
			}
		}).process(conn);
	}

	private PreparedStatement prepareRefreshStatement(Connection conn) throws SQLException {
		String sql = getQuery().getSql();
		// A "--" comment runs to the end of its line, so newlines become spaces only when no such
		// comment is present. Otherwise joining the lines would swallow the SQL after the comment.
		if ((sql != null) && !sql.contains("--")) {
			sql = sql.replaceAll("\n", " ");
		}
		return DBUtil.getInstance(conn).prepareExecute(sql, getBindMap());
	}

	private void displayData(final List<Object[]> al) {
		if (refreshInTask) {
			// Posted to the Swing event thread because, when refreshInTask is set, loading runs in
			// a task off that thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					doDisplayData(al);
				}
			});
		} else { // display directly on the calling thread - possible UI locking
			doDisplayData(al);
		}
	}

	private void doDisplayData(List<Object[]> al) {
		_graph.setVisible(false);
		// The row-as-series flag is set only when there are triples; an empty list goes straight
		// to setTabularData. Tick labels are centred only when setTabularData reports success.
		if (al.size() > 0) {
			_graph.setDataRowShownAsASeries(true);
		}
		if (_graph.setTabularData(al)) {
			// center the tick labels
			_graph.getO1TickLabel().setHorizontalAlignment(SwingConstants.CENTER);
		}
		_graph.setVisible(true);
	}

	@Override
	public Map<String, Object> getBinds(Point cell) {
		return getBindMap();
	}

	public Map<String, Object> getBinds() {
		return getBindMap();
	}

	/**
	 * Starts from the base binds and adds three entries for the selected data item, keyed by
	 * colNames: the group label, the series label and the value at its row and column. Example:
	 * picking East in series Q1 with value 120, under names REGION, QUARTER and AMOUNT, adds
	 * REGION=East, QUARTER=Q1 and AMOUNT=120. Any exception, such as a selected object that is not
	 * a data item, returns what was gathered so far.
	 */
	@Override
	public Map<String, Object> getBindMap() {

		// Pass for this object owns binds and the base binds
		Map<String, Object> binds = new HashMap<String, Object>();
		Map rowset = new HashMap();
		try {
			binds.putAll(super.getBindMap());
			if (_graph.getSelectedObject() != null) {
				int col = ((DataComponentHandle) _graph.getSelectedObject()).getColumn();
				int row = ((DataComponentHandle) _graph.getSelectedObject()).getRow();
				int refSeries = ((DataComponentHandle) _graph.getSelectedObject()).getSeries();
				int refGroup = ((DataComponentHandle) _graph.getSelectedObject()).getGroup();

				LocalXMLDataSource ds = _graph.getDataSource();

				Object refGroupkey = ds.getSliceLabel(0, refGroup, "label");
				Object refSerieskey = ds.getSliceLabel(1, refSeries, "label");

				Object value = ds.getValue(row, col, "dataValue");

				binds.put(colNames[0], refGroupkey);
				binds.put(colNames[1], refSerieskey);
				binds.put(colNames[2], value);
			}
		} catch (Exception e) { // return the binds collected so far
		}
		return binds;
	}

	// add the supplied actions to the graph popup
	private static GraphContextMenuListener _menu = GraphContextMenuListener.getInstance();

	@Override
	public void addActions(List<ObjectAction> actions) {
		// The menu listener is a shared singleton, so the latest caller's display and actions
		// replace earlier ones.
		_menu.setDisplay(this);
		_menu.setActions(actions);
		_graphCM.addContextMenuListener(_menu);
	}

	@Override
	public void clear() {
		_graph.setVisible(false);
	}

	// //////////////////////////////////////////////////////////////////////////
	//
	// Clients of ChartUI's table need to react to the table selection.
	//
	// //////////////////////////////////////////////////////////////////////////

	@Override
	public void parentSelectionChanged() {
		refresh(true);
	}

	/**
	 * Detaches the listener from the shared popup menu, then clears the scroll pane field and
	 * removes the pane from its parent.
	 */
	@Override
	public void close() {
		// remove listener.
		_graphCM.removeContextMenuListener(_menu);
		JComponent _jta = _spSql;
		_spSql = null;
		if ((_jta != null) && (_jta.getParent() != null)) {
        _jta.getParent().remove(_jta);
    }
		super.close();
	}

	// //////////////////////////////////////////////////////////////////////////
	//
	// helper
	//
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Return the column name without the enclosing quotes, if it has the quotes.
	 */
	private String unquoteColumnName(String s) {
		// Example: "\"SALES\"" gives SALES; a name without both quotes is returned as it is.
		if (s.startsWith("\"") && s.endsWith("\"")) {
        s = s.substring(1, s.length() - 1);
    }
		return s;
	}

	private void populateTabularData(ResultSet rset, List<Object[]> al, CancellableQuery query) throws SQLException {
		int mapCount = propMgr.get(PropertyType.DATA_MAP_COUNT, Integer.class);
		List<String> mapColumns = propMgr.get(PropertyType.DATA_MAP_COLUMNS, List.class);
		List<String> mapSeries = propMgr.get(PropertyType.DATA_MAP_SERIES, List.class);
		List<String> mapValues = propMgr.get(PropertyType.DATA_MAP_VALUES, List.class);

		ResultSetMetaData rsmd = rset.getMetaData();
		int columnCount = rsmd.getColumnCount();
		Map<String, Integer> columnIndexes = new HashMap<String, Integer>();
		// Keys carry surrounding quotes so they match the quoted names in the data maps; for
		// example, column 2 named SALES is stored as "\"SALES\"" mapped to 2.
		for (int i = 1; i <= columnCount; i++) {
			columnIndexes.put("\"" + rsmd.getColumnName(i) + "\"", Integer.valueOf(i));
		}

		// Must run before the column names are chosen, since it sets customMap.
		List<DataMap> dataMaps = createDataMaps(mapCount, mapColumns, mapSeries, mapValues, columnIndexes);

		// Labels come from the first three result columns under the default map with at least
		// three columns, or from the unquoted names of the first custom map entry. Failing both,
		// the fixed GROUP, SERIES and VALUE are used.
		if (!customMap && (columnCount >= 3)) {
			colNames[0] = rset.getMetaData().getColumnName(1);
			colNames[1] = rset.getMetaData().getColumnName(2);
			colNames[2] = rset.getMetaData().getColumnName(3);
		} else if (mapCount > 0) {
			colNames[0] = unquoteColumnName(mapColumns.get(0));
			colNames[1] = unquoteColumnName(mapSeries.get(0));
			colNames[2] = unquoteColumnName(mapValues.get(0));
		} else {
			colNames[0] = "GROUP"; //$NON-NLS-1$
			colNames[1] = "SERIES"; //$NON-NLS-1$
			colNames[2] = "VALUE"; //$NON-NLS-1$
		}

		// A null list means invalid names were already reported, so no rows are read and no
		// triples are added.
		if (dataMaps != null) {
			int maxRows = DBConfig.getInstance().getInt("REPORTMAXCHARTROWS"); //$NON-NLS-1$
			int rowCount = 0; // start counting from zero
			boolean rowsDropped = false;
			// Cancellation is checked before next(). One row past the limit is fetched, only to
			// tell whether rows were dropped. Each row adds one triple per data map. For example,
			// 2 maps over 10 rows give 20 triples.
			while (query.continueLoading() && rset.next()) {
				if (rowCount++ >= maxRows) {
					rowsDropped = true;
					break;
				}
				// for every record retrieved, copy data for three columns
				for (int i = 0; i < dataMaps.size(); i++) {
					DataMap dataMap = dataMaps.get(i);
					Object values[] = new Object[3];
					values[0] = getTabularDataValue(rset, dataMap.columnMap);
					values[1] = getTabularDataValue(rset, dataMap.seriesMap);
					values[2] = getTabularDataValue(rset, dataMap.valueMap);
					al.add(values);
				}
			}
			if (rowsDropped) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// Shown later on the event thread, since this method may run off it.
						String message = ControlsArb.format("REPORT_TOO_MANY_ROWS", Integer.valueOf(maxRows)); //$NON-NLS-1$
						MessageDialog.information(Ide.getMainWindow(), message, ControlsArb.getString("REPORT_TOO_MANY_ROWS_TITLE"), null); //$NON-NLS-1$
					}
				});
			}
		}
	}

	/**
	 * One source of triples: item maps for the group, series and value slot of each row.
	 */
	private class DataMap {
		ItemMap columnMap;
		ItemMap seriesMap;
		ItemMap valueMap;

		DataMap(ItemMap columnMap, ItemMap seriesMap, ItemMap valueMap) {
			this.columnMap = columnMap;
			this.seriesMap = seriesMap;
			this.valueMap = valueMap;
		}
	}

	/**
	 * Holds either a 1-based result column or a literal used for every row; expectNumber tells
	 * getTabularDataValue to read the slot as a number.
	 */
	private class ItemMap {
		Integer columnNumber;
		String literalValue;
		boolean expectNumber;

		ItemMap(Integer columnNumber, String literalValue, boolean expectNumber) {
			this.columnNumber = columnNumber;
			this.literalValue = literalValue;
			this.expectNumber = expectNumber;
		}
	}

	/**
	 * Builds one DataMap for each of the first mapCount entries where at least one of the three
	 * names is non-empty. Example: mapCount 2 with entries ("\"REGION\"", "Sales", "\"AMT\"") and
	 * ("", "", "") yields one map, which reads REGION and AMT from the row and uses the literal
	 * Sales as the series. If any name is invalid, all invalid names are reported together, and
	 * null is returned with customMap set.
	 */
	private List<DataMap> createDataMaps(int mapCount, List<String> mapColumns, List<String> mapSeries,
			List<String> mapValues, Map<String, Integer> columnIndexes) {
		List<DataMap> dataMaps = null;

		// create data maps for each set of items, if there are any to map
		if (mapCount > 0) {
			dataMaps = new ArrayList<DataMap>();
			Set<String> invalidNames = new TreeSet<String>();
			for (int i = 0; i < mapCount; i++) {
				String columnName = mapColumns.get(i);
				String seriesName = mapSeries.get(i);
				String valueName = mapValues.get(i);
				if ((columnName != null && !columnName.equals("")) || (seriesName != null && !seriesName.equals(""))
						|| (valueName != null && !valueName.equals(""))) {
					ItemMap columnMap = createItemMap(columnName, false, columnIndexes, invalidNames);
					ItemMap seriesMap = createItemMap(seriesName, false, columnIndexes, invalidNames);
					ItemMap valueMap = createItemMap(valueName, true, columnIndexes, invalidNames);
					dataMaps.add(new DataMap(columnMap, seriesMap, valueMap));
				}
			}

			if (invalidNames.size() != 0) {
				handleInvalidColumnNames(invalidNames);
				dataMaps = null;
			}
		}

		// invalid names leave a custom map without data maps; no usable map falls back to the default
		if ((mapCount > 0) && ((dataMaps == null) || (dataMaps.size() != 0))) {
			customMap = true;
		} else {
			customMap = false;
			dataMaps = new ArrayList<DataMap>();
			dataMaps.add(new DataMap(new ItemMap(Integer.valueOf(1), null, false),
					new ItemMap(Integer.valueOf(2), null, false), new ItemMap(Integer.valueOf(3), null, true)));
		}

		return dataMaps;
	}

	// //////////////////////////////////////////////////////////////////////////
	//
	// Methods to create the data maps
	//
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Report the error that one or more column names could not be found in the result set. The error is passed to
	 * handleException.
	 */
	private void handleInvalidColumnNames(Set<String> invalidNames) {
		// Each name goes on its own indented line; the set is a TreeSet, so the names come sorted
		// and each appears once.
		StringBuilder builder = new StringBuilder();
		Iterator<String> i = invalidNames.iterator();
		while (i.hasNext()) {
			String invalidName = i.next();
			builder.append("\n        ");
			builder.append(invalidName);
		}

		handleException(new SQLException(ControlsArb
				.format("CHART_MISSING_COLUMN_NAMES_MESSAGE", builder.toString()))); //$NON-NLS-1$
	}

	/**
	 * Create an item map for the specified string in the context of the specified map. For strings that are enclosed by
	 * quotes, indicating that they are column names, look for a matching number in the map. For strings that are not
	 * enclosed by quotes, indicating string literals, store the string locally in the map. If no map item can be
	 * created, return null;
	 */
	private ItemMap createItemMap(String s, boolean expectNumber, Map<String, Integer> columnIndexes,
			Set<String> invalidNames) {
		ItemMap itemMap = null;
		// Null and empty names are invalid too, so an entry with one blank slot, such as
		// ("\"REGION\"", "", "\"AMT\""), rejects all maps. A null name is recorded as "<null>".
		if ((s != null) && !s.equals("")) {
			if (s.startsWith("\"") && s.endsWith("\"")) {
				// The lookup uses the quoted form, so the name must match the driver's column name
				// exactly, including case.
				Integer columnNumber = columnIndexes.get(s);
				if (columnNumber != null) {
					itemMap = new ItemMap(columnNumber, null, expectNumber);
				}
			} else {
				itemMap = new ItemMap(null, s, expectNumber);
			}
		}

		if (itemMap == null) {
			if (s != null) {
				invalidNames.add(s);
			} else {
				invalidNames.add("<null>");
			}
		}

		return itemMap;
	}

	/**
	 * Obtain a value from the result set according to the specification in the item map.
	 */
	private Object getTabularDataValue(ResultSet rset, ItemMap itemMap) throws SQLException {
		Object value = null;
		try {
			// For columns, number slots try getDouble, then getBigDecimal, then parse the string,
			// keeping the string if it does not parse; other slots try getTimestamp, then
			// getString. For literals, number slots are parsed: "42" gives 42.0, and "n/a" stays
			// as text.
			if (itemMap.columnNumber != null) {
				if (itemMap.expectNumber) {
					try {
						// Per JDBC, getDouble returns 0 for SQL NULL, so a null value reads as 0.0
						// here.
						value = Double.valueOf(rset.getDouble(itemMap.columnNumber.intValue()));
					} catch (SQLException sqlex) {
						try {
							value = rset.getBigDecimal(itemMap.columnNumber.intValue());
						} catch (SQLException sqlex2) {
							// A SQLException from getString here falls through to the outer catch
							// and yields an empty string.
							String s = rset.getString(itemMap.columnNumber.intValue());
							try {
								value = Double.valueOf(Double.parseDouble(s));
							} catch (NumberFormatException nfx) {
								value = s;
							}
						}
					}
				} else {
					try {
						value = rset.getTimestamp(itemMap.columnNumber.intValue());
					} catch (SQLException sqlex) {
						value = rset.getString(itemMap.columnNumber.intValue());
					}
				}
			} else {
				if (itemMap.expectNumber) {
					try {
						value = Double.valueOf(Double.parseDouble(itemMap.literalValue));
					} catch (NumberFormatException nfx) {
						value = itemMap.literalValue;
					}
				} else {
					value = itemMap.literalValue;
				}
			}
		} catch (SQLException sqlex) {
			// the specified column number was invalid
			value = "";
		}
		return value;
	}

}
