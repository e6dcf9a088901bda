/*
 * Loads connect descriptors from tnsnames.ora in a folder chosen by a replaceable provider, and
 * caches the parsed list in a static field until forceDirty clears it. getTNSEntries builds that
 * cache by calling read. read drops '#' comments, reads IFILE targets in turn, then scans each
 * "aliases = (...)" block by matching parentheses. Each alias becomes a TCPTNSEntry holding the
 * whitespace-free descriptor and the HOST, PORT, SID and SERVICE_NAME values that value extracts.
 * Callers get a copy of the sorted list, and getEntry searches it by alias.
 */
package oracle.dbtools.raptor.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.util.Logger;

/**
 * Reads the connect descriptors of tnsnames.ora (read once, again after {@link #forceDirty()}).
 * IFILE lines are followed.
 */
public final class TNSHelper
{
  /**
   * Gives the folder of tnsnames.ora.
   */
  public interface TnsnamesDirProvider
  {
    String getTnsnamesDir();
  }

  /**
   * volatile because setProvideTnsnamesDir writes it without the class lock under which
   * getTNSEntries reads it.
   */
  private static volatile TnsnamesDirProvider s_provider = new TnsnamesDirProvider()
  {
    @Override
    public String getTnsnamesDir()
    {
      return getDefaultTnsnamesDir();
    }
  };

  /**
   * Null means not loaded yet; it is only read and written under the class lock, by forceDirty and
   * getTNSEntries.
   */
  private static ArrayList<TCPTNSEntry> s_entries;

  private TNSHelper()
  {
  }

  public static void setProvideTnsnamesDir(TnsnamesDirProvider provider)
  {
    if (provider != null)
    {
      s_provider = provider;
      // Clears the cache so the next lookup reads from the new provider's folder.
      forceDirty();
    }
  }

  /**
   * @return the Oracle home (ORACLE_HOME of the system properties or the environment), or null
   */
  public static String getOracleHome()
  {
    String oh = System.getProperty("oracle.home");
    // The system property wins over the environment variable.
    return oh != null ? oh : System.getenv("ORACLE_HOME");
  }

  /**
   * @return TNS_ADMIN, else the Oracle home's network/admin folder, else the user's home
   */
  static String getDefaultTnsnamesDir()
  {
    String dir = System.getenv("TNS_ADMIN");
    if (dir != null)
    {
      return dir;
    }
    String oh = getOracleHome();
    // Example: with ORACLE_HOME=/u01/db and no TNS_ADMIN, this gives /u01/db/network/admin.
    return oh != null ? oh + File.separator + "network" + File.separator + "admin" : System.getProperty("user.home");
  }

  /**
   * @return the folder of tnsnames.ora (and ldap.ora)
   */
  static String getTnsnamesDir()
  {
    return s_provider.getTnsnamesDir();
  }

  /**
   * Makes the next lookup read the file again.
   */
  public static synchronized void forceDirty()
  {
    s_entries = null;
  }

  /**
   * @return the entries of tnsnames.ora, sorted by alias (empty when there is no file)
   */
  public static synchronized ArrayList<TCPTNSEntry> getTNSEntries()
  {
    if (s_entries == null)
    {
      ArrayList<TCPTNSEntry> entries = new ArrayList<TCPTNSEntry>();
      String dir = getTnsnamesDir();
      if (dir != null)
      {
        // A missing file leaves the list empty, because read returns at once when the path is not
        // a file.
        read(new File(dir, "tnsnames.ora"), entries, 0);
      }
      // List.sort is stable, so aliases that differ only in case keep file order, and getEntry
      // returns the first of them.
      entries.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
      s_entries = entries;
    }
    // Callers get their own list, so changing it leaves the cache intact.
    return new ArrayList<TCPTNSEntry>(s_entries);
  }

