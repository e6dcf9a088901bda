/*
 * Renders a report's query result as an HTML table and supplies the table.js script that its rows
 * call. generateHtml expands binds into the model's SQL and runs it under the connection lock,
 * with DBUtil errors recorded rather than thrown. The model's TYPE extension value then picks the
 * layout: a horizontal grid with one row per record, or a vertical NAME/VALUE listing of the first
 * record. Horizontal rows also feed per-row bind maps back to the context for child reports. When
 * nothing was written and no error was reported, an empty table carrying the same id is emitted.
 */
package oracle.dbtools.raptor.controls.display.html;

import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.IErrorHandler;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DataTypesUtil;

public class TableHtmlGenerator implements IHtmlGenerator {

    @Override
    public void generateStaticResources(ResourceGenerationContext ctx) {
        try {
            // The script is loaded relative to this class's package, and any failure is reported
            // as OTHER instead of being thrown.
            ctx.appendJavaScript(getClass().getResourceAsStream("generationresources/table.js"));
        } catch (Exception e) {
            ctx.errorHandler().handleError(IErrorHandler.Category.OTHER, e);
        }
    }

    @Override
    public void generateHtml(HtmlGenerationContext ctx) {
        DisplayModel model = ctx.model();
        Connection con = ctx.connection();
        Map binds = ctx.binds();

        boolean isvertical = false;
        String theType = model.getExtValues().get("TYPE");
        // Only a TYPE of "vertical", in any letter case, switches the layout. A missing or
        // different value keeps the horizontal grid.
        if (theType != null && theType.equalsIgnoreCase("vertical")) {
            isvertical = true;
        }

        String queryString = null;
        Map bindValues = null;
        Query query = model.getQuery(con);
        if (query != null) {
            bindValues = query.getBindValues();
            if (binds != null) {
                // Caller binds are copied over the query's own bind values, so on a shared key the
                // caller's value wins.
                bindValues.putAll(binds);
            }
            String sql = query.getSql();
            if (sql != null) {
                queryString = QueryUtils.expandQuery(sql, bindValues);
            }
        }

        boolean wrote = false;
        if (queryString != null) {
            ResultSet rset = null;
            Connections.getInstance().lock(con);
            try {
                DBUtil util = DBUtil.getInstance(con);
                // Failures from executeQuery are fetched from getLastException below instead of
                // being thrown. The finally switches raising back on afterwards.
                util.setRaiseError(false);
                try {
                    rset = util.executeQuery(queryString, bindValues);
                    if (rset != null) {
                        try {
                            if (isvertical) {
                                generateVerticalTable(ctx, rset);
                            } else {
                                generateHorizontalTable(ctx, rset);
                            }
                            // The table helpers catch their own exceptions, so reaching this line
                            // means a table was at least started.
                            wrote = true;
                        } finally {
                            DBUtil.closeResultSet(rset);
                        }
                    }
                    // Only the first problem is shown: a stored SQL exception is reported only if
                    // nothing else has been recorded yet.
                    if (!ctx.errorHandler().hasErrors()) {
                        SQLException lastException = util.getLastException();
                        if (lastException != null) {
                            ctx.errorHandler().handleError(IErrorHandler.Category.SQL, lastException);
                        }
                    }
                } finally {
                    util.setRaiseError(true);
                }
            } finally {
                Connections.getInstance().unlock(con);
            }
        }

        // Covers a missing query, missing SQL or a null result set, so the page still gets a
        // Table.<id> element.
        if (!ctx.errorHandler().hasErrors() && !wrote) {
            generateEmptyTable(ctx);
        }
    }

    /**
     * Writes a NAME/VALUE header, then one row per visible column of the first record. Later
     * records are ignored, and an empty result gives just the header.
     */
    private void generateVerticalTable(HtmlGenerationContext ctx, ResultSet rset) {
        try {
            Writer out = ctx.writer();
            generateTableTag(out, ctx.id());
            out.write("<tr>\n");
            generateTh(out, "NAME");
            generateTh(out, "VALUE");
            out.write("</tr>\n");
            if (rset.next()) {
                Connection con = ctx.connection();
                ResultSetMetaData rmeta = rset.getMetaData();
                List<String> columns = columnsNames(rmeta);
                for (String column : columns) {
                    out.write("<tr>\n");
                    // Column names are escaped here because this generateTd overload writes its
                    // text as given.
                    generateTd(out, escape(column), false);
                    Object val = rset.getObject(column);
                    generateTd(con, out, val, false);
                    out.write("</tr>\n");
                }
            }
            out.write("</table>\n");
        } catch (Exception e) {
            ctx.errorHandler().handleError(IErrorHandler.Category.OTHER, e);
        }
    }

