/*
 * Shows hierarchical profiler runs for a PL/SQL object as a master grid of runs with four detail
 * tabs, and compares two runs side by side. parentQuery checks the database version and the
 * profiler tables. It stores the version in majMinVer and rel, which sqlId later reads to decide
 * whether tab 0 gets its sql_id and sql_text columns. parentQuery must therefore run before
 * childQueries returns the full column set. A detail tab's popup menu lists the other runs.
 * Choosing one runs that tab's query for the chosen run, and the static cmp merges both grids into
 * a new colored tab.
 */
package oracle.dbtools.raptor.plsql;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.controls.grid.RaptorJTable;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.javatools.db.DBException;
import oracle.javatools.util.Log;
import oracle.sql.Datum;
import oracle.sql.NUMBER;

public class PLSQLProfiles extends MasterDetailPanel {
	/**
	 * Set only after the version check and the table probe both succeed; until then every
	 * parentQuery call repeats the whole check.
	 */
	boolean knowApplicable=false;
	/**
	 * First element of the connection's database version as an int array, filled by parentQuery;
	 * while it stays 0, sqlId adds nothing.
	 */
	int majMinVer=0;
	/**
	 * Second element of that version array; sqlId looks at it only when majMinVer is exactly 12.
	 */
	int rel=0;
	@Override
	public String parentQuery() {
		if (!knowApplicable) {
			try{
				final String connName=((PlSqlNode)getContext().getNode()).getConnectionName();
				final Version versionObject= RaptorVersionTracker.getDbVersion(Connections.getInstance().getConnection(connName));
				// A missing version returns a one-row warning query and leaves knowApplicable
				// false, so the next call tries again.
				if (versionObject==null) return "Select 'Failed to get dbversion' \"Warning\" from dual";
				majMinVer=versionObject.toIntArray()[0];
				rel=versionObject.toIntArray()[1];

				// From version 11 on, probe the three profiler tables for one row each; any
				// failure goes to the SQLException catch below with knowApplicable still false.
				if (majMinVer>=11) {
					Statement stmt = Connections.getInstance().getConnection(getConnectionName()).createStatement();
					try {
						stmt.executeQuery("select 1 from DBMSHP_FUNCTION_INFO where rownum = 1 union all select 1 from DBMSHP_PARENT_CHILD_INFO where rownum = 1 union all select 1 from DBMSHP_RUNS where rownum = 1 ");
					} finally {
						stmt.close();
					}
					knowApplicable=true;
					return "SELECT fi.runid RUNID, \n" +
							"to_char(r.run_timestamp,'dd-mon-yyyy hh:mi') \"Timestamp\", \n" +
							"case when r.run_comment is null then ' ' else r.run_comment end \"Comment\", \n" +
							"'<html><b>'||r.total_elapsed_time||'</b> &mu;s</html>' \"Total Elapsed Time\" \n" +
							"FROM dbmshp_function_info fi, dbmshp_parent_child_info pc, dbmshp_runs r \n" +
							"WHERE OWNER = :OBJECT_OWNER and module=:OBJECT_NAME and SYMBOLID=CHILDSYMID \n" +
							"and pc.runid=fi.runid and pc.runid=r.runid and parentsymid =1 \n" +
							"order by runid";
				} else {
					return "Select 'RDBMS version 11 is minimal required' \"Warning\" from dual";
				}
			} catch (SQLException e) {
				// These two error codes are reported as missing profiler tables, and any other SQL
				// error gets a generic warning; both warnings are single-column queries named
				// Warning.
				if (e.getErrorCode()==942 || e.getErrorCode()==1775) { 
					return "Select 'Required tables DBMSHP_FUNCTION_INFO,DBMSHP_PARENT_CHILD_INFO,DBMSHP_RUNS missing' \"Warning\" from dual";
				} else {
					return "Select 'Unexpected SQLException during version check' \"Warning\" from dual";
				}
			} catch (DBException e) {
				// A DBException is only logged; control falls through to the full runs query below
				// without setting knowApplicable.
				Log.error("Unexpected DBException "+e.getMessage());
			}
		}
		// One row per run whose top-level call (parent symbol 1) is this object's owner and
		// module, ordered by run id; RUNID is column 0, which popupMenu reads.
		return "SELECT fi.runid RUNID, \n" +
				"to_char(r.run_timestamp,'dd-mon-yyyy hh:mi') \"Timestamp\", \n" +
				"case when r.run_comment is null then ' ' else r.run_comment end \"Comment\", \n" +
				"'<html><b>'||r.total_elapsed_time||'</b> &mu;s</html>' \"Total Elapsed Time\" \n" +
				"FROM dbmshp_function_info fi, dbmshp_parent_child_info pc, dbmshp_runs r \n" +
				"WHERE OWNER = :OBJECT_OWNER and module=:OBJECT_NAME and SYMBOLID=CHILDSYMID \n" +
				"and pc.runid=fi.runid and pc.runid=r.runid and parentsymid =1 \n" +
				"order by runid";
	}

