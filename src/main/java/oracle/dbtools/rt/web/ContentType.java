package oracle.dbtools.rt.web;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A media type as in a Content-Type header: type, subtype and parameters, e.g.
 * {@code application/json; charset=UTF-8}.
 */
public final class ContentType
{
  private final String m_type;
  private final String m_subtype;
  private final Map<String, String> m_parameters;

  ContentType(String type, String subtype, Map<String, String> parameters)
  {
    m_type = type;
    m_subtype = subtype;
    m_parameters = parameters;
  }

  /**
   * Parses a header value; null when it is not of the form type/subtype.
   */
  public static ContentType contentType(String value)
  {
    if (value == null)
    {
      return null;
    }
    String[] parts = value.split(";");
    String mime = parts[0].trim().toLowerCase(Locale.ROOT);
    int slash = mime.indexOf('/');
    if (slash <= 0 || slash == mime.length() - 1)
    {
      return null;
    }
    Map<String, String> parameters = new LinkedHashMap<String, String>();
    for (int i = 1; i < parts.length; i++)
    {
      int eq = parts[i].indexOf('=');
      if (eq > 0)
      {
        String v = parts[i].substring(eq + 1).trim();
        if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\""))
        {
          v = v.substring(1, v.length() - 1);
        }
        parameters.put(parts[i].substring(0, eq).trim().toLowerCase(Locale.ROOT), v);
      }
    }
    return new ContentType(mime.substring(0, slash), mime.substring(slash + 1), parameters);
  }

  /**
   * The parameter value (names are case-insensitive), or null.
   */
  public String parameter(String name)
  {
    return m_parameters.get(name.toLowerCase(Locale.ROOT));
  }

  /**
   * True when type and subtype agree; "*" in the other type matches anything, and a subtype
   * with a "+json" style suffix matches the suffix type.
   */
  public boolean matches(ContentType other)
  {
    if (!"*".equals(other.m_type) && !m_type.equals(other.m_type))
    {
      return false;
    }
    return "*".equals(other.m_subtype) || m_subtype.equals(other.m_subtype) || m_subtype.endsWith("+" + other.m_subtype);
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder(m_type).append('/').append(m_subtype);
    for (Map.Entry<String, String> e : m_parameters.entrySet())
    {
      sb.append("; ").append(e.getKey()).append('=').append(e.getValue());
    }
    return sb.toString();
  }
}
