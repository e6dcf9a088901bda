/*
 * Runs the Arbori analysis program over QBQL text. If no parse tree is given, runProgram parses
 * the program text with the Arbori parser. If no program is given, it builds and compiles a
 * QbqlProgram. It then parses the QBQL tokens with the QBQL grammar and evaluates the program on
 * that tree, returning the named predicates.
 */
package oracle.dbtools.qbql;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Grammar;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Parsed;

/**
 * Arbori program for qbql specific analysis.
 */
public class QbqlProgram extends Program {

	/**
	 * Set by each constructor call; the QBQL parse at the end of runProgram reads it, so a
	 * QbqlProgram must have been constructed first.
	 */
	static Earley qbqlParser;

	public QbqlProgram() throws IOException {
		super(Grammar.constructParser(QbqlProgram.class, "qbql.grammar"));
		qbqlParser = parser;
	}

	public static Map<String, MaterializedPredicate> runProgram(
			String qbql, List<LexerToken> tokens,
			String prgTxt, Parsed pTree, QbqlProgram program) throws IOException {
		if (pTree == null) {
    		pTree = new Parsed(prgTxt,
    				getArboriParser(), "program");
    	}
    	if (program == null) {
    		program = new QbqlProgram();
    		program.program(pTree.getRoot(), pTree.getSrc(), pTree.getInput());
   		}
    	
    	Parsed qbqlRoot = new Parsed(qbql, tokens, qbqlParser, "program");
    
    	return program.eval(qbqlRoot);
	}
}
