/*
 * Extracts a selected SQL or PL/SQL fragment into a new named local variable, function, common
 * table expression or procedure, and rewrites the source to use that name. runProgram converts the
 * selection to token offsets and evaluates the extractor.arbori program with this object attached.
 * The public methods taking a Parsed and a tuple record matches into shared fields: matched
 * expressions with their blocks, the statement range, identifiers with their declared types, case
 * branches, identifiers used later, and package-body context. Those fields must be filled during
 * evaluation, because runProgram reads them afterwards to build the call-site and declaration
 * replacements.
 */
package oracle.dbtools.raptor.refactor;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.Replacements;
import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.Messages;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.raptor.config.CustomFormat;
import oracle.dbtools.raptor.plsql.BackgroundParser;
import oracle.dbtools.util.Service;
import oracle.ide.Context;
import oracle.javatools.dialogs.MessageDialog;

/** Expression refactoring data structure and algorithm */
public class Extractor extends UndoableRefactoring {
  private static final Logger LOGGER = Logger.getLogger(Extractor.class.getName());
  /** name of variable/function/proc/cte */
  String name;
  boolean isLocal = false;
  boolean namedArguments = false;
  int start, end;
  /**
   * Token indexes of the selection boundaries, set at the start of runProgram before the arbori
   * program runs.
   */
  public int startOffset, endOffset;
  /** e.g. single expr refactoring */
  public boolean startEqEnd;

  public Extractor(Context cntx) {
    super(cntx);
  }

  public Extractor(String text, List<LexerToken> src, ParseNode root) {
    super(text, src, root);
  }

  public static void main(String[] args) throws Exception {
    String text = Service.readFile(Extractor.class, "test_extr.sql");

    boolean timing = 10000 < text.length();
    // The first and last "!" mark the selection; after the first mark is removed the second shifts
    // left, so for "a!bc!d" from=1 and to becomes 3, framing "bc" in "abcd". A single "!" gives
    // from == to, a bare cursor.
    int from = text.indexOf("!"), to = text.lastIndexOf("!");
    if (from != to) {
      to--; // adjust to after removing pseudo-selection
    }
    text = text.replace("!", "");
    Program.timing = timing;

    final Parsed parsed = new Parsed(text, SqlEarley.getInstance(), "sql_statements");
    Extractor refactoring = new Extractor(text, parsed.getSrc(), parsed.getRoot());
    refactoring.debug = true;
    // Passing a name as pluggableInfo skips the naming dialog.
    Replacements replacements = refactoring.runProgram(from, to, "newVarX");
    if (replacements == null) {
      return;
    }
    System.out.println(replacements.apply());
  }

  protected Replacements runProgram(int start, int end, Object pluggableInfo) {
    // Converts character offsets to token indexes, so startEqEnd compares tokens rather than
    // characters.
    startOffset = LexerToken.scanner2parserOffset(src, start);
    endOffset = LexerToken.scanner2parserOffset(src, end);
    startEqEnd = startOffset == endOffset;

    try {
      // Run the arbori program over the parsed source.
      SqlProgram prog = new SqlProgram(Extractor.class, "extractor.arbori", this);
      // Wraps the existing tokens and tree so the program runs without reparsing.
      Parsed parsed = new Parsed(text, src, root);
      prog.eval(parsed);
    } catch (SyntaxError e) {
      // Syntax errors propagate to the caller, while assertion failures are only printed and
      // processing continues with whatever the program collected.
      throw e;
    } catch (AssertionError e) {
      System.err.println(e.getMessage());
    } catch (Exception e) {
      if (BackgroundParser.parseThreshold() < src.size()) {
        String msg = Messages.getString("ExceededDefaultSize") //$NON-NLS-1$
            + " Preferences->Editor->Parser->Parser threshold = " + Math.round((10000 + src.size()) / 10000) * 10000; //$NON-NLS-1$
        MessageDialog.information(null, msg, Messages.getString("ParsingErrorTitle"), null); //$NON-NLS-1$
        LOGGER.warning(msg);
      } else {
        e.printStackTrace();
      }
    }
    // With no first statement and no matched expression there is nothing to extract, so the user
    // is told and the refactoring aborts.
    if (stmt1 == null && !isSeqOfStmts() && !isExpr()) {
      MessageDialog.information(null, Messages.getString("NeitherExprNorStmts"), Messages.getString("ErrorTitle"), null);
      return null;
    }
    // A cancelled dialog yields null, which aborts without changes.
    String defaultName = (String)pluggableInfo == null ? nameDialog() : (String)pluggableInfo;
    if (defaultName == null) {
      return null;
    }
    Replacements replacements = new Replacements(text);
    ParseNode srcBlock = null, srcExpr = null;
    // Each occurrence is replaced by the name plus its argument list. srcExpr keeps the first key
    // as the sample for type inference, while srcBlock ends as the block of the last key.
    for (ParseNode expr : expr2block.keySet()) {
      srcBlock = expr2block.get(expr);
      if (srcExpr == null) {
        srcExpr = expr;
      }
      int from = expr.from;
      int to = expr.to - 1;
      if (expr.contains("subquery")) {
        // Widens the replaced span by one token on each side of a subquery.
        from--;
        to++;
      }
      // signature(false, false, false) lists only deduplicated names, e.g. "(a, b)", or nothing
      // when no identifiers were collected.
      replacements.put(src.get(from).begin, src.get(to).end, defaultName + signature(false, false, false));
    }

    if (srcBlock == null) {
      // No matching expressions: replace the statement sequence with a procedure call
      srcBlock = block;
      // Statement extraction replaces the whole range from stmt1 to stmt2 with a procedure call
      // terminated by a semicolon.
      replacements.put(src.get(stmt1.from).begin, src.get(stmt2.to - 1).end, defaultName + signature(false, false, false) + ";");
    }
    addDeclaration(srcBlock, isExpr() ? newVarFuncDef(defaultName, srcExpr) : newProcDef(defaultName), replacements);
    return replacements;
  }

