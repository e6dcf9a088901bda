/*
 * Reads ldap.ora for the directory servers, then opens a new JNDI connection on each call to
 * search one server for Oracle contexts or net service entries. Each service-entry search also
 * caches a TNS entry for each result in a shared map, so getEntry finds only names that an earlier
 * search returned; entries are added or replaced, never removed. Every search closes its results
 * and its context in finally blocks.
 */
package oracle.dbtools.raptor.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Oracle Net directory naming: the LDAP servers of ldap.ora (beside tnsnames.ora), the Oracle contexts they hold, and
 * the net service entries (orclNetService) under a context, whose connect descriptors
 * (orclNetDescString) become TNS entries. Anonymous binds; the last entries read are kept for
 * {@link #getEntry(String)}.
 */
public final class LDAPHelper
{
  /**
   * Keyed by the upper-cased cn so lookups ignore case; a later search that finds the same name
   * replaces the earlier entry.
   */
  private static final Map<String, TCPTNSEntry> s_entries = new ConcurrentHashMap<String, TCPTNSEntry>();

  private LDAPHelper()
  {
  }

  /**
   * @return the "host:port" of each server that ldap.ora (in the tnsnames folder) names
   */
  public static List<String> getLDAPServers()
  {
    List<String> servers = new ArrayList<String>();
    String dir = TNSHelper.getTnsnamesDir();
    // Without a tnsnames folder, ldap.ora is looked for in the working directory.
    File ldapOra = new File(dir != null ? dir : ".", "ldap.ora");
    if (!ldapOra.isFile())
    {
      return servers;
    }
    try
    {
      String text = new String(Files.readAllBytes(ldapOra.toPath()), StandardCharsets.UTF_8);
      // Only the first DIRECTORY_SERVERS list is read, up to its first closing parenthesis;
      // "(ldap1:389:636, ldap2:389)" gives "ldap1:389" and "ldap2:389", dropping any third field,
      // and an item with no port is skipped.
      Matcher m = Pattern.compile("DIRECTORY_SERVERS\\s*=\\s*\\(([^)]*)\\)", Pattern.CASE_INSENSITIVE).matcher(text);
      if (m.find())
      {
        for (String s : m.group(1).split(","))
        {
          String[] parts = s.trim().split(":");
          if (parts.length >= 2)
          {
            servers.add(parts[0] + ":" + parts[1]);
          }
        }
      }
    }
    catch (IOException e)
    {
      // The read fails before anything is added, so an unreadable file gives an empty list.
      oracle.dbtools.util.Logger.warn(LDAPHelper.class, e);
    }
    return servers;
  }

  private static DirContext open(String server) throws NamingException
  {
    Hashtable<String, String> env = new Hashtable<String, String>();
    // The JDK's own LDAP provider; no credentials are set, and a connect attempt gives up after
    // 10000 ms.
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    env.put(Context.PROVIDER_URL, "ldap://" + server);
    env.put("com.sun.jndi.ldap.connect.timeout", "10000");
    return new InitialDirContext(env);
  }

  /**
   * @return the entries that hold an Oracle context ("dc=example,dc=com" for
   *         "cn=OracleContext,dc=example,dc=com")
   */
  public static List<String> getLDAPContexts(String server) throws NamingException
  {
    List<String> contexts = new ArrayList<String>();
    DirContext ctx = open(server);
    try
    {
      SearchControls sc = new SearchControls();
      sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
      // No attributes are needed, only the distinguished name of each match.
      sc.setReturningAttributes(new String[0]);
      for (String base : namingContexts(ctx))
      {
        NamingEnumeration<SearchResult> res = ctx.search(base, "(&(objectclass=orclContext)(cn=OracleContext))", sc);
        try
        {
          while (res.hasMore())
          {
            String dn = res.next().getNameInNamespace();
            int comma = dn.indexOf(',');
            // Everything after the first comma is the parent entry; a match with no comma, at the
            // directory root, gives an empty string.
            contexts.add(comma > 0 ? dn.substring(comma + 1).trim() : "");
          }
        }
        finally
        {
          res.close();
        }
      }
    }
    finally
    {
      ctx.close();
    }
    return contexts;
  }

  private static List<String> namingContexts(DirContext ctx) throws NamingException
  {
    List<String> ret = new ArrayList<String>();
    // The root entry's namingContexts lists the top entries that the server holds.
    Attributes root = ctx.getAttributes("", new String[] { "namingContexts" });
    Attribute nc = root.get("namingContexts");
    if (nc != null)
    {
      for (int i = 0; i < nc.size(); i++)
      {
        ret.add(String.valueOf(nc.get(i)));
      }
    }
    // A server that does not publish its naming contexts is searched from the empty base, the
    // root.
    if (ret.isEmpty())
    {
      ret.add("");
    }
    return ret;
  }

  /**
   * @return the names of the net service entries of the Oracle context under the context
   */
  public static List<String> getOrclServiceEntries(String server, String context) throws NamingException
  {
    // A null or blank context searches the OracleContext entry at the root; "dc=example,dc=com"
    // gives "cn=OracleContext,dc=example,dc=com".
    String base = "cn=OracleContext" + (context != null && context.trim().length() > 0 ? "," + context : "");
    return getOrclServiceEntries(server, base, SearchControls.ONELEVEL_SCOPE);
  }

  /**
   * Reads the net service entries at or below the entry, as the scope says.
   *
   * @return their names
   */
  public static List<String> getOrclServiceEntries(String server, String base, int scope) throws NamingException
  {
    List<String> names = new ArrayList<String>();
    DirContext ctx = open(server);
    try
    {
      SearchControls sc = new SearchControls();
      sc.setSearchScope(scope);
      sc.setReturningAttributes(new String[] { "cn", "orclNetDescString" });
      NamingEnumeration<SearchResult> res = ctx.search(base, "(objectclass=orclNetService)", sc);
      try
      {
        while (res.hasMore())
        {
          Attributes a = res.next().getAttributes();
          Attribute cn = a.get("cn");
          Attribute desc = a.get("orclNetDescString");
          // Entries that lack a name or a descriptor are skipped: they are neither returned nor
          // cached.
          if (cn == null || desc == null)
          {
            continue;
          }
          // Only the first value of each attribute is used.
          String name = String.valueOf(cn.get());
          // Removing all whitespace lets value() match "(HOST=...)" without spaces; the cached
          // descriptor keeps this compact form.
          String d = String.valueOf(desc.get()).replaceAll("\\s+", "");
          names.add(name);
          s_entries.put(name.toUpperCase(), new TCPTNSEntry(name, d, value(d, "HOST"), value(d, "PORT"), value(d, "SID"),
              value(d, "SERVICE_NAME")));
        }
      }
      finally
      {
        res.close();
      }
    }
    finally
    {
      ctx.close();
    }
    return names;
  }

  private static String value(String descriptor, String key)
  {
    // Finds the first "(KEY=value)" whose value holds no parentheses, ignoring case; in
    // "(ADDRESS=(HOST=db1)(PORT=1521))", HOST gives "db1", and a key that is absent gives null.
    Matcher m = Pattern.compile("\\(" + key + "=([^()]*)\\)", Pattern.CASE_INSENSITIVE).matcher(descriptor);
    return m.find() ? m.group(1) : null;
  }

  /**
   * @return the entry of that name read last, or null
   */
  public static TCPTNSEntry getOneEntry(String name)
  {
    return getEntry(name);
  }

  public static TCPTNSEntry getEntry(String name)
  {
    // A null name gives null; the name is upper-cased to match the keys.
    return name != null ? s_entries.get(name.toUpperCase()) : null;
  }
}
