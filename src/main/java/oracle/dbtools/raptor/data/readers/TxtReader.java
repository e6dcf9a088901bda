/*
 * Sets up the delimited reader for tab-separated text, with a fixed delimiter taken from the
 * resources, tsv as the file type, and IMPORT_TXT settings keys kept apart from those of other
 * formats.
 */
package oracle.dbtools.raptor.data.readers;

import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.raptor.datatools.core.DataToolsResources;

/**
 * Tab separated text: a delimited file whose delimiter is always a tab.
 */
public class TxtReader extends DelimitedReader
{
  public final static String NAME = "Text"; //$NON-NLS-1$
  public final static String FORMAT = BaseDataFormat.TEXT;
  /**
   * The type is tsv, although the name shown is Text.
   */
  public final static String EXT = "tsv"; //$NON-NLS-1$

  /**
   * Separate keys, so text import settings do not mix with the CSV ones.
   */
  public final static String KEY_HEADER = "IMPORT_TXT_HEADER"; //$NON-NLS-1$
  public final static String KEY_REC_TERM = "IMPORT_TXT_REC_TERM"; //$NON-NLS-1$
  public final static String KEY_ENCL_LEFT = "IMPORT_TXT_ENCL_LEFT"; //$NON-NLS-1$
  public final static String KEY_ENCL_RIGHT = "IMPORT_TXT_ENCL_RIGHT"; //$NON-NLS-1$
  public final static String KEY_ENCL_RIGHT_DOUBLE = "IMPORT_TXT_ENCL_RIGHT_DOUBLE"; //$NON-NLS-1$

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
    // Not configurable: the delimiter is always the resource string returned below.
    return false;
  }

  @Override
  public String getDefaultDelimiter()
  {
    // Read from the resources on each call, not from a constant.
    return DataToolsResources.getString("TAB"); //$NON-NLS-1$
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
