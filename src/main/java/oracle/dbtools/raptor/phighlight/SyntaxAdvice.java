/*
 * Turns a SyntaxError into a short list of grammar rules to show as suggestions for the error. The
 * constructor takes the three top-ranked candidate rules and expands their nonterminals in four
 * successive rounds through inline. It merges each round back into the candidates, drops redundant
 * ones and keeps at most six presentable rules. getItemTemplate hands those rules, the range and
 * the error offset to SyntaxErrorTemplate. main runs the same steps on a resource file from the
 * command line.
 */
package oracle.dbtools.raptor.phighlight;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import oracle.dbtools.parser.Cell;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.Parser;
import oracle.dbtools.parser.RecognizedRule;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.parser.plsql.doc.DocURL;
import oracle.dbtools.parser.plsql.doc.HarvestDoc;
import oracle.dbtools.util.Service;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.ui.infotip.InfoTipHover;
import oracle.javatools.ui.infotip.InfoTipStyles;
import oracle.javatools.ui.infotip.templates.ItemTemplate;

public class SyntaxAdvice extends Issue {
  /**
   * Offset copied from the SyntaxError and passed on to the template.
   */
  int lineOffset;
  /**
   * Presentable, non-redundant rules, at most six, chosen by the constructor.
   */
  RecognizedRule[] problems;
  /**
   * Parses the test.sql resource with a partial recognizer, checks it against the "sql_statements"
   * and "subprg_body" start symbols, and prints either success or the error and its suggested
   * rules.
   */
  public static void main(final String[] args) throws IOException {

    String sql = "select 1 from dual  select 2 from dual";

    String sql2 = Service.readFile(SyntaxAdvice.class, "test.sql");

    List toks = LexerToken.parse(sql2);
    SqlEarley se = SqlEarley.partialRecognizer();
    Matrix m = new Matrix(se);
    se.parse(toks, m);
    SyntaxError err = SyntaxError.checkSyntax(sql2, new String[] { "sql_statements", "subprg_body"}, toks, SqlEarley.partialRecognizer(), m);
    if (err==null) {
      System.out.println("Syntax is correct");
      return;
    }
    System.out.println(err.toString());
    SyntaxAdvice s = new SyntaxAdvice(10, 13, err);
    for (RecognizedRule pr : s.problems ) {
      System.out.println(pr);
    }
  }

  SyntaxAdvice(int start, int end, SyntaxError err) {
    super(start, end, "Not Used", Type.ERROR);
    this.lineOffset=err.offset;
    List<RecognizedRule> prs = err.topNrules(3, true);
    // Each round expands the results of the round before, so four calls inline up to four levels
    // of nested symbols.
    List<RecognizedRule> pr0 = SyntaxAdvice.inline(prs, err.matrix);
    List<RecognizedRule> pr1 = SyntaxAdvice.inline(pr0, err.matrix);
    List<RecognizedRule> pr2 = SyntaxAdvice.inline(pr1, err.matrix);
    List<RecognizedRule> pr3 = SyntaxAdvice.inline(pr2, err.matrix);
    RecognizedRule.merge(prs, pr0);
    RecognizedRule.merge(prs, pr1);
    RecognizedRule.merge(prs, pr2);
    RecognizedRule.merge(prs, pr3);
    List<RecognizedRule> problems = new LinkedList<RecognizedRule>();
    int cnt = 0;
    for (RecognizedRule pr : prs) {
      if (pr.isRedundant(prs)) {
        continue;
      }
      if (pr.isPresentable()) {
        cnt++;
        problems.add(pr);
        // The check follows the add, so the loop stops after the sixth rule: at cnt 6, 5<6 holds.
        if (5<cnt) {
          break;
        }
      }
    }
    this.problems= problems.toArray(new RecognizedRule[0]);
  }

  @Override
  boolean isFixable() {
    return true;
  }

  @Override
  public ItemTemplate getItemTemplate(InfoTipHover hover, InfoTipStyles infoTipStyle, BasicEditorPane editorPane, String arg) {
    return new SyntaxErrorTemplate(problems, infoTipStyle, editorPane, from, to, lineOffset);
  }

  /**
   * Expands the symbol at position pos of pr into the grammar rules that could stand for it, each
   * wrapped as a new RecognizedRule built from pr and pos.
   */
  private static List<RecognizedRule> inline(RecognizedRule pr, int pos, Matrix matrix) {
    List<RecognizedRule> rules = new LinkedList<RecognizedRule>();
    String sym = pr.rhs[pos];
    if ("...".equals(sym)) {
      return rules;
    }
    int symIdx = SqlEarley.getInstance().symbolIndexes.get(sym);
    DocURL rr = HarvestDoc.getRailroads().get(symIdx);
    // Expands only symbols that have no railroad doc, are not quoted literals and are not
    // "identifier"; everything else yields an empty list.
    if (rr==null&&sym.charAt(0)!='\''&&!("identifier".equals(sym))) {
      Parser.Tuple tuples[] = SqlEarley.getInstance().rules;
      // For a symbol before pr.pos, keeps only rules for that symbol that are fully recognized
      // (position equals rhs length) in pr's matrix cell.
      if (pos<pr.pos) {
        Cell cell = matrix.get(pr.X,pr.Y);
        for (int rulei=0; rulei<cell.size(); rulei++) {
          int tupleIdx=cell.getRule(rulei);
          int tuplePos = cell.getPosition(rulei);
          Parser.Tuple tu = tuples[tupleIdx];
          if (tu.head!=symIdx) {
            continue;
          }
          if (tuplePos!=tu.rhs.length) {
            continue;
          }
          rules.add(new RecognizedRule(pr, pos, tu.rhs));
        }
      } else if (pos==pr.pos) {
        for (int tupleIdx=0; tupleIdx<tuples.length; tupleIdx++) {
          Parser.Tuple tu = tuples[tupleIdx];
          if (tu.head!=symIdx) {
            continue;
          }
          rules.add(new RecognizedRule(pr, pos, tu.rhs));
        }
      }
    }
    return rules;
  }

  /**
   * Runs the single-position inline over every position of every rule and collects the expansions
   * that are not already among the input rules or earlier results.
   */
  private static List<RecognizedRule> inline(List<RecognizedRule> prs, Matrix matrix) {
    List<RecognizedRule> ret = new LinkedList<RecognizedRule>();
    List deprecated = new LinkedList();
    for (RecognizedRule pr : prs) {
      for (int pos=0; pos<pr.rhs.length; pos++) {
        List<RecognizedRule> inlined = SyntaxAdvice.inline(pr, pos, matrix);
        // When a symbol expands, each input rule headed by that symbol is recorded as deprecated.
        if (0<inlined.size()) {
          for (RecognizedRule pr3 : prs) {
            if (pr3.head.equals(pr.rhs[pos])) {
              deprecated.add(pr3);
            }
          }
        }
        for (RecognizedRule pr2 : inlined) {
          boolean dup = prs.contains(pr2);
          if (!dup) {
          for (RecognizedRule pr3 : ret) {
            if (pr3.equals(pr2)) {
              dup=true;
              break;
            }
          }
          }
          if (!dup) {
            ret.add(pr2);
          }
        }
      }
    }
    ret.removeAll(deprecated);
    return ret;
  }
}
