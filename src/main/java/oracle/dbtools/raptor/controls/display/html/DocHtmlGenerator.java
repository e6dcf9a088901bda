/*
 * Produces Javadoc-style HTML for PL/SQL source read from the model's query. The first column of
 * every row is joined into one source text, which is tokenized and then parsed into its members.
 * The output is a navigation bar, a project header comment, summary tables for types and for
 * procedures/functions, detail sections for each of these, and the navigation bar again. A
 * member's documentation is the comment token that priorComment finds next to its code. The
 * @param, @return and @throws tags in that comment are split out into the detail lists. Locking
 * and error reporting around the query match the query-based code generator.
 */
package oracle.dbtools.raptor.controls.display.html;

import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.IErrorHandler;
import oracle.dbtools.raptor.navigator.plsql.Member;
import oracle.dbtools.raptor.navigator.plsql.NameComparator;
import oracle.dbtools.raptor.navigator.plsql.PlsqlStructureParser;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.raptor.utils.Connections;

public class DocHtmlGenerator implements IHtmlGenerator
{
  @Override
  public void generateStaticResources(ResourceGenerationContext context)
  {
  }

  
  @Override
  public void generateHtml(HtmlGenerationContext context)
  {
    Writer writer = context.writer();
    DisplayModel model = context.model();
    Connection conn = context.connection();
    Map binds = context.binds();
    String sql = null;
    Query query = model.getQuery(conn);
    if (query != null) {
      String s = query.getSql();
      if (s != null)
        sql = QueryUtils.expandQuery(s, binds);
    }
    if (sql != null) {
      ResultSet rs = null;
      Connections.getInstance().lock(conn);
      try {
        DBUtil dbu = DBUtil.getInstance(conn);
        try {
          rs = dbu.executeQuery(sql, binds);
          SQLException ex = dbu.getLastException();
          if (ex != null) {
            context.errorHandler().handleError(IErrorHandler.Category.SQL, ex);
          } else if (rs != null) {
            try {
              StringBuilder b = new StringBuilder();
              while(rs.next()) {
                // Rows are appended with no separator, and a null column is appended as the text
                // "null".
                b.append(rs.getString(1));
              }
              generateDoc(b, writer);
            } finally {
              DBUtil.closeResultSet(rs);
            }
          }
        } catch (Exception e) {
          context.errorHandler().handleError(IErrorHandler.Category.SQL, e);
        }
      } finally {
        Connections.getInstance().unlock(conn);
      }
    }
  }

  private void generateDoc(StringBuilder b, Writer writer) throws IOException
  {
    List<LexerToken> tokens = LexerToken.parse(b.toString(), true);
    List<LexerToken> stripped = new LinkedList<LexerToken>();
    // The structure parser sees only the code tokens; the full token list, comments included, is
    // kept for locating header and member comments.
    for (LexerToken t  : tokens) {
      if (t.type != Token.WS && t.type != Token.COMMENT && t.type != Token.LINE_COMMENT) {
        stripped.add(t);
      }
    }
    PlsqlStructureParser parser = new PlsqlStructureParser();
    parser.parse(stripped, new NameComparator());
    links(writer);
    writer.write("<HR><P>");
    // projectHeader is found once and passed to every priorComment call, so that the package-level
    // comment is not reused as a member's comment.
    LexerToken projectHeader = projectHeader(writer, tokens);
    if (projectHeader != null) {
      String header = projectHeader.content.substring(2);
      if (projectHeader.type == Token.COMMENT) {
        header = header.substring(0, header.length() - 2);
      }
      writer.write(escapeHtml(header).replace("\n", "<BR>").replace('*', ' '));
    }
    writer.write("</P><HR>");
    // Every loop passes all children, and the generate* methods skip members of the wrong type, so
    // each table only gets rows for matching members.
    if (hasTypes(parser)) {
      summaryHeader(writer, "Type Summary");
      for (Member m : parser.children) {
        // priorComment rescans the whole token list for each member in each of the four sections.
        generateTypeSummary(writer, m, priorComment(tokens, m, parser.children, projectHeader));
      }
      // Closes the table that summaryHeader left open for the rows.
      writer.write("</TABLE>");
    }
    if (hasMethods(parser)) {
      summaryHeader(writer, "Method Summary");
      for (Member m : parser.children) {
        generateMethodSummary(writer, m, priorComment(tokens, m, parser.children, projectHeader));
      }
      writer.write("</TABLE>\n");
    }
    if (hasTypes(parser)) {
      detailHeader(writer, "Type Detail");
      for (Member m : parser.children) {
        generateTypeDetail(writer, m, priorComment(tokens, m, parser.children, projectHeader));
      }
    }
    if (hasMethods(parser)) {
      detailHeader(writer, "Method Detail");
      for (Member m : parser.children) {
        generateMethodDetail(writer, m, priorComment(tokens, m, parser.children, projectHeader));
      }
    }
    links(writer);
    
  }

