/*
 * Compiles a PL/SQL node's source against its database and reports the outcome to an IDE compiler
 * log. translate must run first: it resets the result list, opens the node's named connection,
 * submits the source through OraPls under the source owner (or the node owner when that is null),
 * and keeps the returned error list. getErrors and logErrors both assert that translate has filled
 * the list. A missing connection or any exception is recorded as one entry at line and column -1,
 * and translate then returns false.
 */
package oracle.dbtools.raptor.navigator.plsql;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.compiler.OraSubmitResults;
import oracle.dbtools.raptor.compiler.PlSqlErrorInfo;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.utils.Connections;
import oracle.jdeveloper.compiler.IdeStorage;
import oracle.jdeveloper.compiler.Translator;

/**
 * Submits the source of a PL/SQL node to the database and collects the compiler errors.
 */
public final class PlSqlTranslator {
    private PlSqlNode m_node;
    private List<PlSqlErrorInfo> m_results;

    public PlSqlTranslator(PlSqlNode node) {
        m_node = node;
    }

    public boolean translate() {
        // A new list on each call keeps results from an earlier translate out of this run.
        m_results = new ArrayList<PlSqlErrorInfo>();
        try {
            String connName = m_node.getConnectionName();
            Connection conn = Connections.getInstance().getConnection(connName, true);
            if (conn == null) {
                PlSqlErrorInfo ei =
                    new PlSqlErrorInfo(-1, -1,
                                       DatabaseNavigatorResources.format("PLSQL_TRANSLATOR_MISSING_CONNECTION", connName));
                m_results.add(ei);
                return false;
            }

            OraPls oraPls = new OraPls(conn);
            String ownerName = m_node.getSrcOwner();
            // When the node has no separate source owner, the node's own owner is used for the
            // submit.
            if (ownerName == null) {
                ownerName = m_node.getOwner();
            }
            OraSubmitResults result = oraPls.plsSubmit(ownerName, m_node.getSource());
            List<PlSqlErrorInfo> errors = result.getErrorList();

            m_results.addAll(errors);
            // The node is marked clean only when the submit itself did not fail; compile errors in
            // the list still leave translate returning true.
            if (!result.isSubmitFailed()) {
                m_node.markDirty(false);
            }
        } catch (Exception e) {
            StackTraceElement[] stackTrace = e.getStackTrace();
            // The log message is the first frame of the exception's stack trace; the exception's
            // localized message becomes the single error entry.
            Logger.getLogger(getClass().getName()).log(Level.WARNING, stackTrace[0].toString(), e);
            PlSqlErrorInfo ei = new PlSqlErrorInfo(-1, -1, e.getLocalizedMessage());
            m_results.add(ei);
            return false;
        }

        return true;
    }

    public List<PlSqlErrorInfo> getErrors() {
        assert(m_results != null);
        return m_results;
    }

    public void logErrors(Translator.Log log) {
        assert(m_results != null);

        // With an empty list nothing is logged and no IdeStorage is created.
        if (m_results.size() > 0) {
            IdeStorage storage = new IdeStorage(m_node);
            // Every warning and error below is reported against this storage, which carries the
            // node's URL under this property key.
            storage.setProperty("PlSqlCompilerPage.URL", m_node.getURL());

            for (PlSqlErrorInfo item : m_results) {
                if (item.isWarning()) {
                    log.warning(storage, item.getLineNumber(), item.getColumn(), 0, item.getErrorMessage());
                } else {
                    log.error(storage, item.getLineNumber(), item.getColumn(), 0, item.getErrorMessage());
                }
            }

            if (m_results.size() == 20) {
                log.warning(storage, 1, 1, 0,
                            DatabaseNavigatorResources.getString("PLSQL_TRANSLATOR_MSGS_EXCEEDED"));
            }
        }
    }
}
