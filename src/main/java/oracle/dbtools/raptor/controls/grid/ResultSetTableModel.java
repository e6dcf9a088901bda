/*
 * Runs a SQL query on a named connection and loads its rows into grid row models in batches, on
 * demand. init cleans the SQL, builds the filter and SQL holder, stores the binds and the hidden
 * link columns, then starts following the array fetch size setting. closeModel stops following it,
 * and open starts following it again. fetchNext opens the result set through the subclass's
 * prepareStatement when first needed and appends up to the requested number of rows. It marks all
 * rows fetched once the cursor runs out or the connection is gone. Column metadata is built once
 * from the open cursor, with skipped, highlighted and aliased columns and the persisted sort
 * applied; closeModel then closes the cursor and statement inline or in a background task.
 */
package oracle.dbtools.raptor.controls.grid;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.ConnectionArb;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.ConnectionSelectorUI;
import oracle.dbtools.raptor.controls.display.DrillObject;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.newscriptrunner.CommandRegistry;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.Substitution;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;
import oracle.dbtools.raptor.query.Column;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.utils.ConnectionDetails;
import oracle.dbtools.raptor.utils.ConnectionDisconnectListener;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DisconnectVetoException;
import oracle.dbtools.raptor.utils.TNSPing;
import oracle.dbtools.raptor.utils.UniqueArrayList;
import oracle.dbtools.util.Closeables;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiPromptedSubstitutionProvider;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.MigrationReportSubs;
import oracle.javatools.data.ChangeInfo;
import oracle.javatools.data.StructureChangeEvent;
import oracle.javatools.data.StructureChangeListener;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleResultSet;
import oracle.sql.ROWID;
import oracle.xdb.XMLType;

public abstract class ResultSetTableModel extends AbstractRaptorGridModel implements IResultSetTableModel {

	/**
	 * Cleaned query text from init; filters and listener changes are kept in _rstmsql, not here.
	 */
	protected String _sql;
	protected String _connName;

	/**
	 * Positional binds; findTotalRows uses them in place of _bindMap whenever this list is
	 * non-empty.
	 */
	protected List<?> _bindList = null;
	protected Map<String, ?> _bindMap = null;
	/**
	 * Open cursor: null until the first fetchNext opens it, and null again after closeResultSet;
	 * getGridColumns builds no columns while it is null.
	 */
	protected ResultSet _rs;
	protected GridResultSet _grs = null;
	protected PreparedStatement _prepstmt;
	protected String _schemaName;
	protected String _tablename;

	/**
	 * Hidden from the grid and read by name in fillDrillUrls to build one navigation URL per row;
	 * init and setSkipCols both put them into _skipCols.
	 */
	protected static final String[] LINK_COLS = new String[] { "SDEV_LINK_OWNER", "SDEV_LINK_NAME", "SDEV_LINK_TYPE",
			"SDEV_LINK_LINE" };
	/**
	 * Upper-case column names hidden from display; getGridColumns upper-cases each result column
	 * name before testing membership.
	 */
	protected final List<String> _skipCols = new ArrayList<String>();

	// Browser support
	protected final List<DrillObject> _drillUrls = new ArrayList<DrillObject>();
	/**
	 * SQLXML and XMLType values held in cells; closeResultSet closes each one and then empties the
	 * list.
	 */
	protected LinkedList<Object> closeables = new LinkedList<Object>();
	/**
	 * Built lazily and cached by getGridColumns; applySavedSort indexes into this field directly.
	 */
	protected ArrayList<ResultSetGridColumn> gridColumns;
	protected Query _queryObj;
	protected RSTMSql _rstmsql;

	/**
	 * Seconds spent fetching, added up over batches; openResultSet sets it back to zero.
	 */
	protected float _fetchTime = 0;
	protected boolean _autoApplyPersistedSort = true;
	/**
	 * Non-null exactly while the model is subscribed to the config, so open uses it as the
	 * "already following" flag.
	 */
	private SqlArrayFetchSizeListener _fetchSizeListener;

	/**
	 * Must run before any fetch. Each call appends the link columns to _skipCols again; in this
	 * class the list is only tested with contains, so the duplicates change nothing.
	 */
	protected void init(String sql, String connName, List<?> bindList, Map<String, ?> bindMap) {
		_sql = RSTMSql.sanitizeSql(sql);
		_rstmsql = new RSTMSql(_sql);
		_connName = connName;
		_bindList = bindList;
		_bindMap = bindMap;

		for (String linkcol : LINK_COLS) {
			_skipCols.add(linkcol);
		}
		followFetchSize();

	}

	/** Takes the fetch size setting and follows its changes until the model is closed. */
	private void followFetchSize() {
		// Reads the current value first, so the model starts with the configured size before any
		// change event arrives.
		setFetchSize(DBConfig.getInstance().getInt("ARRAYFETCHSIZE"));
		_fetchSizeListener = new SqlArrayFetchSizeListener();
		DBConfig.getInstance().addStructureChangeListener(_fetchSizeListener);
	}

	/**
	 * Counts rows of the unfiltered SQL.
	 */
	protected int findTotalRows() {
		return findTotalRows(false);
	}

	// Handle protected methods
	@Override
	protected void clearModelList() {
		super.clearModelList();
	}

	@Override
	protected List<RaptorGridRowModel> getModelList() {
		return super.getModelList();
	}

	@Override
	protected void setModelList(List<RaptorGridRowModel> list) {
		super.setModelList(list);
	}

	@Override
	public void open(RaptorGridTaskWrapper wrapper) throws ExecutionException {
		// A model closed for a refresh is opened again; it follows the fetch size setting again.
		if (_fetchSizeListener == null) {
			followFetchSize();
		}
		super.open(wrapper);
	}

