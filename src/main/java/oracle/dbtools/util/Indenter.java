package oracle.dbtools.util;

/**
 * Prefixes for the lines of a tree written as text: one step per level of depth, and a mark
 * before the item itself.
 */
public class Indenter
{
  private String m_step = "  ";
  private String m_mark = "";

  public Indenter()
  {
  }

  /**
   * @param step written once for each level above the item's
   * @param mark written just before the item (not for the root)
   */
  public void setIndentStrings(String step, String mark)
  {
    m_step = step != null ? step : "";
    m_mark = mark != null ? mark : "";
  }

  /**
   * @return the prefix of an item at the level (0 is the root)
   */
  public String getIndent(int level)
  {
    if (level <= 0)
    {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 1; i < level; i++)
    {
      sb.append(m_step);
    }
    return sb.append(m_mark).toString();
  }
}
