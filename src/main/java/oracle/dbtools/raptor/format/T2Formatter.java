package oracle.dbtools.raptor.format;

/**
 * A second tab separated text format, kept out of the export choices (the start-up unregisters
 * it); it writes as TextFormatter does.
 */
public class T2Formatter extends TextFormatter
{
  public static final String TYPE = "text2"; //$NON-NLS-1$

  public T2Formatter()
  {
    super(TYPE, Messages.getString("TextFormatter.0"), EXT); //$NON-NLS-1$
  }
}
