/*
 * Runs a report's SQL as a script through ScriptExecutor and writes the script's printed output
 * inside a pre block. Bind values are expanded into the script text and are also handed to the
 * executor as a BINDMAP property, made of Bind objects built by getFullValueBindMap. The executor
 * writes into a piped output stream while this thread copies bytes from the connected input stream
 * into the writer until the stream ends. Exceptions outside the copy loop go to the error handler
 * as OTHER.
 */
package oracle.dbtools.raptor.controls.display.html;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.IErrorHandler;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.sql.Datum;

public class ScriptHtmlGenerator implements IHtmlGenerator {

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

        try {
            out.write("<pre>");
            if (queryString != null) {
                ScriptExecutor scriptExecutor = new ScriptExecutor(queryString, con);
                ScriptRunnerContext scriptRunnerContext = new ScriptRunnerContext();
                Map<String, Bind> bindMap = getFullValueBindMap(binds);
                // The runner context receives every bind as text together with a type name, not as
                // the original object.
                scriptRunnerContext.putProperty("BINDMAP", bindMap);
                scriptExecutor.setScriptRunnerContext(scriptRunnerContext);
                PipedInputStream pin = new PipedInputStream();
                PipedOutputStream pout = new PipedOutputStream(pin);
                // With this buffer, bytes reach the pipe only when it fills, is flushed or is
                // closed, so the reader below sees output in chunks.
                scriptExecutor.setOut(new BufferedOutputStream(pout));
                scriptExecutor.getScriptRunnerContext().setBaseConnection(con);
                scriptExecutor.getScriptRunnerContext().setCurrentConnection(con);
                // The loop below drains the pipe while the executor writes to it, and piped
                // streams need their writer on another thread, so start() is relied on to run the
                // script concurrently.
                scriptExecutor.start();
                // read() blocks until a byte arrives and returns -1 once the writing side is
                // closed, which ends the copy.
                int b = pin.read();
                // An IOException here, such as the writing thread ending without closing the pipe,
                // stops the copy quietly, and the closing tag is still written.
                try {
                    while (b >= 0) {
                        out.write(b);
                        b = pin.read();
                    }
                } catch (IOException e) {
                }
            }
            // The closing tag is written even when there is no query, so a missing query still
            // yields an empty pre element.
            out.write("</pre>\n");
        } catch (Exception e) {
            ctx.errorHandler().handleError(IErrorHandler.Category.OTHER, e);
        }
    }

    // Converts a map of bind values as objects to a map of Bind objects
    // carrying each value's string form and type.
    private Map<String, Bind> getFullValueBindMap(Map<String, Object> valueMap) {
        Map<String, Bind> stringValueMap = new HashMap<String, Bind>();
        for (String key : valueMap.keySet()) {
            Object obj = valueMap.get(key);
            String value = null;
            String type;
            if (obj instanceof Datum) {
                // get the String value of the Oracle Datum
                value = getStringFromOracleDatum((Datum)obj);
                // get the type of the Oracle Datum
                type = getTypeFromOracleDatum((Datum)obj);
            } else if (obj instanceof BigDecimal) {
                // toPlainString avoids exponent notation, so a value of 1E+3 is passed as 1000.
                BigDecimal b = (BigDecimal)obj;
                value = b.toPlainString();
                type = "CHAR";
            } else {
                // A null value stays null in the Bind, while its type is still CHAR.
                if (obj != null) {
                    value = obj.toString();
                }
                type = "CHAR";
            }
            // The map key also serves as the Bind's name.
            stringValueMap.put(key, new Bind(key, type, null, value, null));
        }
        return stringValueMap;
    }

    // Get the String representation of an Oracle Datum
    private String getStringFromOracleDatum(Datum oracleDatum) {
        String value = null;
        try {
            value = oracleDatum.stringValue();
        } catch (SQLException e) {
            // A failed conversion is only logged, which leaves the bind value null. The logger is
            // named after QueryUtils.
            Logger.getLogger(QueryUtils.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        return value;
    }

    // Get the type (String) of the Oracle Datum
    private String getTypeFromOracleDatum(Datum oracleDatum) {
        String type = null;
        // Class.toString gives text such as "class oracle.sql.NUMBER". Taking what follows the
        // last dot and upper-casing it yields NUMBER.
        type = oracleDatum.getClass().toString();
        int index = type.lastIndexOf(".");
        type = type.substring(index+1).toUpperCase();
        return type;
    }
}
