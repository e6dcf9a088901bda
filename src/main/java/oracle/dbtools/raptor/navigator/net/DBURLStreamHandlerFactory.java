/*
 * Serves the source text of database objects through URLs whose protocol starts with "sqldev.nav".
 * The factory hands out a handler whose connections read the connection name, schema, name and
 * type from the URL through DBURLFormatHelper. connect must find a Database before anything is
 * read, and getInputStream calls it when needed. For source-type objects on Oracle or TimesTen
 * connections the text is built by fetchSource: it uses an open editor node's buffer if there is
 * one, and otherwise concatenates rows from the "source", "trigger_source" or "operator_source"
 * queries behind a "create or replace " prefix, locking the connection around each query. Other
 * objects are read through the Database API.
 */
package oracle.dbtools.raptor.navigator.net;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.ConnectionIdentifier;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Logger;
import oracle.ide.net.AbstractURLStreamHandler;
import oracle.ide.util.IdeUtil;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.db.BinaryObject;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.javatools.db.Schema;
import oracle.javatools.db.SchemaObject;
import oracle.javatools.util.ModelUtil;
import oracle.jdevimpl.debugger.jdi.DebugJDI;

/**
 * URL StreamHandlerFactory for creating input streams for source code for DB
 * Objects.
 */
public class DBURLStreamHandlerFactory implements URLStreamHandlerFactory {
	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {
		// Any other protocol gets null, so this factory declines it.
		return protocol.startsWith("sqldev.nav") ? new DBURLStreamHandler() : null;
	}

	/**
	 * @see AbstractURLStreamHandler
	 */
	private static class DBURLStreamHandler extends AbstractURLStreamHandler {
		@Override
		public URLConnection openConnection(URL url) throws IOException {
			return new DBURLConnection(url);
		}

		/**
		 * Equality and hashing both use the external form, so two URLs with the same text compare
		 * equal and hash alike without host comparison.
		 */
		@Override
		protected boolean equals(URL url1, URL url2) {
			return ModelUtil.areEqual(this.toExternalForm(url1), this.toExternalForm(url2));
		}

		@Override
		protected int hashCode(URL url) {
			return this.toExternalForm(url).hashCode();
		}
	}

	/**
	 * Simple URLConnection that treats the DBURL as the InputStream for the DB.
	 */
	private static class DBURLConnection extends URLConnection {
        /**
         * Set by connect and null until it succeeds; getInputStream relies on it for non-source
         * objects.
         */
        private Database m_db;

		private DBURLConnection(URL url) {
			super(url);
		}

		@Override
        public void connect() throws IOException {
			// The lock makes concurrent callers look up the database once and mark the connection
			// as connected only after that lookup has succeeded.
			synchronized (this) {
				if (!connected) {
					try {
						// An unknown connection name raises FileNotFoundException carrying the URL
						// text, and connected stays false so a later call tries again.
						if ((m_db=Connections.getInstance().getDatabase(DBURLFormatHelper.getConnectionName(url)))==null)
							throw new FileNotFoundException(url.toExternalForm());
					}
					catch (DBException ex) {
						// Only the message of the DBException is carried over; the cause is not
						// attached.
						throw new IOException(ex.getLocalizedMessage());
					}
                    connected = true;
                }
            }
        }

		@Override
        public InputStream getInputStream() throws IOException {
            if (!connected) {
                connect();
            }
			InputStream result=null;
			String owner=DBURLFormatHelper.getSchema(url);
			String name=DBURLFormatHelper.getName(url);
			String type=DBURLFormatHelper.getBaseType(url);

			// an EDITION_TRIGGER is a TRIGGER as far as we are concerned
			if (type.equals("EDITION_TRIGGER"))
				type="TRIGGER";

			// Both checks require the base type to be in SOURCE_TYPE; objects that pass get text
			// built by fetchSource instead of by the Database API.
			if (isOracleSource(url) || isOracleTimesTenSource(url)) {
				char[] candidate = DBURLStreamHandlerFactory.fetchSource(url);
				if (candidate==null) {
					return result;
				}
				result = getInputStreamFromString(new String(candidate));
			} else {
				String extention = null;
				// For a PACKAGE or TYPE spec or body, ask the database for the matching source part.
				// If it has none, get it from the object itself.
				if ("PACKAGE".equals(type) || "TYPE".equals(type)){
					extention = "Spec";
				} else if ("PACKAGE BODY".equals(type) || "TYPE BODY".equals(type)) {
					// Example: "TYPE BODY" becomes type "TYPE" with extention "Body", while "TYPE"
					// keeps its name with "Spec"; all other types pass a null extention.
					type   = "PACKAGE BODY".equals(type) ? "PACKAGE" : "TYPE";
					extention = "Body";
				}
				try {
					Schema schema = m_db.getSchema(owner);
					String repositorySource = m_db.getDatabaseSource(type, schema, name, extention);
					if (null != repositorySource ) {
						result = getInputStreamFromString(repositorySource);
					} else {
						SchemaObject theobj = m_db.getObject(type, schema, name);
					    // A missing object or one that is not a BinaryObject yields an empty
					    // stream, not null.
					    result = theobj instanceof BinaryObject?((BinaryObject)theobj).getInputStream():new ByteArrayInputStream(new byte[0]);
					}
				}
				catch (DBException ex) {
					throw new IOException(ex.getLocalizedMessage());
				}
			}
			return result;
		}

