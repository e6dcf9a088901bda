package oracle.dbtools.common.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A dotted version number such as "11.2.0.4". Versions compare component by component; missing
 * trailing components count as zero ("11.2" equals "11.2.0"). Text that is not a number ends the
 * version ("12.1.0.2.0 Production" reads as 12.1.0.2.0).
 */
public class Version implements Comparable<Version>
{
  private final int[] m_parts;

  public Version(String version)
  {
    List<Integer> parts = new ArrayList<Integer>();
    if (version != null)
    {
      for (String s : version.trim().split("\\."))
      {
        int end = 0;
        while (end < s.length() && Character.isDigit(s.charAt(end)))
        {
          end++;
        }
        if (end == 0)
        {
          break;
        }
        parts.add(Integer.valueOf(s.substring(0, end)));
        if (end < s.length())
        {
          break;
        }
      }
    }
    m_parts = new int[parts.size()];
    for (int i = 0; i < m_parts.length; i++)
    {
      m_parts[i] = parts.get(i);
    }
  }

  /**
   * @return the components, with at least two entries (major and minor)
   */
  public int[] toIntArray()
  {
    int[] ret = new int[Math.max(2, m_parts.length)];
    System.arraycopy(m_parts, 0, ret, 0, m_parts.length);
    return ret;
  }

  /**
   * @return the number of components given
   */
  int length()
  {
    return m_parts.length;
  }

  int part(int i)
  {
    return i < m_parts.length ? m_parts[i] : 0;
  }

  @Override
  public int compareTo(Version o)
  {
    int n = Math.max(m_parts.length, o.m_parts.length);
    for (int i = 0; i < n; i++)
    {
      int c = Integer.compare(part(i), o.part(i));
      if (c != 0)
      {
        return c;
      }
    }
    return 0;
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof Version && compareTo((Version) o) == 0;
  }

  @Override
  public int hashCode()
  {
    int n = m_parts.length;
    while (n > 0 && m_parts[n - 1] == 0)
    {
      n--;
    }
    int h = 1;
    for (int i = 0; i < n; i++)
    {
      h = 31 * h + m_parts[i];
    }
    return h;
  }

  /**
   * @return the components joined by dots, as given
   */
  public String toCanonicalString()
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < m_parts.length; i++)
    {
      if (i > 0)
      {
        sb.append('.');
      }
      sb.append(m_parts[i]);
    }
    return sb.toString();
  }

  @Override
  public String toString()
  {
    return toCanonicalString();
  }
}
