// Stand-in for the maker's change-manager library (not used here): reads an object's definition from the dictionary views as an XML document, compares two definitions and scripts them as DDL.
package oracle.sysman.dbTarget.db.changemgr.emo.docaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The document: {@code <TYPE><SCHEMA/><NAME/>...</TYPE>}; a TABLE has COL_LIST/COL_LIST_ITEM (NAME,
 * DATATYPE, DEFAULT, NOT_NULL) and PRIMARY_KEY (COL...), a VIEW its SUBQUERY, an INDEX its TABLE,
 * UNIQUE and COL list, a SEQUENCE its INCREMENT, MINVALUE and MAXVALUE. Other types are known by
 * name only and give no DDL.
 * <p>
 * DDL kinds (getDDLForExecution): 1 CREATE of this accessor's object, 2 CREATE of the compared
 * (source) object, or of this one when none was compared, 3 ALTER turning this object into the
 * source, or the CREATE of this one (named through the schema map) when none was compared, 4 ALTER
 * turning the source into this object, 5 DROP of this object.
 */
public class XMLAccessor
{
  private static final String[] TYPES = { "TABLE", "VIEW", "INDEX", "SEQUENCE", "SYNONYM", "TRIGGER", "PROCEDURE",
                                          "FUNCTION", "PACKAGE", "TYPE", "MATERIALIZED VIEW" };

  private final String type;
  private final XMLAccessorSettings settings;
  private XMLDocument document;
  private XMLDocument source;
  private Map<String, String> sourceSchemaMap = new HashMap<>();

  private XMLAccessor(String type, XMLAccessorSettings settings)
  {
    this.type = type;
    this.settings = settings;
  }

  /** The type code of a dictionary object type (e.g. "TABLE"); 0 for a type not known here. */
  public static int MDAPITypeToIntType(String objectType)
  {
    for (int i = 0; i < TYPES.length; i++)
    {
      if (TYPES[i].equalsIgnoreCase(objectType))
      {
        return i + 1;
      }
    }
    return 0;
  }

  public static XMLAccessor getXMLAccessorForType(int type, XMLAccessorSettings settings) throws XMLAccessorException
  {
    if (type < 1 || type > TYPES.length)
    {
      throw new XMLAccessorException("Unknown object type " + type);
    }
    return new XMLAccessor(TYPES[type - 1], settings);
  }