  private boolean isExpr() {
    return 0 < expr2block.size();
  }

  private boolean isSeqOfStmts() {
    if (stmt1 == null) {
      return false;
    }
    if (stmt2 == null) {
      return false;
    }
    return true;
  }

  private void addDeclaration(ParseNode srcBlock, String dcl, Replacements replacements) {
    // Insertion point starts at the block's first token. For a subprogram body it moves to the
    // token just before the BEGIN child.
    int stmt = srcBlock.from;
    if (srcBlock.contains("subprg_body")) {
      for (ParseNode c : srcBlock.children()) {
        if (c.contains("'BEGIN'")) {
          stmt = c.from - 1;
        }
      }
    }
    // An existing declare section, or a subprogram body, receives the declaration right before
    // BEGIN.
    if ("declare".equals(src.get(stmt).content.toLowerCase()) || srcBlock.contains("subprg_body")) { //$NON-NLS-1$
      // declare section -> insert before BEGIN keyword
      for (ParseNode c : srcBlock.children()) {
        if (c.contains("'BEGIN'")) {
          stmt = c.from;
          break;
        }
      }
      if (isBody) { // put function at end of package body
        // In a package body the declaration goes at the token following the block instead.
        stmt = srcBlock.to;
      }
      replacements.put(src.get(stmt).begin, src.get(stmt).begin, "\n" + dcl + "\n");
      return;
    } else if (srcBlock.contains("sql_stmt")) {
      // common table expression
      replacements.put(src.get(stmt).begin, src.get(stmt).begin, "with " + dcl + "\n");
    } else {
      // no declare yet -> insert before block
      replacements.put(src.get(stmt).begin, src.get(stmt).begin, "declare\n" + dcl + "\n");
    }
  }

  /**
   * Without collected identifiers the expression becomes a variable initialised with it, or a CTE
   * for a subquery. Otherwise it becomes a function taking those identifiers as IN parameters.
   */
  private String newVarFuncDef(String name, ParseNode srcExpr) {
    int begin = src.get(srcExpr.from).begin, end = src.get(srcExpr.to - 1).end;
    String indent = "";
    // Indent width comes from the formatter's identSpaces option.
    for (int i = 0; i < (int)CustomFormat.getInstance().options.get(CustomFormat.getInstance().identSpaces); i++) {
      indent += " ";
    }
    if (id2type.size() == 0) {
      // subquery becomes a common table expression
      if (srcExpr.contains("subquery")) {
        return name + " as (\n" + indent + text.substring(begin, end) + "\n)";
      }
      return indent + "--refactored variable\n" + indent + name + " " + expressionType(srcExpr, false) + " := " //$NON-NLS-1$ //$NON-NLS-2$
          + text.substring(begin, end) + ";";
    }
    return indent + "--refactored function\n" + indent + "function " + name + signature(true, true, false) + " return "
        + expressionType(srcExpr, true) + " is\n" + indent + "begin\n" + indent + indent + "return "
        + text.substring(begin, end) + ";\n" + indent + "end " + name + ";";
  }