  /**
   * @return the entry of the alias (without regard to case, with or without its domain), or null
   */
  public static TCPTNSEntry getEntry(String alias)
  {
    if (alias == null)
    {
      return null;
    }
    for (TCPTNSEntry e : getTNSEntries())
    {
      String n = e.getName();
      // Example: entry "ORCL.EXAMPLE.COM" matches "orcl" as well as its full name. indexOf > 0
      // skips names that begin with a dot.
      if (n.equalsIgnoreCase(alias) || (n.indexOf('.') > 0 && n.substring(0, n.indexOf('.')).equalsIgnoreCase(alias)))
      {
        return e;
      }
    }
    return null;
  }

  private static void read(File file, ArrayList<TCPTNSEntry> entries, int depth)
  {
    // The top file is depth 0, so IFILE chains stop after five nested includes, which also ends
    // files that include each other.
    if (depth > 5 || !file.isFile())
    {
      return;
    }
    String text;
    try
    {
      text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
    catch (IOException e)
    {
      // An unreadable file is logged and contributes no entries; the other files still load.
      Logger.warn(TNSHelper.class, "Cannot read " + file, e);
      return;
    }
    StringBuilder clean = new StringBuilder();
    for (String line : text.split("\r?\n"))
    {
      // Everything after '#' is cut, including a '#' inside a value.
      int hash = line.indexOf('#');
      String l = hash >= 0 ? line.substring(0, hash) : line;
      // An IFILE line is not kept as text. The included file's entries are added at once, ahead of
      // the entries that follow in this file. Quotes are stripped, and a relative path is resolved
      // against the including file's folder.
      Matcher ifile = Pattern.compile("^\\s*IFILE\\s*=\\s*(\\S+)", Pattern.CASE_INSENSITIVE).matcher(l);
      if (ifile.find())
      {
        File f = new File(ifile.group(1).replace("\"", ""));
        read(f.isAbsolute() ? f : new File(file.getParentFile(), f.getPath()), entries, depth + 1);
        continue;
      }
      clean.append(l).append('\n');
    }
    String s = clean.toString();
    int i = 0;
    while (i < s.length())
    {
      int eq = s.indexOf('=', i);
      if (eq < 0)
      {
        break;
      }
      String aliases = s.substring(i, eq).trim();
      int open = s.indexOf('(', eq);
      if (open < 0)
      {
        break;
      }
      // Counts nesting. If the parentheses never balance, j runs to the end, the descriptor takes
      // the rest of the text, and i passes the end so the loop stops.
      int depthCount = 0;
      int j = open;
      for (; j < s.length(); j++)
      {
        char c = s.charAt(j);
        if (c == '(')
        {
          depthCount++;
        }
        else if (c == ')' && --depthCount == 0)
        {
          break;
        }
      }
      // Whitespace is removed so value can match "(HOST=" exactly; "(ADDRESS = (HOST = db1)(PORT =
      // 1521))" becomes "(ADDRESS=(HOST=db1)(PORT=1521))".
      String descriptor = s.substring(open, Math.min(j + 1, s.length())).replaceAll("\\s+", "");
      // "A, B = (...)" yields two entries that share one descriptor.
      for (String alias : aliases.split(","))
      {
        if (alias.trim().length() > 0)
        {
          entries.add(new TCPTNSEntry(alias.trim(), descriptor, value(descriptor, "HOST"), value(descriptor, "PORT"),
              value(descriptor, "SID"), value(descriptor, "SERVICE_NAME")));
        }
      }
      // The next alias text starts just after the closing parenthesis.
      i = j + 1;
    }
  }

  private static String value(String descriptor, String key)
  {
    // Finds the first "(KEY=value)" with no nested parentheses, ignoring case; in the example
    // above HOST gives "db1". Returns null when the key is absent.
    Matcher m = Pattern.compile("\\(" + key + "=([^()]*)\\)", Pattern.CASE_INSENSITIVE).matcher(descriptor);
    return m.find() ? m.group(1) : null;
  }
}
