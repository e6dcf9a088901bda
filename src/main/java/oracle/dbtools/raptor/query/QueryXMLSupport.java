/*
 * Reads an XML file of queries into lists of versions keyed by query id, in file order, and keeps
 * one instance per resource in a static cache. Callers go through getQueryXMLSupport and then
 * getQuery, which hands the list for an id to QueryUtils.getQuery to pick the version that fits
 * the connection's database. A file that is absent or fails to read still yields a cached instance
 * holding no queries, or only those read before the failure, so lookups return null rather than
 * throw.
 */
package oracle.dbtools.raptor.query;

import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.ConnectionIdentifier;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.util.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The named queries of an XML file: a "queries" element whose "query" elements carry an id (one
 * id may stand for several versions of a query; see {@link Query}). Each file is read once.
 */
public class QueryXMLSupport
{
  /**
   * Keyed by resource through MetaResource's equals and hashCode; instances from failed reads are
   * stored too, so such a file is not read again.
   */
  private static final Map<MetaResource, QueryXMLSupport> s_files = new ConcurrentHashMap<MetaResource, QueryXMLSupport>();

  /**
   * Insertion order is kept, and each list holds one id's versions in the order they appear, which
   * matters because QueryUtils.getQuery falls back to the first entry when the database version is
   * unknown.
   */
  private final Map<String, List<Query>> m_queries = new LinkedHashMap<String, List<Query>>();

  protected QueryXMLSupport(MetaResource resource)
  {
    try (InputStream in = resource.openStream())
    {
      // An absent resource gives a null stream; the warning is logged and the map stays empty.
      if (in == null)
      {
        Logger.warn(QueryXMLSupport.class, "No query file " + resource.getResourcePath());
        return;
      }
      // Coalescing merges CDATA sections into the neighbouring text, so SQL written in CDATA reads
      // as one text node; comments are dropped from the tree.
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setCoalescing(true);
      f.setIgnoringComments(true);
      Document doc = f.newDocumentBuilder().parse(in);
      NodeList nl = doc.getDocumentElement().getChildNodes();
      for (int i = 0; i < nl.getLength(); i++)
      {
        Node n = nl.item(i);
        // Only direct "query" children of the root count; whitespace text and other elements are
        // skipped.
        if (n.getNodeType() != Node.ELEMENT_NODE || !"query".equals(n.getNodeName()))
        {
          continue;
        }
        Query q = Query.getQuery(n, resource.getClassLoader());
        // Versions are grouped by id: two "query" elements with id "tables" end up as one list of
        // two.
        List<Query> list = m_queries.get(q.getId());
        if (list == null)
        {
          list = new ArrayList<Query>();
          m_queries.put(q.getId(), list);
        }
        list.add(q);
      }
    }
    catch (Exception e)
    {
      // The constructor still completes here, so the caller caches whatever was read.
      Logger.warn(QueryXMLSupport.class, "Cannot read query file " + resource.getResourcePath(), e);
    }
  }

  public static QueryXMLSupport getQueryXMLSupport(MetaResource resource)
  {
    QueryXMLSupport s = s_files.get(resource);
    if (s == null)
    {
      s = new QueryXMLSupport(resource);
      s_files.put(resource, s);
    }
    return s;
  }

  /**
   * @return the version of the named query for the connection's database, or null
   */
  public Query getQuery(String name, ConnectionIdentifier id)
  {
    // An unknown name gives a null list, for which QueryUtils.getQuery returns null.
    return QueryUtils.getQuery(m_queries.get(name), id);
  }

  public Query getQuery(String name, Connection conn)
  {
    // Wraps the JDBC connection in an identifier so the version lookup goes the same way.
    return getQuery(name, DefaultConnectionIdentifier.createIdentifier(conn));
  }
}
