/*
 * Proposes completions for a grid filter field. For an empty field it returns the field's stored
 * conditions followed by column names not already listed; otherwise it finds the word before the
 * end of the text and returns the text with that word replaced by each longer column name it
 * prefixes.
 */
package oracle.dbtools.raptor.controls.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import oracle.javatools.ui.completion.StringCompletionProvider;

/**
 * Completes the word being typed in a grid filter field with the grid's column names; an empty
 * field is offered the conditions used before and the column names.
 */
public class GridFilterInsightProvider extends StringCompletionProvider
{
  private final GridFilterField _field;

  public GridFilterInsightProvider(GridFilterField field)
  {
    // The base list is empty because getCompletions builds every result itself from the field.
    super(Collections.<String>emptyList());
    _field = field;
  }

  @Override
  public List<String> getCompletions(String text)
  {
    List<String> result = new ArrayList<String>();
    String typed = text == null ? "" : text;
    if (typed.trim().length() == 0)
    {
      result.addAll(_field.getPersistedFilters());
      for (String name : _field.getColumnNames())
      {
        if (!result.contains(name))
        {
          result.add(name);
        }
      }
      return result;
    }
    int start = typed.length();
    // Walks back over name characters, e.g. "SAL > 10 AND EN" gives head "SAL > 10 AND " and word
    // "EN", so ENAME is offered as "SAL > 10 AND ENAME".
    while (start > 0 && isNamePart(typed.charAt(start - 1)))
    {
      start--;
    }
    String head = typed.substring(0, start);
    String word = typed.substring(start).toUpperCase(Locale.ROOT);
    if (word.length() == 0)
    {
      return result;
    }
    for (String name : _field.getColumnNames())
    {
      String bare = name.startsWith("\"") ? name.substring(1) : name;
      // A leading quote is ignored on both sides, and a name equal to the word is skipped as
      // already complete.
      String key = word.startsWith("\"") ? word.substring(1) : word;
      if (bare.toUpperCase(Locale.ROOT).startsWith(key) && !bare.equalsIgnoreCase(key))
      {
        result.add(head + name);
      }
    }
    return result;
  }

  private static boolean isNamePart(char c)
  {
    // The quote counts as part of a name so quoted identifiers are taken as one word.
    return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '"';
  }
}
