package oracle.dbtools.raptor.format;

/**
 * The "datapump" format of a cart: no Data Pump file can be written on the client, so the rows
 * travel as an INSERT script, as the insert format writes it.
 */
public class DataPumpFormatter extends InsertFormatter
{
  public static final String TYPE = "datapump"; //$NON-NLS-1$

  public DataPumpFormatter()
  {
    super(TYPE, Messages.getString("DataPumpFormatter.0"), EXT); //$NON-NLS-1$
  }
}