  private String newProcDef(String name) {
    // Copies the text from the start of stmt1 up to the start of the token following stmt2, so
    // whitespace after stmt2 is included.
    int begin = src.get(stmt1.from).begin, end = src.get(stmt2.to).begin;
    String indent = "";
    for (int i = 0; i < (int)CustomFormat.getInstance().options.get(CustomFormat.getInstance().identSpaces); i++) {
      indent += " ";
    }
    // Parameters are IN, plus OUT for identifiers recorded as used after the selection.
    return indent + "--refactored procedure\n" + indent + "procedure " + name + signature(true, true, true) + " is\n"
        + indent + "begin\n" + indent + indent + text.substring(begin, end) + "\n" + indent + "end " + name + ";";
  }

  private String nameDialog() {
    // Later checks override earlier ones: a subquery match always asks for a CTE name, a statement
    // sequence for a procedure name.
    String msg = Messages.getString("VariableName"); //$NON-NLS-1$
    if (isExpr() && 0 < id2type.size()) {
      msg = Messages.getString("FunctionName");
    }
    if (isSeqOfStmts()) {
      msg = Messages.getString("ProcedureName"); //$NON-NLS-1$
    }
    for (ParseNode n : expr2block.keySet()) {
      if (n.contains("subquery")) {
        msg = Messages.getString("CTEName"); //$NON-NLS-1$
        break;
      }
    }
    return JOptionPane.showInputDialog(null, msg,
        Messages.getString(isSeqOfStmts() ? "NameStmtsDialogTitle" : "NameExprDialogTitle"), //$NON-NLS-1$ //$NON-NLS-2$
        JOptionPane.PLAIN_MESSAGE);
  }

  private String signature(boolean needTypes, boolean needIn, boolean needOut) {
    StringBuilder vars = new StringBuilder();
    int i = -1;
    // id2type is keyed by node, so one name can occur at several nodes; tester keeps only its
    // first occurrence, and only that node is checked against usedAfter.
    Set<String> tester = new HashSet<>();
    for (ParseNode id : id2type.keySet()) {
      String content = id.content(src);
      if (tester.contains(content)) {
        continue;
      }
      i++;
      if (0 < i) {
        vars.append(", ");
      }
      tester.add(content);
      vars.append(content);
      if (!needTypes) {
        continue;
      }
      // procedure arguments
      if (needIn) {
        vars.append(" IN");
      }
      if (needOut && usedAfter.contains(id)) {
        vars.append(" OUT");
      }
      // E.g. x of type number(10) and y of type date, with x used after, give "(x IN OUT number, y
      // IN date)" when all flags are set.
      vars.append(' ').append(abbreviatedType(id2type.get(id).content(src)));
    }
    return 0 < vars.length() ? "(" + vars.toString() + ")" : ""; //$NON-NLS-2$
  }

  /**
   * Cuts at the first "(" unless it is the first character: "varchar2(2000)" becomes "varchar2",
   * "number" stays unchanged.
   */
  String abbreviatedType(String type) {
    int indexOf = type.indexOf('(');
    if (0 < indexOf) {
      type = type.substring(0, indexOf);
    }
    return type;
  }

  String adjustedType(String type, boolean abbreviate) {
    return abbreviate ? abbreviatedType(type) : type;
  }

  String expressionType(ParseNode expr, boolean abbreviate) {
    ParseNode id = id2type.get(expr);
    if (id != null) {
      return adjustedType(id.content(src), abbreviate);
    }
    if (expr.contains("case_expr")) {
      // caseReturns holds every branch collected by the program; the first whose type is not the
      // marked fallback wins.
      for (ParseNode ret : caseReturns) {
        String type = expressionType(ret, abbreviate);
        if (!type.contains("/*?*/")) {
          return type;
        }
      }
    }
    if (expr.from + 1 == expr.to) {
      LexerToken tok = src.get(expr.from);
      if (tok.type == Token.DIGITS) {
        return "number";
      }
      if (tok.type == Token.QUOTED_STRING) {
        return adjustedType("varchar2(2000)", abbreviate);
      }
    }
    for (ParseNode c : expr.children()) {
      if (c.contains("'+'") || c.contains("'-'") || c.contains("'*'") || c.contains("'/'")) {
        return "number";
      }
      if (c.contains("relal_op_sim_expr_opt") || c.contains("'OR'") || c.contains("'AND'") || c.contains("'NOT'")) {
        return "boolean";
      }
      if (c.contains("binary_add_op")) {
        return adjustedType("varchar2(2000)", abbreviate);
      }
    }
    return adjustedType("varchar2/*?*/(2000)", abbreviate);
  }

