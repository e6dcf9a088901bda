package oracle.dbtools.raptor.phighlight;

import java.io.IOException;
import java.sql.Connection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

import oracle.dbtools.app.injection0.DependencyLink;
import oracle.dbtools.app.injection0.SqlInjectionAnalysisFailure;
import oracle.dbtools.app.injection0.SqlInjectionGraph;
import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.arbori.Tuple;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.insight.CompletionInsight;
import oracle.dbtools.raptor.plsql.Messages;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.util.Pair;
import oracle.dbtools.util.Service;

/**
 * Instance of arbori program.
 * 
 */
public class SemanticAnalysis extends SqlProgram {
	
	/**
	 * Loads the Arbori program text from a resource under path, resolved against the
	 * HighlightEditorPlugin class.
	 */
	public SemanticAnalysis() throws IOException {
		super(Service.readFile(HighlightEditorPlugin.class, SemanticAnalysis.path + "semantic_analysis.prg"));
	}
	
	
    private static final Logger logger = Logger.getLogger(oracle.dbtools.raptor.phighlight.SemanticAnalysis.class.getName()); 
	
    /**
     * Caret position as a parser token index, set on every doIt call; -1 until the first call.
     */
    public int offset = -1;
    String newName = "-new name-";
	static final String path = "/oracle/dbtools/raptor/phighlight/";
	/**
	 * Created on the first doIt call and then reused, so offset carries the caret of the latest
	 * call.
	 */
	static SemanticAnalysis programInstance = null;
	/**
	 * Runs the semantic analysis program over the parsed statement and collects
	 * the resulting advice into the issues set.
	 */
	static void doIt(List<LexerToken> tokens, String source, ParseNode tree, int baseOffset, int sqlCaret, Set<Issue> issues, String connection) {
		
		// tree.to is the exclusive end token index, so statements shorter than the four tokens of
		// the example are skipped.
		if (tree.to < 4) {
			return;	// select * from x
		}
		long start = System.currentTimeMillis();
		// cp1 starts equal to start, so the finally block can still log a time if the analysis
		// fails or returns early.
		long cp1 = System.currentTimeMillis();
		try {
			Parsed parsed = new Parsed(null, tokens, tree);		  		  
			if (programInstance == null) {
				programInstance = new SemanticAnalysis();
				Program.debug = false;
			}
			// sqlCaret is an editor offset and baseOffset is where the statement starts, so their
			// difference is a position within source.
			programInstance.offset = LexerToken.scanner2parserOffset(tokens, sqlCaret-baseOffset);
			
			// eval semantic_analysis() query (as defined in Arbori code).
			Map<String,MaterializedPredicate> results = programInstance.eval(parsed);
	
			///////////////////////////////////////////////////////////////////////////////////////
			//
			// Turn the output query results into QuickFix Issue objects
			//
			///////////////////////////////////////////////////////////////////////////////////////
			
			// map each top select list to its matching GROUP BY list (null when there is none)
			Map<ParseNode,ParseNode> gby_advice = new TreeMap<ParseNode,ParseNode>();
			
			// Predicate names with spaces are looked up with their surrounding double quotes, as
			// they are named in the Arbori program.
			MaterializedPredicate aggregate_expr = results.get("\"aggregate expr\"");
			if (null != aggregate_expr) {
				for(Tuple t : aggregate_expr.getTuples()) {
					ParseNode top_select_list = aggregate_expr.getAttribute(t, "top_select_list");
					gby_advice.put(top_select_list, null);
				}
			}
	
			// This must run after the aggregate pass: its put replaces the null entry with the
			// real GROUP BY list, and the reverse order would erase it.
			MaterializedPredicate matching_gby  = results.get("\"matching gby\"");
			if (null != matching_gby) {
				for(Tuple t : matching_gby.getTuples()) {
					ParseNode top_select_list = matching_gby.getAttribute(t, "top_select_list");
					ParseNode group_by_list   = matching_gby.getAttribute(t, "group_by_list");
					gby_advice.put(top_select_list, group_by_list);
				}
			}
			
			MaterializedPredicate columns = results.get("columns");
			if (null != columns) {
				for(ParseNode top_select_list : gby_advice.keySet()) {
					// add any columns missing in the GROUP BY
					Map<Integer,String> all_group_by_columns = new TreeMap<Integer,String>();
					for(Tuple t : columns.getTuples()) {
						ParseNode top_select_list2 = columns.getAttribute(t, "top_select_list");
						ParseNode column = columns.getAttribute(t, "column");
						if (0 == top_select_list2.compareTo(top_select_list)) {
							String column_text = column.content(tokens);
							if (column.contains("\"aliased_expr\"")) {
								// get the aliased_expr on the left (the part before "AS" alias) and ignore alias on right
								for(ParseNode c : column.children()) {
									// For "sal*2 AS x" the first child is the expression "sal*2",
									// so the alias never reaches the GROUP BY.
									column_text = c.content(tokens);	// gets the 1st (left) aliased_expr
									break;
								}
							}
							// Keyed by token start, so the TreeMap keeps columns in select-list
							// order.
							all_group_by_columns.put(column.from, column_text);
						}
					}
					
					// compare all non-aggregate columns against any columns already in the GROUP BY clause
					ParseNode group_by_list = gby_advice.get(top_select_list);
					if (group_by_list == null) {	// no GROUP BY yet: suggest inserting one at the insertion point
						int insertionPoint = -1;
						MaterializedPredicate ip = results.get("\"insertion point\"");
						// No matching tuple leaves insertionPoint at -1, and then no advice is
						// added.
						for(Tuple t : ip.getTuples()) {
							ParseNode top_select_list2 = ip.getAttribute(t, "top_select_list");
							if (0 == top_select_list2.compareTo(top_select_list)) {
								ParseNode insertion_point = ip.getAttribute(t, "insertion_point");
								// The GROUP BY is inserted right after the last token of the
								// insertion point node, in editor coordinates.
								insertionPoint = baseOffset + tokens.get(insertion_point.to-1).end;
								break;
							}
						}
						if (0 < insertionPoint && 0 < all_group_by_columns.size()) {
							issues.add(new GbyAdvice(baseOffset+tokens.get(top_select_list.from).begin, baseOffset+tokens.get(top_select_list.to-1).end, insertionPoint, insertionPoint, all_group_by_columns));
						}
						continue;
					}
					// only add missing columns to the group_by_columns, 
					Map<Integer,String> group_by_columns = new TreeMap<Integer, String>();
					MaterializedPredicate gby_columns = results.get("\"gby columns\"");
					for(Tuple t : gby_columns.getTuples()) {
						ParseNode group_by_list2 = gby_columns.getAttribute(t, "group_by_list");
						ParseNode column = gby_columns.getAttribute(t, "column");
						if (0 == group_by_list2.compareTo(group_by_list)) {
							group_by_columns.put(column.from, column.content(tokens));
						}
					}
					// compare all non-aggregate columns against any columns already in the GROUP BY clause
					boolean add_missing_gby = false;
					for(Integer col : all_group_by_columns.keySet()) {
						String column = all_group_by_columns.get(col);
						// determine if all non-aggregated columns match or are contained by any already in GROUP BY
						boolean found = false;
						for(String gby_col : group_by_columns.values()) {
							gby_col = gby_col.toLowerCase();
							// Matching is case-insensitive containment, so a select column
							// "UPPER(ename)" counts as grouped by an existing "ename".
							if (column.toLowerCase().contains(gby_col)) {
								found = true;
								break;
							}
						}
						if (false == found) {
							// preserve order of columns
							group_by_columns.put(group_by_list.from+col, column);
							add_missing_gby = true;
						}
					}
					if (add_missing_gby) {
						// The suggested text replaces the whole existing GROUP BY list span, from
						// its first to its last token.
						issues.add(new GbyAdvice(baseOffset+tokens.get(top_select_list.from).begin, baseOffset+tokens.get(top_select_list.to-1).end, baseOffset+tokens.get(group_by_list.from).begin, baseOffset+tokens.get(group_by_list.to-1).end, group_by_columns));
					}
				}
			}

			if (Connections.getInstance().isOracle(connection)) {
				// Highlight table references for which we can gather no column info
				MaterializedPredicate all_tables = results.get("\"all tables\""); 
				
				MaterializedPredicate CTEs = results.get("CTEs"); 
				
				boolean enableSema = DBConfig.getInstance().getBoolean("SEMANTICANALYSIS_TABLEADVICE");
				if(enableSema == true)
				{
					TableAdvice.tableAdvice(baseOffset, tokens, issues, connection, all_tables, CTEs);
				}
				
				// check whether any table advice was reported
				boolean noTableIssues = true;
				for(Issue issue : issues) {
					if (issue instanceof TableAdvice) {
						noTableIssues = false;
						break;
					}
				}

				// only report advice if there are no table-related issues (e.g. maybe no table names have been entered yet).
				if (noTableIssues) {
					// expand star query
					MaterializedPredicate star_exprs = results.get("\"*\""); 

					// Star expansion is gated by the same SEMANTICANALYSIS_TABLEADVICE flag as
					// table advice.
					if (Connections.getInstance().isOracle(connection) && 
							DBConfig.getInstance().getBoolean("SEMANTICANALYSIS_TABLEADVICE")) {
						for(Tuple t : star_exprs.getTuples()) {
							ParseNode select_list = star_exprs.getAttribute(t, "select_list");
							ParseNode qb_node  = star_exprs.getAttribute(t, "query_block"); 
							// Token positions index into source. Only the issue offsets get
							// baseOffset added.
							int from = tokens.get(qb_node.from).begin;	// begin values are positions in the source string
							int to = tokens.get(qb_node.to-1).end;
							if (0 <= from && 0 <= to) {
								String qb_token = source.substring(from, to);
								StarAdvice.starAdvice(baseOffset+tokens.get(select_list.from).begin,baseOffset+tokens.get(select_list.to-1).end, qb_token, issues, connection);
							}
						}
					}

					// expand SQL for 12 or higher versions
					MaterializedPredicate sql_stmts = results.get("\"sql statement\""); 
					Connection c = Connections.getInstance().getConnection(connection, false);
		            if (null != c) {
		            	// run "Fix Query" action on the queries of one statement
		            	Version dbVersion = RaptorVersionTracker.getDbVersion(c);
		            	// Stays -1 when the version is unknown, which fails the 12 <= check and
		            	// skips expand advice.
		            	int major_version = -1;	// default
		            	if(null!=dbVersion){
		        			major_version = dbVersion.toIntArray()[0];
		        		}
		            	// Only for at most three statements on a major version of 12 or later.
		            	if (sql_stmts.cardinality() <= 3 && 12 <= major_version) {
		            		boolean enable = DBConfig.getInstance().getBoolean("SEMANTICANALYSIS_EXPANDADVICE");
		            		if (enable) {
		            			for (Tuple t : sql_stmts.getTuples()) {
					    			ParseNode sql_stmt = sql_stmts.getAttribute(t, "sql_stmt");
						    		int from = tokens.get(sql_stmt.from).begin;
						    		int to = tokens.get(sql_stmt.to-1).end;
						    		if (0 <= from && 0 <= to) {
						    			String sql = source.substring(from, to);
						    			int lBegin = baseOffset + from;
						    			// The expand advice covers just the first token of the
						    			// statement.
						    			int lEnd = baseOffset + tokens.get(sql_stmt.from).end;
						    			expandAdvice(lBegin, lEnd, sql, issues, connection);
						    		}
					    		}
		            		}
		            	}
		            }
				}
			}
			// "select without into"
			MaterializedPredicate selectWithoutInto = results.get("selectWithoutInto"); 
			// Runs for every connection type, outside the Oracle-only block.
			IntoAdvice.intoAdvice(baseOffset, tokens, issues, selectWithoutInto);
	
			//////////////////////////////////////////////////////////////////////////
			//
			// Join graph Query
			//
			//////////////////////////////////////////////////////////////////////////
			Set<ParseNode> table_aliases = new TreeSet<ParseNode>();
			// Undirected edges between uppercased alias names, used only to render the join tree
			// in messages.
			Set<Pair<String,String>> join_pairs = new HashSet<Pair<String,String>>();
			// Each alias starts in its own set. Sets are merged per join condition, and one set
			// left means everything is connected.
			List<Set<String>> components = new LinkedList<Set<String>>(); 
			MaterializedPredicate table_aliases_nqb = results.get("\"table_alias in narrowest qb\"");
			MaterializedPredicate join_condition = results.get("\"join_condition\"");
			
			// probably should not report advice for statements like "merge into cats using (select 1 a from dual) d on (audsid = d.a)"
			for(Tuple t : table_aliases_nqb.getTuples()) {
				ParseNode alias = table_aliases_nqb.getAttribute(t, "alias");
				table_aliases.add(alias);
			}
			// Join analysis needs at least two table aliases in the narrowest query block.
			if (2 <= table_aliases.size()) {
				MaterializedPredicate select_terms = results.get("select_terms");
				// The join_condition does not find "a.col is null or b.xyz = 2" since it does not qualify a=b. So give separate lexical advisory to any table not named at all.
				// If the alias is used as a prefix in a select term, then the user must want a cross product, and the alias must not be an error. 
				// Doesn't consult functional dependency.
				for(ParseNode alias : table_aliases) {
					String alias_text = alias.content(tokens).toUpperCase();
					Set<String> alias_comp = new HashSet<String>();
					alias_comp.add(alias_text);
					// List contains compares by set equality, so a repeated alias text gets a
					// single component.
					if (!components.contains(alias_comp))
						components.add(alias_comp);
					boolean nofind = true;
					for(Tuple t : select_terms.getTuples()) {
						ParseNode column = select_terms.getAttribute(t, "column");
						String col_str = column.content(tokens).toUpperCase();
						int period = col_str.indexOf('.');
						// No dot, or a leading dot, means an unqualified term. It could belong to
						// any table, so every alias counts as used.
						if (0 >= period) {	// no prefix
							nofind = false;
							break;
						}
						String column_prefix = col_str.substring(0,period);
						if (column_prefix.equalsIgnoreCase(alias_text)) {
							nofind = false;
							break;
						}
					}
					if (nofind) {
						String mess = Messages.getString("Table") + " " + alias_text + " " + Messages.getString("IsNotUsed");
						issues.add(new JoinGraphAdvice(baseOffset+tokens.get(alias.from).begin, baseOffset+tokens.get(alias.to-1).end, mess, "bogus"));
					}
				}
				// merge the components of aliases connected by a join condition, recording each join pair
				for(Tuple t : join_condition.getTuples()) {
					ParseNode cexpr1 = join_condition.getAttribute(t, "ce1.cexpr");
					ParseNode cexpr2 = join_condition.getAttribute(t, "ce2.cexpr");
					// The alias is the first token of each compared expression, e.g. "e" of
					// "e.deptno", uppercased to match component names.
					String alias_1 = tokens.get(cexpr1.from).content.toUpperCase();
					String alias_2 = tokens.get(cexpr2.from).content.toUpperCase();
					// find the components of both aliases
					Set<String> set_1 = null;
					for(Set<String> comp : components) {
						if (comp.contains(alias_1)) {
							set_1 = comp;
							break;
						}
					}
					Set<String> set_2 = null;
					for(Set<String> comp : components) {
						if (comp.contains(alias_2)) {
							set_2 = comp;
							break;
						}
					}
					// Skipped when a prefix is not a known alias or both sides are already in the
					// same component.
					if (set_1 == null || set_2 == null || set_1 == set_2)
						continue;
					join_pairs.add(new Pair<String,String>(alias_1, alias_2));
					// join the components containing the nodes in the component list.
					set_1.addAll(set_2);
					components.remove(set_2);
					// This return also skips the SQL injection analysis below. The finally block
					// still logs, with cp1 still at its starting value.
					if (1 == components.size())
						return;	// all tables are connected, nothing to report
				}
				// now, find the component with the least number of disconnected nodes in it, in order to report its disconnected nodes as QuickFix errors.
				Set<String> least = null;
				for(Set<String> comp : components) {
					if (null == least) {
						least = comp;
						continue;
					}
					if (comp.size() < least.size())
						least = comp;
				}
				for(ParseNode alias : table_aliases) {
					String alias_text = alias.content(tokens).toUpperCase();
					if (least.contains(alias_text)) {	// could this receive multiple instances of reporting the same error?
						StringBuilder src = new StringBuilder();
						for(LexerToken tk : tokens)
							src.append(tk.content + " ");
						// strip the HTML markup down to plain text
						String mess = "<html><font color=blue>"+alias_text+"</font><br> " + Messages.getString("DisconnectedNode") + " <br>" + joinGraph(join_pairs, components);
						mess = mess.replace("<br>", "\n"); 
						mess = mess.replace("<html>","");
						mess = mess.replace("<font color=blue>","");
						mess = mess.replace("</font>","");
						mess = mess.replace("<b>","");
						mess = mess.replace("</b>","");
						mess = mess.replace("&nbsp"," ");
						Issue i = new JoinGraphAdvice(
								baseOffset+tokens.get(alias.from).begin, 
								baseOffset+tokens.get(alias.to-1).end,
								mess, src.toString());
						issues.add(i);
					}
				}
			}
			// Marks the end of the semantic part and the start of the injection timing.
			cp1 = System.currentTimeMillis();
			
			if(sqlInjectionAnalysis) {
				// Failures here are dropped, so advice already collected stays in issues.
				try {
					SqlInjectionGraph injection = new SqlInjectionGraph(source, tokens, tree);
					List<List<DependencyLink>> injections = injection.getInjections(source);
					for(List<DependencyLink> x : injections) {
						// Highlights the last link of each chain, from its begin token to its end
						// token.
						issues.add(new SqlInjectionAdvice(baseOffset+tokens.get(x.get(x.size()-1).getBegin()).begin, baseOffset+tokens.get(x.get(x.size()-1).getEnd()).end, SqlInjectionGraph.getEditorWarningText(x)));
					}
				} catch (SqlInjectionAnalysisFailure e) {
					
				} catch (Exception e1) {
					
				}
			}
		}
		catch(java.lang.AssertionError err) {
			String msg = err.getMessage();
			if (null != msg) {
				logger.severe(msg);
			} else {	// no message: report it unless it comes from the injection analysis
				// A message-less assertion is printed unless any frame comes from
				// SqlInjectionGraph.
				boolean internal = false;
				for(StackTraceElement ste : err.getStackTrace()) {
					String ste_string = ste.toString();
					if (ste_string.contains("SqlInjectionGraph")) {
						internal = true;
						break;
					}
				}
				if(!internal)
					err.printStackTrace();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			if (CompletionInsight.timing) {
				System.out.println("Join graph time = " + (System.currentTimeMillis() - start));
			}
			logger.info("Semantic Analysis time = " + (cp1 - start) + (sqlInjectionAnalysis ? ",  SQL Analysis Injection time = " + (System.currentTimeMillis() - cp1) : ""));
		}
	}
	
	/**
	 * Also controls whether the injection time is part of the log line.
	 */
	static boolean sqlInjectionAnalysis = true;

	// render in a style suitable for an in-source QuickFix 'warning' tool tip
	private static String joinGraph(Set<Pair<String, String>> join_pairs, List<Set<String>> components) {
		StringBuilder sb = new StringBuilder();
		for(Set<String> comp : components) {
			Iterator<String> iter = comp.iterator();
			if (iter.hasNext()) {
				String node = iter.next();
				renderTreeBranch(sb, new HashSet<String>(), 0, node, join_pairs);
			}
		}
		return sb.toString();
	}


    /**
     * The visited set stops cycles, so each node appears once per component, indented one step per
     * depth level.
     */
    private static void renderTreeBranch(StringBuilder sb, HashSet<String> hashSet, int depth, String node, Set<Pair<String, String>> join_pairs) {
    	if (hashSet.contains(node))
    		return;
		sb.append(Service.identln(depth, "<font color=blue><b>" + node + "</b></font><br>", "&nbsp&nbsp&nbsp&nbsp&nbsp"));
    	hashSet.add(node);
    	for(Pair<String,String> p : join_pairs) {
    		String p1 = p.first();
    		String p2 = p.second();
    		if(p1.equals(node) && !hashSet.contains(p2)) {
    			renderTreeBranch(sb, hashSet, depth+1, p2, join_pairs);
    		}
    		if(p2.equals(node) && !hashSet.contains(p1)) {
    			renderTreeBranch(sb, hashSet, depth+1, p1, join_pairs);
    		}
    	}
	}

    /**
     * Adds the Expand Query advice for a SQL statement when it can be fixed.
     */
	private static void expandAdvice(int begin, int end, String sql_stmt,
			Set<Issue> issues, String connection) {
		Issue i = oracle.dbtools.raptor.phighlight.ExpandAdvice.expandSQL(begin, end, connection, sql_stmt);	
		// A null result means no advice. Only fixable issues are added.
		if (i != null) {
			if (i.isFixable()) {
				issues.add(i);
			}
		}
	}
}
