package oracle.dbtools.raptor.query;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.AccessCache;
import oracle.dbtools.db.ConnectionIdentifier;
import oracle.dbtools.db.VersionTracker;
import oracle.dbtools.raptor.utils.DatabaseFeatureRegistry;

/**
 * Choosing the query for a database among the versions of a query, turning its dictionary views
 * into their DBA forms where the user may read those, and filling "#NAME#" substitutions.
 */
public final class QueryUtils
{
  private static final Logger LOGGER = Logger.getLogger(QueryUtils.class.getName());

  private static final Pattern ALL_VIEW = Pattern.compile("\\b((?:sys\\.)?)all_(\\w+)", Pattern.CASE_INSENSITIVE);
  private static final Pattern TABLE_SCHEMA = Pattern.compile("\\btable_schema\\b", Pattern.CASE_INSENSITIVE);
  private static final Pattern SUBSTITUTION = Pattern.compile("#([A-Za-z_][A-Za-z0-9_$]*)#");

  private QueryUtils()
  {
  }

  /**
   * @return the query whose version range holds the database's version (of several, the one for
   *         the newest versions), or the first one without a range when the version is unknown;
   *         null when none fits
   */
  public static Query getQuery(List<Query> queries, ConnectionIdentifier id)
  {
    if (queries == null || queries.isEmpty())
    {
      return null;
    }
    Version v = id != null ? VersionTracker.getDbVersion(id) : null;
    Query best = null;
    for (Query q : queries)
    {
      if (v == null)
      {
        if (q.getMinversion() == null && q.getMaxversion() == null)
        {
          return q;
        }
        continue;
      }
      if (!VersionTracker.checkVersion(v, q.getMaxversion(), q.getMinversion()))
      {
        continue;
      }
      if (best == null || (q.getMinversion() != null
          && (best.getMinversion() == null || q.getMinversion().compareTo(best.getMinversion()) > 0)))
      {
        best = q;
      }
    }
    return best != null || v != null ? best : queries.get(0);
  }

  /**
   * @param output log which query was chosen
   * @param schemaOnly keep the query to what the user's own privileges show (no DBA views)
   */
  public static Query getQuery(List<Query> queries, ConnectionIdentifier id, boolean output, boolean schemaOnly)
  {
    Query q = getQuery(queries, id);
    if (q != null && !schemaOnly)
    {
      q = promoteToDba(q, id);
    }
    if (output && LOGGER.isLoggable(Level.INFO))
    {
      LOGGER.info("Query for " + (id != null ? id.getConnectionName() : null) + ": " + q);
    }
    return q;
  }

  /**
   * @return a copy of the query that reads the DBA views instead of the ALL views, when the user
   *         may read DBA_OBJECTS; else the query itself
   */
  public static Query promoteToDba(Query query, ConnectionIdentifier id)
  {
    if (query == null || query.getSql() == null)
    {
      return query;
    }
    String sql = promoteToDba(query.getSql(), id);
    if (sql.equals(query.getSql()))
    {
      return query;
    }
    Query copy = new Query(query);
    copy.setSql(sql);
    return copy;
  }

  public static String promoteToDba(String sql, ConnectionIdentifier id)
  {
    if (sql == null || id == null || !AccessCache.hasAccess(id, "DBA_OBJECTS"))
    {
      return sql;
    }
    Matcher m = ALL_VIEW.matcher(sql);
    StringBuffer sb = new StringBuffer();
    boolean privs = false;
    while (m.find())
    {
      String all = m.group().substring(m.group(1).length(), m.group(1).length() + 3);
      String dba = Character.isUpperCase(all.charAt(0)) ? "DBA" : "dba";
      m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + dba + "_" + m.group(2)));
      privs |= m.group(2).matches("(?i)(?:tab|col)_privs");
    }
    m.appendTail(sb);
    // the DBA forms of the object grant views name the owner OWNER where the ALL forms say TABLE_SCHEMA
    return privs ? TABLE_SCHEMA.matcher(sb).replaceAll("owner") : sb.toString();
  }

  /**
   * @return true when every feature is enabled on the connection (a leading "!" asks for it to be
   *         disabled); true for none
   */
  public static boolean hasRequiredFeatures(ConnectionIdentifier id, String[] features)
  {
    if (features == null)
    {
      return true;
    }
    for (String f : features)
    {
      if (f == null || f.trim().length() == 0)
      {
        continue;
      }
      String feat = f.trim();
      boolean neg = feat.startsWith("!");
      if (neg)
      {
        feat = feat.substring(1);
      }
      if (neg == DatabaseFeatureRegistry.isFeatureEnabled(id, feat))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Fills the "#NAME#" substitutions of the SQL from the binds (by name, without regard to case);
   * the ":NAME" binds are left for binding.
   */
  public static String expandQuery(String sql, Map binds)
  {
    if (sql == null || binds == null || binds.isEmpty())
    {
      return sql;
    }
    Matcher m = SUBSTITUTION.matcher(sql);
    StringBuffer sb = new StringBuffer();
    while (m.find())
    {
      Object value = null;
      boolean found = false;
      for (Object k : binds.keySet())
      {
        if (k != null && k.toString().equalsIgnoreCase(m.group(1)))
        {
          value = binds.get(k);
          found = true;
          break;
        }
      }
      m.appendReplacement(sb, Matcher.quoteReplacement(found ? String.valueOf(value) : m.group()));
    }
    m.appendTail(sb);
    return sb.toString();
  }
}
