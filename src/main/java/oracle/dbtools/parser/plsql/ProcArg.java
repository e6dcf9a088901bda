/*
 * Collects procedure and function argument metadata in two ways. collectViaDbQuery finds calls in
 * a parse tree and looks up their arguments in the data dictionary with one combined query.
 * collectViaParsing parses declarations in source and reads argument names and types from the
 * tree. Each result becomes a ProcArg holding a position, a name and a type.
 */
package oracle.dbtools.parser.plsql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Service;

public class ProcArg {
	public String owner;
	public String pkg;
	public String procedure;
	/**
	 * In collectViaParsing, parameters count from 1 and a function return type gets 0.
	 */
	public int argumentPos;
	public String argumentName;
	public String type;

	public ProcArg(String owner, String pkg, String procedure, 
			String argumentName, int argumentPos, String type) {
		this.owner = owner;
		this.pkg = pkg;
		this.procedure = procedure;
		this.argumentName = argumentName;
		this.argumentPos = argumentPos;
		this.type = type;
	}

	private final static String QUERY_ARGUMENTS = "SELECT a.position, a.owner, a.package_name, a.object_name, a.overload, a.argument_name, a.data_type FROM all_arguments a, all_objects o \n" + 
	"WHERE a.object_id=o.object_id and argument_name is not null \n";
	
	/**
	 * Bind names carry the call counter n, so each union branch gets its own PKG_NAMEn and
	 * PROC_NAMEn binds.
	 */
	private final static String PACKAGED_PROC_CRITERIA(int n) { return " and o.object_name = :PKG_NAME" + n + " and a.object_name = :PROC_NAME" + n + "\n";}

	/**
	 * Builds one UNION ALL query with a branch for each distinct called name, then runs it under
	 * the connection lock. The result is empty when no call is found, the lock is not obtained, or
	 * the query fails before any row is read.
	 */
	public static List<ProcArg> collectViaDbQuery(ParseNode parse, List<LexerToken> tokens, String conn) {
		int n = 0;
		DBUtil db = DBUtil.getInstance(conn);
		StringBuffer sql = new StringBuffer();
		Map<String, Object> binds = new HashMap<String, Object>();
		Set<String> procns = new HashSet<String>(); 
		for(ParseNode child : parse.descendants())
			if(child.contains(IdentifiersDb.instance.procedure_call)) {
				// only the called name, i.e. the first child, matters
				Iterator<ParseNode> it = child.children().iterator();
				if(it.hasNext()) {
					ParseNode start = it.next();
					// qualified name: package, dot, procedure
					if(start.from + 3 == start.to){
						String procn = start.content(tokens).toUpperCase();
						// For "DBMS_OUTPUT.PUT_LINE" the binds become PKG_NAME0=DBMS_OUTPUT and
						// PROC_NAME0=PUT_LINE.
						int indx = procn.indexOf('.');
						// A name that was already queried is skipped before n advances, so a
						// duplicate adds no branch.
						if(procns.contains(procn)) continue;
						procns.add(procn);
						if(sql.length() > 0) sql.append("\n union all \n");
						sql.append(QUERY_ARGUMENTS);
						sql.append(PACKAGED_PROC_CRITERIA(n));
						binds.put("PKG_NAME" + n, procn.substring(0,indx));
						binds.put("PROC_NAME" + n, procn.substring(indx + 1));
					}
					else if(start.from + 1 == start.to){
						String procn = start.content(tokens).toUpperCase();
						if(procns.contains(procn)) continue;
						procns.add(procn);
						if(sql.length() > 0) sql.append("\n union all \n");
						sql.append(QUERY_ARGUMENTS);
						sql.append(PACKAGED_PROC_CRITERIA(n));
						binds.put("PKG_NAME" + n, "STANDARD");
						binds.put("PROC_NAME" + n, procn);
					}
					// n advances for every call that has a first child, even one of another token
					// length, so suffixes can skip numbers but never repeat.
					n++;
				}
			}
				
		LinkedList<ProcArg> args = new LinkedList<ProcArg>();
		if(sql.length() == 0) return args;
		if(Connections.getInstance().lock(conn)) {
			ResultSet rset = null;
			try {
				rset = db.executeQuery(sql.toString(), binds);
				while(rset.next()) 
					args.add(new ProcArg(rset.getString("OWNER"), rset.getString("PACKAGE_NAME"), 
							rset.getString("OBJECT_NAME"), rset.getString("ARGUMENT_NAME"), rset.getInt("POSITION"),
							rset.getString("DATA_TYPE")));
			} catch (SQLException e) {
				// Rows read before an SQL error stay in the returned list, and the finally block
				// closes the result set and releases the lock in either case.
				System.out.println(e.getMessage());
			} finally {
				DBUtil.closeResultSet(rset);
				Connections.getInstance().unlock(conn);
			}
		}
		return args;
	}

	/**
	 * Parses the tokens and walks each subprogram spec's children in order. The declared name is
	 * remembered, and the return type becomes an entry at position 0 with no argument name. Each
	 * parameter in the formal part becomes an entry numbered from 1, and owner and package stay
	 * null.
	 */
	public static List<ProcArg> collectViaParsing(List<LexerToken> tokens) {
		LinkedList<ProcArg> args = new LinkedList<ProcArg>();
		SqlEarley earley = SqlEarley.getInstance();
		Matrix matrix = new Matrix(earley);
		earley.parse(tokens, matrix);
		ParseNode parse = earley.forest(tokens, matrix);
		if(parse == null) return args;
		for(ParseNode p : parse.descendants()){
			if(p.contains(IdentifiersDb.instance.subprg_spec)){
				String funcn = null;
				for(ParseNode c : p.children()){
					// Uses the name seen so far, so the return entry depends on the declared name
					// coming before it among the children.
					if(c.contains(IdentifiersDb.instance.func_return_prm_spec_unconstrained_type))
						args.add(new ProcArg(null, null, funcn, null, 0, c.content(tokens)));
					if(c.contains(IdentifiersDb.instance.decl_id))
						funcn = c.content(tokens);
					if(c.contains(IdentifiersDb.instance.fml_part)){
						int n = 1;
						for(ParseNode pp : c.descendants()){
							if(pp.contains(IdentifiersDb.instance.prm_spec)){
								String argn = null;
								String typen = null;
								for(ParseNode ppp : pp.children()){
									if(ppp.contains(IdentifiersDb.instance.decl_id)) argn = ppp.content(tokens);
									else if(ppp.contains(IdentifiersDb.instance.unconstrained_type)) typen = ppp.content(tokens);
								}
								args.add(new ProcArg(null, null, funcn, argn, n++, typen));
							}
						}
					}
				}
				
			}
		}
		return args;
	}
	
	public static void main(String[] args) throws Exception {
		String s = Service.readFile(ProcArg.class, "ProcArgTest.sql");
		List<LexerToken> tokens = LexerToken.parse(s);
		for(ProcArg arg : collectViaParsing(tokens))
			System.out.println(arg.procedure + " @" + arg.argumentPos + ": " + arg.argumentName + " " + arg.type);
	}
}
