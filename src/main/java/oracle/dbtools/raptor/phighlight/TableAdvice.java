/*
 * Reports table references that resolve to no table, view or synonym, adding an advisory issue
 * over the name's tokens. When InsightCache holds a database for the connection, names are checked
 * against it using the schema from UsersCache. Otherwise all_objects is queried through
 * ChameleonConnection, and results are kept per connection in tablesCache as true, false, or
 * absent for unknown. Names matching a common table expression in the with predicate are skipped.
 * exists answers the same question for one name.
 */
package oracle.dbtools.raptor.phighlight;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Tuple;
import oracle.dbtools.db.ChameleonConnection;
import oracle.dbtools.raptor.insight.UsersCache;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.raptor.insight.InsightCache;
import oracle.dbtools.raptor.plsql.Messages;
import oracle.dbtools.util.Service;

public class TableAdvice extends Issue {
	/**
	 * The message comes from the UndefinedTable resource and the issue type is ADVISORY.
	 */
	TableAdvice(int begin, int end) {
		super(begin, end, Messages.getString("UndefinedTable"),Type.ADVISORY);
	}

	private static final Logger logger = Logger.getLogger(TableAdvice.class.getName());
	/**
	 * Maps connection name to normalized table name to existence; the code here only adds entries.
	 */
	static Map<String, Map<String, Boolean>> tablesCache = new HashMap<String, Map<String, Boolean>>();

	/**
	 * On the insight path, "OWNER.NAME" splits at the first dot, and a dot at index 0 leaves the
	 * owner empty. Otherwise the cache decides, so an unknown name gives false, and the
	 * connection's map must already exist from tableAdvice.
	 */
	public static boolean exists(String connectionName, String tableName) {
		if (InsightCache.getDatabase(connectionName) != null) {
			List<String> tt = new LinkedList<String>();
			tt.add("TABLE");
			tt.add("VIEW");
			tt.add("SYNONYM");
			String ownerName = "";
			String objName = tableName;
			int dotOffset = tableName.indexOf('.');
			if (0 < dotOffset) {
				ownerName = tableName.substring(0, dotOffset);
				objName = tableName.substring(dotOffset + 1);
			}
			if(InsightCache.contains(connectionName, UsersCache.usersAtConnection.get(connectionName).schemaName, objName, ownerName, tt)) {
				return true;
			}
			return false;
		}
		if (tablesCache.get(connectionName).get(Service.handleMixedCase(tableName)) == Boolean.TRUE)
			return true;

		return false;
	}