		/**
		 * @param source
		 *            String to make the input stream.
		 * @return InputStream of the source.
		 */
		private InputStream getInputStreamFromString(String source) {
			// Encodes with the IDE encoding and falls back to the platform default charset if that
			// encoding name is not supported.
			byte[] bytes;
			try {
				bytes = source.getBytes(IdeUtil.getIdeEncoding());
			} catch (UnsupportedEncodingException ex) {
				bytes = source.getBytes();
			}
			return new ByteArrayInputStream(bytes);
		}
		
	}

	/**
	 * Encloses queries.
	 */
	
	private static final class Queries {
		/**
		 * Both query files are loaded when the Queries class is first initialised, that is on the
		 * first getQuery call.
		 */
		private static QueryXMLSupport defaultQueries = loadQueries("oracle/dbtools/raptor/navigator/net/source.xml");
		private static QueryXMLSupport ttQueries = loadQueries("oracle/dbtools/raptor/navigator/net/x10source.xml");

		static Query getQuery(ConnectionIdentifier cid, String queryName) {
			// TimesTen connections use the x10 queries first, falling back to the default ones
			Query query;
			if (Connections.getInstance().isTimesTen(cid.getConnection())) {
				query=ttQueries.getQuery(queryName,cid);
				if (query==null) {
					query=defaultQueries.getQuery(queryName,cid);
				}
			} else {
				Query q = defaultQueries.getQuery(queryName,cid);
				query=QueryUtils.promoteToDba(q,cid);
			}
			return query;
		}



		/**
		 * Loads the queries
		 *
		 * @param path
		 *            Location of file.
		 * @return The query object loaded with queries.
		 */
		private static QueryXMLSupport loadQueries(String path) {
			return QueryXMLSupport.getQueryXMLSupport(new MetaResource(DBURLStreamHandlerFactory.class.getClassLoader(), path));
		}
	}

	/**
	 * Raw base types whose text fetchSource builds; EDITION_TRIGGER is listed because the type is
	 * checked before it is mapped to TRIGGER.
	 */
	private static Set<String> SOURCE_TYPE = new HashSet<String>(Arrays.asList("PACKAGE", "PACKAGE BODY", "TYPE", "TYPE BODY", "PROCEDURE",
			"FUNCTION", "TRIGGER", "EDITION_TRIGGER", "OPERATOR"));
	static boolean isOracleSource(URL url) {
		return Connections.getInstance().isOracle(DBURLFormatHelper.getConnectionName(url)) && SOURCE_TYPE.contains(DBURLFormatHelper.getBaseType(url));
	}


	static boolean isOracleTimesTenSource(URL url) {
		return Connections.getInstance().isTimesTen(DBURLFormatHelper.getConnectionName(url)) && SOURCE_TYPE.contains(DBURLFormatHelper.getBaseType(url));
	}

