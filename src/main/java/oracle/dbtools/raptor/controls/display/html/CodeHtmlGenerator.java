/*
 * Runs the model's query, expanded with the context's binds, and writes the first column of every
 * row, HTML-escaped, inside a pre block. The connection is locked for the whole execution and
 * unlocked in a finally block. SQL errors, whether found through getLastException or thrown, go to
 * the context's error handler. When there is no query or no SQL text, nothing is written.
 */
package oracle.dbtools.raptor.controls.display.html;

import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.IErrorHandler;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.raptor.utils.Connections;

public class CodeHtmlGenerator implements IHtmlGenerator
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
      // The lock covers both executing the query and reading its rows, and the finally block below
      // releases it even when an exception occurs.
      Connections.getInstance().lock(conn);
      try {
        DBUtil dbu = DBUtil.getInstance(conn);
        try {
          rs = dbu.executeQuery(sql, binds);
          // Errors are checked through getLastException, and the catch below also handles
          // exceptions that are thrown.
          SQLException ex = dbu.getLastException();
          if (ex != null) {
            context.errorHandler().handleError(IErrorHandler.Category.SQL, ex);
          } else if (rs != null) {
            try {
              if (rs != null) {
                writer.write("<pre>\n");
                while(rs.next()) {
                  String col1 = escape(rs.getString(1));
                  // Null column values are skipped, and rows are joined with no separator, so any
                  // line breaks must come from the data itself.
                  if (col1 != null)
                    writer.write(col1);
                }
                writer.write("</pre>\n");
              }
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

  /**
   * Ampersands are replaced first so that the entities added afterwards are not escaped again:
   * "a<b&c" becomes "a&lt;b&amp;c". Quotes are left as they are, and null is returned unchanged.
   */
  private String escape(String col1) {
    if (col1 != null) {
      return col1.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
    return col1;
  }

}
