/*
 * Sets up the delimited reader for CSV files, with a fixed comma delimiter, csv as the file type,
 * and its own settings keys so that CSV choices are stored apart from those of other formats.
 */
package oracle.dbtools.raptor.data.readers;

import oracle.dbtools.raptor.datatools.core.BaseDataFormat;

/**
 * Comma separated values: a delimited file whose delimiter is always a comma.
 */
public class CSVReader extends DelimitedReader
{
  public final static String NAME = "CSV"; //$NON-NLS-1$
  public final static String FORMAT = BaseDataFormat.CSV;
  public final static String EXT = "csv"; //$NON-NLS-1$
  public final static String DEFAULT_DELIMITER = ","; //$NON-NLS-1$

  /**
   * Keys for the header, record terminator and enclosure settings, which the getters below return.
   */
  public final static String KEY_HEADER = "IMPORT_CSV_HEADER"; //$NON-NLS-1$
  public final static String KEY_REC_TERM = "IMPORT_CSV_REC_TERM"; //$NON-NLS-1$
  public final static String KEY_ENCL_LEFT = "IMPORT_CSV_ENCL_LEFT"; //$NON-NLS-1$
  public final static String KEY_ENCL_RIGHT = "IMPORT_CSV_ENCL_RIGHT"; //$NON-NLS-1$
  public final static String KEY_ENCL_RIGHT_DOUBLE = "IMPORT_CSV_ENCL_RIGHT_DOUBLE"; //$NON-NLS-1$

  @Override
  public String getName()
  {
    return NAME;
  }

  @Override
  public String getType()
  {
    return EXT;
  }

  @Override
  public String getFormat()
  {
    return FORMAT;
  }

  @Override
  public boolean isDelimiterConfigurable()
  {
    // False, so the delimiter stays fixed at DEFAULT_DELIMITER.
    return false;
  }

  @Override
  public String getDefaultDelimiter()
  {
    return DEFAULT_DELIMITER;
  }

  @Override
  public String getHeaderConfigKey()
  {
    return KEY_HEADER;
  }

  @Override
  public String getLineTerminatorConfigKey()
  {
    return KEY_REC_TERM;
  }

  @Override
  public String getEnclosureLeftConfigKey()
  {
    return KEY_ENCL_LEFT;
  }

  @Override
  public String getEnclosureRightConfigKey()
  {
    return KEY_ENCL_RIGHT;
  }

  @Override
  public String getEnclosureRightDoubleConfigKey()
  {
    return KEY_ENCL_RIGHT_DOUBLE;
  }
}
