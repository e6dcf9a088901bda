/*
 * Holds one SQL query of a definition file with its database-version bounds, bind variables and
 * result columns. It reads them from DOM nodes and writes them back as XML text. getQueries walks
 * a node's "query" children and getQuery reads each one into a new instance, registering any that
 * has an id in QueryCache; a "queries" parent is also registered as a list under its own id.
 * isConstrained and canBeConstrained decide how extra conditions may join the SQL by blanking out
 * quoted and parenthesized text before they search for top-level keywords. toXML writes the
 * definition in the element layout that getQuery reads.
 */
package oracle.dbtools.raptor.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.utils.XMLHelper;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A query of a definition file:
 *
 * <pre>
 * &lt;query id="name" minversion="10" maxversion="12.2"&gt;
 *   &lt;sql constrained="true"&gt;&lt;![CDATA[select ... where owner = :SCHEMA]]&gt;&lt;/sql&gt;
 *   &lt;binds&gt;&lt;bind id="SCHEMA" type="VARCHAR2" filter="true"&gt;&lt;prompt&gt;Schema&lt;/prompt&gt;&lt;value&gt;HR&lt;/value&gt;&lt;/bind&gt;&lt;/binds&gt;
 *   &lt;columns&gt;&lt;column id="NAME" filter="true" editable="false"&gt;&lt;colName&gt;OBJECT_NAME&lt;/colName&gt;&lt;/column&gt;&lt;/columns&gt;
 * &lt;/query&gt;
 * </pre>
 *
 * The versions bound the database versions the query is for (both optional). "constrained" says
 * the SQL has a WHERE clause already (when absent, the SQL is looked at).
 */
public class Query
{
  /**
   * The word boundaries keep names such as ELSEWHERE or WHERE_COL from matching; the pattern is
   * only ever run on the blanked top-level text that matchesOutside builds.
   */
  private static final Pattern TOP_WHERE = Pattern.compile("\\bwhere\\b", Pattern.CASE_INSENSITIVE);
  /**
   * Because \s+ accepts any whitespace, a line break between ORDER and BY still counts.
   */
  private static final Pattern TOP_END = Pattern.compile("\\b(order\\s+by|group\\s+by|connect\\s+by|union|intersect|minus)\\b",
      Pattern.CASE_INSENSITIVE);

  private String m_id;
  private String m_sql;
  private Version m_minVersion;
  private Version m_maxVersion;
  /**
   * The field is boxed so that null can mean the sql element had no constrained attribute, in
   * which case isConstrained scans the SQL instead.
   */
  private Boolean m_constrained;
  private List<Bind> m_binds = new ArrayList<Bind>();
  private List<Column> m_cols = new ArrayList<Column>();

  public Query()
  {
  }

  /**
   * A copy with the same definition.
   */
  protected Query(Query q)
  {
    m_id = q.m_id;
    m_sql = q.m_sql;
    m_minVersion = q.m_minVersion;
    m_maxVersion = q.m_maxVersion;
    m_constrained = q.m_constrained;
    // The lists are new, so adding to the copy leaves the source's lists unchanged, but the Bind
    // and Column objects inside are shared: setting a bind value on one query shows in the other.
    m_binds = new ArrayList<Bind>(q.m_binds);
    m_cols = new ArrayList<Column>(q.m_cols);
  }

  /**
   * Reads the queries of a node: its "query" children, or the node itself when it is a query. Each
   * query with an id, and the node itself when it has one, is kept in the {@link QueryCache}.
   */
  public static List<Query> getQueries(Node node)
  {
    return getQueries(node, null);
  }

