package oracle.dbtools.raptor.format;

/**
 * The values as a plain copy: tab separated, not enclosed, no header. The fallback for a format
 * that no formatter is registered for.
 */
public class CopyFormatter extends TextFormatter
{
  public static final String TYPE = "copy"; //$NON-NLS-1$

  public CopyFormatter()
  {
    super(TYPE, Messages.getString("CopyFormatter.0"), "txt"); //$NON-NLS-1$ //$NON-NLS-2$
    _header = false;
  }

  @Override
  public boolean isHeaderOptionSupported()
  {
    return false;
  }

  @Override
  public boolean isEnclosuresSupported()
  {
    return false;
  }
}
