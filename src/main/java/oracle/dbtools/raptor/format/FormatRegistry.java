package oracle.dbtools.raptor.format;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.util.Logger;

/**
 * The export formats by type (compared without regard to case), in the order they were
 * registered. getFormatter hands out a new formatter each time, as a formatter keeps the state of
 * one export. Also keeps the line terminator that generated text uses.
 */
public final class FormatRegistry
{
  private static final Map<String, Class<? extends IResultFormatter>> s_formatters =
    new LinkedHashMap<String, Class<? extends IResultFormatter>>();
  private static volatile String s_lineTerminator = System.getProperty("line.separator"); //$NON-NLS-1$

  private FormatRegistry()
  {
  }

  /**
   * Registers the text formats: csv, delimited, fixed, html, insert, json, loader, text and xml.
   */
  public static void registerBasics()
  {
    registerFormater(new CSVFormatter());
    registerFormater(new DelimitedFormatter());
    registerFormater(new FixedFormatter());
    registerFormater(new HTMLFormatter());
    registerFormater(new InsertFormatter());
    registerFormater(new JSONFormatter());
    registerFormater(new LoaderFormatter());
    registerFormater(new TextFormatter());
    registerFormater(new XMLFormatter());
  }

  /**
   * Registers the formatter's class under its type; one of the same type is replaced.
   */
  public static synchronized void registerFormater(IResultFormatter formatter)
  {
    s_formatters.put(formatter.getType().toLowerCase(), formatter.getClass());
  }

  public static synchronized void unregisterFormater(IResultFormatter formatter)
  {
    s_formatters.remove(formatter.getType().toLowerCase());
  }

  /**
   * @return the registered types, in registration order
   */
  public static synchronized List<String> getTypes()
  {
    return new ArrayList<String>(s_formatters.keySet());
  }

  /**
   * @return a new formatter of the type, or null when none is registered
   */
  public static IResultFormatter getFormatter(String type)
  {
    Class<? extends IResultFormatter> c;
    synchronized (FormatRegistry.class)
    {
      c = type == null ? null : s_formatters.get(type.toLowerCase());
    }
    if (c == null)
    {
      return null;
    }
    try
    {
      return c.getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      Logger.warn(FormatRegistry.class, e);
      return null;
    }
  }

  public static String getLineTerminator()
  {
    return s_lineTerminator;
  }

  public static void setLineTerminator(String terminator)
  {
    if (terminator != null && terminator.length() > 0)
    {
      s_lineTerminator = terminator;
    }
  }
}
