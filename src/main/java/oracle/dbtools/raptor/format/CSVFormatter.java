package oracle.dbtools.raptor.format;

/**
 * Comma separated values, with the column names on the first line.
 */
public class CSVFormatter extends DelimitedFormatter
{
  public static final String TYPE = "csv"; //$NON-NLS-1$
  public static final String EXT = "csv"; //$NON-NLS-1$

  public CSVFormatter()
  {
    super(TYPE, Messages.getString("CSVFormatter.0"), EXT); //$NON-NLS-1$
  }

  @Override
  public boolean isDelimiterConfigurable()
  {
    return false;
  }

  @Override
  public String getDefaultDelimiter()
  {
    return ","; //$NON-NLS-1$
  }
}
