/*
 * Answers editor tooltip requests by looking up the identifier under the cursor in the database's
 * ALL_IDENTIFIERS view. getToolTipText starts a QueryThread and waits up to 400 ms, then returns
 * whatever _lastLookup holds. The worker extracts the identifier with getIdentifier and turns the
 * offset into line and column numbers. It then locks the node's connection and runs two queries:
 * the first finds the usage at that position, the second finds its declaration. It formats the
 * result as HTML or plain text. install must run first, because it supplies the node that every
 * lookup reads.
 */
package oracle.dbtools.raptor.phighlight;

import java.beans.PropertyChangeEvent;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.javatools.buffer.LineMap;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.plugins.EditorPlugin;

/**
 * The Class Query.
 */
public class Query implements EditorPlugin, TooltipMessage {
	/**
	 * Set by install; the worker and getIdentifier read its text buffer, URL, owner and object
	 * names.
	 */
	private PlSqlNode node;
	private BasicEditorPane editorPane;
	/**
	 * At most one lookup runs at a time; while it is alive, new tooltip requests return null.
	 */
	private QueryThread worker = null;
	/**
	 * Written by the worker thread and read by the caller. A call whose lookup outlasts the wait
	 * returns the value left by an earlier lookup.
	 */
	private String _lastLookup = null;
	
	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.phighlight.TooltipMessage#getToolTipText(int)
	 */
	@Override
	public String getToolTipText(int offset) {
		if (worker != null && worker.isAlive()) {
			return null;
		}
		worker = new QueryThread("QueryThread", offset);
		worker.start();
		long timeout = 400;
		long started = System.currentTimeMillis();
		// Polls every 10 ms until the worker ends or 400 ms pass; an interrupt only shortens one
		// sleep.
		while (worker.isAlive() && (System.currentTimeMillis()-started)<timeout) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
		
		return _lastLookup;
	}
	
	/**
	 * The Class QueryThread.
	 */
	class QueryThread extends Thread {
		
		/** The offset. */
		int offset;
		
