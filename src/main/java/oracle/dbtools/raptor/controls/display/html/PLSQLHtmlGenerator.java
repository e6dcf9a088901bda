/*
 * Runs a report's SQL as a PL/SQL block and writes what the block printed through DBMS_OUTPUT to
 * the context writer. The SQL comes from the model's query, with binds expanded into it, and with
 * no query or no SQL nothing is written. All statement work happens while the connection is
 * locked. Any failure, including one from the writer, goes to the error handler as a SQL error.
 */
package oracle.dbtools.raptor.controls.display.html;

import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.IErrorHandler;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.raptor.utils.Connections;

public class PLSQLHtmlGenerator implements IHtmlGenerator {

    @Override
    public void generateStaticResources(ResourceGenerationContext ctx) {
    }

    @Override
    public void generateHtml(HtmlGenerationContext ctx) {
        Writer out = ctx.writer();
        DisplayModel model = ctx.model();
        Connection con = ctx.connection();
        Map binds = ctx.binds();

        String queryString = null;
        Query query = model.getQuery(con);
        if (query != null) {
            String sql = query.getSql();
            if (sql != null) {
                queryString = QueryUtils.expandQuery(sql, binds);
            }
        }

        if (queryString != null) {
            Connections.getInstance().lock(con);
            try {
                // DBMS_OUTPUT has to be enabled on the session before the block runs, or the lines
                // the block prints are not buffered for getDBMSOUTPUT to read.
                PreparedStatement plsqlEnableStmt = con.prepareStatement("begin dbms_output.enable; end;");
                try {
                    plsqlEnableStmt.execute();
                } finally {
                    plsqlEnableStmt.close();
                }

                PreparedStatement pstmt = null;
                String result;
                try {
                    DBUtil util = DBUtil.getInstance(con);
                    util.setRaiseError(false);

                    // Carriage returns become spaces, so a CRLF line ending reaches the database
                    // as a space followed by a newline.
                    queryString = queryString.replaceAll("\r", " ");
                    pstmt = util.prepareExecute(queryString, binds);
                    pstmt.execute();
                    result = util.getDBMSOUTPUT();
                } finally {
                    if (pstmt != null) {
                        pstmt.close();
                    }
                }
                // The output is written raw, without HTML escaping.
                out.write(result);
            } catch (Exception e) {
                ctx.errorHandler().handleError(IErrorHandler.Category.SQL, e);
            } finally {
                // Runs on every path, so the lock taken above is released even after a failure.
                Connections.getInstance().unlock(con);
            }
        }
    }
}