	// check if table exists
	static void tableAdvice(int baseOffset, List<LexerToken> tokens, Set<Issue> issues, String connectionName, MaterializedPredicate tables,
			MaterializedPredicate with) {
		// The insight path never reads or writes tablesCache.
		if (InsightCache.getDatabase(connectionName) != null) { // check leveraging insight cache

			UsersCache usersCache = UsersCache.usersAtConnection.get(connectionName);

			Set<Tuple> tuples2 = (Set<Tuple>) (Set) tables.getTuples();
			Iterator<Tuple> iterator = tuples2.iterator();
			while (iterator.hasNext()) {
				Tuple next = iterator.next();
				ParseNode name = tables.getAttribute(next, "table");
				String tableName = Service.handleMixedCase(name.content(tokens));
				// The CTE test uses the whole, unsplit name.
				if (isCTE(tokens, with, tableName))
					continue; // common expression is not a table

				String ownerName = "";
				String objName = tableName;
				int dotOffset = tableName.indexOf('.');
				if (0 < dotOffset) {
					ownerName = tableName.substring(0, dotOffset);
					objName = tableName.substring(dotOffset + 1);
				}
				List<String> tt = new LinkedList<String>();
				tt.add("TABLE");
				tt.add("VIEW");
				tt.add("SYNONYM");
				if(!InsightCache.contains(connectionName, usersCache.schemaName, objName, ownerName, tt)) {
					// name spans tokens from to to-1; adding baseOffset turns token positions into
					// document offsets.
					int begin = baseOffset + tokens.get(name.from).begin;
					int end = baseOffset + tokens.get(name.to - 1).end;
					Issue issue = new TableAdvice(begin, end);
					issues.add(issue);
				}
			}	
		} else {// ************* database queries are here ****************
			// The per-connection map is created on first use.
			Map<String, Boolean> tableLocal = tablesCache.get(connectionName);
			if (tableLocal == null) {
				tableLocal = new HashMap<String, Boolean>();
				tablesCache.put(connectionName, tableLocal);
			}
			// collect tables not in cache
			List<ParseNode> parseNodes = new LinkedList<ParseNode>();
			Set<Tuple> tuples2 = (Set<Tuple>) (Set) tables.getTuples();
			Iterator<Tuple> iterator = tuples2.iterator();
			while (iterator.hasNext()) {
				Tuple next = iterator.next();
				ParseNode tableNode = tables.getAttribute(next, "table");
				if (tableLocal.get(Service.handleMixedCase(tableNode.content(tokens))) == null) {
					parseNodes.add(tableNode);
				}
			}
			// find tables in db for tables not in local cache
			if (0 < parseNodes.size()) {
				String wherePlainTable = null;
				String whereOwnerTable = null;
				List<String> plainTableParams = new LinkedList<>();
				List<String> plainOwnerTableParams = new LinkedList<>();

				int i = 0;
				// tableNamesX removes duplicates and ends up holding exactly the names bound into
				// the query, since the 999th is removed before the loop stops.
				Set<String> tableNamesX = new HashSet<>();
				for (ParseNode table : parseNodes) {
					String tn = Service.handleMixedCase(table.content(tokens));
					if(!tableNamesX.contains(tn)) {
						tableNamesX.add(tn);
						// Distinct names are counted, and only the first 998 get bind variables.
						// Later names are not queried and stay uncached.
						if(++i < 999) { // dont send too many tableNames to DB
							// A qualified name binds an (owner, object) pair, so SCOTT.EMP binds
							// SCOTT and EMP; a plain name binds one value.
							int ix = tn.indexOf('.');
							if(0 < ix) {
								if(whereOwnerTable==null) {
									whereOwnerTable="and (owner,object_name) in ((?,?)";
								} else {
									whereOwnerTable+=",(?,?)";
								}
								plainOwnerTableParams.add(tn.substring(0, ix));
								plainOwnerTableParams.add(tn.substring(ix+1));
							} else {
								if(wherePlainTable==null) {
									wherePlainTable="and object_name in (?";
								} else {
									wherePlainTable+=",?";
								}
								plainTableParams.add(tn);
							}
						} else {
							tableNamesX.remove(tn);
							break;
						}
					}
				}

				// One or two selects are joined by union, each IN list closed with ")". For EMP,
				// DEPT and SCOTT.BONUS this gives "object_name in (?,?)" union
				// "(owner,object_name) in ((?,?))"; plain values bind first, matching the union
				// order.
				String query = "";
				if (wherePlainTable != null) {
					query += "select owner,object_name from all_objects\n" + "where object_type in ('TABLE','VIEW','SYNONYM')\n";
					query += wherePlainTable + ")\n";
					if (whereOwnerTable != null) {
						query += "union\n";
					}
				}

				if (whereOwnerTable != null) {
					query += "select owner,object_name from all_objects\n" + "where object_type in ('TABLE','VIEW','SYNONYM')\n";
					query += whereOwnerTable + ")\n";
				}
				PreparedStatement ps = null;
				ResultSet resultSet = null;
				try {
					ps = ChameleonConnection.getConnection(connectionName).prepareStatement(query);
					int bp = 0;
					for (String val: plainTableParams) {
						ps.setObject(++bp, val);
					}
					for (String val: plainOwnerTableParams) {
						ps.setObject(++bp, val);
					}
					resultSet = ps.executeQuery();
					// A row marks the plain name true if it was asked for, and also the qualified
					// OWNER.NAME form if that was asked for.
					while (resultSet.next()) {
						String owner = resultSet.getString("OWNER");
						String table = resultSet.getString("OBJECT_NAME");
						if (tableNamesX.contains(table))
							tableLocal.put(table, true);
						// handle explicit schema
						if (tableNamesX.contains(new StringBuilder(owner).append('.').append(table).toString())) {
							tableLocal.put(new StringBuilder(owner).append('.').append(table).toString(), true);
						}
					}
					// if not row is returned then table is not in db therefore false is cached
					for (Tuple next : (Set<Tuple>) (Set) tables.getTuples()) {
						ParseNode tableNode = tables.getAttribute(next, "table");
						String tn = Service.handleMixedCase(tableNode.content(tokens));
						// Only names that were queried are cached as false, so names past the
						// limit stay unknown and are queried on a later call.
						if (tableLocal.get(tn) == null && tableNamesX.contains(tn))
							tableLocal.put(tn, false);
					}
				} catch (SQLException e) {
					logger.severe(query.toString());
					logger.severe(e.getMessage());
				} catch (ClassNotFoundException e) {
					logger.severe(e.getMessage());
				} catch (Exception e) {
					logger.severe(e.getMessage());
				} catch(java.lang.AssertionError e) {
					e.printStackTrace();
				} finally {
					if(resultSet!=null) {try {resultSet.close();} catch(SQLException e) {}}
					if(ps!=null) {try {ps.close();} catch(SQLException e) {}}
					ps = null;
				}
			}// ************************* database queries finish here
			// add issues for undefined tables
			Set<Tuple> tuples3 = (Set<Tuple>) (Set) tables.getTuples();
			Iterator<Tuple> iterator2 = tuples3.iterator();
			while (iterator2.hasNext()) {
				Tuple next = iterator2.next();
				ParseNode tableNode = tables.getAttribute(next, "table");
				String tn= Service.handleMixedCase(tableNode.content(tokens));
				// Every name that is not a CTE and is known to be false is reported.
				if (!isCTE(tokens, with, tn) && Boolean.FALSE.equals(tableLocal.get(tn))) {
					int begin = baseOffset + tokens.get(tableNode.from).begin;
					int end = baseOffset + tokens.get(tableNode.to - 1).end;
					Issue issue = new TableAdvice(begin, end);
					issues.add(issue);
				}
			}
		}
	}

	/**
	 * Both sides are normalized and compared ignoring case, returning at the first match; an empty
	 * with predicate gives false.
	 */
	private static boolean isCTE(List<LexerToken> tokens, MaterializedPredicate with, String tableName) {
		boolean ret = false;
		Set<Tuple> tuples2 = (Set<Tuple>) (Set) with.getTuples();
		Iterator<Tuple> iterator = tuples2.iterator();
		while (iterator.hasNext()) {
			Tuple next = iterator.next();
			ParseNode name = with.getAttribute(next, "cte");
			String string = Service.handleMixedCase(name.content(tokens));
			if (string.equalsIgnoreCase(tableName)) {
				return true;
			}
		}
		return ret;
	}
}
