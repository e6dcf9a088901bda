package oracle.dbtools.raptor.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.controls.display.DisplayHtml;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.IErrorHandler;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A report exported to an HTML page with its resource folder. */
class HtmlExportTest
{
  private static String s_conn;

  @BeforeAll
  static void setUp() throws Exception
  {
    s_conn = TestHost.addConnection("ctlhtml", "hr", "ctlhtml");
    Connections.getInstance().getConnection(s_conn);
  }

  @TempDir
  File m_dir;

  private final List<Throwable> m_errors = new ArrayList<Throwable>();

  private final IErrorHandler m_handler = new IErrorHandler()
  {
    @Override
    public void handleError(Category category, Throwable exception)
    {
      m_errors.add(exception);
    }

    @Override
    public boolean hasErrors()
    {
      return !m_errors.isEmpty();
    }
  };

  @Test
  void masterTableWithChildPerRow() throws Exception
  {
    String html = export("<display id='h' type='' style='Table' enable='true'><name>Export</name><CustomValues/>"
        + "<query><sql><![CDATA[select 1 a, 'x<y' b, null c from dual union all select 2, 'SQLDEV:LINK:HR:TABLE:EMP:cls', 'z' from dual]]></sql></query>"
        + "<display id='hc' type='' style='Table' enable='true'><name>Child</name><CustomValues/>"
        + "<query><sql><![CDATA[select :A * 10 ten from dual]]></sql></query></display></display>", "out.html");
    assertTrue(html.contains("<table id=\"Table.0\""), html);
    assertTrue(html.contains("<th>A</th>\n<th>B</th>\n<th>C</th>"), html);
    assertTrue(html.contains(">x&lt;y</td>"), html);
    assertTrue(html.contains(">null</td>"), html);
    assertTrue(html.contains("<td>EMP</td>"), html);
    // one child report per master row, with that row's value bound
    assertTrue(html.contains("<div id=\"Child.0.0.0\">") && html.contains("<div id=\"Child.0.1.0\">"), html);
    assertTrue(html.contains(">10</td>") && html.contains(">20</td>"), html);
    assertEquals(count(html, "<div"), count(html, "</div>"));
    assertTrue(new File(m_dir, "out/report.js").length() > 0);
    assertTrue(Files.readString(new File(m_dir, "out/report.js").toPath()).contains("table_onSelectMasterRow"));
    assertTrue(new File(m_dir, "out/report.css").length() > 0);
  }

  /** A vertical table lists one NAME/VALUE row per column of the first row. */
  @Test
  void verticalTableListsNamesAndValues() throws Exception
  {
    String html = export("<display id='v' type='' style='Table' enable='true'><name>V</name>"
        + "<CustomValues><TYPE>vertical</TYPE></CustomValues>"
        + "<query><sql><![CDATA[select 1 a, 'b' b from dual]]></sql></query></display>", "v.html");
    assertTrue(html.contains("<th>NAME</th>\n<th>VALUE</th>"), html);
    assertTrue(html.contains("<td>A</td>\n<td>1</td>"), html);
  }

  /** A child report that fails is reported on the page, which stays well formed. */
  @Test
  void failingChildKeepsThePageBalanced() throws Exception
  {
    DisplayModel dm = DisplayPanelTest.model("<display id='f' type='' style='Table' enable='true'><name>F</name><CustomValues/>"
        + "<query><sql><![CDATA[select 1 a from dual]]></sql></query>"
        + "<display id='fc' type='' style='Table' enable='true'><name>Bad</name><CustomValues/>"
        + "<query><sql><![CDATA[select * from no_such_table]]></sql></query></display></display>", s_conn);
    File out = new File(m_dir, "f.html");
    new DisplayHtml(out, s_conn, dm).generate(m_handler);
    String html = Files.readString(out.toPath(), StandardCharsets.UTF_8);
    assertFalse(m_errors.isEmpty());
    assertTrue(html.contains("<pre>ERROR! "), html);
    assertEquals(count(html, "<div"), count(html, "</div>"));
  }

  /** A page whose file name has a space links its script and style sheet in the folder of that name. */
  @Test
  void fileNameWithSpaceLinksItsResources() throws Exception
  {
    String html = export("<display id='s' type='' style='Table' enable='true'><name>S</name><CustomValues/>"
        + "<query><sql><![CDATA[select 1 a from dual]]></sql></query></display>", "my report.html");
    assertTrue(html.contains("src=\"my%20report/report.js\"") && html.contains("href=\"my%20report/report.css\""), html);
    assertTrue(new File(m_dir, "my report/report.js").length() > 0);
  }

  /** A code report whose text has a NULL line: the other lines and the closing tag are written, no error. */
  @Test
  void codeReportSkipsANullLine() throws Exception
  {
    String html = export("<display id='c' type='' style='Code' enable='true'><name>C</name><CustomValues/>"
        + "<query><sql><![CDATA[select 'a' t from dual union all select null from dual union all select 'b' from dual]]></sql></query></display>", "c.html");
    assertTrue(html.contains("<pre>\nab</pre>"), html);
  }

  /** A doc page of a package whose member comment is one line with a parameter tag: the parameter is documented, no error. */
  @Test
  void docPageOfAOneLineParameterComment() throws Exception
  {
    String html = export("<display id='d' type='' style='Doc' enable='true'><name>P</name><CustomValues/>"
        + "<query><sql><![CDATA[select 'package p as\nx number;\n/** Adds one. @param a the number */\nfunction f(a number) return number;\nend;\n' from dual]]></sql></query></display>", "d.html");
    assertTrue(html.contains("<DD><CODE>a</CODE> - the number </DD>"), html);
  }

  /** Exports the report to the named file in the temporary folder, with no error, and returns the page. */
  private String export(String displayXml, String fileName) throws Exception
  {
    DisplayModel dm = DisplayPanelTest.model(displayXml, s_conn);
    File out = new File(m_dir, fileName);
    new DisplayHtml(out, s_conn, dm).generate(m_handler);
    assertEquals(List.of(), m_errors);
    return Files.readString(out.toPath(), StandardCharsets.UTF_8);
  }

  private static int count(String s, String part)
  {
    int n = 0;
    for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1))
    {
      n++;
    }
    return n;
  }
}