  /**
   * The heading table is closed immediately, so the detail blocks follow it as separate elements
   * rather than as rows.
   */
  private void detailHeader(Writer writer, String string) throws IOException
  {
    summaryHeader(writer, string);
    writer.write("</TABLE>");
  }

  /**
   * Writes the navigation table whose links target the anchors that summaryHeader writes.
   */
  private void links(Writer writer) throws IOException
  {
    writer.write("<TABLE CELLSPACING=\"0\" CELLPADDING=\"1\" WIDTH=\"100%\" BORDER=\"0\">\n" + 
                 "<TR>" + 
                 "<TD CLASS=\"NavBarRow3\" VALIGN=\"top\"><FONT SIZE=\"-2\">" + 
                 "      SUMMARY:  " + 
                 "<A HREF=\"#field_summary\">FIELD</A>" + 
                 " | <A HREF=\"#type_summary\">TYPE</A> | <A HREF=\"#method_summary\">METHOD</A>" + 
                 "</FONT></TD>" + 
                 "<TD CLASS=\"NavBarRow3\" VALIGN=\"top\"><FONT SIZE=\"-2\">" + 
                 "</TR></TABLE>");
    
  }


  /**
   * The anchor name is the lowercased title with spaces changed to underscores, so "Method
   * Summary" gives "method_summary". The table is left open, and the caller closes it after adding
   * rows.
   */
  private void summaryHeader(Writer writer, String string) throws IOException
  {
    writer.write("<P>" + "</P>" + 
    "<A NAME=\"" + string.toLowerCase().replace(' ', '_') + "\"></A>" + 
        "<TABLE WIDTH=\"100%\" CELLSPACING=\"0\" CELLPADDING=\"3\" BORDER=\"1\">" + 
        "<TR CLASS=\"TableHeadingColor\">" + 
        "<TD COLSPAN=\"2\"><FONT SIZE=\"+2\"><B>" + string + 
        "</B></FONT></TD>"
        );
  }

  /**
   * Types are matched by exact, case-sensitive comparison of the member type with "TYPE".
   */
  private boolean hasTypes(PlsqlStructureParser parser)
  {
    for (Member m : parser.children) {
      if ("TYPE".equals(m.type)) {
        return true;
      }
    }
    return false;
  }

  private boolean hasMethods(PlsqlStructureParser parser)
  {
    for (Member m : parser.children) {
      if ("PROCEDURE".equals(m.type) || "FUNCTION".equals(m.type)) {
        return true;
      }
    }
    return false;
  }

  private LexerToken projectHeader(Writer writer, List<LexerToken> tokens) throws IOException
  {
    LexerToken prev = null;
    LexerToken header = null;
    for (LexerToken t : tokens) {
      if(t.type == Token.COMMENT || t.type == Token.LINE_COMMENT) {
        header =t;
      } else if (t.type == Token.WS) {
        continue;
      }
      if (null != prev) {
        if ("procedure".equalsIgnoreCase(prev.content)
        || "function".equalsIgnoreCase(prev.content)
        || "trigger".equalsIgnoreCase(prev.content)) {
          return null;
        } else if ("as".equalsIgnoreCase(prev.content)
        || "is".equalsIgnoreCase(prev.content)) {
          return header;
        }
      }
      prev = t;
    }
    return header;
  }


  /**
   * Returns the comment documenting a member, or null. A comment seen before the member's first
   * token is used unless it began before an earlier member's code or is the project header. If no
   * comment has been seen by then, scanning continues, and the latest comment is returned at the
   * first ";", IS or AS after the member start. For example, "PROCEDURE p -- does x" followed by
   * "IS" yields "-- does x".
   */
  private LexerToken priorComment(List<LexerToken> tokens, Member member, Set<Member> members, LexerToken projectHeader)
  {
    LexerToken comment = null;
    for (LexerToken t : tokens) {
      if (t.type == Token.COMMENT || t.type == Token.LINE_COMMENT) {
        comment =t;
      } else {
        // The member's code starts at this token, so any comment recorded so far lies before it.
        if (member.codeOffset == t.begin) {
          for (Member cm : members) {
            if (cm != member && cm.codeOffset < member.codeOffset) {
              if (null != comment) {
                if (comment.begin < cm.codeOffset) {
                  // the comment precedes an earlier member, so it belongs to that one
                  return null;
                }
              }
            }
          }
          if (null != comment) {
            if (comment == projectHeader) {
              return null;
            }
            return comment;
          } else {
            continue;
          }
        }
        // A token at or after ";", IS or AS ends the member's header, so the search stops there
        // and returns null if no comment was found.
        if (member.codeOffset < t.begin) {
          if (";".equals(t.content)
            || "is".equalsIgnoreCase(t.content) 
            || "as".equalsIgnoreCase(t.content)
            ) {
             return comment;
          }
        }
      }
    }
    return null;
  }

