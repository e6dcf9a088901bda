package oracle.dbtools.raptor.format;

/**
 * The further options of an export format: a separate data file, commits every n rows, a data
 * name, a saved query and a table name, with their preference keys.
 */
public interface IExportFormatOptions extends IFormatOptions
{
  boolean isSeparateDataFileSupported();

  String getSeparateDataFileConfigKey();

  boolean isCommitSupported();

  String getCommitConfigKey();

  String getCommitRowsConfigKey();

  boolean isDataNameSupported();

  String getDataNameConfigKey();

  boolean isQuerySupported();

  String getQueryConfigKey();

  String getQueryNameConfigKey();

  boolean isTableNameSupported();

  /**
   * @return true when the columns exported may be narrowed to a chosen list
   */
  boolean isColumnListFilterable();
}
