/*
 * Turns TIMESTAMP values into text with a format model, and text back into TIMESTAMP values,
 * without any zone. formatObject converts the value through OraDATEFormat.toLocalDateTime and
 * formats it with a null zone. If that conversion gives null, the result is an empty string.
 * parseObject reads the text with a null zone and keeps only the local date and time of the
 * result.
 */
package oracle.dbtools.raptor.nls;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.ParsePosition;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;

import oracle.i18n.util.OraLocaleInfo;
import oracle.sql.TIMESTAMP;

/**
 * Formats and parses TIMESTAMP values with an Oracle format model (for example
 * "DD-MON-RR HH.MI.SSXFF AM").
 */
public class OraTIMESTAMPFormat extends OraDateTimeFormat
{
  private static final long serialVersionUID = 1L;

  public OraTIMESTAMPFormat(String pattern, OraLocaleInfo locale) throws ParseException
  {
    super(pattern, locale);
  }

  public String format(TIMESTAMP value)
  {
    return formatObject(value);
  }

  @Override
  protected String formatObject(Object obj)
  {
    LocalDateTime t = OraDATEFormat.toLocalDateTime(obj);
    return t != null ? formatDateTime(t, null) : "";
  }

  @Override
  public Object parseObject(String source, ParsePosition pos)
  {
    ZonedDateTime z = parseDateTime(source, pos, null);
    // Only the local part of the parsed value survives, because the TIMESTAMP is built from
    // Timestamp.valueOf of toLocalDateTime.
    return z != null ? new TIMESTAMP(Timestamp.valueOf(z.toLocalDateTime())) : null;
  }
}
