package oracle.dbtools.raptor.nls;

import java.text.MessageFormat;

/**
 * A message format whose database values (dates, timestamps, numbers) are first written as the
 * connection's NLS settings say.
 */
public final class OraMessageFormat
{
  private OraMessageFormat()
  {
  }

  public static String format(String pattern, DefaultNLSProvider nls, Object[] args)
  {
    Object[] values = new Object[args != null ? args.length : 0];
    for (int i = 0; i < values.length; i++)
    {
      Object a = args[i];
      values[i] = a == null || a instanceof Number || a instanceof String || nls == null ? a : nls.format(a);
    }
    return MessageFormat.format(pattern, values);
  }
}
