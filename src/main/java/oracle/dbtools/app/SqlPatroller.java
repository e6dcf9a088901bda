package oracle.dbtools.app;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.plsql.LazyNode;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.phighlight.Issue;
import oracle.dbtools.util.Service;
import oracle.ide.db.model.SqlNode;
import oracle.ide.model.Node;
import oracle.ide.model.TextNode;

/**
 * Runs the Arbori checks over SQL text and reports
 * the findings as issues.
 */
public class SqlPatroller extends Rewrite {
  public SqlPatroller(Set<String> offset) {
    super(offset);
  }

  public SqlPatroller() {
    super(null);
  }

  /**
   * use Arbori to capture the diagnostic marks;
   * for that we need a different output device;
   * JavaScript callbacks may have side-effects on that
   * device, so we need a load a different function library,
   * which provides those callbacks;
   * everything else - the program structure, the navigation
   * code - remains the same; and so does UI;
   */
  public List<Issue> analyze(String text, List<LexerToken> tokens) {
    // Reset on every call so marks from an earlier run never carry over; the TreeMap keeps the
    // marks in ascending offset order.
    diagnostics = new TreeMap<Integer, String>();
    List list = new LinkedList<Issue>();
    try {
      Program.debug = false;

      String callbacks = Service.readFile(SqlPatroller.class,
          "callbacks.arbori");
      // Both check files are joined into one Arbori source, so they share a single program and a
      // single pass over the text.
      String code = Program.getContent("../app/psr/smallchecks.arbori")
          + Program.getContent("../app/psr/mediumchecks.arbori");
      // adjust the import
      code = code.replace("include \"../app/psr/queryUtil.js\"", callbacks);
      // The same include may be written with backslashes, so that form is replaced too.
      code = code.replace("include \"..\\app\\psr\\queryUtil.js\"", callbacks);
      // prepend the callbacks as well
      code = callbacks + code;
      SqlProgram program = new SqlProgram(code);
      // traverse the tree and update marks
      program.run(text, this);

    } catch (SyntaxError exception) {
      System.err.println(exception.getMessage());
      list.add(new Issue(0, 3, exception.getDetailedMessage(), true));
    } catch (AssertionError exception) {
      System.err.println(exception.getMessage());
    } catch (Exception exception) {
      exception.printStackTrace();
    }

    // Each mark offset becomes a line and a column relative to that line's start. For example, a
    // mark at char 127 on a line starting at char 120 gets offset 7.
    int[] lines = Service.lineMap(text);
    for (int from : diagnostics.keySet()) {
      int line = Service.charPos2LineNo0(lines, from);
      int offset = from - Service.lineNo2CharPos0(lines, line);
      Issue i = new Issue(line, offset, diagnostics.get(from), false);
      i.from = from;
      // The highlight always spans two characters, whatever the length of the flagged text.
      i.to = from + 2; // will get that part wiggley
      list.add(i);
    }
    return list;
  }

  /**
   * diagnostics marks collected during traversal,
   * keyed by character offset
   */
  public Map<Integer,String> diagnostics = new TreeMap<Integer, String>();
  /**
   * Set by transform and read by rewrite; null until transform has run.
   */
  private List<Issue> issues = null;

  protected String found() {
    return "found " + cnt + " issues";
  }

  protected String changed() {
    return "";
  }

  public String transform(String text, List<LexerToken> tokens,
      LazyNode status) {
    // Kept for rewrite, which marks these issues on the file's node.
    issues = analyze(text, tokens);
    // The count accumulates across every file processed by this instance.
    cnt += issues.size();
    return null; // not used
  }

  /**
   * Marks the issues found in the file on its SQL or PL/SQL node.
   */
  @Override
  public void rewrite(File file) throws FileNotFoundException, Exception {
    String fullPath = file.getAbsolutePath();

    // Must come before the marking below, which reads the issues left by the last transform call.
    super.rewrite(file);

      Node node = null;
      URL url = file.toURI().toURL();
      // Lower-cased so ".SQL" files also get a SqlNode.
      if (fullPath.toLowerCase().endsWith(".sql")) {
        node = new SqlNode(url);
      } else { // use PL/SQL navigator stuff then
        node = PlSqlNode.find(url);
      }

      if (node != null) {
        // With no editor pane, the issues only go to the log; the list is passed as a copy.
        SqlPatrollerCommand.markIssues(null, (TextNode) node, new LinkedList<Issue>(issues));
      }
  }

  private int cnt = 0;

  public static void main(String[] args) throws FileNotFoundException, IOException {
    String text = Service.readFile("C:\\Users\\user\\git\\dbtools-commons\\sqlcl\\test\\regression\\testcases\\apex_exit\\source\\x_Sample_DB_Application.sql");
    Program.debug = true;
    Program.timing = true;
    List<LexerToken> tokens = LexerToken.parse(text);
    SqlPatroller sp = new SqlPatroller();
    for (Issue i : sp.analyze(text, tokens)) {
      System.out.println(i.msg);
    }
  }
}