    /**
     * Each record becomes one row, and the first row is marked currentrow with its cells marked
     * currentcell. A click calls table_onSelectRow(this, id) in a child report and
     * table_onSelectMasterRow(this, id, row) otherwise. For example, the third row of table 7
     * calls table_onSelectMasterRow(this, 7, 2).
     */
    private void generateHorizontalTable(HtmlGenerationContext ctx, ResultSet rset) {
        try {
            Writer out = ctx.writer();
            generateTableTag(out, ctx.id());
            out.write("<tr>\n");
            ResultSetMetaData rmeta = rset.getMetaData();
            List<String> columns = columnsNames(rmeta);
            for (String column : columns) {
                generateTh(out, column);
            }
            out.write("</tr>\n");
            Connection con = ctx.connection();
            Map binds = ctx.binds();
            boolean isChild = ctx.isChildReport();
            boolean hasChildren = ctx.model().hasChildren();
            int row = 0;
            int id = ctx.id();
            while (rset.next()) {
                // Each row gets its own copy of the context binds, so row values added below stay
                // out of other rows and out of the caller's map.
                Map<String, Object> childBinds = (binds != null) ? new HashMap<String, Object>(binds) : new HashMap<String, Object>();
                String rowStyle = (row == 0) ? " class=\"currentrow\"" : "";
                if (isChild) {
                    out.write("<tr onclick=\"table_onSelectRow(this, " + id + ")\"" + rowStyle + ">\n");
                } else {
                    out.write("<tr onclick=\"table_onSelectMasterRow(this, " + id + ", " + row + ")\"" + rowStyle + ">\n");
                }
                for (String column : columns) {
                    Object val = rset.getObject(column);
                    if (hasChildren) {
                        // Only visible columns are added, so the hidden SDEV_LINK columns never
                        // reach the child binds. A column named like a caller bind overrides that
                        // bind.
                        childBinds.put(column, val);
                    }
                    generateTd(con, out, val, row == 0);
                }
                out.write("</tr>\n");
                // A binding is added for every row, even when the model has no children, so the
                // n-th binding matches row index n.
                ctx.addChildBinding(childBinds);
                row++;
            }
            out.write("</table>\n");
        } catch (Exception e) {
            ctx.errorHandler().handleError(IErrorHandler.Category.OTHER, e);
        }
    }

    private void generateEmptyTable(HtmlGenerationContext ctx) {
        try {
            Writer out = ctx.writer();
            generateTableTag(out, ctx.id());
            out.write("</table>\n");
        } catch (Exception e) {
            ctx.errorHandler().handleError(IErrorHandler.Category.OTHER, e);
        }
    }

    /**
     * Emits the opening tag with an id such as Table.7, the same id that is passed to the row
     * click handlers.
     */
    private void generateTableTag(Writer out, int id) throws IOException {
        out.write("<table id=\"Table."+id+"\" cellpadding=\"0\" cellspacing=\"0\" summary=\"\">\n");
    }

    /**
     * Null becomes the text null. Any other value is stringified through DataTypesUtil, cut down
     * to a label if it carries the SQLDEV:LINK prefix, and then escaped. For example,
     * SQLDEV:LINK{|}A|B|C uses | as the delimiter and shows B, and SQLDEV:LINK:A:B:C also shows B.
     */
    private void generateTd(Connection con, Writer out, Object val, boolean isCurrent) throws IOException {
        String value = null;
        if (val == null) {
            value = CELL_TEXT_NULL_REPLACEMENT;
        } else {
            value = DataTypesUtil.stringValue(val, con);
            if (value.startsWith("SQLDEV:LINK")) {
                // The value contains link data.
                // Parse the link data and extract the link label to display in the report.
                String delim = ":";
                if (value.startsWith("SQLDEV:LINK{")) {
                    delim = value.substring(value.indexOf("{") + 1, value.indexOf("}"));
                    value = value.substring(value.indexOf("}") + 1);
                } else if (value.startsWith("SQLDEV:LINK:")) {
                    value = value.substring(value.indexOf("LINK:") + "LINK:".length());
                }
                String[] data = value.split(Pattern.quote(delim));
                // The second-to-last field is taken as the label. With fewer than two fields, the
                // text after the prefix is shown whole.
                if (data.length >= 2) {
                    value = data[data.length - 2];
                }
            }
            // Escaping comes after link parsing, so the delimiters are matched on the raw text.
            value = escape(value);
        }
        generateTd(out, value, isCurrent);
    }

    private static final String CELL_TEXT_NULL_REPLACEMENT = "null";

    /**
     * Every space becomes &nbsp;, so runs of spaces survive and cells do not wrap at them. The
     * value must already be escaped.
     */
    private void generateTd(Writer out, String value, boolean isCurrent) throws IOException {
        out.write("<td" + (isCurrent ? " class=\"currentcell\"" : "") + ">");
        out.write(value.replace(" ", "&nbsp;"));
        out.write("</td>\n");
    }

    private void generateTh(Writer out, String s) throws IOException {
        out.write("<th>");
        out.write(escape(s));
        out.write("</th>\n");
    }

    private String escape(String value) {
        if (value != null) {
            // & is replaced first, because replacing it later would turn the &lt; just produced
            // into &amp;lt;. For example, a<b becomes a&lt;b.
            value = value.replace("&", "&amp;")
                         .replace("<", "&lt;")
                         .replace(">", "&gt;")
                         .replace("\"", "&quot;")
                         .replace("'", "&#39;");
        }
        return value;
    }

    /**
     * Upper-case names of the helper columns that are left out of the displayed columns.
     */
    private static final Set<String> FILTER_COLS = new HashSet<String>(Arrays.asList(
        "SDEV_LINK_NAME",
        "SDEV_LINK_TYPE",
        "SDEV_LINK_OWNER"
    ));

    private List<String> columnsNames(
            ResultSetMetaData rmeta)
        throws SQLException {

        List<String> names = new ArrayList<String>();
        if (rmeta != null) {
            int columnCount = rmeta.getColumnCount();
            // JDBC column indexes start at 1.
            for (int i = 1; i <= columnCount; ++i) {
                String column = rmeta.getColumnName(i);
                // Names are compared upper-cased, so sdev_link_name is filtered too. Kept names
                // retain their original case for the later getObject lookups.
                if (!FILTER_COLS.contains(column.toUpperCase())) {
                    names.add(column);
                }
            }
        }
        return names;
    }
}
