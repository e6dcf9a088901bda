/*
 * Delimited text with a tab as the default delimiter and enclosures off. The protected constructor
 * lets a subclass register another type with the same output.
 */
package oracle.dbtools.raptor.format;

/**
 * Tab separated text.
 */
public class TextFormatter extends DelimitedFormatter
{
  public static final String TYPE = "text"; //$NON-NLS-1$
  public static final String EXT = "tsv"; //$NON-NLS-1$

  public TextFormatter()
  {
    this(TYPE, Messages.getString("TextFormatter.0"), EXT); //$NON-NLS-1$
  }

  protected TextFormatter(String type, String description, String ext)
  {
    super(type, description, ext);
    // Enclosures are set off after the superclass constructor has run.
    _enclosures = false;
  }

  @Override
  public String getDefaultDelimiter()
  {
    return "\t"; //$NON-NLS-1$
  }
}