  /**
   * Skips members that are not functions or procedures, because it is called for every child.
   */
  private void generateMethodSummary(Writer writer, Member member, LexerToken comment) throws IOException
  {
    if (!("FUNCTION".equals(member.type) || "PROCEDURE".equals(member.type))) {
      return;
    }
    generateSummary(writer, member, comment);

  }

  private void generateTypeSummary(Writer writer, Member member, LexerToken comment) throws IOException
  {
    if (!"TYPE".equals(member.type)) {
      return;
    }
    generateSummary(writer, member, comment);
  }
  private final String tabPad = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
  /**
   * Writes one summary row that links to the member's detail anchor. The row shows the name, the
   * parameter text from the member's payload, and the comment's description before its tags.
   */
  private void generateSummary(Writer writer, Member member, LexerToken comment) throws IOException
  {
    String c = extractComment(comment);
    String params = escapeHtml(extractParams(member));
    String name = escapeHtml(member.name);
    writer.write("<TR CLASS=\"TableRowColor\">" + 
                 "<TD WIDTH=\"1%\" VALIGN=\"top\" ALIGN=\"right\">" + 
                 "<FONT SIZE=\"-1\">" + 
                 "<CODE>&nbsp;</CODE>" + 
                 "</FONT>" + 
                 "</TD>" + 
                 "<TD>" + 
                 "<CODE>" + 
                 "<B><A HREF=\"#" + name + "\">" + name + "</A></B>" + params + 
                 "</CODE><BR>" + 
                 "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + c + 
                 "</TD>" + 
                 "</TR>\n");    
  }

  private void generateTypeDetail(Writer writer, Member member,  LexerToken comment) throws IOException
  {
    if (!"TYPE".equals(member.type)) {
      return;
    }
    generateDetail(writer, member, comment);
    
  }

  private void generateMethodDetail(Writer writer, Member member,  LexerToken comment) throws IOException
  {
    if (!("FUNCTION".equals(member.type) || "PROCEDURE".equals(member.type))) {
      return;
    }
    generateDetail(writer, member, comment);

  }

