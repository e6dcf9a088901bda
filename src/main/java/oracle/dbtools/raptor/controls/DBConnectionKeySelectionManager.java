package oracle.dbtools.raptor.controls;

import java.util.Locale;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

import oracle.dbtools.raptor.utils.Connections;

/**
 * Lets typing in a list of connection names select the next connection whose display name starts
 * with the letters typed (letters typed within a second build up a prefix).
 */
public class DBConnectionKeySelectionManager implements JComboBox.KeySelectionManager
{
  private static final long PREFIX_TIMEOUT = 1000L;

  private String _prefix = "";
  private long _lastTyped;

  public int selectionForKey(char key, ComboBoxModel<?> model)
  {
    long now = System.currentTimeMillis();
    String typed = String.valueOf(key).toLowerCase(Locale.ROOT);
    boolean sameKeyAgain = _prefix.equals(typed);
    _prefix = now - _lastTyped < PREFIX_TIMEOUT && !sameKeyAgain ? _prefix + typed : typed;
    _lastTyped = now;

    int size = model.getSize();
    int selected = indexOf(model, model.getSelectedItem());
    // A longer prefix may still match the selected name; a single letter moves on to the next.
    int start = _prefix.length() > 1 ? Math.max(selected, 0) : selected + 1;
    for (int i = 0; i < size; i++)
    {
      int index = (start + i) % size;
      if (displayName(model.getElementAt(index)).startsWith(_prefix))
      {
        return index;
      }
    }
    return -1;
  }

  private static int indexOf(ComboBoxModel<?> model, Object item)
  {
    for (int i = 0; item != null && i < model.getSize(); i++)
    {
      if (item.equals(model.getElementAt(i)))
      {
        return i;
      }
    }
    return -1;
  }

  private static String displayName(Object item)
  {
    if (item == null)
    {
      return "";
    }
    String name = item instanceof String ? Connections.getDisplayName((String) item) : item.toString();
    return name == null ? "" : name.toLowerCase(Locale.ROOT);
  }
}
