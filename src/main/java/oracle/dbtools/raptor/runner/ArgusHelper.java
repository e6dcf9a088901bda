/*
 * Translates strings of the form "$Oracle.<kind>.<schema>.<unit>", where the schema part is
 * optional, into database navigator URLs. The static block fills a fixed registry once, with two
 * maps that link each kind name to its database object type in both directions. argusStringToUrl
 * splits the string, looks up the kind and lets the matching ArgusType build the URL. Body kinds
 * first build their parent kind's URL and nest their own type inside it. A string that does not
 * parse, or that names an unknown kind, yields null.
 */
package oracle.dbtools.raptor.runner;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;

public class ArgusHelper
{
  
  private static final String ARGUS_HEADER = "$Oracle";
  
  // class used to give relationship between argus and standard names
  private static class ArgusType
  {
    public String getArgusName()
    {
      return m_name;
    }
    public String getType()
    {
      return m_dbtype;
    }
    
    /**
     * A top-level kind asks DBURLFormatHelper for a navigator URL for its type, connection and
     * schema. A body kind instead takes its parent's finished URL, which already has the unit name
     * added, and nests its own type in it. Both then add the program unit name, so for PackageBody
     * the name is added once under PACKAGE and again under PACKAGE BODY.
     */
    public URL getURL(String connectionName, String schema, String programUnitName)
    {
      URL url;
      
      if (m_parentType != null)
      {
        URL parentURL = m_parentType.getURL(connectionName, schema, programUnitName);
        url = DBURLFormatHelper.getEnclosedTypeURL(parentURL, m_dbtype);
      }
      else
      {
        final String pluginName = "sqldev.nav";
        url = DBURLFormatHelper.getURL(pluginName, connectionName, null, schema, m_dbtype);
      }
      
      url = DBURLFormatHelper.getURL(url, programUnitName);
      return url;
    }
    
    private ArgusType(String name, String dbtype)
    {
     this(name, dbtype, null);
    }
    private ArgusType(String name, String dbtype, ArgusType parentType)
    {
     m_name = name;
     m_dbtype = dbtype;
     m_parentType = parentType;
    }
    private final String m_name;
    private final String m_dbtype;
    private final ArgusType m_parentType;
  }
  
  /**
   * Adds the type under both keys; a later type with the same database type or name replaces the
   * earlier one in that map.
   */
  private static void registerArgusType(ArgusType type)
  {
    m_typeMap.put(type.getType(), type);
    m_nameMap.put(type.getArgusName(), type);
  }

  /**
   * Both maps are declared above the static block, so Java's textual initialization order creates
   * them before it registers types; placed below it, they would still be null there.
   */
  private static final Map<String, ArgusType> m_typeMap = new HashMap<String, ArgusType>();
  private static final Map<String, ArgusType> m_nameMap = new HashMap<String, ArgusType>();


  static 
  {
    registerArgusType(new ArgusType("Procedure", "PROCEDURE"));
    registerArgusType(new ArgusType("Function", "FUNCTION"));
    registerArgusType(new ArgusType("Trigger", "TRIGGER"));
    registerArgusType(new ArgusType("Block", "BLOCK"));
    
    ArgusType packageType = new ArgusType("Package", "PACKAGE");
    registerArgusType(packageType);
    registerArgusType(new ArgusType("PackageBody", "PACKAGE BODY", packageType));

    ArgusType typeType = new ArgusType("Type", "TYPE");
    registerArgusType(typeType);
    registerArgusType(new ArgusType("TypeBody", "TYPE BODY", typeType));
  }
  
  private ArgusHelper()
  {
  }
  
  /**
   * Returns null for any type that is not registered, e.g. "VIEW".
   */
  public static String getArgusNameForType(String type)
  {
   ArgusType argusType = m_typeMap.get(type);
   return (argusType != null ? argusType.getArgusName() : null);
  }
  
  private static ArgusType getTypeForName(String name)
  {
   return m_nameMap.get(name);
  }
  
  public static final URL argusStringToUrl(String argusString, String connectionName)
  {
    ArgusStringParser parser = ArgusStringParser.makeArgusStringParser(argusString);
    URL url = null;

    if (parser != null)
    {
      url = parser.getURL(connectionName, parser.schema,  parser.programUnitName);
    }
    return url;
  }
  
  private static class ArgusStringParser
  {
    private ArgusType type;
    private String programUnitName;
    private String schema;
    ArgusStringParser(ArgusType type, String programUnitName, String schema)
    {
      this.type = type;
      this.programUnitName = programUnitName;
      this.schema = schema;
    }

    /**
     * Example: "$Oracle.Package.HR.EMP_PKG" gives four tokens, schema HR and unit EMP_PKG, while
     * "$Oracle.Procedure.DO_IT" gives an empty schema and unit DO_IT. Fewer than three tokens,
     * another first token or an unknown kind returns null.
     */
    static ArgusStringParser makeArgusStringParser(String argusString)
    {
      StringTokenizer st = new StringTokenizer(argusString, ".");

      int numTokens = st.countTokens();

      // at most four tokens are kept; the schema part is optional,
      // so there may be as few as 3 useful tokens
      String tokens[] = new String[Math.min(numTokens, 4)];
      int index = 0;

      try
      {
        // With more than four tokens, the fifth store falls outside the array and the exception
        // ends the loop with index above 3, so only the first four tokens are used.
        while (st.hasMoreTokens())
        {
          tokens[index++] = st.nextToken();
        }
      }
      catch (Exception ex)
      {
        //don't worry, just means some error in string
      }

      if (index >= 3 && tokens[0].equals(ARGUS_HEADER))
      {
        //now we can get the values
        String argusTypeString = tokens[1];

        String schema;
        String programUnitName;
        if (index > 3)
        {
         schema = tokens[2];
         programUnitName = tokens[3];
        }
        else 
        {
         // no schema given
         schema = "";
         programUnitName = tokens[2];
        }

        ArgusType type = getTypeForName(argusTypeString);
        if (type != null)
        {
         return new ArgusStringParser(type, programUnitName, schema);
        }
      }
      return null;
    }
    
    URL getURL(String connectionName, String schema, String programUnitName)
    {
      return (type != null ? type.getURL(connectionName, schema, programUnitName) : null);
    }
    
  }
  
}
