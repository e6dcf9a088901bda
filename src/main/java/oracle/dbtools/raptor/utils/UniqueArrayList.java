package oracle.dbtools.raptor.utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.raptor.controls.grid.GridColumn;

/**
 * Keeps the names in a list of columns unique.
 */
public final class UniqueArrayList
{
  private UniqueArrayList()
  {
  }

  /**
   * Gives each column whose alias an earlier column has already the alias with a number ("NAME",
   * "NAME_1", "NAME_2" with delimiter "_").
   */
  public static void aliasWithDelim(List<? extends GridColumn> columns, String delim)
  {
    Set<String> seen = new HashSet<String>();
    for (GridColumn c : columns)
    {
      String alias = c.getAlias();
      if (alias == null)
      {
        continue;
      }
      String unique = alias;
      int n = 1;
      while (seen.contains(unique.toUpperCase()))
      {
        unique = alias + delim + n++;
      }
      if (!unique.equals(alias))
      {
        c.setAlias(unique);
      }
      seen.add(unique.toUpperCase());
    }
  }
}
