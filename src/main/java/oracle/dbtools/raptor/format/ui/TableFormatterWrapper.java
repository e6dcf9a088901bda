/*
 * Adapts a Swing table to the results-formatter base class so a formatter can print what the grid
 * shows, in the columns and order the user sees. The constructor walks the visible columns and
 * records their names and widths through setColumnNames and setColumnSizes. Each print method
 * first fetches every row of the underlying result-set model, then feeds each cell to m_formatter
 * between start/end and startRow/endRow calls. getBaseModel reaches the result-set model behind a
 * TableSorter; it supplies SQL types, metadata and SQL text, while a plain model only gives header
 * names.
 */
package oracle.dbtools.raptor.format.ui;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.controls.grid.IResultSetTableModel;
import oracle.dbtools.raptor.export.Messages;
import oracle.dbtools.raptor.format.ResultsFormatterWrapper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.TableSorter;
import oracle.javatools.db.DBException;

/**
 * TableWrapper wraps a JTable, with its TableModel and TableColumnModel, and
 * creates appropriate parameters when creating a IReportFormatter the column
 * names, their types, column widths, build SQL.
 * 
 */

public class TableFormatterWrapper extends ResultsFormatterWrapper {
	// Raptor caller. Provides model data.
	protected TableModel m_model;
	// Raptor caller. Provides column visibility and order.
	protected TableColumnModel m_cols;

	/**
	 * @return the base model behind a {@code TableSorter} (as itself, if the
	 *         given argument is already an {@code IResultSetTableModel}), if it
	 *         is a {@code TableSorter} or an {@code IResultSetTableModel};
	 *         {@code null} otherwise
	 */
	protected static IResultSetTableModel getBaseModel(TableModel m) {
		TableModel base = m;

		// Only one level of TableSorter is unwrapped, so a sorter wrapping a result-set model
		// yields the inner model, and any other model yields null.
		if (base instanceof TableSorter) {
			base = ((TableSorter) base).getTableModel();
		}
		return (base instanceof IResultSetTableModel) ? (IResultSetTableModel) base : null;
	}

	public TableFormatterWrapper(JTable table) {
		m_model = table.getModel();
		m_cols = table.getColumnModel();
		IResultSetTableModel rset_model = getBaseModel(m_model);
		// Not reset per column, so when getColumnDisplaySize throws, the width from the previous
		// column (or 25 for the first column) is used.
		int disp_sz = 25;
		int column_count = 0;
		List<String> l = null;
		String col_name = null;
		// Without a column model the count stays 0, and empty name and size lists are set.
		if (m_cols != null) {
			column_count = m_cols.getColumnCount();
		}
		l = new ArrayList<String>(column_count);
		int[] siz = new int[column_count];
		int colType;
		// col_cnt is the view position; mapping it to the model index handles hidden and dragged
		// columns.
		for (int col_cnt = 0; col_cnt < column_count; col_cnt++) {
			// Add the names considering both the visibility as well as
			// dragging.
			int i = m_cols.getColumn(col_cnt).getModelIndex();
			if (rset_model != null) {
				col_name = rset_model.getColumnName(i);
				colType = rset_model.getColumnSqlType(i);
				// Example: a VARCHAR2 column with display size 10 named DESCRIPTION gets width 11
				// (the longer name), while any DATE column gets 25.
				try {
					// ResultSetMetaData is 1-based, hence i + 1.
					disp_sz = rset_model.getResultSetMetaData().getColumnDisplaySize(i + 1);
				} catch (SQLException e) {
				}
				// Allow 25 chars for TIMESTAMP, DATE and TIME columns
				siz[col_cnt] = (colType == Types.TIMESTAMP | colType == Types.DATE | colType == Types.TIME) ? 25
				        : Math.max(disp_sz, col_name.length());
			} else {
				// Without result-set metadata, the width is just the header name length.
				col_name = m_model.getColumnName(i);
				siz[col_cnt] = col_name.length();
			}
			l.add(col_name);
		}
		setColumnNames(l);
		setColumnSizes(siz);
	}

	public TableModel getModel() {
		return m_model;
	}

	public void interrupt() {
	}

