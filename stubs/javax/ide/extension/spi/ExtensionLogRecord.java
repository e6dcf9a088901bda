// Stand-in for the IDE host API (not rebuilt here): a log record about a manifest element.
package javax.ide.extension.spi;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.ide.extension.ElementContext;

public class ExtensionLogRecord extends LogRecord
{
  private final transient ElementContext _context;

  public ExtensionLogRecord(ElementContext context, Level level, String message)
  {
    super(level, message);
    _context = context;
  }

}