	/**
	 * Tab 3 builds the call tree with CONNECT BY from parent symbol 1 and returns parent_id and id
	 * before the display columns.
	 */
	@Override
	public String[] childQueries() {

		// Index order must match tabNames. The percentages are relative to the run's largest
		// subtree time (total) and its summed calls (tcalls); for example, 250 of 1000 gives
		// "25.0%". cmp uses each query's last column as the row key, except the sql_id and
		// sql_text columns that sqlId appends.
		return new String[]
				{
					"select \n" +
					"'<html><b>'||c.subtree_elapsed_time||'</b> &mu;s</html>' \"Total\",\n" +
					"'<html><b>'||to_char(c.subtree_elapsed_time*100/total,'990d0')||'%'||'</b></html>' \"Tot%\",  \n" +
					"c.function_elapsed_time \"Function\",  \n" +
					"to_char(c.function_elapsed_time*100/total, '990d0')||'%' \"Fun%\",  \n" +
					"c.subtree_elapsed_time-c.function_elapsed_time \"Descendants\",  \n" +
					"to_char((c.subtree_elapsed_time-c.function_elapsed_time)*100/total, '990d0')||'%' \"Desc%\", \n" +
					"c.calls \"Calls\",  \n" +
					"to_char(c.calls*100/tcalls, '990d0')||'%' \"Cal%\", \n" +
					"c.owner || '.' ||\n" +
					"case when c.module = c.function then c.function else c.module||'.'||c.function end ||\n" +
					"case when c.line# = 0 then '' else ' (Line '||c.line#||')' end \n" +
					"\"Function Name\"\n"+sqlId()+
					"from dbmshp_function_info c\n, (select max(subtree_elapsed_time) total,sum(calls) tcalls from dbmshp_function_info where  runid=:RUNID)\n" +
					"where  c.runid=:RUNID\n"
				,
				"select\n" +
				"'<html><b>'||sum(c.function_elapsed_time)||'</b> &mu;s</html>' \"Exec Time\", \n" +
				"'<html><b>'||to_char(sum(c.function_elapsed_time)*100/total,'990d0')||'%'||'</b></html>' \"Tot%\",  \n" +
				"sum(c.calls) \"Calls\",\n" +
				"to_char(sum(c.calls)*100/tcalls, '990d0')||'%' \"Cal%\", \n" +
				"c.owner || '.' || c.module\n" +
				"\"Module\"\n" +
				"from dbmshp_function_info c\n, (select max(subtree_elapsed_time) total,sum(calls) tcalls from dbmshp_function_info where  runid=:RUNID)\n" +
				"where  c.runid=:RUNID\n" +
				"group by c.owner, c.module, total, tcalls\t\n"
				,
				"select\n" +
				"'<html><b>'||sum(c.function_elapsed_time)||'</b> &mu;s</html>' \"Exec Time\",\n" +
				"'<html><b>'||to_char(sum(c.function_elapsed_time)*100/total,'990d0')||'%'||'</b></html>' \"Tot%\", \n" +
				"sum(c.calls) \"Calls\",  \n" +
				"to_char(sum(c.calls)*100/tcalls, '990d0')||'%' \"Cal%\",  \n" +
				"c.namespace  \"Namespace\"\n" +
				"from dbmshp_function_info c\n, (select max(subtree_elapsed_time) total,sum(calls) tcalls from dbmshp_function_info where  runid=:RUNID)\n" +
				"where  c.runid=:RUNID\n" +
				"group by c.namespace, total, tcalls\n",
				"select pc.parentsymid parent_id, pc.childsymid id, /*LPAD(' ', (LEVEL-1) * 4) || c.owner || '.' ||*/\n" +
				"case when c.module = c.function then c.function else c.module||'.'||c.function end \"Callee\",\n" +
				"'<html><P align=\"right\"><b>'||pc.function_elapsed_time||'</b> &mu;s</p></html>' \"Elapsed\", \n" +
				"pc.subtree_elapsed_time \"Aggregated\", pc.calls \"Calls#\"\n" +
				"from dbmshp_parent_child_info pc, dbmshp_function_info p, dbmshp_function_info c\n" +
				"start with  pc.runid=:RUNID and p.runid = pc.runid and c.runid = pc.runid\n" +
				"and pc.childsymid = c.symbolid and pc.parentsymid = p.symbolid and p.symbolid=1\n" +
				"connect by  pc.runid=prior pc.runid and p.runid = pc.runid and c.runid = pc.runid\n" +
				"and pc.childsymid = c.symbolid and pc.parentsymid = p.symbolid\n" +
				"and prior pc.childsymid = pc.parentsymid"
		};
	}
	/**
	 * Adds the two extra tab 0 columns only for version 12 with release 2 or later, or any higher
	 * major version: 12.1 gives an empty string, 12.2 or 18 give the columns. The sql_id value is
	 * a drill link string built from sql_text and sql_id.
	 */
	private String sqlId() {
		if (majMinVer<12) {
			return "";
		}
		if (majMinVer==12 && rel<2) {
			return "";
		}
		return ",\n" +
				" case when sql_id is NULL then ' ' else 'SQLDEV:LINK:'||sql_text||':'||sql_id||':oracle.dbtools.raptor.plsql.SqlIdDrillLink' end \"sql_id\"\n" +
				",\n" +
				" case when sql_text is NULL then ' ' else sql_text end \"sql_text\"\n";
	}
	/**
	 * Same order and count as childQueries; popupMenu compares a tab index against this length to
	 * tell query tabs from comparison tabs.
	 */
	@Override
	public String[] tabNames() {
		return new String[]{
				Messages.getString("FunctionCalls"),
				Messages.getString("Module"),
				Messages.getString("Namespace"),
				Messages.getString("CallHierarchy")
		};	
	}

