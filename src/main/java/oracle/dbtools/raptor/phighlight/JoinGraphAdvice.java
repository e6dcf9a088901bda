/*
 * Defines an advisory issue whose quick fixes append one of several join conditions to the
 * highlighted span, and a standalone main that checks join-graph connectivity on a sample SQL
 * file. getActions builds one action per entry in conditions, and each action replaces the
 * from..to range with " and " plus that condition. main parses the file, evaluates the semantic
 * analysis and prints the alias and join-condition tuples. It then starts with one set per
 * distinct upper-cased alias and merges sets along each join condition. It returns as soon as a
 * single set remains, and otherwise fails with an AssertionError.
 */
package oracle.dbtools.raptor.phighlight;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.Tuple;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.util.Pair;
import oracle.dbtools.util.Service;
import oracle.javatools.editor.BasicEditorPane;
import oracle.jdeveloper.audit.service.TransformAction;

public class JoinGraphAdvice extends Issue {
	/**
	 * Condition texts offered as fixes; the array is empty by default, so getActions returns an
	 * empty list until it is filled.
	 */
	String[] conditions= new String[0];
	JoinGraphAdvice(int from, int to, String msg, String issueId) {
		// Always ADVISORY, so Issue.getHighlightStyle picks the disjoint join-graph style for it.
		super(from, to, msg, Type.ADVISORY);
	}
	
	@Override
	boolean isFixable() {
		return true;
	}
	
	@Override
	List<TransformAction> getActions(final BasicEditorPane editor) {
		List<TransformAction> output= new LinkedList<TransformAction>();
		for (final String msg : conditions) {
			// The condition text doubles as the action title shown in the info tip.
			TransformAction qf= new TransformAction(msg, null, null) {
				@Override
				public void actionPerformed(ActionEvent e) {
					editor.setSelectionStart(from);
					editor.setSelectionEnd(to);
					// With from=10 and to=10 the selection is empty, so the condition is inserted
					// at offset 10, for example " and a.id = b.id".
					editor.replaceSelection(" and " + msg);
				}
				@Override
				public Throwable apply() {
					return null;
				}
			};
			
			output.add(qf);
		}
		
		return output;
	}
	
	public static void main(String[] args) throws Exception {
		SemanticAnalysis sa= new SemanticAnalysis();

		
		Program.debug= false;
		String source= Service.readFile(JoinGraphAdvice.class, "test.sql");
		List<LexerToken> tokens= LexerToken.parse(source);
		Parsed p= new Parsed(source, tokens, SqlEarley.getInstance(), new String[] { "sql_statements", "subprg_body", "expr", "sql_stmt", "basic_d" });
		// The analysis offset is the parser offset of the last character of the source.
		sa.offset= LexerToken.scanner2parserOffset(tokens, (source.length()-1));
		Map<String, MaterializedPredicate> map= sa.eval(p);
		MaterializedPredicate q= map.get("\"table_alias in narrowest qb\"");
		for (Tuple t : q.getTuples()) {
			System.out.println(MaterializedPredicate.tupleMnemonics(t.decode(q), tokens));
		}
		MaterializedPredicate jC= map.get("\"join_condition\"");
		for (Tuple t : jC.getTuples()) {
			System.out.println(MaterializedPredicate.tupleMnemonics(t.decode(jC), tokens));
		}
		Set<ParseNode> had= new TreeSet<ParseNode>();
		Set<Pair<String, String>> hadP= new HashSet<Pair<String, String>>();
	// need to do DETECT JG CONNECTIVITY problem.
	// here I merge together sets of inputs.
	// everything i'm interested in is token based, not dealing with parse node, etc.
		List<Set<String>> sets= new LinkedList<Set<String>>();
		// The TreeSet collapses repeated alias nodes, so had holds each alias node once.
		for (Tuple t : q.getTuples()) { // must be unique, so seeding with q works.
			ParseNode x= q.getAttribute(t, "alias");
			had.add(x);
		}
		if (had.size() < 2)
			return; // cannot be disconnected with only one alias.
		// Set equality in contains drops a second singleton with the same upper-cased text, so two
		// nodes spelled alike share one component.
		for (ParseNode x : had) {
			String s= x.content(tokens).toUpperCase();
			Set<String> set= new HashSet<String>();
			set.add(s);
			if (!sets.contains(set))
				sets.add(set);
		}

		for (Tuple t : jC.getTuples()) {
			// Only the first token of each compared expression is matched against alias names.
			LexerToken  x1= tokens.get(jC.getAttribute(t, "ce1.cexpr").from);
			LexerToken  x2= tokens.get(jC.getAttribute(t, "ce2.cexpr").from);
			String s1= x1.content.toUpperCase();
			String s2= x2.content.toUpperCase(); 
			Set<String> k1= null;
			for (Set<String> c : sets)
				if (c.contains(s1)) {
					k1= c;
					break;
				}
			Set<String> k2= null;
			for (Set<String> c : sets)
				if (c.contains(s2)) {
					k2= c;
					break;
				}
			// Identity comparison skips conditions inside one component or naming an unknown
			// token. For example, {A},{B},{C} with A.x=B.y becomes {A,B},{C}, and a following
			// B.z=C.w leaves one set, which returns.
			if (k1 != null && k2 != null && k1 != k2) { // merge sets not merged yet
				hadP.add(new Pair<String, String>(s1, s2));
				k1.addAll(k2);
				sets.remove(k2);
				// only one set left: the JG is connected, and we're done.  NO WARNING.
				if (sets.size() == 1)
					return;
			}
		}
		Set<String> answer= null;
		// Picks the smallest remaining component; on a size tie the earlier set in the list is
		// kept.
		for (Set<String> x : sets) {
			if (answer == null) {
				answer= x;
				continue;
			}
				
			if (x.size() < answer.size())
				answer= x;
		}
		
		for (ParseNode x : had) {
			if (answer.contains(x.content(tokens).toUpperCase())) {
				StringBuilder flx= new StringBuilder();
				for (LexerToken t : tokens)
					flx.append(t.content + " ");
				throw new AssertionError("Disconected JG");
			}
		}
	}
}