		/**
		 * Instantiates a new query thread.
		 *
		 * @param name the name
		 * @param offset the offset
		 */
		public QueryThread(String name, int offset){
			super(name);
			this.offset = offset;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run(){
			
			// With the setting off, the method returns without clearing _lastLookup, so an earlier
			// value stays visible.
			if (!DBConfig.getInstance().getBoolean("ENABLECOMPLETIONPLSQLEDITOR")) {
				return;
			}
			String identifierName = getIdentifier(offset);
			if (identifierName == null || "".equals(identifierName)) {
				_lastLookup = null;
				return;
			}
			identifierName = identifierName.toUpperCase();
			PreparedStatement ps = null;
			ResultSet rs = null;
			TextBuffer tb = node.acquireTextBuffer();
			LineMap lm = tb.getLineMap();
			int line = lm.getLineFromOffset(offset);
			int colOffset = offset - lm.getLineStartOffset(line) + 1;
			int lineRef = line + 1;
			int colRef = colOffset + 1;
			String ptr = null;
			try {
				// This node should have the information about the identifier
				// including what class we are talking about
				URL n = node.getURL();
				String objName = node.getObjectName();
				String objType = node.getType();
				ptr  = DBURLFormatHelper.getConnectionName(n);
				if (ptr == null) {
					_lastLookup = null;
					return;
				}
				// ptr is cleared when the lock is not taken, so the finally block unlocks only a held lock.
				if (!(Connections.getInstance().lock(ptr,false))) {
					ptr = null;
					_lastLookup = null;
					return;
				}
				Database db = Connections.getInstance().getDatabase(ptr, false);
				if (db == null) {
					_lastLookup = null;
					return;
				}
				Connection conn = db.getConnection(false);
				if (conn == null) {
					_lastLookup = null;
					return;
				}
				// all_identifiers is only queried on 11 and later
				if (conn.getMetaData().getDatabaseMajorVersion() < 11) {
					_lastLookup = null;
					return;
				}
				// Find the identifier usage at the cursor position
				String sqlTxt = 
						"SELECT  signature,type \n"+
								"FROM    all_identifiers \n"+
								"WHERE   line = :1 \n"+
								"    AND :2 BETWEEN col AND col + length(name) \n"+
								"    AND object_name = :3 AND owner = :4 \n"+
								"    AND name        = :5 \n"+
								"    AND object_type = :6 \n"+
								"";
				// The first query finds the usage at the cursor and yields its signature and type
				// for the declaration lookup.
				ps = conn.prepareStatement(sqlTxt);
				ps.setInt(1, lineRef);
				ps.setInt(2, colRef);
				ps.setString(3, objName.toUpperCase());
				ps.setString(4, node.getOwner().toUpperCase());
				ps.setString(5, identifierName);
				ps.setString(6, objType);
				rs = ps.executeQuery();
				// If no row matches, reading a column throws SQLException, which the catch turns
				// into a null result.
				rs.next();
				String signature = rs.getString("signature");
				String idType = rs.getString("type");
				rs.close();
				ps.close();
				sqlTxt = "select a.name, a.owner, a.object_type,a.object_name,\n"+ 
						"a.type, st.name subtype\n"+
						"from all_identifiers a, all_identifiers st \n"+
						"where a.signature = :1 and a.usage = 'DECLARATION' \n"+
						"and a.name = :2 and a.type = :3 and a.object_name = :4 \n"+
						"and a.object_name = st.object_name(+)\n"+
						"and a.object_type = st.object_type(+)\n"+
						"and a.owner = st.owner(+)\n"+
						"and st.usage(+) = 'REFERENCE' \n"+
						"and a.usage_id = st.usage_context_id(+)\n"+
						"";
				// This is the query for getting the origin (the declaration)
				ps = conn.prepareStatement(sqlTxt);
				// The second query matches the declaration by signature, name, type and object,
				// and outer-joins a REFERENCE row from the same object to supply the datatype
				// name.
				ps.setString(1, signature);
				ps.setString(2, identifierName);
				ps.setString(3, idType);
				ps.setString(4, objName.toUpperCase());
				rs = ps.executeQuery();
				rs.next();
				
				boolean html = false;
				try {
				String tmp = System.getProperty("java.runtime.version");
				// Index 2 of strings such as "1.8.0_x" holds the minor digit; runtimes from 9 on
				// ("17.0.2+8") have no "1." prefix and use HTML too. A shorter "1." string throws
				// and is caught, leaving plain text.
				if (!tmp.startsWith("1.") || tmp.charAt(2) == '6' || tmp.charAt(2) == '7' || tmp.charAt(2) == '8' || tmp.charAt(2) == '9') {
					html = true;
				}
				} catch (Throwable t){
				}
				// The HTML form bolds names and omits the IN clause when the identifier is the
				// object itself.
				if (html) {
					_lastLookup = 
							"<html>" + rs.getString("type") + " <b>" + rs.getString("name") +
								(rs.getString("name").equals(rs.getString("object_name")) ?
									""
									:
									"</b> IN " + rs.getString("object_type") + " <b>" + rs.getString("object_name") + "</b>")+
								"<br>OWNER: <b>" + rs.getString("owner") + "</b> " +
								(rs.getString("subtype") == null ? "" : " DATATYPE: <b>" + rs.getString("subtype") + "</b>")+
								"<br></body></html>";
				} else {
					// The plain form appends the subtype name without a label.
					_lastLookup = rs.getString("type")+" " + rs.getString("name") +
							(rs.getString("name").equals(rs.getString("object_name")) ?
									""
									:
									" IN " + rs.getString("object_type") + " " + rs.getString("object_name") + "\n")+ " OWNER: " + rs.getString("owner") + " " +
							(rs.getString("subtype") == null ? "" : "" + rs.getString("subtype"));
				}
				// The finally block still closes the statement, releases the text buffer and
				// unlocks the connection.
				return;

			} catch (SQLException e) {
				_lastLookup = null;
				return;
			} catch (DBException e) {
				_lastLookup = null;
				return;
			} catch (NullPointerException e) {
				_lastLookup = null;
				return;
			} finally {
				// Runs on every exit path, pairing the acquireTextBuffer above and the lock taken
				// when ptr is non-null.
				try {
					if (rs != null) {
					   rs.close();
					}
					if (ps != null) {
						ps.close();
					}
				} catch (SQLException e) {
					throw new RuntimeException("");
				}
				node.releaseTextBuffer();
				if (ptr != null) {
					Connections.getInstance().unlock(ptr);
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see oracle.javatools.editor.plugins.EditorPlugin#deinstall(oracle.javatools.editor.BasicEditorPane)
	 */
	@Override
	public void deinstall(BasicEditorPane pane) {
	}
	
	/* (non-Javadoc)
	 * @see oracle.javatools.editor.plugins.EditorPlugin#install(oracle.javatools.editor.BasicEditorPane)
	 */
	@Override
	public void install(BasicEditorPane pane) {
		this.editorPane = pane;
		// The IDE context is stored under this property, and its node must be a PlSqlNode.
		Context ctx = (Context) pane.getProperty("editor-ide-context");
		node = (PlSqlNode) ctx.getNode();
	}
	
	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent arg0) {
	}
	
	/**
	 * Gets the identifier.
	 *
	 * @param offset the offset
	 * @return the identifier
	 */
	private String getIdentifier(int offset) {
		TextBuffer tb = node.acquireTextBuffer();
		// An offset at or past the end of the text has no identifier.
		if (offset >= tb.getLength()) {
			node.releaseTextBuffer();
			return null;
		}
		String tmp = tb.getString(0, tb.getLength());
		node.releaseTextBuffer();

		char ch;
		StringBuffer ident1 = new StringBuffer();
		StringBuffer ident2 = new StringBuffer();
		int a;
		
		// This is for searching forwards
		for (a = offset;a<tmp.length();a++) {
			ch = tmp.charAt(a);
			if (('a' <= ch && ch <='z' ) ||
				('A' <= ch && ch <='Z' ) ||
				('0' <= ch && ch <='9' ) ||
				 ch == '_' || ch == '$') {
				ident1.append(ch);
			} else {
				break;
			}
		}

		// This is for searching backwards
		for (a = offset - 1;a>=0;a--) {
			ch = tmp.charAt(a);
			if (('a' <= ch && ch <='z' ) ||
				('A' <= ch && ch <='Z' ) ||
				('0' <= ch && ch <='9' ) ||
				 ch == '_' || ch == '$') {
				ident2.insert(0,ch);
			} else {
				break;
			}			
		}
		return ident2.toString() + ident1.toString();	
	}
}