  /** Reads the definition of schema.name; flag: whether to read it whole (always so here). */
  public void initFromDatabase(CMConnection cmc, String schema, String name, boolean whole)
    throws SQLException, XMLAccessorException
  {
    Connection conn = cmc.getConnection();
    XMLDocument doc = new XMLDocument();
    Element root = doc.createElement(type.replace(' ', '_'));
    doc.appendChild(root);
    add(root, "SCHEMA", schema);
    add(root, "NAME", name);
    boolean found;
    switch (type)
    {
      case "TABLE":
        Element cols = add(root, "COL_LIST", null);
        found = false;
        for (String[] c : rows(conn, "SELECT COLUMN_NAME, DATA_TYPE, DATA_LENGTH, DATA_PRECISION, DATA_SCALE, NULLABLE, DATA_DEFAULT"
                                     + " FROM ALL_TAB_COLUMNS WHERE OWNER = ? AND TABLE_NAME = ? ORDER BY COLUMN_ID", schema, name))
        {
          found = true;
          Element col = add(cols, "COL_LIST_ITEM", null);
          add(col, "NAME", c[0]);
          add(col, "DATATYPE", datatype(c[1], c[2], c[3], c[4]));
          if (c[6] != null)
          {
            add(col, "DEFAULT", c[6]);
          }
          if ("N".equals(c[5]))
          {
            add(col, "NOT_NULL", null);
          }
        }
        List<String[]> pk = rows(conn, "SELECT CC.COLUMN_NAME FROM ALL_CONSTRAINTS C JOIN ALL_CONS_COLUMNS CC"
                                       + " ON CC.OWNER = C.OWNER AND CC.CONSTRAINT_NAME = C.CONSTRAINT_NAME"
                                       + " WHERE C.OWNER = ? AND C.TABLE_NAME = ? AND C.CONSTRAINT_TYPE = 'P' ORDER BY CC.POSITION",
                                 schema, name);
        if (!pk.isEmpty() && settings.is("GenerateConstraints"))
        {
          Element key = add(root, "PRIMARY_KEY", null);
          for (String[] c : pk)
          {
            add(key, "COL", c[0]);
          }
        }
        break;
      case "VIEW":
        List<String[]> text = rows(conn, "SELECT TEXT FROM ALL_VIEWS WHERE OWNER = ? AND VIEW_NAME = ?", schema, name);
        found = !text.isEmpty();
        if (found)
        {
          add(root, "SUBQUERY", text.get(0)[0].trim());
        }
        break;
      case "INDEX":
        List<String[]> index = rows(conn, "SELECT TABLE_NAME, UNIQUENESS FROM ALL_INDEXES WHERE OWNER = ? AND INDEX_NAME = ?",
                                    schema, name);
        found = !index.isEmpty();
        if (found)
        {
          add(root, "TABLE", index.get(0)[0]);
          add(root, "UNIQUE", String.valueOf("UNIQUE".equals(index.get(0)[1])));
          Element list = add(root, "COL_LIST", null);
          for (String[] c : rows(conn, "SELECT COLUMN_NAME, DESCEND FROM ALL_IND_COLUMNS WHERE INDEX_OWNER = ? AND INDEX_NAME = ?"
                                       + " ORDER BY COLUMN_POSITION", schema, name))
          {
            add(list, "COL", c[0] + ("DESC".equals(c[1]) ? " DESC" : ""));
          }
        }
        break;
      case "SEQUENCE":
        List<String[]> seq = rows(conn, "SELECT INCREMENT_BY, MIN_VALUE, MAX_VALUE FROM ALL_SEQUENCES"
                                        + " WHERE SEQUENCE_OWNER = ? AND SEQUENCE_NAME = ?", schema, name);
        found = !seq.isEmpty();
        if (found)
        {
          add(root, "INCREMENT", seq.get(0)[0]);
          add(root, "MINVALUE", seq.get(0)[1]);
          add(root, "MAXVALUE", seq.get(0)[2]);
        }
        break;
      default:
        found = !rows(conn, "SELECT 1 FROM ALL_OBJECTS WHERE OWNER = ? AND OBJECT_NAME = ? AND OBJECT_TYPE = ?",
                      schema, name, type).isEmpty();
        break;
    }
    if (!found)
    {
      throw new XMLAccessorException(type + " " + schema + "." + name + " does not exist");
    }
    document = doc;
  }

  public XMLDocument getDocument()
  {
    return document;
  }

  /** Whether source (mapped through schemaMap, source schema to this schema) differs from this object. */
  public boolean compareDefinition(XMLDocument sourceDoc, HashMap schemaMap)
  {
    source = sourceDoc;
    sourceSchemaMap = schemaMap == null ? new HashMap<>() : new HashMap<String, String>(schemaMap);
    return !canonical(sourceDoc, sourceSchemaMap).equals(canonical(document, Map.of()));
  }

  public String getDDLForExecution(int kind) throws XMLAccessorException
  {
    return getDDLForExecution(kind, null);
  }

  /** schemaMap: given, the names are qualified with the (mapped) schema. */
  public String getDDLForExecution(int kind, HashMap schemaMap) throws XMLAccessorException
  {
    if (document == null)
    {
      throw new XMLAccessorException("No definition read");
    }
    boolean qualify = schemaMap != null && !settings.is("SuppressSchema");
    switch (kind)
    {
      case 1:
        return create(document, qualify ? Map.of() : null);
      case 2:
        return source == null ? create(document, qualify ? Map.of() : null) : create(source, qualify ? sourceSchemaMap : null);
      case 3:
        return source == null ? create(document, qualify ? schemaMap : null) : alter(document, Map.of(), source, sourceSchemaMap, qualify);
      case 4:
        return source == null ? "" : alter(source, sourceSchemaMap, document, Map.of(), qualify);
      case 5:
        return end("DROP " + type + " " + name(document, qualify ? Map.of() : null));
      default:
        throw new XMLAccessorException("Unknown DDL kind " + kind);
    }
  }