	@Override
	public JMenuItem[] popupMenu(final int tabNo) {
		// Comparison tabs sit at indexes past the query tabs and get an empty menu.
		if (tabNames().length<=tabNo) {
			return new JMenuItem[0];
		}
		// parentTbl is the master grid of runs; with no runs there is nothing to compare.
		final int cnt=parentTbl.getRowCount();
		if (cnt==0) {
			return new JMenuItem[0];
		}
		final int row=parentTbl.getSelectedRow();

		Object o= parentTbl.getModel().getValueAt(row,0);
		Integer i;
		try
		{
			// Column 0 must hold RUNID as an Oracle NUMBER; any failure to read it drops the whole
			// menu.
			i = Integer.valueOf(((NUMBER) o).intValue()); } catch(Exception e) {
			e.printStackTrace();
			return new JMenuItem[0];
		}
		final int curRunId=i;
		// One item for every run except the selected one.
		final JMenuItem[] m=new JMenuItem[cnt-1];
		for(int j=0;j<cnt;j++) {
			if (j!=row) {
				final int pos;
				o= parentTbl.getModel().getValueAt(j,0);
				i = null;
				try
				{ 
					i = Integer.valueOf(((NUMBER) o).intValue());
				} catch(Exception e) {
					e.printStackTrace();
					return new JMenuItem[0];
				}
				final int cmpRunId = i.intValue();
				// Rows after the selected one move down a slot so the array has no gap: with 4
				// runs and row 1 selected, rows 0, 2 and 3 land in slots 0, 1 and 2.
				if (row<j) {
					pos=j-1;
				} else {
					pos=j;
				}
				m[pos]=new JMenuItem(Messages.getString("Compare_with_RUNID")+ " "  + cmpRunId);
				// Each listener captures the tab and both run ids, so every item compares the
				// selected run with its own other run.
				m[pos].addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						cmp(tabNo, curRunId, cmpRunId);
					}
				});
			}
		}
		return m;
	}


	/**
	 * Fetches the tab's query for cmpRunId into a new ResultSetTable, compares it with the grid
	 * the tab already shows, and appends the result as a new tab; curRunId is used only in the tab
	 * title.
	 */
	void cmp(int tabNo, int curRunId,int cmpRunId) {

		// Every collected bind value is the comparison run id, so each RUNID occurrence in the
		// query refers to that run.
		List<Object> binds = new ArrayList<Object>();
		// one bind value per bind variable found in the query
		for (Object wildcardBind : scanBinds(childQueries()[tabNo])) {
			binds.add(cmpRunId);
		}
		ResultSetTable rst = new ResultSetTable();
		// Without a grid model the connection, query and binds are set and the table opened;
		// otherwise only the bind list is replaced. Both paths then refresh, and execution
		// failures are only logged.
		if (rst.getGridModel() == null) {
			rst.setQuery(getConnectionName(),childQueries()[tabNo],binds,null);
			try {
				rst.open(false);
			} catch (ExecutionException e) {
				Logger.getLogger(MasterDetailPanel.class.getName()).log(Level.SEVERE,e.getLocalizedMessage(),e);
			}
		} else {
			rst.getGridModel().setBindList(binds);
		}
		try {
			rst.refresh();
		} catch (ExecutionException e) {
			Logger.getLogger(MasterDetailPanel.class.getName()).log(Level.SEVERE,e.getLocalizedMessage(),e);
		}

		// Rows are matched on the fetched grid's last column, or on "Function Name" when sqlId
		// appends its two columns after it.
		int pk = rst.getColumnCount()-1;
		if (tabNo==0 && sqlId().length()>0) {
			pk -= 2;
		}
		// Left is the grid currently shown for the selected run, right is the one just fetched for
		// the other run.
		RaptorJTable simpleComparisonTbl = cmp(childTbls[tabNo].getModel(), rst.getModel(),pk);

		// Widths come from the fetched grid, and every column but the key is doubled to fit old ->
		// new cells, so a 60 pixel column becomes 120.
		for (int i=0;i<simpleComparisonTbl.getColumnModel().getColumnCount();i++) {
			final int width=rst.getColumnModel().getColumn(i).getPreferredWidth();
			simpleComparisonTbl.getColumnModel().getColumn(i).setPreferredWidth(width);
			if (i!=pk) {
				simpleComparisonTbl.getColumnModel().getColumn(i).setPreferredWidth(2*width);
			}
		}

		JScrollPane newTab = new JScrollPane(simpleComparisonTbl);
		// The new tab goes after the query tabs, where updateActiveTab skips it.
		tabbedPane.add(Messages.getString("Compare")+" "+curRunId+","+cmpRunId,newTab);
	}

	@Override
	protected void updateActiveTab(Object node) {
		// Tabs beyond the child queries are comparison tabs with no query to rerun, so the
		// inherited refresh is skipped for them.
		if (childQueries().length <= tabbedPane.getSelectedIndex()) {
			return;
		}
		super.updateActiveTab(node);
	}

	/**
	 * Simple comparison of tables.
	 * Rows only in left are marked removed, rows only in right are marked added,
	 * rows present in both show their cell differences.
	 * Suitable for small tables
	 */

	static RaptorJTable cmp(TableModel left, TableModel right, int pk) {

		// A negative key column is rejected before any cell is read.
		if (pk<0) {
			throw new AssertionError("pk = "+pk+" < 0");
		}
		Collection<Object[]> commonRows = new LinkedList<Object[]>();
		Collection<Object[]> removedRows = new LinkedList<Object[]>();
		// Each left row is matched to the first right row whose key cell is equal by equals(); the
		// nested scan costs left rows times right rows comparisons.
		for(int l=0;l<left.getRowCount();l++) {
			final Object leftPk = left.getValueAt(l, pk);
			Object[] commonRow = null;
			for(int r=0;r<right.getRowCount();r++) {
				final Object rightPk = right.getValueAt(r, pk);
				if (leftPk.equals(rightPk)) {
					// The key cell is copied unchanged, and every other cell becomes displayDiff
					// text.
					commonRow = new Object[left.getColumnCount()];
					commonRow[pk] = left.getValueAt(l, pk);
					for(int i=0;i<commonRow.length;i++) {
						if (i==pk) continue;
						commonRow[i] = displayDiff(left,right,l,r,i);
					}
					commonRows.add(commonRow);
					break;
				}
			}
			// Cells of a removed row lose their markup but are not trimmed.
			if (commonRow==null) {
				// row removed
				Object[] removedRow = new Object[left.getColumnCount()];
				for(int i=0;i<removedRow.length;i++) {
					removedRow[i] = cleanHtml(left.getValueAt(l, i));
				}
				removedRows.add(removedRow);

			}
		}
		Collection<Object[]> addedRows = new LinkedList<Object[]>();
		// Second pass finds right rows whose key has no equal on the left; commonRow here only
		// flags a match.
		for(int r=0;r<right.getRowCount();r++) {
			final Object rightPk = right.getValueAt(r, pk);
			Object[] commonRow = null;
			for(int l=0;l<left.getRowCount();l++) {
				final Object leftPk = left.getValueAt(l, pk);
				if (leftPk.equals(rightPk)) {
					commonRow = new Object[left.getColumnCount()];
					break;
				}
			}
			if (commonRow==null) {
				// row added
				Object[] addedRow = new Object[right.getColumnCount()];
				for(int i=0;i<addedRow.length;i++) {
					addedRow[i] = cleanHtml(right.getValueAt(r, i));
				}
				addedRows.add(addedRow);
			}
		}
		// The result is sized from the left model's column count and uses its column names, so
		// both models are expected to share columns.
		Object[][] rowdata = new Object[commonRows.size()+addedRows.size()+removedRows.size()][left.getColumnCount()];
		Object[] columnNames = new Object[left.getColumnCount()];
		for(int i=0;i<columnNames.length;i++) {
			columnNames[i] = left.getColumnName(i);
		}
		RaptorJTable simpleComparisonTbl = new RaptorJTable(rowdata, columnNames) {
			@Override
			public Component prepareRenderer(TableCellRenderer renderer,
					int rowIndex, int vColIndex) {
				Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);

				// Colors come from the row=N table properties set below: removed rows light red,
				// added rows light green, all others white.
				if ("del".equals(getProperty("row="+rowIndex))) {
					c.setBackground(new java.awt.Color(240, 200, 200));
				} else if ("add".equals(getProperty("row="+rowIndex))) {
					c.setBackground(new java.awt.Color(200, 240, 200));
				} else {
					c.setBackground(Color.WHITE);
				}
				return c;
			}
		};

		// Rows are laid out removed first, then common, then added: with left keys 1,2 and right
		// keys 2,3, key 1 is row 0 marked del, key 2 is row 1, and key 3 is row 2 marked add.
		int r=0;
		for(Object[] row:removedRows) {
			simpleComparisonTbl.setProperty("row="+r, "del");
			for(int i=0;i<row.length;i++) {
				rowdata[r][i] = row[i];
			}
			r++;
		}
		for(Object[] row:commonRows) {
			for(int i=0;i<row.length;i++) {
				rowdata[r][i] = row[i];
			}
			r++;
		}
		for(Object[] row:addedRows) {
			simpleComparisonTbl.setProperty("row="+r, "add");
			for(int i=0;i<row.length;i++) {
				rowdata[r][i] = row[i];
			}
			r++;
		}
		return simpleComparisonTbl;

	}

	/**
	 * @return old[ -> new] without html, trimmed
	 */
	public static String displayDiff(TableModel left, TableModel right, int lr,
			int rr, int column) {
		String s = toString(left.getValueAt(lr, column));
		String r = toString(right.getValueAt(rr, column));
		// Equality is tested on the raw strings before markup removal; cells 10 and 12 give "10 ->
		// 12", while equal cells give one trimmed value.
		if (s.equals(r)) {
			return cleanHtml(s).trim();
		} else {
			return cleanHtml(s).trim()+" -> "+cleanHtml(r).trim();
		}
	}

	/**
	 * Calls toString() on object. If Datum provides stringValue instead
	 */
	public static String toString(Object o) {
		String s = o.toString();
		// For an Oracle Datum the stringValue text replaces toString, and if that throws
		// SQLException the toString result is kept.
		if (o instanceof Datum) {
			try {
				s = ((Datum) o).stringValue();
			} catch (SQLException e) {
				// ignore
			}
		}
		return s;
	}

	/**
	 * remove html tags and the microsecond unit from the string
	 */
	public static String cleanHtml(Object o) {

		String s = toString(o);
		// Strips only these exact tokens. For example, "<html><b>42</b> &mu;s</html>" becomes "42
		// " without trimming. The paragraph markup in the call hierarchy query stays.
		return s.replace("<html>", "").replace("</html>", "").replace("<b>", "").replace("</b>", "").replace("&mu;s", "").replace("</b>", "").replace("</b>", "");
	}
	/**
	 * starts a test app
	 */
	public static void main(String[] args) {
		// Demo data keyed on column 0, with keys 1,2 on the left and 2,3 on the right, so the
		// window shows one removed, one unchanged and one added row.
		DefaultTableModel left = new DefaultTableModel();
		left.addColumn("A");
		left.addColumn("B");
		left.addColumn("C");
		left.insertRow(0,new Object[]{1,"1b","1c"});
		left.insertRow(1,new Object[]{2,"2b","2c"});

		DefaultTableModel right = new DefaultTableModel();
		right.addColumn("A");
		right.addColumn("B");
		right.addColumn("C");
		right.insertRow(0,new Object[]{2,"2b","2c"});
		right.insertRow(1,new Object[]{3,"3b","3c"});

		JFrame test=new JFrame("Test comparison table");
		test.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		RaptorJTable simple = PLSQLProfiles.cmp(left, right,0);
		Font font = new Font("TimesRoman", Font.PLAIN, 32);
		simple.setFont(font);
		simple.setRowHeight(35);
		test.add(new JScrollPane(simple));
		test.pack();
		test.setVisible(true);
		test.move(1200, 700);
	}
}
