package oracle.dbtools.raptor.query;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.ConnectionIdentifier;
import oracle.dbtools.db.VersionTracker;

import org.w3c.dom.Node;

/**
 * The versions of one query of a definition (a "queries" element of "query" children), read when
 * first asked for.
 */
public class ObjectQueries
{
  private final Node m_node;
  private List<Query> m_queries = new ArrayList<Query>();

  /**
   * @param queries the "queries" element, or null for none
   */
  public ObjectQueries(Node queries)
  {
    m_node = queries;
  }

  /**
   * Reads the queries of the node (of this one's own element when null).
   */
  public void initQueries(Node queries)
  {
    Node n = queries != null ? queries : m_node;
    m_queries = n != null ? Query.getQueries(n) : new ArrayList<Query>();
  }

  public int getLoadedQueryCount()
  {
    return m_queries.size();
  }

  private List<Query> queries()
  {
    if (m_queries.isEmpty() && m_node != null)
    {
      initQueries(null);
    }
    return m_queries;
  }

  /**
   * @param promote read the DBA views where the user may
   */
  public Query getQuery(ConnectionIdentifier id, boolean promote)
  {
    Query q = QueryUtils.getQuery(queries(), id);
    return promote ? QueryUtils.promoteToDba(q, id) : q;
  }

  public Query getQuery(ConnectionIdentifier id)
  {
    return getQuery(id, false);
  }

  /**
   * @return the query for the version (of several, the one for the newest versions); the first
   *         one when the version is null
   */
  public Query getQuery(Version version)
  {
    List<Query> list = queries();
    if (list.isEmpty())
    {
      return null;
    }
    if (version == null)
    {
      return list.get(0);
    }
    Query best = null;
    for (Query q : list)
    {
      if (VersionTracker.checkVersion(version, q.getMaxversion(), q.getMinversion())
          && (best == null || (q.getMinversion() != null
              && (best.getMinversion() == null || q.getMinversion().compareTo(best.getMinversion()) > 0))))
      {
        best = q;
      }
    }
    return best;
  }
}