  public void releaseXML()
  {
    document = null;
    source = null;
  }

  // ---- documents ----

  private static Element add(Element parent, String tag, String text)
  {
    Element e = parent.getOwnerDocument().createElement(tag);
    if (text != null)
    {
      e.setTextContent(text);
    }
    parent.appendChild(e);
    return e;
  }

  private static String text(Element parent, String tag)
  {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeName().equals(tag))
      {
        return n.getTextContent();
      }
    }
    return null;
  }

  private static List<Element> children(Element parent, String tag)
  {
    List<Element> found = new ArrayList<>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeName().equals(tag))
      {
        found.add((Element) n);
      }
    }
    return found;
  }

  private static Element child(Element parent, String tag)
  {
    List<Element> found = children(parent, tag);
    return found.isEmpty() ? null : found.get(0);
  }

  private static List<String[]> rows(Connection conn, String sql, String... binds) throws SQLException
  {
    List<String[]> rows = new ArrayList<>();
    try (PreparedStatement ps = conn.prepareStatement(sql))
    {
      for (int i = 0; i < binds.length; i++)
      {
        ps.setString(i + 1, binds[i]);
      }
      try (ResultSet rs = ps.executeQuery())
      {
        int n = rs.getMetaData().getColumnCount();
        while (rs.next())
        {
          String[] row = new String[n];
          for (int i = 0; i < n; i++)
          {
            row[i] = rs.getString(i + 1);
          }
          rows.add(row);
        }
      }
    }
    return rows;
  }

  private static String datatype(String type, String length, String precision, String scale)
  {
    if (type.equals("VARCHAR2") || type.equals("CHAR") || type.equals("RAW") || type.equals("NVARCHAR2"))
    {
      return type + "(" + length + ")";
    }
    if (type.equals("NUMBER") && precision != null)
    {
      return "NUMBER(" + precision + (scale != null && !scale.equals("0") ? "," + scale : "") + ")";
    }
    return type;
  }

  /** The columns of a table document: name to "DATATYPE [DEFAULT x] [NOT NULL]". */
  private Map<String, String> columns(XMLDocument doc)
  {
    Map<String, String> cols = new LinkedHashMap<>();
    Element list = child(doc.getDocumentElement(), "COL_LIST");
    for (Element c : list == null ? List.<Element>of() : children(list, "COL_LIST_ITEM"))
    {
      String def = text(c, "DEFAULT");
      cols.put(text(c, "NAME"), text(c, "DATATYPE") + (def != null ? " DEFAULT " + def : "")
                                + (child(c, "NOT_NULL") != null ? " NOT NULL" : ""));
    }
    return cols;
  }

  /** The definition without its schema (mapped), for comparing. */
  private String canonical(XMLDocument doc, Map<String, String> schemaMap)
  {
    Element root = doc.getDocumentElement();
    StringBuilder sb = new StringBuilder(root.getNodeName()).append(' ').append(text(root, "NAME")).append(' ');
    String schema = text(root, "SCHEMA");
    sb.append(schemaMap.getOrDefault(schema, schema)).append(' ');
    if (type.equals("TABLE"))
    {
      Map<String, String> cols = columns(doc);
      sb.append(settings.is("IgnoreTableColumnPosition") ? new java.util.TreeMap<>(cols) : cols);
      Element pk = child(root, "PRIMARY_KEY");
      sb.append(pk == null ? "" : pk.getTextContent());
    }
    else
    {
      for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
      {
        if (!n.getNodeName().equals("SCHEMA"))
        {
          sb.append(n.getNodeName()).append('=').append(n.getTextContent()).append(' ');
        }
      }
    }
    return sb.toString();
  }

  /** The object's name, qualified with its mapped schema when schemaMap is given. */
  private static String name(XMLDocument doc, Map<String, String> schemaMap)
  {
    Element root = doc.getDocumentElement();
    String schema = text(root, "SCHEMA");
    return (schemaMap != null ? schemaMap.getOrDefault(schema, schema) + "." : "") + text(root, "NAME");
  }

  private String end(String statement)
  {
    return statement + (settings.is("GenerateSQLTerminator") ? ";" : "") + "\n";
  }

  private String create(XMLDocument doc, Map<String, String> schemaMap) throws XMLAccessorException
  {
    Element root = doc.getDocumentElement();
    String name = name(doc, schemaMap);
    switch (type)
    {
      case "TABLE":
        StringBuilder sb = new StringBuilder("CREATE TABLE ").append(name).append("\n(\n");
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, String> c : columns(doc).entrySet())
        {
          lines.add("  " + c.getKey() + " " + c.getValue());
        }
        Element pk = child(root, "PRIMARY_KEY");
        if (pk != null)
        {
          List<String> keyCols = new ArrayList<>();
          for (Element c : children(pk, "COL"))
          {
            keyCols.add(c.getTextContent());
          }
          lines.add("  PRIMARY KEY (" + String.join(", ", keyCols) + ")");
        }
        return end(sb.append(String.join(",\n", lines)).append("\n)").toString());
      case "VIEW":
        return end("CREATE OR REPLACE VIEW " + name + " AS\n" + text(root, "SUBQUERY"));
      case "INDEX":
        List<String> cols = new ArrayList<>();
        for (Element c : children(child(root, "COL_LIST"), "COL"))
        {
          cols.add(c.getTextContent());
        }
        String table = (schemaMap != null ? name.substring(0, name.lastIndexOf('.') + 1) : "") + text(root, "TABLE");
        return end("CREATE " + ("true".equals(text(root, "UNIQUE")) ? "UNIQUE " : "") + "INDEX " + name + " ON " + table
                   + " (" + String.join(", ", cols) + ")");
      case "SEQUENCE":
        return end("CREATE SEQUENCE " + name + " INCREMENT BY " + text(root, "INCREMENT") + " MINVALUE "
                   + text(root, "MINVALUE") + " MAXVALUE " + text(root, "MAXVALUE"));
      default:
        throw new XMLAccessorException("No DDL for " + type.toLowerCase(Locale.ROOT) + " " + name);
    }
  }

  /** The statements that turn object from (as it is) into object to. */
  private String alter(XMLDocument from, Map<String, String> fromMap, XMLDocument to, Map<String, String> toMap,
                       boolean qualify) throws XMLAccessorException
  {
    if (canonical(from, fromMap).equals(canonical(to, toMap)))
    {
      return "";
    }
    if (!type.equals("TABLE"))
    {
      String create = create(to, qualify ? toMap : null);
      return type.equals("VIEW") ? create : end("DROP " + type + " " + name(from, qualify ? fromMap : null)) + create;
    }
    String table = name(from, qualify ? fromMap : null);
    Map<String, String> have = columns(from);
    Map<String, String> want = columns(to);
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> c : want.entrySet())
    {
      if (!have.containsKey(c.getKey()))
      {
        sb.append(end("ALTER TABLE " + table + " ADD (" + c.getKey() + " " + c.getValue() + ")"));
      }
      else if (!Objects.equals(have.get(c.getKey()), c.getValue()))
      {
        String v = c.getValue();
        sb.append(end("ALTER TABLE " + table + " MODIFY (" + c.getKey() + " " + (v.endsWith(" NOT NULL") ? v : v + " NULL") + ")"));
      }
    }
    for (String c : have.keySet())
    {
      if (!want.containsKey(c))
      {
        sb.append(end("ALTER TABLE " + table + " DROP COLUMN " + c));
      }
    }
    return sb.toString();
  }
}
