package oracle.dbtools.raptor.service.report;

/**
 * The service interface for reporting service.
 *
 */
public interface SaveAsReport {
    /**
     * Saves the current report to specified file name with the file name's extension as the format.
     *
     * @param absoluteFileName The absolute file name for the report.
     */
    void save(String absoluteFileName);

    /**
     * Saves the current report to specified file name with the format.
     *
     * @param absoluteFileName The absolute file name for the report.
     * @param format An existing format to save in.
     */
    void save(String absoluteFileName, String format);
}