  /**
   * The anchor written here has the same escaped name that the summary row links to. The
   * Parameters, Returns and Throws lists are written only when they are non-empty.
   */
  private void generateDetail(Writer writer, Member member,  LexerToken comment) throws IOException
  {
    String c = extractComment(comment);
    String params = escapeHtml(extractParams(member));
    String name = escapeHtml(member.name);
    List<String> paramComments = extractParams(comment);
    List<String> exceptionComments = extractExc(comment);
    List<String> returnComments = extractRet(comment);
    writer.write("<A NAME=\"" + name + "\"></A>\n" + 
                 "<H3>" + name + "</H3>" + 
                 "<PRE>" + 
                 "          <B>" + name + "</B>" + params + "</PRE>" + 
                 "<DL>" + 
                 "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + c + "<DD><DL>");
    if (0 < paramComments.size()) {
      writer.write("<DT><B>Parameters:</B>");
      for (String s : paramComments) {
        writer.write(s);
      }
      writer.write("</DT>");
    }
    if (0 < returnComments.size()) {
      writer.write("<DT><B>Returns:</B>");
      for (String s : returnComments) {
        writer.write(s);
      }
      writer.write("</DT>");
    }
    if (0 < exceptionComments.size()) {
      writer.write("<DT><B>Throws:</B>");
      for (String s : exceptionComments) {
        writer.write(s);
      }
      writer.write("</DT>");
    }
    writer.write("</DL>" + 
                 "</DD>" + 
                 "</DL>" + 
                 "<HR>");  
  }

  private List<String> extractParams(LexerToken comment)
  {
    List<String> comments = new LinkedList<String>();
    if (null != comment) {
      int idx = 0;
      while (0 <= (idx =comment.content.indexOf("@param", idx))) {
        String text;
        int idx1 = comment.content.indexOf("@param", idx+1);
        if (idx1 < 0) {
          idx1 = comment.content.indexOf("@throws", idx);
        }
        int idxRet = comment.content.indexOf("@return", idx);
        if (0 <= idxRet && (idx1 < 0 || idxRet < idx1)) {
          idx1 = idxRet;
        }
        if (idx1 < 0) {
          idx1 = comment.content.indexOf('\n', idx);
        }
        if (idx1 < 0) {
          idx1 = commentEnd(comment);
        }
        text=comment.content.substring(idx+"@param".length(),idx1);
        int newi = text.lastIndexOf('\n');
        if (newi>0) {
          text=text.substring(0,newi);
        }
        List<LexerToken> param = LexerToken.parse(text);
          
        // When nothing follows the name token, the description is left blank.
        if (param.get(0).end+1 < text.length()) {
        comments.add("<DD><CODE>" + escapeHtml(param.get(0).content) + "</CODE> - " +
                escapeHtml(text.substring(param.get(0).end+1)) + 
                "</DD>");
      } else {
        comments.add("<DD><CODE>" + escapeHtml(param.get(0).content) + "</CODE> - " + 
                "</DD>");
      }
        // Searching resumes at the end of the segment, which is the next tag when one was found.
        idx=idx1;
      }
    }
    return comments;
  }
  private List<String> extractRet(LexerToken comment)
  {
    List<String> comments = new LinkedList<String>();
    if (null != comment) {
      int idx = 0;
      while (0 <= (idx =comment.content.indexOf("@return", idx))) {
        String text;
        int idx1 = comment.content.indexOf("@return", idx+1);
        if (idx1 < 0) {
          idx1 = comment.content.indexOf("@throws", idx);
        }
        if (idx1 < 0) {
          idx1 = comment.content.indexOf('\n', idx);
        }
        if (idx1 < 0) {
          idx1 = commentEnd(comment);
        }
        text=comment.content.substring(Math.min(idx+"@return".length()+1, idx1), idx1);
        int newi = text.lastIndexOf('\n');
        if (newi>0) {
          text=text.substring(0,newi);
        }
        LexerToken.parse(text);
        comments.add("<DD>" + escapeHtml(text) +
                "</DD>");
        idx=idx1;
      }
    }
    return comments;
  }
  private List<String> extractExc(LexerToken comment)
  {
    List<String> comments = new LinkedList<String>();
    if (null != comment) {
      int idx = 0;
      while (0 <= (idx =comment.content.indexOf("@throws", idx))) {
        String text;
        int idx1 = comment.content.indexOf("@throws", idx+1);
        if (idx1 < 0) {
          idx1 = comment.content.indexOf("@return", idx);
        }
        if (idx1 < 0) {
          idx1 = comment.content.indexOf('\n', idx);
        }
        if (idx1 < 0) {
          idx1 = commentEnd(comment);
        }
        text=comment.content.substring(idx+"@throws".length(), idx1);
        int newi = text.lastIndexOf('\n');
        if (newi>0) {
          text=text.substring(0,newi);
        }
        List<LexerToken> exc = LexerToken.parse(text);
        comments.add("<DD><CODE>" + escapeHtml(exc.get(0).content) + "</CODE> - " + 
                escapeHtml(text.substring(Math.min(exc.get(0).end+1, text.length()))) + 
                "</DD>");
        idx=idx1;
      }
    }
    return comments;
  
  }


  /** The end of the comment's text: a block comment's closing two characters are left out. */
  public static int commentEnd(LexerToken comment)
  {
    // A line comment has no closing marker, so its full length is used.
    return comment.type == Token.COMMENT ? comment.content.length() - 2 : comment.content.length();
  }

  private String extractComment(LexerToken comment)
  {
    String s= "";
    if (null != comment) {
      int idx = comment.content.indexOf("@param");
      if (idx < 0) {
        idx = comment.content.indexOf("@return");
      }
      if (idx < 0) {
        idx = comment.content.indexOf("@throws");
      }
      if ( idx < 0 && comment.type == Token.LINE_COMMENT) {
        idx = comment.content.length();
      }
      if( idx < 0 && comment.type == Token.COMMENT) {
        idx = comment.content.length() - 2;
      }
      s=escapeHtml(comment.content.substring(2,idx)).replace('*', ' ');
    }
    // Each line break is followed by ten non-breaking spaces, matching the indent that the summary
    // and detail rows put before the description.
    return s.replace("\n", "<BR>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
  }


  /**
   * Escapes the five HTML-significant characters: "a<'b'>" becomes "a&lt;&#39;b&#39;&gt;". Null is
   * returned as null.
   */
  private static String escapeHtml(String s)
  {
    if (s == null) {
      return s;
    }
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      switch (ch) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(ch);
      }
    }
    return sb.toString();
  }

  /**
   * Returns the payload from its first '(' onward: "get_row(id NUMBER) RETURN NUMBER" gives "(id
   * NUMBER) RETURN NUMBER". When there is no '(' or it is at index 0, the result is empty.
   */
  private String extractParams(Member member)
  {
    String s = "";
    int i = member.getPayload().indexOf("(");
    if (0 < i) {
      s = member.getPayload().substring(i);
    }
    return s;
  }
}
