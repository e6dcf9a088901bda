// Stand-in for the IDE host API (not rebuilt here): display names and icons of database object types; a type nobody registered shows its own name.
package oracle.ide.db;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;

public final class DBTypeDisplayRegistry
{
  private static final Map<String, String> NAMES = new ConcurrentHashMap<String, String>();
  private static final Map<String, Icon> NODE_ICONS = new ConcurrentHashMap<String, Icon>();
  private static final Map<String, Icon> FOLDER_ICONS = new ConcurrentHashMap<String, Icon>();

  private DBTypeDisplayRegistry()
  {
  }

  public static void registerType(String type, String displayName, Icon nodeIcon, Icon folderIcon)
  {
    NAMES.put(type, displayName);
    if (nodeIcon != null)
      NODE_ICONS.put(type, nodeIcon);
    if (folderIcon != null)
      FOLDER_ICONS.put(type, folderIcon);
  }

  /** "MATERIALIZED VIEW" shows as "Materialized Views", "GLOBAL TEMPORARY" as "Global Temporaries", unless registered otherwise. */
  public static String getDisplayName(String type)
  {
    String n = type != null ? NAMES.get(type) : null;
    if (n != null || type == null)
      return n;
    StringBuilder sb = new StringBuilder();
    for (String w : type.toLowerCase().split("[ _]+"))
    {
      if (w.isEmpty())
        continue;
      if (sb.length() > 0)
        sb.append(' ');
      sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
    }
    // English plurals: "Global Temporaries", "Indexes", "Tables"
    String s = sb.toString();
    if (s.matches(".*[^aeiou]y"))
      return s.substring(0, s.length() - 1) + "ies";
    return s + (s.matches(".*(s|x|ch|sh)") ? "es" : "s");
  }

  public static Icon getNodeIcon(String type)
  {
    return type != null ? NODE_ICONS.get(type) : null;
  }

  public static Icon getFolderIcon(String type)
  {
    return type != null ? FOLDER_ICONS.get(type) : null;
  }
}
