package oracle.dbtools.raptor.query;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The shared queries of the definition files, by id, for definitions that refer to a query by its
 * id instead of giving it.
 */
public final class QueryCache
{
  private static final ConcurrentHashMap<String, List<Query>> s_queries = new ConcurrentHashMap<String, List<Query>>();

  private QueryCache()
  {
  }

  /**
   * Keeps the queries under the id (replacing those kept before); a null id is ignored.
   */
  public static void putQuery(String id, List<Query> queries)
  {
    if (id != null && queries != null)
    {
      s_queries.put(id, new ArrayList<Query>(queries));
    }
  }

  /**
   * @return the queries kept under the id (a new list), or null
   */
  public static List<Query> getQueries(String id)
  {
    List<Query> q = id != null ? s_queries.get(id) : null;
    return q != null ? new ArrayList<Query>(q) : null;
  }
}