	@Override
	public Connection getConnection() {
		// Only a model that is itself an IResultSetTableModel gives a connection; a TableSorter
		// wrapper and a failed lookup both give null.
		if (m_model instanceof IResultSetTableModel) {
			String ref = ((IResultSetTableModel) m_model).getConnectionName();
			try {
				return Connections.getInstance().getConnection(ref,
				                                               false);
			} catch (DBException ex) {
				return null;
			}
		}
		return null;
	}

	@Override
	public int getDataType(int col) {
		// col is a view position, converted to the model index before the type lookup; 0 is
		// returned when there is no result-set model.
		int i = m_cols.getColumn(col).getModelIndex();
		IResultSetTableModel rset_model = getBaseModel(m_model);
		return rset_model != null ? rset_model.getColumnSqlType(i) : 0;
	}

	public String getDataTypeName(int col) throws SQLException {
		int i = m_cols.getColumn(col).getModelIndex();
		IResultSetTableModel rset_model = getBaseModel(m_model);
		// An empty name is returned when there is no result-set model.
		return rset_model != null ? rset_model.getResultSetMetaData()
		        .getColumnTypeName(i + 1) : "";
	}

	@Override
	public int print() throws IOException {
		int col_count = 0;

		try {
			// Rows are fetched first so getRowCount covers the whole result, not just the loaded
			// part; a fetch failure surfaces as IOException.
			fetchAllRows(m_model);
		} catch (ExecutionException e) {
			throw new IOException(e);
		}
		IResultSetTableModel rsModel = getBaseModel(m_model);
		int row_cnt = m_model.getRowCount();
		m_formatter.start();

		// The loop stops early once isInterrupted is true, but the full row count is still
		// returned.
		for (int i = 0; (i < row_cnt) && !isInterrupted(); i++) {
			m_formatter.log(Messages.getString("TableFormatterWrapper.0")
			        + i);
			m_rowNum++;
			m_formatter.startRow();
			// The column count is read again for every row, and each cell gets both its view
			// position j and its model index.
			col_count = m_cols.getColumnCount();
			for (int j = 0; j < col_count; j++) {
				int view_col_index = m_cols.getColumn(j).getModelIndex();
				m_formatter.printColumn(m_model.getValueAt(i, view_col_index),
				                        j, view_col_index);
			}
			m_formatter.endRow();
		}
		m_formatter.end();
		return m_model.getRowCount();
	}

	private static void fetchAllRows(TableModel m) throws ExecutionException {
		IResultSetTableModel rsModel = getBaseModel(m);

		if (rsModel != null) {
			rsModel.fetchAllRows(false);
		}
	}

	@Override
	public String getSQL()  {
		IResultSetTableModel rsModel = getBaseModel(m_model);
		return rsModel != null ? rsModel.getModifiedSql() : null;
	}

	@Override
	public int print(IRaptorTaskProgressUpdater updater)
	        throws IOException, ExecutionException {
		// The updater is checked before any fetch and again before each row.
		updater.checkCanProceed();
		int col_count = 0;

		IResultSetTableModel rsModel = getBaseModel(m_model);
		fetchAllRows(m_model);
		int row_cnt = m_model.getRowCount(); // AFTER fetching!!!
		m_formatter.start();

		try {
			for (int i = 0; i < row_cnt; i++) {
				updater.checkCanProceed();
				m_formatter.log(Messages.getString("TableFormatterWrapper.1")
				        + i);
				m_rowNum++;
				m_formatter.startRow();
				col_count = m_cols.getColumnCount();
				for (int j = 0; j < col_count; j++) {
					if ((rsModel != null) && rsModel.isNewGrid()) {
						m_formatter.printColumn(
						                        m_model.getValueAt(i, m_cols.getColumn(j)
						                                .getModelIndex()),
						                        j,
						                        m_cols.getColumn(j).getModelIndex());
					} else {
						m_formatter.printColumn(
						                        m_model.getValueAt(i, m_cols.getColumn(j)
						                                .getModelIndex()),
						                        j,
						                        m_cols.getColumn(j).getModelIndex());
					}
				}
				m_formatter.endRow();
			}
		} finally {
			// end always follows start, even when a check or a formatter call throws inside the
			// loop.
			m_formatter.end();
		}
		return m_model.getRowCount();
	}
}