  public static List<Query> getQueries(Node node, ClassLoader loader)
  {
    List<Query> ret = new ArrayList<Query>();
    if (node == null)
    {
      return ret;
    }
    // A node that is itself a query yields a one-element list and skips the QueryCache
    // registration that a queries parent gets below.
    if ("query".equals(node.getNodeName()))
    {
      ret.add(getQuery(node, loader));
      return ret;
    }
    NodeList nl = node.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++)
    {
      Node n = nl.item(i);
      // Only direct element children named query count; text, comments and deeper descendants are
      // skipped.
      if (n.getNodeType() == Node.ELEMENT_NODE && "query".equals(n.getNodeName()))
      {
        ret.add(getQuery(n, loader));
      }
    }
    if ("queries".equals(node.getNodeName()))
    {
      // The whole list is stored under the parent's id, after each child with an id has already
      // stored itself in getQuery, and QueryCache ignores a null id, so an unnamed queries element
      // is not registered.
      QueryCache.putQuery(XMLHelper.getAttributeNode(node, "id"), ret);
    }
    return ret;
  }

  /**
   * Reads one "query" node (kept in the {@link QueryCache} when it has an id).
   *
   * @param loader the loader of the classes its columns name (null for this one's)
   */
  public static Query getQuery(Node node, ClassLoader loader)
  {
    Query q = new Query();
    q.m_id = XMLHelper.getAttributeNode(node, "id");
    q.m_minVersion = version(XMLHelper.getAttributeNode(node, "minversion"));
    q.m_maxVersion = version(XMLHelper.getAttributeNode(node, "maxversion"));
    Node sql = XMLHelper.getChildNode(node, "sql");
    if (sql != null)
    {
      q.m_sql = XMLHelper.getText(sql).trim();
      String c = XMLHelper.getAttributeNode(sql, "constrained");
      // Without the attribute, m_constrained stays null and the decision is left to the SQL scan;
      // with it, Boolean.valueOf gives true only for the text true in any case, so any other value
      // gives false.
      if (c != null)
      {
        q.m_constrained = Boolean.valueOf(c);
      }
    }
    Node binds = XMLHelper.getChildNode(node, "binds");
    if (binds != null)
    {
      NodeList nl = binds.getChildNodes();
      for (int i = 0; i < nl.getLength(); i++)
      {
        Node b = nl.item(i);
        if (b.getNodeType() != Node.ELEMENT_NODE || !"bind".equals(b.getNodeName()))
        {
          continue;
        }
        // The bind's name comes from its id attribute and falls back to what
        // XMLHelper.getNodeValue gives for name.
        Bind bind = new Bind(attrOrChild(b, "id", "name"), XMLHelper.getAttributeNode(b, "type"),
            XMLHelper.getNodeValue(b, "prompt"), XMLHelper.getNodeValue(b, "value"), XMLHelper.getNodeValue(b, "tooltip"));
        // Boolean.parseBoolean turns a missing attribute (null), and any text other than true in
        // any case, into false, so filtering is off unless it is stated.
        bind.setFilterable(Boolean.parseBoolean(XMLHelper.getAttributeNode(b, "filter")));
        bind.setDefaultFilter(Boolean.parseBoolean(XMLHelper.getAttributeNode(b, "defaultFilter")));
        q.m_binds.add(bind);
      }
    }
    Node cols = XMLHelper.getChildNode(node, "columns");
    if (cols != null)
    {
      NodeList nl = cols.getChildNodes();
      for (int i = 0; i < nl.getLength(); i++)
      {
        Node c = nl.item(i);
        if (c.getNodeType() != Node.ELEMENT_NODE || !"column".equals(c.getNodeName()))
        {
          continue;
        }
        Column col = new Column();
        col.setID(XMLHelper.getAttributeNode(c, "id"));
        String name = XMLHelper.getNodeValue(c, "colName");
        // A colName value wins and is trimmed; otherwise the name comes from a name attribute or
        // value and is not trimmed.
        col.setName(name != null ? name.trim() : attrOrChild(c, "name", "name"));
        col.setType(XMLHelper.getAttributeNode(c, "type"));
        col.setPrompt(attrOrChild(c, "prompt", "prompt"));
        col.setFilterable(Boolean.parseBoolean(XMLHelper.getAttributeNode(c, "filter")));
        col.setDefaultFilter(Boolean.parseBoolean(XMLHelper.getAttributeNode(c, "defaultFilter")));
        // Unlike the other flags, editable defaults to true: only the text false, in any case,
        // turns it off, and a missing or misspelled value leaves the column editable.
        col.setEditable(!"false".equalsIgnoreCase(XMLHelper.getAttributeNode(c, "editable")));
        col.setHidden(Boolean.parseBoolean(XMLHelper.getAttributeNode(c, "hidden")));
        col.setFormat(attrOrChild(c, "format", "format"));
        col.setCellRenderer(attrOrChild(c, "cellRenderer", "cellRenderer"));
        col.setCellEditor(attrOrChild(c, "cellEditor", "cellEditor"));
        col.setCellPopup(attrOrChild(c, "cellPopup", "cellPopup"));
        // Every column of the query gets the same loader, stored as given, null included.
        col.setClassLoader(loader);
        q.m_cols.add(col);
      }
    }
    // Each query with an id is cached as a one-element list; since putQuery replaces earlier
    // entries, a later query or queries element with the same id takes its place.
    if (q.m_id != null)
    {
      List<Query> one = new ArrayList<Query>();
      one.add(q);
      QueryCache.putQuery(q.m_id, one);
    }
    return q;
  }

  /**
   * The attribute wins, and the child value is read only when the attribute is absent.
   */
  private static String attrOrChild(Node n, String attr, String child)
  {
    String v = XMLHelper.getAttributeNode(n, attr);
    return v != null ? v : XMLHelper.getNodeValue(n, child);
  }

  private static Version version(String s)
  {
    // Blank or whitespace-only text means no bound, so a missing attribute and minversion=""
    // behave alike.
    return s == null || s.trim().length() == 0 ? null : new Version(s);
  }

  public String getId()
  {
    return m_id;
  }

  public String getSql()
  {
    return m_sql;
  }

  public void setSql(String sql)
  {
    m_sql = sql;
  }

  public Version getMinversion()
  {
    return m_minVersion;
  }

  public Version getMaxversion()
  {
    return m_maxVersion;
  }

  public List<Bind> getBinds()
  {
    return m_binds;
  }

  public void addBind(Bind bind)
  {
    m_binds.add(bind);
  }

  /**
   * @return the binds by name with their values (a new map)
   */
  public Map<String, Object> getBindValues()
  {
    // Binds with the same name collapse to the last one's value because put replaces; a null name
    // becomes the map's null key.
    Map<String, Object> ret = new HashMap<String, Object>();
    for (Bind b : m_binds)
    {
      ret.put(b.getName(), b.getValue());
    }
    return ret;
  }

  public List<Column> getCols()
  {
    return m_cols;
  }

  /**
   * @return true when the SQL has a WHERE clause of its own, so that more conditions join with AND
   */
  public boolean isConstrained()
  {
    // An explicit constrained attribute always wins over the scan, even if the SQL says otherwise.
    if (m_constrained != null)
    {
      return m_constrained;
    }
    // With no SQL there is no WHERE clause, so the result is false.
    return m_sql != null && matchesOutside(TOP_WHERE, m_sql);
  }

  /**
   * @return true when conditions may be appended to the SQL (it ends in no ORDER BY, GROUP BY,
   *         CONNECT BY or set operation)
   */
  public boolean canBeConstrained()
  {
    // With no SQL, conditions may be added. For example, select * from t order by 1 has ORDER BY
    // at top level and gives false, while select * from (select * from t order by 1) hides it
    // inside parentheses and gives true.
    return m_sql == null || !matchesOutside(TOP_END, m_sql);
  }

  /**
   * @return true when the pattern matches outside parentheses, literals and quoted names
   */
  private static boolean matchesOutside(Pattern p, String sql)
  {
    // Builds a copy of the SQL of the same length in which quoted text, parenthesized text, and
    // the quote marks and parentheses themselves are all spaces, then searches that copy; for
    // select 'where' from t, the seven characters of the literal become spaces, so TOP_WHERE finds
    // nothing.
    StringBuilder top = new StringBuilder();
    int depth = 0;
    char quote = 0;
    for (char c : sql.toCharArray())
    {
      if (quote != 0)
      {
        // A doubled quote, as in 'it''s', closes and at once reopens the literal, so the whole
        // literal stays blanked.
        if (c == quote)
        {
          quote = 0;
        }
        top.append(' ');
      }
      else if (c == '\'' || c == '"')
      {
        quote = c;
        top.append(' ');
      }
      else if (c == '(')
      {
        // Parentheses are counted, so text in nested subqueries, function calls and IN lists stays
        // blank until the depth returns to zero.
        depth++;
        top.append(' ');
      }
      else if (c == ')')
      {
        depth--;
        top.append(' ');
      }
      else
      {
        top.append(depth == 0 ? c : ' ');
      }
    }
    Matcher m = p.matcher(top);
    return m.find();
  }

  /**
   * @return the query as a "query" element, indented by the given number of steps
   */
  public String toXML(int indent)
  {
    // Each indent step is two spaces and nested parts add more; for an indent of 1, query starts
    // at two spaces, bind at six and prompt at eight.
    StringBuilder pad = new StringBuilder();
    for (int i = 0; i < indent; i++)
    {
      pad.append("  ");
    }
    StringBuilder sb = new StringBuilder();
    sb.append(pad).append("<query");
    if (m_id != null)
    {
      // Attribute text goes through XMLHelper.escape, while the SQL and element values are wrapped
      // in CDATA instead.
      sb.append(" id=\"").append(XMLHelper.escape(m_id)).append('"');
    }
    if (m_minVersion != null)
    {
      sb.append(" minversion=\"").append(m_minVersion).append('"');
    }
    if (m_maxVersion != null)
    {
      sb.append(" maxversion=\"").append(m_maxVersion).append('"');
    }
    sb.append(">\n");
    sb.append(pad).append("  <sql");
    // constrained is written only when it was set, so a query read without the attribute still
    // relies on the SQL scan after a round trip.
    if (m_constrained != null)
    {
      sb.append(" constrained=\"").append(m_constrained).append('"');
    }
    sb.append("><![CDATA[").append(m_sql != null ? m_sql : "").append("]]></sql>\n");
    if (!m_binds.isEmpty())
    {
      sb.append(pad).append("  <binds>\n");
      for (Bind b : m_binds)
      {
        sb.append(pad).append("    <bind id=\"").append(XMLHelper.escape(b.getName())).append('"');
        if (b.getType() != null)
        {
          sb.append(" type=\"").append(XMLHelper.escape(b.getType())).append('"');
        }
        // Both filter flags are always written, so falses that were implicit in the source become
        // explicit.
        sb.append(" filter=\"").append(b.isFilterable()).append("\" defaultFilter=\"").append(b.isDefaultFilter()).append("\">\n");
        element(sb, pad + "      ", "prompt", b.getPrompt());
        element(sb, pad + "      ", "tooltip", b.getTooltip());
        element(sb, pad + "      ", "value", b.getValue());
        sb.append(pad).append("    </bind>\n");
      }
      sb.append(pad).append("  </binds>\n");
    }
    if (!m_cols.isEmpty())
    {
      sb.append(pad).append("  <columns>\n");
      for (Column c : m_cols)
      {
        sb.append(pad).append("    <column");
        // getID falls back to the column name, so a column read without an id is written with its
        // name as the id, and the attribute is skipped only when both are null.
        if (c.getID() != null)
        {
          sb.append(" id=\"").append(XMLHelper.escape(c.getID())).append('"');
        }
        if (c.getType() != null)
        {
          sb.append(" type=\"").append(XMLHelper.escape(c.getType())).append('"');
        }
        sb.append(" filter=\"").append(c.isFilterable()).append("\" defaultFilter=\"").append(c.isDefaultFilter())
            .append("\" editable=\"").append(c.isEditable()).append("\" hidden=\"").append(c.isHidden()).append("\">\n");
        // The name goes into colName, which getQuery reads before any name attribute.
        element(sb, pad + "      ", "colName", c.getName());
        element(sb, pad + "      ", "prompt", c.getPrompt());
        element(sb, pad + "      ", "format", c.getFormat());
        element(sb, pad + "      ", "cellRenderer", c.getCellRenderer());
        element(sb, pad + "      ", "cellEditor", c.getCellEditor());
        element(sb, pad + "      ", "cellPopup", c.getCellPopup());
        sb.append(pad).append("    </column>\n");
      }
      sb.append(pad).append("  </columns>\n");
    }
    sb.append(pad).append("</query>\n");
    return sb.toString();
  }

  private static void element(StringBuilder sb, String pad, String name, String value)
  {
    // A null value writes no element at all, while an empty string writes an empty CDATA element.
    if (value != null)
    {
      sb.append(pad).append('<').append(name).append("><![CDATA[").append(value).append("]]></").append(name)
          .append(">\n");
    }
  }

  @Override
  public String toString()
  {
    // Without an id only the SQL is shown, and String.valueOf turns a null SQL into the text null.
    return m_id != null ? m_id + ": " + m_sql : String.valueOf(m_sql);
  }
}