	/**
	 * Every source built from queries starts with this prefix, except operator source, which
	 * replaces the whole buffer.
	 */
	public static final String createOrReplace = "create or replace ";
	/**
	 * Executes the query to find the source code.
	 *
	 * @param url
	 *            of object to find the source for.
	 * @return the source
	 */
	static char[] fetchSource(URL url) {
		// if the node is open, its buffer holds the current text

		PlSqlNode node = PlSqlNode.get(url);
		// Text from an open node is returned as it stands, with no prefix.
		if (node != null) {
			TextBuffer documentBuffer = node.acquireTextBuffer();
			int lengthDocumentBuffer = documentBuffer.getLength();
			String s = documentBuffer.getString(0, lengthDocumentBuffer);
			node.releaseTextBuffer();
			return s.toCharArray();
		}
		StringBuffer buf = new StringBuffer(createOrReplace);

		String cname=DBURLFormatHelper.getConnectionName(url);
		String owner=DBURLFormatHelper.getSchema(url);
		String name=DBURLFormatHelper.getName(url);
		// If no identifier can be made, the result is just the prefix "create or replace ".
		ConnectionIdentifier cid =  DefaultConnectionIdentifier.createIdentifier(cname, null);
		if (cid!=null) {

		ResultSet results = null;
		// Tracks whether the lock was taken so that the finally block only unlocks what it locked.
		boolean locked = false;

	    try {

			Map<Object,Object> bindVariables = new HashMap<Object,Object>();
		    // The raw base type is bound here, so an EDITION_TRIGGER is looked up under its own
		    // type in all_objects.
		    bindVariables.put("TYPE", DBURLFormatHelper.getBaseType(url));
		    bindVariables.put("OWNER", owner);
		    bindVariables.put("NAME", name);

			if (locked = Connections.getInstance().lock(cid.getConnection())) {
				DBUtil db = DBUtil.getInstance(cname);
				if ( null != db ) {
					results = db.executeQuery(
							"select EDITIONABLE from all_objects \n"
							+ "where object_name=:NAME and object_type=:TYPE and owner=:OWNER",
							bindVariables);
					if (results != null) {
						// Only the first row is read; an EDITIONABLE value of "N" turns the prefix
						// into "create or replace NONEDITIONABLE ".
						results.next();
						if ("N".equals(results.getString("EDITIONABLE"))) {
							buf.append("NONEDITIONABLE ");
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure here is only logged, and the source is still fetched, just without the
			// NONEDITIONABLE keyword.
			Logger.warn(DBURLStreamHandlerFactory.class, e.getLocalizedMessage(), e);
		} finally {
			DBUtil.closeResultSet(results);
			if (locked) {
				Connections.getInstance().unlock(cname);
			}
		}

	    Query query = Queries.getQuery(cid,"source");
		if (query != null) {
			// an EDITION_TRIGGER is a TRIGGER as far as we are concerned
			String type = DBURLFormatHelper.getBaseType(url);
			if (type.equals("EDITION_TRIGGER")) {
				type="TRIGGER";
			}

			// The prefix puts no line break before the first source line, so the debugger's line
			// number shift is set to zero.
			if (!createOrReplace.contains("\n")) {
    			DebugJDI.setLineNumberAdjustmentValue(0);
			}

		    String querySql = query.getSql();
		    boolean dbaSource = querySql.toUpperCase().indexOf("SYS.DBA_SOURCE")>1; // Check if the select is from dba_source, don't use this for triggers.

			boolean triggerSource = "TRIGGER".equals(type) && !dbaSource;
			boolean operatorSource = "OPERATOR".equals(type);
			if (triggerSource) {
				query = Queries.getQuery(cid,"trigger_source");
				// If the replacement query is missing, querySql becomes null and nothing is
				// appended, leaving only the prefix.
				querySql = query != null ? query.getSql() : null;
			} else if (operatorSource) {
				query = Queries.getQuery(cid,"operator_source");
				querySql = query != null ? query.getSql() : null;
			}
			if ( null != querySql ) {

				Map<Object,Object> bindVariables = new HashMap<Object,Object>();
			    bindVariables.put("TYPE", type);
			    bindVariables.put("OWNER", owner);
			    bindVariables.put("NAME", name);

				// If the lock cannot be taken, nothing is appended.
				if (Connections.getInstance().lock(cid.getConnection())) {
					try {
						DBUtil dbUtil = DBUtil.getInstance(cname);
						if ( null != dbUtil ) {
							results = dbUtil.executeQuery(querySql, bindVariables);
							if (results != null) {
								while (results.next()) {
									String resultString = results.getString(1);
									if ( triggerSource ) {
										// Example: "BEFORE INSERT" and "ON EMP" join as "BEFORE
										// INSERT ON EMP", while "BEFORE INSERT " and "ON EMP" join
										// with no added space.
										String secondPartResultString = results.getString(2);
										if ( null != secondPartResultString ) {
											// join both parts, adding a space unless one side already has whitespace at the join
											if ((resultString != null && resultString.length() > 0
													&& Character.isWhitespace(resultString.charAt(resultString.length() - 1))) ||
												(secondPartResultString.length() > 0
												 && Character.isWhitespace(secondPartResultString.charAt(0))))
												resultString += secondPartResultString;
											else
												resultString += " " + secondPartResultString;  //add a stream seperator
										}
									} else if ( operatorSource ) {
										// The first row replaces everything built so far,
										// including the prefix and any NONEDITIONABLE keyword, and
										// the loop stops there.
										String operatorBody = results.getString(1);
										// the operator query returns the whole source
										buf = new StringBuffer(operatorBody);
										break;
									}
									// Rows are appended in the order the query returns them.
									buf.append(resultString);
								}
							} else {
								// A null result set means the query failed; its last exception is
								// logged and the buffer keeps what it had.
								SQLException ex = dbUtil.getLastException();
								if (ex != null) {
                                    Logger.warn(DBURLStreamHandlerFactory.class, ex.getLocalizedMessage(), ex);
                                }
							}
						}
					} catch (java.sql.SQLException e) {
						Logger.warn(DBURLStreamHandlerFactory.class, e.getLocalizedMessage(), e);
					} finally {
						// Closing and unlocking happen whether the rows were read or an exception
						// was raised.
						DBUtil.closeResultSet(results);
						Connections.getInstance().unlock(cname);
					}
				}
			}
		}
		}
		// The result is never null: at the least it holds the prefix.
		return buf.toString().toCharArray();
	}
}
