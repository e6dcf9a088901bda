package oracle.dbtools.raptor.templates;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.raptor.Messages;
import oracle.ide.Context;

/**
 * A variable of the code templates ("#date#") and the value it stands for when a template is
 * inserted.
 */
public abstract class TemplateVariableHandler
{
  private static final Map<String, TemplateVariableHandler> s_handlers = new LinkedHashMap<String, TemplateVariableHandler>();
  static
  {
    s_handlers.put("#date#", new Formatted("TemplateVariable.date", "yyyy-MM-dd"));
    s_handlers.put("#time#", new Formatted("TemplateVariable.time", "HH:mm:ss"));
    s_handlers.put("#user#", new TemplateVariableHandler()
    {
      @Override
      public String getDescription()
      {
        return Messages.getString("TemplateVariable.user");
      }

      @Override
      public String getValue(Context context)
      {
        return System.getProperty("user.name");
      }
    });
  }

  /**
   * @return the variables (as written in templates) and their handlers
   */
  public static Map<String, TemplateVariableHandler> getHandlers()
  {
    return Collections.unmodifiableMap(s_handlers);
  }

  /**
   * @return the handler of the variable, or null
   */
  public static TemplateVariableHandler getHandler(String variable)
  {
    return s_handlers.get(variable);
  }

  public abstract String getDescription();

  /**
   * @param context where the template is inserted (may be null)
   */
  public abstract String getValue(Context context);

  private static final class Formatted extends TemplateVariableHandler
  {
    private final String m_key;
    private final String m_pattern;

    Formatted(String key, String pattern)
    {
      m_key = key;
      m_pattern = pattern;
    }

    @Override
    public String getDescription()
    {
      return Messages.getString(m_key);
    }

    @Override
    public String getValue(Context context)
    {
      return new SimpleDateFormat(m_pattern).format(new Date());
    }
  }
}