	@Override
	public void closeModel() {

		// Unsubscribes after the superclass close, so later config changes no longer call
		// setFetchSize on a closed model.
		super.closeModel();
		if (_fetchSizeListener != null) {
			DBConfig.getInstance().removeStructureChangeListener(_fetchSizeListener);
			_fetchSizeListener = null;
		}

		DatabaseQueryTask<Object> task;
		// Because of operator precedence, a task with a wrapper is named only by the wrapper's
		// task name; without one, the name is just the message, since an empty string is
		// prepended.
		task =  new CloseTask(_taskWrapper != null ?_taskWrapper.getTaskName() : "" + RSTableMessages.getString("ResultSetTableModel.11"), IRaptorTaskRunMode.NO_GUI,
				false, false);

		// Without a wrapper the close runs on the caller's thread, and any exception is only
		// logged.
		if (null == _taskWrapper) {
			// Just run it
			try {
				task.call();
			} catch (Exception e) {
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
			}
		} else {
			// With a wrapper the close is queued, so closeModel returns before the cursor and
			// statement are closed.
			RaptorTaskManager.getInstance().addTask(task);
		}
	}

	/**
	 * Unless the task was cancelled, this always ends by throwing. It first replaces _rstmsql with
	 * a fresh holder, dropping any filters, clears the rows and sets all-rows-fetched so no
	 * further batch is tried. A cancelled fetch returns quietly and keeps the rows already loaded.
	 */
	protected void handleFetchNextSQLException(SQLException e, IRaptorTaskProgressUpdater updater)
			throws ExecutionException {
		if (updater != null && updater.getDescriptor().isCancelled()) {
			// no need for any exception handling
			return;
		}
		_rstmsql = new RSTMSql(_sql);
		clearModelList();
		setAllRowsFetched(true);
		// The table events are posted to the event thread, because this can run on a background
		// fetch task.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ResultSetTableModel.this.fireTableDataChanged();
				ResultSetTableModel.this.getRowHeaderModel().fireTableDataChanged();
			}
		});
		throw new ExecutionException(e);
	}

	/**
	 * numRows counts result-set rows, not grid rows: in vertical display one result-set row adds
	 * one grid row per column. Once all rows are fetched, further calls return at once.
	 */
	protected void fetchNext(int numRows, IRaptorTaskProgressUpdater updater) throws ExecutionException {

		if (allRowsFetched()) {
			return; // NOP
		}
		// Verify that there is an open connection, or clean-up and exit
		if (getConnectionName() == null)
			_connName = ConnectionSelectorUI.getConnection(
					ConnectionArb.getString("SQL_VIEWER_CONNECTION_CHOICE_TITLE"),
					ConnectionArb.getString("SQL_VIEWER_RECONNECT_ADVISORY"), null, false, false);

		// Read again after the prompt, so a connection chosen there is the one used.
		String connectionName = getConnectionName();
		Connection conn = null;
		try {
			// A DBException is only logged; it leaves conn null, and the branch below handles
			// that.
			conn = Connections.getInstance().getConnection(connectionName, false);
		} catch (DBException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getLocalizedMessage(), e);
		}
		// Disconnected: the same reset as a SQL failure, but the method only logs and returns
		// normally instead of throwing.
		if (conn == null) {
			_rstmsql = new RSTMSql(_sql);
			// We are already disconnected
			clearModelList();
			setAllRowsFetched(true);
			// Need to fireTableData changed in order to stop processing call to
			// fetchNext
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					ResultSetTableModel.this.fireTableDataChanged();
					ResultSetTableModel.this.getRowHeaderModel().fireTableDataChanged();
				}
			});

			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, MessageFormat.format(RSTableMessages.getString("ResultSetTableModel.14"), Connections.getDisplayName(getConnectionName())));
			return;
		}

		boolean locked = false;
		
		// The lock is taken only when it is not already held, and the finally block releases it
		// only if this call took it, so a lock held elsewhere is left in place.
		if (!LockManager.checkLock(conn)){
			locked = LockManager.lock(conn, false);
		}
		int currentRowCount;

		// allocate the grid model list if required (likely this is the first
		// call to fetch)
		if (getModelList() == null) {
			// The first call creates the row list that every later batch appends to.
			setModelList(new ArrayList<RaptorGridRowModel>());
		}

		try {
			if (updater != null) {
				updater.checkCanProceed();
			}
			// if you have no result set, open one up
			if (_rs == null) {
				// This rewrite only builds the progress message shown to the user; the query
				// actually run comes from openResultSet and prepareStatement, not from this local
				// string.
				if (updater != null) {
					String sql = getModifiedSql();
					// Matches two brace placeholders joined by a dot: groups 1 and 3 are the whole
					// placeholders, and groups 2 and 4 are their names.
					Pattern pattern = Pattern.compile("(\\{:(\\w+)\\})\\.(\\{:(\\w+)\\})");
					Matcher matcher = pattern.matcher(sql);

					// Find all matches
					while (matcher.find()) {
						int groupCount = matcher.groupCount();

						// Trace for "{:a}.{:b}" with map a="HR", b="EMP": i=2 looks up "a" and
						// replaces every "{:a}" (group 1, with its braces escaped for the regex)
						// by "HR"; i=4 replaces "{:b}" by "EMP", giving "HR.EMP". A lookup that
						// returns null leaves the text unchanged.
						for (int i = 1; i <= groupCount; i++) {
							String group = matcher.group(i);
							String tempString = "";

							if (i >= 2) {

								String newGroup = matcher.group(i - 1);
								newGroup = newGroup.replace("{", "\\{");
								newGroup = newGroup.replace("}", "\\}");

								tempString = (String) getBindMap().get(group);

								if (tempString != null) {
									sql = sql.replaceAll(newGroup, Matcher.quoteReplacement(tempString));
								}
							}
							tempString = "";
						}
					}

					updater.getDescriptor().setMessage(RSTableMessages.getString("ResultSetTableModel.13") + sql);
				}
				// Opened only when no cursor exists, so later calls carry on from the same cursor
				// position.
				_rs = openResultSet();
			}

			int rowsFetchedThisBatch = 0;
			// New rows go after those already loaded, at index currentRowCount plus the rows added
			// in this batch.
			currentRowCount = getModelList().size();

			while (rowsFetchedThisBatch < numRows) {
				if (updater != null) {
					updater.checkCanProceed();
				}

				// A null cursor counts as exhausted. A batch that stops at exactly numRows leaves
				// the flag unset even if the cursor has just ended, so the next call makes one
				// more next() that returns false.
				if (_rs == null || !_rs.next()) {
					setAllRowsFetched(true);
					break;
				}
				if (isVerticalDisplay()) {
					// Each column becomes a two-cell row holding its name and its value, matching
					// the two fixed columns that getGridColumns builds for vertical display.
					for (int i = 1; i <= _rs.getMetaData().getColumnCount(); i++) {
						List<ResultSetGridCell> row = new ArrayList<ResultSetGridCell>();
						row.add(new ResultSetGridCell(_rs.getMetaData().getColumnName(i), getConnectionName()));
						cacheObjectInARow(row, i, _rs);
						addRow(row, currentRowCount + rowsFetchedThisBatch);
					}

				} else {
					addRow(fetchRowFromResultSet(), currentRowCount + rowsFetchedThisBatch);
				}
				rowsFetchedThisBatch++;

				if (updater != null) {
					updater.getDescriptor().setMessage(MessageFormat.format(
							RSTableMessages.getString("ResultSetTableModel.10"), rowsFetchedThisBatch));
				}
			}
		} catch (SQLException e) {
			// The finally block releases the connection lock before either exception leaves the
			// method.
			handleFetchNextSQLException(e, updater);
		} catch (DBException e) {
			throw new ExecutionException(e);
		} finally {
			if (locked){
				LockManager.unlock(conn);
			}
		}
		// Update the status message label
		if (allRowsFetched() && updater != null) {
			updater.getDescriptor()
					.setMessage(RSTableMessages.getString("ResultSetTableModel.6") + getLoadedRowCount());
		} else if (updater != null) {
			updater.getDescriptor().setMessage(MessageFormat
					.format(RSTableMessages.getString("ResultSetTableModel.10"), this.getLoadedRowCount()));
		}
		if (updater != null) {
			// The elapsed time is treated as milliseconds: an elapsed time of 2500 adds 2.5 to
			// _fetchTime.
			_fetchTime = _fetchTime + (Float.parseFloat(updater.getDescriptor().getElapsedTime() + "")) / 1000;
		}
	}

	/**
	 * Returns null when no cursor is open. It reads every column of the current row in order, and
	 * fillDrillUrls also records that row's drill URL as a side effect.
	 */
	protected List<ResultSetGridCell> fetchRowFromResultSet() throws SQLException {
		if (_rs == null) {
			return null;
		}

		ArrayList<ResultSetGridCell> theRow = new ArrayList<ResultSetGridCell>();
		for (int i = 1; i <= _rs.getMetaData().getColumnCount(); i++) {
			cacheObjectInARow(theRow, i, _rs);
		}
		fillDrillUrls();

		return theRow;
	}

	/**
	 * Appends exactly one cell to rowData for the column unless an SQLException escapes. Oracle
	 * result sets use getOracleObject, and the value is then shaped by its type: raw bytes, ROWID,
	 * nested cursor or anything else.
	 */
	protected void cacheObjectInARow(List<ResultSetGridCell> rowData, int colIndex, ResultSet rs) throws SQLException {
		Object objValue = null;
		try {
			// use getOracleObject for Oracle result sets
			if (rs instanceof OracleResultSet) {
				objValue = ((OracleResultSet) rs).getOracleObject(colIndex);
			} else {
				objValue = rs.getObject(colIndex);
			}
		} catch (SQLException e) {
			// Falls back to the generic accessor when the Oracle accessor fails; if that fails
			// too, the exception propagates.
			objValue = rs.getObject(colIndex);
		}

		catch (UnsatisfiedLinkError ie) {
			// After a native link error the value stays null, and a cell holding null is still
			// added.
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ie.getStackTrace()[0].toString(), ie);
		}

		// Raw bytes are shown as upper-case hex, for example bytes 0x0A, 0xFF become "0AFF".
		if (objValue instanceof byte[]) {
			objValue = rawToHex((byte[]) objValue);
			rowData.add((new ResultSetGridCell(objValue, _connName)));
		} else if (objValue instanceof ROWID && rs.getMetaData().getColumnType(colIndex) == Types.OTHER) {
			// rebuild the ROWID from the string stored in rs
			String base64 = rs.getString(colIndex);
			byte[] base64Bytes = base64.getBytes();
			rowData.add((new ResultSetGridCell(new ROWID(base64Bytes), _connName)));
		} else if (objValue instanceof OracleResultSet) {
			/* in case of implicit/explicit cursor OracleResultSet is obtained */
			List<List<?>> recs = new ArrayList<List<?>>();

			try {
				OracleResultSet ors = (OracleResultSet) objValue;

				List<Object> rec = new ArrayList<Object>();
				int columnCount = ors.getMetaData().getColumnCount();
				for (int i = 1; i <= columnCount; i++) {
					rec.add(ors.getMetaData().getColumnName(i));
				}

				recs.add(rec);

				while (ors.next()) {
					List<ResultSetGridCell> cellRec = new ArrayList<ResultSetGridCell>();
					for (int j = 1; j <= columnCount; j++) {
						cacheObjectInARow(cellRec, j, ors);
					}
					recs.add(cellRec);
				}

			} catch (SQLException e) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			} finally {
				// The nested cursor is closed whether or not reading it succeeded.
				try {
					((OracleResultSet) objValue).close();
				} catch (SQLException e) {
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				}
			}

			rowData.add((new ResultSetGridCell(recs, _connName)));
		} else {
			rowData.add((new ResultSetGridCell(objValue, _connName)));
			// XML objects must be closed
			if (objValue instanceof SQLXML) {
				// These are closed later by closeResultSet, not when the cell is dropped.
				closeables.add(objValue);
			}
			if (objValue instanceof XMLType) {
				closeables.add(objValue);
			}
		}
	}

	/**
	 * Reads the link columns of the current row by name. If the owner, name or type column is
	 * missing, getString throws and no URL is added; the line column may be missing without that
	 * effect. One DrillObject is added per row whose link name is non-null.
	 */
	protected void fillDrillUrls() {
		try {

			String ln = _rs.getString("SDEV_LINK_NAME");
			String lo = _rs.getString("SDEV_LINK_OWNER");
			String lt = _rs.getString("SDEV_LINK_TYPE");
			String ll = null;

			// the line column is optional
			try {
				ll = _rs.getString("SDEV_LINK_LINE");

			} catch (SQLException sq) {
			}

			if (ln != null) {
				String newlt = lt;
				// For example, "PACKAGE BODY" becomes "PACKAGE" for the base URL, and the full
				// type is then applied through getEnclosedTypeURL.
				if (lt.endsWith(" BODY")) {
					newlt = newlt.substring(0, lt.indexOf(" BODY"));
				}
				URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", getConnectionName(), null, lo, newlt), ln);
				if (lt.endsWith(" BODY")) {
					url = DBURLFormatHelper.getURL(DBURLFormatHelper.getEnclosedTypeURL(url, lt), ln);
				}
				_drillUrls.add(new DrillObject(url, ll));
			}
		} catch (SQLException e) {
			// do nothing, not all queries have this.
		}
	}

	/**
	 * Convert an array of bytes into a hex-string.
	 * 
	 * @param b
	 *            the bytes to convert
	 * @return a String object representing the bytes, b, in a hexadecimal
	 *         format.
	 */
	protected String rawToHex(byte[] b) {
		// The 0xff mask turns a signed byte into 0..255: byte -1 becomes 255, which gives "FF". An
		// empty array gives an empty string.
		int len;
		char c;
		StringBuffer buf;

		len = b.length;
		buf = new StringBuffer();

		for (int i = 0; i < len; i++) {
			c = (char) (b[i] & 0xff);

			buf.append(nibbletochar((c >>> 4)));
			buf.append(nibbletochar((c & 0x0f)));
		}

		return buf.toString();
	}

	/**
	 * Convert a nibble (half a byte) to a hex digit.
	 * 
	 * @param nibble
	 *            the nibble to convert
	 * @return a hex digit
	 */
	protected char nibbletochar(int nibble) {

		// rawToHex only passes values 0 to 15; for example 12 gives 'C' and 7 gives '7'.
		char c = '0';

		if (nibble < 10) {
			c = (char) ('0' + nibble);
		} else if (nibble == 10) {
			c = 'A';
		} else if (nibble == 11) {
			c = 'B';
		} else if (nibble == 12) {
			c = 'C';
		} else if (nibble == 13) {
			c = 'D';
		} else if (nibble == 14) {
			c = 'E';
		} else if (nibble == 15) {
			c = 'F';
		}

		return c;

	}

	/**
	 * Clears the drill URLs and the fetch time, since both belong to the cursor being opened. For
	 * SQL carrying the script-table marker, substitution and the begin listeners run before
	 * prepareStatement is called. The end listeners run only after the query has executed without
	 * error.
	 */
	protected ResultSet openResultSet() throws SQLException, DBException {

		ResultSet lrs = null;
		_drillUrls.clear();
		_fetchTime = 0;
		String sql = _sql;
		
		ScriptRunnerContext context = null;
		SQLCommand cmd = null;
		
		if (isScriptTable(sql)) {
			context = new ScriptRunnerContext();
			 // Discards every byte, so script output produced while the listeners run is dropped.
			 OutputStream stream = new OutputStream() {
		            @Override
		            public void write(int b) throws IOException {
		            }
		        };
			context.setOutputStreamWrapper(new BufferedOutputStream(stream));
			context.consumerRuning(true);
			context.setMap(MigrationReportSubs.getMap()); 
			cmd = new SQLCommand(SQLCommand.StmtType.G_C_SQL, SQLCommand.StmtSubType.G_S_BRIDGE,
					SQLCommand.StmtResultType.G_R_QUERY, true, Restricted.Level.R4);
			beforeScriptTable(sql, context, cmd );
		}
        

		
		_prepstmt = prepareStatement();
		try {
			// A null statement gives a null cursor, which fetchNext treats as having no rows.
			lrs = _prepstmt != null ? _prepstmt.executeQuery() : null;
		}
		catch (Exception e) {
			// The shared substitution map given to the context is cleared only on failure, then
			// the exception is rethrown.
			MigrationReportSubs.getMap().clear();
			throw e;
		}
		
		if (isScriptTable(sql)) {
			afterListeners(context, cmd);
		}

		return lrs;
	}
	
	/**
	 * A substitution failure is ignored, and the begin listeners still run on the command.
	 */
	private void beforeScriptTable(String origsql, ScriptRunnerContext ctx, SQLCommand cmd) throws DBException {
		cmd.setOrigSQL(origsql);
        cmd.setSql(origsql);
        ctx.setSubstitutionFieldProvider(new GuiPromptedSubstitutionProvider());
        Substitution subst = new Substitution(ctx);
        try {
            subst.replaceSubstitution(cmd);
        } catch (Substitution.SubstitutionException e) {
        }
        
		beforeListeners(ctx, cmd);
	}

	private void afterListeners(ScriptRunnerContext ctx,
			SQLCommand cmd) throws DBException {
		CommandRegistry.fireEndListeners(getConnection(), ctx, cmd);			
	}

	private void beforeListeners(ScriptRunnerContext ctx,
			SQLCommand cmd) throws DBException {
		CommandRegistry.fireBeginListeners(getConnection(), ctx, cmd);
		CommandRegistry.fireListeners(getConnection(), ctx, cmd);	
		// The SQL changed by the listeners becomes the holder's original SQL, and its cached
		// modified SQL is cleared.
		_rstmsql._originalSql = cmd.getModifiedSQL();
		_rstmsql._modifiedSql = null;
	}



	private boolean isScriptTable(String sql) {
		// The marker must open the text once surrounding whitespace is trimmed; a marker anywhere
		// else does not count.
		if (sql.trim().startsWith("/*SQLDEV:SCRIPTTABLE*/")) {
			return true;
		}
		return false;

	}

	protected abstract PreparedStatement prepareStatement() throws SQLException, DBException;

	/**
	 * Builds the persisted sort text read back by applySavedSort. It holds one clause per sorted
	 * column, ordered by GridColumn's natural order and joined by ", ". Each clause is the
	 * column's 1-based position in the full list, its direction and, if one is set, its nulls
	 * option. It returns null when no column is sorted.
	 */
	public String getSortString() {

		StringBuilder str = new StringBuilder();

		List<ResultSetGridColumn> lCols = getGridColumns();

		if (lCols != null) {
			List<GridColumn> sortCols = new ArrayList<GridColumn>();

			for (GridColumn lCol : lCols) {
				if (lCol.getSortParameter() != null) {
					sortCols.add(lCol);
				}
			}

			Collections.sort(sortCols);

			for (int i=0; i<sortCols.size(); i++) {
				GridColumn lCol = sortCols.get(i);
				
				str.append((lCols.indexOf(lCol) + 1) + " " + lCol.getSortParameter().getSortDir().toString());

				if (lCol.getSortParameter().getNullsOption() != GridColumnSortParameter.NullsOption.NONE) {
					str.append(" " + lCol.getSortParameter().getNullsOption());
				}
				
				if (i<sortCols.size()-1) {
					str.append(", ");
				}
			}
		}

		return str.toString().length() != 0 ? str.toString() : null;
	}

	/**
	 * Replaces the extra hidden columns while always keeping the link columns; names are
	 * upper-cased, and a null list leaves only the link columns. Columns already built and cached
	 * keep their old skip flags.
	 */
	public void setSkipCols(List<String> list) {
		_skipCols.clear();
		for (String s : LINK_COLS) {
			_skipCols.add(s);
		}

		if (list != null) {
			Iterator<String> iter = list.iterator();
			while (iter.hasNext()) {
				String element = iter.next();
				_skipCols.add(element.toUpperCase());
			}
		}
	}

	public List<DrillObject> getDrillUrls() {
		return _drillUrls;
	}

	public String getConnectionName() {
		return _connName;
	}

	// Key under which the persisted grid settings are stored
	public String getModelUniqueName() {
		// Connection name and SQL joined, so the same query on another connection keeps separate
		// settings; a null connection name gives the prefix "null".
		return getConnectionName() + _sql;
	}

	// AbstractGridModel methods
	public int getColumnCount() {
		List<ResultSetGridColumn> lCols = getGridColumns();
		// Zero until a cursor is open and the columns are built.
		return lCols != null ? lCols.size() : 0;
	}

	protected Connection getConnection() throws DBException {
		return Connections.getInstance().getConnection(_connName, false);
	}

	// Handle methods to return info
	@Override
	public void setBindList(List<?> bindList){
		_bindList=bindList;
	}

	@Override
	public List<?> getBindList() {
		return _bindList;
	}
	@Override
	public void setBindMap(Map<String, ?> bindMap) {
		_bindMap= bindMap;
	}
	
	@Override
	public Map<String, ?> getBindMap() {
		return _bindMap;
	}

	/**
	 * The task runs one fetchNext batch and returns the model's own row list, not a copy.
	 * Cancelling it cancels the running statement first.
	 */
	protected RaptorTask<List<RaptorGridRowModel>> createFetchTask(String taskName, boolean needsConnection,
			IRaptorTaskRunMode runmode, final int numRowsToFetch) {

		return new DatabaseQueryTask<List<RaptorGridRowModel>>(taskName, runmode, false, true) {

			private boolean interrupt;

			public String getConnectionName() {
				return ResultSetTableModel.this.getConnectionName();
			}

			public String getQuery() {
				return ResultSetTableModel.this.getModifiedSql();
			}

			@Override
			protected List<RaptorGridRowModel> doWork() throws TaskException {
				try {
					// Checked before and after the batch, so a cancellation stops the task on
					// either side of the fetch.
					checkCanProceed();
					ResultSetTableModel.this.fetchNext(numRowsToFetch, getRaptorTaskProgressUpdater());
					checkCanProceed();
				} catch (ExecutionException e) {
					throw new TaskException(e);
				}
				return ResultSetTableModel.this.getModelList();
			}

			@Override
			public boolean cancel() {
				// Cancels the running statement, then pings the connection; a negative ping result
				// lets mayInterrupt allow interrupting the task's thread. If either step throws,
				// cancel returns false and skips super.cancel.
				if(_prepstmt!=null){
					try {
						_prepstmt.cancel();
						
						// allow interrupting the task when the connection no longer answers
						try {
							String name = getConnectionName();
							if (name != null) {
								if (TNSPing.ping(name) < 0) {
									interrupt = true;
								}
							}
						} catch (Throwable t) {
							Logger.getLogger(this.getClass().getName()).log(Level.WARNING, t.getStackTrace()[0].toString(), t);
							return false; // bail out
						}

					} catch (SQLException e) {
						Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
						return false; // bail out
					}
				}
				return super.cancel();
			}

			protected boolean mayInterrupt() {
				return interrupt;
			}
		};
	}

	/**
	 * Wraps the SQL in a count query: "select * from emp" becomes "SELECT COUNT(1) FROM (\nselect
	 * * from emp\n) sub1". A true flag counts the filtered SQL instead. Binds come from the list
	 * if it is non-empty, otherwise the map, otherwise none. If the connection lock cannot be
	 * taken, no query runs and the result is 0.
	 */
	protected int findTotalRows(boolean _filterApplied) {
		String cnt = "0";
		StringBuilder sc = new StringBuilder("SELECT COUNT(1) FROM (\n");
		if (_filterApplied){
			String sql = getModifiedSql();
			sc.append(sql);
		}else {
			sc.append(_sql);
		}
		sc.append("\n) sub1");
		
		String connectionname = _connName;
		if (Connections.getInstance().lock(connectionname, true)) {
			try {
				DBUtil getTotalRowsDBUtil = DBUtil.getInstance(connectionname);
				if (getBindList() !=null && getBindList().size() > 0){
					cnt = getTotalRowsDBUtil.executeReturnOneCol(sc.toString(),getBindList());
				} else if (getBindMap() !=null && getBindMap().size() > 0){
					cnt = getTotalRowsDBUtil.executeReturnOneCol(sc.toString(),getBindMap());
				} else {
					cnt = getTotalRowsDBUtil.executeReturnOneCol(sc.toString(),(Map)null);
				}
			} finally {
				Connections.getInstance().unlock(connectionname);
			}
		}
		return Integer.parseInt(cnt);
	}

	/**
	 * Built once and then cached. It stays null while no cursor is open and the list has not been
	 * built. Vertical display gets two fixed, unsortable text columns; otherwise there is one
	 * column per result column, with skip and highlight flags, aliasing of duplicate names,
	 * sortability by index and the persisted sort.
	 */
	public List<ResultSetGridColumn> getGridColumns() {

		if (gridColumns == null) {
			if (_rs != null) {
				gridColumns = new ArrayList<ResultSetGridColumn>();

				if (isVerticalDisplay()) {
					ResultSetGridColumn tempCol = new ResultSetGridColumn(RSTableMessages.getString("ResultSetTableModel.2"), false, Types.VARCHAR);
					tempCol.setSortable(false);
					gridColumns.add(tempCol);

					tempCol = new ResultSetGridColumn(RSTableMessages.getString("ResultSetTableModel.3"), false, Types.VARCHAR);
					tempCol.setSortable(false);
					gridColumns.add(tempCol);
				} else {
					try {
						ResultSetMetaData rsmd = _rs.getMetaData();

						// Get the column info
						int cols = rsmd.getColumnCount();
						for (int i = 1; i <= cols; i++) {
							String colName = rsmd.getColumnName(i);
							boolean skipDisplay = false;
							if (_skipCols.contains(colName.toUpperCase())) {
								skipDisplay = true;
							}

							ResultSetGridColumn gridCol = new ResultSetGridColumn(colName, skipDisplay,
									rsmd.getColumnType(i));

							// Highlighted columns are also marked skipped, besides getting a cyan
							// highlight parameter.
							if (_highlightCols.contains(colName.toUpperCase())) {
								gridCol.setSkipped(true);
								GridColumnHighlightParameter hp = new GridColumnHighlightParameter(colName.toUpperCase(), Color.CYAN);
								gridCol.setHighlightParameter(hp);
							}

							gridColumns.add(gridCol);
						}
					} catch (SQLException e) {
						Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
						publishStatusMessage(e.getMessage(), e);
					}

					// Check/correct aliasing of columns with same name
					UniqueArrayList.aliasWithDelim(gridColumns, "_");

					// Set isSortable property on each column
					for (int i = 0; i < gridColumns.size(); i++) {
						GridColumn gridCol = gridColumns.get(i);
						gridCol.setSortable(isColumnSortable(i));
					}

					//Apply persisted sort
					if (_autoApplyPersistedSort) {
						// applySavedSort reads the gridColumns field directly, so it must run only
						// after the list is filled and sortability is set.
						applySavedSort();
					}
				}
			}
		}
		return gridColumns;
	}

	/**
	 * Takes effect only if called before the first getGridColumns builds and caches the columns.
	 */
	public void autoApplyPersistedSort(boolean autoApply) {
		_autoApplyPersistedSort = autoApply;
	}

	/**
	 * Apply the sort persisted for this model to its grid columns.
	 */
	protected void applySavedSort() {
		
		// grab the persisted settings
		RaptorGridPersistedSettings settings = RaptorGridPersistedSettings
				.loadPersistedSettings(getModelUniqueName());

		// take out the string
		String sortstring = null;
		// Only the first persisted clause string is used.
		ArrayList<String> lSortClauses = settings != null ? settings
				.getSortClauses() : null;
		if (lSortClauses != null && lSortClauses.size() > 0) {
			sortstring = lSortClauses.get(0);
		}

		if (sortstring != null && !sortstring.equals("")) {
			int clauseCount = 0;

			// Clauses are split on commas and their tokens on spaces. Token 1 is the 1-based
			// column number, token 2 the direction, and token 3 "NULLS" followed by FIRST or LAST.
			// A clause's rank is its position, so the second clause gets rank 2.
			StringTokenizer st0 = new StringTokenizer(sortstring.trim(), ",");
			while (st0.hasMoreTokens()) {
				clauseCount++;
				String t0 = st0.nextToken();

				if (t0 != null && !t0.equals("")) {
					StringTokenizer st2 = new StringTokenizer(t0, " ");

					int tok = 0;
					ResultSetGridColumn rsgc = null;
					GridColumnSortParameter sortParam = null;
					int rank = clauseCount;
					sortParam = new GridColumnSortParameter(rank,
							GridColumnSortParameter.SortDir.ASCENDING,
							GridColumnSortParameter.NullsOption.NONE);
					sortParam.setSortOrder(rank);
					while (st2.hasMoreTokens()) {
						tok++;
						String t2 = st2.nextToken();

						switch (tok) {
						case 1:
							int colnum = -1;
							try {
								colnum = Integer.parseInt(t2);
							} catch (NumberFormatException nfe) {
								//
							}

							// A non-numeric or non-positive number leaves rsgc null, so the whole
							// clause is ignored.
							if (colnum > 0) {
								rsgc = gridColumns.get(colnum - 1);
							}

							break;

						case 2:
							if (t2.equals(GridColumnSortParameter.SortDir.ASCENDING
									.toString())) {
								sortParam
										.setSortDir(GridColumnSortParameter.SortDir.ASCENDING);
							} else if (t2
									.equals(GridColumnSortParameter.SortDir.DESCENDING
											.toString())) {
								sortParam
										.setSortDir(GridColumnSortParameter.SortDir.DESCENDING);
							}
							break;

						case 3:
							if (t2.equals("NULLS")) {
								// Reads the fourth token here, which ends the token loop for this
								// clause.
								String nulls = st2.nextToken();

								if (nulls.equals("FIRST")) {
									sortParam
											.setNullsOption(GridColumnSortParameter.NullsOption.FIRST);
								} else if (nulls.equals("LAST")) {
									sortParam
											.setNullsOption(GridColumnSortParameter.NullsOption.LAST);
								}
							}
							break;
						}
					}
					// set the parameter LAST!!!
					if (rsgc != null && rsgc.isSortable()) {
						// Only sortable columns take the parameter; it is built completely before
						// it is set.
						rsgc.setSortParameter(sortParam);
					}
				}
			}

		}
	}

	/**
	 * A negative index or no built columns gives VARCHAR.
	 */
	public int getColumnSqlType(int columnIndex) {
		// capture exception when navigating post-delete
		if (columnIndex < 0) {
			return Types.VARCHAR;
		}

		if (getGridColumns() == null) {
			return Types.VARCHAR;
		}

		return getGridColumns().get(columnIndex).getSqlType();
	}

	public GridResultSet getResultSet() throws SQLException {
		throw new RuntimeException("this feature is not yet supported. contact jsmith");
	}

	public ResultSetMetaData getResultSetMetaData() throws SQLException {
		return _rs.getMetaData();
	}

	public String getSql() {
		return _sql;
	}

	/**
	 * One type per column, in column order.
	 */
	public int[] getColumnSqlTypes() {
		int[] ret = new int[getColumnCount()];
		for (int i = 0; i < getColumnCount(); i++) {
			ret[i] = getColumnSqlType(i);
		}
		return ret;
	}

	public Query getQuery() {
		return _queryObj;
	}

	public boolean isNewGrid() {
		return true;
	}

	/**
	 * The row is not used. Columns are matched by name, and since the loop does not stop, the last
	 * match wins.
	 */
	public Column getQueryColumn(int row, int col) {
		Column ret = null;

		if (_queryObj != null) {
			String colName = getColumnName(col);

			Iterator<Column> iter = ((List<Column>) (List) _queryObj.getCols()).iterator();
			while (iter.hasNext()) {
				Column aCol = iter.next();
				if (colName.equals(aCol.getName())) {
					ret = aCol;
				}
			}
		}

		return ret;
	}
	
	@Override
	public final boolean isCellEditable(int row, int col){
		   return true;
	}
	
	
	public boolean isCellEditorEditable(int rowIndex, int columnIndex) {
		return false;
	}
	
	/**
	 * Reacts only to changes of the ARRAYFETCHSIZE property and reads the new value from the
	 * config again.
	 */
	private class SqlArrayFetchSizeListener extends StructureChangeListener {

		public void structureValuesChanged(StructureChangeEvent event) {

			String p = "";
			for (final ChangeInfo ci : event.getChangeDetails()) {
				if ("ARRAYFETCHSIZE".equals(ci.getPropertyLocalName())) {
					setFetchSize(DBConfig.getInstance().getInt("ARRAYFETCHSIZE"));
				}

			}
		}

	}
	
	/**
	 * These filter methods do nothing when no SQL holder exists; the getters then return null.
	 */
	public void addFilter(RaptorGridFilter filter){
		if (_rstmsql!=null){
			_rstmsql.addFilter(filter);
		}		
	}
	
	public void removeFilter(RaptorGridFilter filter){
		if (_rstmsql!=null){
			_rstmsql.removeFilter(filter);
		}
	}
	
	public void removeFilter(int index){
		if(_rstmsql!=null){
			_rstmsql.removeFilter(index);
		}
	}
	
	public RaptorGridFilter getFilter(int index){
		if(_rstmsql!=null){
			return _rstmsql.getFilter(index);
		}
		
		return null;
	}
	
	public List<RaptorGridFilter> getAllFilters(){
		if(_rstmsql!=null){
			return _rstmsql.getAllFilters();
		}
		return null;
	}
	
	public void removeAllFilters(){
		if(_rstmsql!=null){
			_rstmsql.removeAllFilters();
		}
	}
	
	/**
	 * True if a filter object is held, or if a non-empty filter clause exists.
	 */
	public boolean isFilterApplied(){
		List<RaptorGridFilter > allFilters = getAllFilters();
		
		if(allFilters!=null && allFilters.size()>0){
			return true;
		}
		
		String filterClause = getFilterClause();
		
		if(filterClause!=null && !filterClause.equals("")){
			return true;
		}
		
		return false;
	}
	
    /**
     * Compares by identity (==) across every loaded row and column, so it costs rows times
     * columns; returns null if the cell is not found.
     */
    public ResultSetGridColumn getGridColumnForCell(RaptorGridCell cell) {
                List<RaptorGridRowModel> modelList = getModelList();

                for (int i = 0; i < getLoadedRowCount(); i++) {
                            RaptorGridRowModel model = modelList.get(i);

                            for (int j = 0; j < getGridColumns().size(); j++) {
                                        if (cell == model.getRow().get(j))
                                                    return getGridColumns().get(j);
                            }
                }

                return null;
    }
    

	public float getFetchTime() {

		return _fetchTime;
	}


	/**
	 * Hidden query columns become the skipped columns. If none are hidden, the current skip list
	 * is kept as it is.
	 */
	public void setQueryObject(Query q) {
		_queryObj = q;
		
		// Set hidden columns
		ArrayList<String> hiddenCols = new ArrayList<String>();
		Iterator<Column> iter = ((List<Column>) (List) q.getCols()).iterator();
		while (iter.hasNext()) {
			Column col = iter.next();
			if (col.isHidden()) {
				hiddenCols.add(col.getName());
			}
		}
		
		if (hiddenCols.size() > 0) {
			setSkipCols(hiddenCols);
		}
	}
	/**
	 * Closes the cursor only if the database connection is still alive. While running it listens
	 * for disconnects, and tearDown removes the listener. An SQLException is logged, and any other
	 * exception is ignored.
	 */
	class CloseTask<T> extends DatabaseQueryTask<T> implements
			ConnectionDisconnectListener {
		public CloseTask(final String taskName,
				final IRaptorTaskRunMode runmode,
				final boolean isDispatchRequired,
				final boolean guiDisconnectEnabled) {
			super(taskName, runmode, isDispatchRequired, guiDisconnectEnabled);
		}

		@Override
		protected T doWork() throws TaskException {
			try {

				Connections.getInstance().addConnectionDisconnectListener(this);

				Database database = Connections.getInstance().getDatabase(
						getConnectionName(), false);

				if (database != null && database.isConnectionAlive()) {

					ResultSetTableModel.this.closeResultSet();
				}
			} catch (SQLException e) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			} catch (Exception e) {

			}
			return null;
		}

		

		@Override
		public String getConnectionName() {
			return ResultSetTableModel.this.getConnectionName();
		}

		public String getQuery() {
			return RSTableMessages.getString("ResultSetTableModel.12"); // Closing the ResultSet
		}

		public void checkDisconnect(ConnectionDetails forConn)
				throws DisconnectVetoException {
			// A disconnect check cancels this task but does not veto the disconnect.
			RaptorTaskManager.getInstance().cancelTask(this);
		}

		public void connectionDisconnected(ConnectionDetails forConn) {

		}

	
		protected void tearDown() {
			super.tearDown();
			Connections.getInstance().removeConnectionDisconnectListener(this);
		}
	}
    
	/**
	 * Close the result set and its statement.
	 * 
	 * @throws SQLException
	 */
	protected synchronized void closeResultSet() throws SQLException {
		boolean isRSOpen = _rs != null;
		try {
			for (Object obj : closeables) {
				try {
					Closeables.close(obj);
				} catch (Throwable t) {
					//ignore
				}
			}
			closeables.clear();
			if (_rs != null) {
				_rs.close();
				_rs = null;
			}
			if (_prepstmt != null) {
				_prepstmt.cancel();
				_prepstmt.close();
				_prepstmt=null;
			}
		} finally {
			if (_rs == null && isRSOpen) {
				logOrExecute(getConnectionName(), conn -> {
					try {
						if (conn instanceof OracleConnection) {
							// ping the database after closing the result set
							((OracleConnection) conn).pingDatabase();
						}
					} catch (SQLException e) {
						oracle.dbtools.util.Logger.warn(this.getClass(),e.getLocalizedMessage(),e);
					}
				});
			}
		}
	}
	
	/**
	 * Runs the action only on an Oracle connection, while holding its lock. It takes the lock when
	 * free and runs without taking it when it is already held. If the lock cannot be taken, it
	 * warns and skips the action. Exceptions from the action are logged, and only a lock taken
	 * here is released.
	 */
	public void logOrExecute(String connName, Consumer<Connection> dbf) {
        // No connection name, nothing to do.
        if (connName == null) {
            oracle.dbtools.util.Logger.warn(this.getClass(),RSTableMessages.getString("NO_CONNECTION_NAME"));
            return;
        }

        Connection conn = null;

        try {
            conn = Connections.getInstance().getConnection(connName, false);
        } catch (DBException e1) {
            oracle.dbtools.util.Logger.warn(this.getClass(),e1.getLocalizedMessage(),e1);
            return;
        }
        // Non-Oracle connections return quietly without running the action.
        if (!Connections.getInstance().isOracle(conn)){
            return;
        }
        boolean locked = false;
        boolean wasLocked = LockManager.checkLock(conn);

        if (!wasLocked) {
            locked = LockManager.lock(conn, false);
        }
        try {

            if (!wasLocked && !locked) {
                oracle.dbtools.util.Logger.warn(this.getClass(),RSTableMessages.getString("NO_LOCK"));
                return;
            }
           
            try{
                if (conn != null){
                	dbf.accept(conn);
                } 
            } catch (Exception e){
            	oracle.dbtools.util.Logger.warn(this.getClass(),e.getLocalizedMessage(),e);
            }

        } finally {
            if (locked) {
                LockManager.unlock(conn);
            }
        }
    }
	

}
