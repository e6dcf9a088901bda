package oracle.dbtools.raptor.ui.wizard.summary;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of summary lines under a heading; the root of a summary tree is a category too.
 */
public class SummaryCategory
{
  private final String m_name;
  private final List<SummaryItem> m_items = new ArrayList<SummaryItem>();

  public SummaryCategory(String name)
  {
    m_name = name;
  }

  public void add(SummaryItem item)
  {
    m_items.add(item);
  }

  public SummaryItem getChildAt(int index)
  {
    return m_items.get(index);
  }

  public int getChildCount()
  {
    return m_items.size();
  }

  @Override
  public String toString()
  {
    return m_name;
  }
}