  /**
   * When set, each callback prints its matched tuple.
   */
  private boolean debug = false;

  /** User selected a single expression */
  public void maxExprAtCursor(Parsed parsed, Map<String, ParseNode> tuple) {
    if (debug) {
      System.out.println(MaterializedPredicate.tupleMnemonics(tuple, parsed.getSrc()));
    }
  }

  /** Matched expression -> enclosing block */
  Map<ParseNode, ParseNode> expr2block = new TreeMap<>();

  /** Store matching expressions */
  public void matchingExpressions(Parsed parsed, Map<String, ParseNode> tuple) {
    if (debug) {
      System.out.println(MaterializedPredicate.tupleMnemonics(tuple, parsed.getSrc()));
    }
    // Re-reporting the same expression node overwrites its block.
    ParseNode xprNode = tuple.get("expr");
    ParseNode block = tuple.get("block");
    expr2block.put(xprNode, block);
  }

  /**
   * Block containing the statement range; used as the insertion target when no expression matched.
   */
  ParseNode block = null;
  /**
   * First and last statements of the selection; each statements call overwrites both, so the last
   * match wins.
   */
  ParseNode stmt1 = null, stmt2 = null;

  public void statements(Parsed parsed, Map<String, ParseNode> tuple) {
    if (debug) {
      System.out.println(MaterializedPredicate.tupleMnemonics(tuple, parsed.getSrc()));
    }
    block = tuple.get("block");

    stmt1 = tuple.get("stmt1");
    stmt2 = tuple.get("stmt2");
  }

  /** Statement sequence variables */
  public void stmtsVars(Parsed parsed, Map<String, ParseNode> tuple) {
    // Depends on matchingExpressions having already run: once an expression matched,
    // statement-level variables are ignored.
    if (isExpr()) {
      return;
    }
    variables(parsed, tuple);
  }

  public void exprVars(Parsed parsed, Map<String, ParseNode> tuple) {
    variables(parsed, tuple);
  }

  /**
   * Identifier node to type node; the type stays null when no type child is found.
   */
  Map<ParseNode, ParseNode> id2type = new TreeMap<>();

  private void variables(Parsed parsed, Map<String, ParseNode> tuple) {
    if (debug) {
      System.out.println(MaterializedPredicate.tupleMnemonics(tuple, parsed.getSrc()));
    }
    ParseNode id = tuple.get("id");
    ParseNode did = tuple.get("did^");
    ParseNode type = null;
    // A constrained or unconstrained type child sets the type, with later ones overriding, but the
    // first child of an object_d_rhs takes precedence and ends the search.
    for (ParseNode c : did.children()) {
      if (c.contains("unconstrained_type") || c.contains("constrained_type")) {
        type = c;
      }
      if (!c.contains("object_d_rhs")) {
        continue;
      }
      Iterator<ParseNode> iterator = c.children().iterator();
      if (iterator.hasNext()) {
        type = iterator.next();
        break;
      }
    }
    id2type.put(id, type);
  }

  /**
   * Set by inPkgBody; makes addDeclaration append the function after the block.
   */
  boolean isBody = false;

  public void inPkgBody(Parsed parsed, Map<String, ParseNode> tuple) {
    isBody = true;
  }

  /**
   * Return branches of case expressions, consulted by expressionType.
   */
  Set<ParseNode> caseReturns = new HashSet<>();

  public void caseExprType(Parsed parsed, Map<String, ParseNode> tuple) {
    if (debug) {
      System.out.println(MaterializedPredicate.tupleMnemonics(tuple, parsed.getSrc()));
    }
    ParseNode ret = tuple.get("ret");
    caseReturns.add(ret);
  }

  /**
   * Identifiers referenced after the selection; signature turns these into OUT parameters.
   */
  Set<ParseNode> usedAfter = new TreeSet<>();

  public void usedAfter(Parsed parsed, Map<String, ParseNode> tuple) {
    if (debug) {
      System.out.println("*** " + MaterializedPredicate.tupleMnemonics(tuple, parsed.getSrc()));
    }
    ParseNode id = tuple.get("id");
    usedAfter.add(id);
  }
}
