package oracle.dbtools.raptor.service.report;

import java.util.Map;

/**
 * The report viewer interface.
 *
 */
public interface ReportViewer {
    /**
     * Shows the report.
     * @param connName The connection name to use.
     * @param reportName  The report name present in the connection.
     * @param params  The parameters required by the report.
     */
    void show(String connName, String reportName, Map<String, Object> params);
    
    /**
     * Returns the full report name with owner.
     * @param reportName The report name to convert to owner.name syntax.
     * @return The owner.name syntax for the report.
     */
    String getId(String reportName);
}
