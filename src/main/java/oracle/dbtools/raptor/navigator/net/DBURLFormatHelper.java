/*
 * Resolves URL components through per-protocol format helpers kept in a static registry keyed by
 * protocol. Each static accessor looks up the helper for the URL's protocol and delegates to its
 * Impl method. Getters return null when no helper is registered, while URL builders assert that
 * one exists. Subclasses supply the parsing, and the base class builds slash-separated paths of
 * URL-encoded segments. Children go in the ref part. The class initializer registers
 * NavigatorFormatHelper for "sqldev.nav".
 */
package oracle.dbtools.raptor.navigator.net;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import oracle.ide.net.URLFactory;
import oracle.javatools.util.ModelUtil;

public abstract class DBURLFormatHelper
{
  /**
   * Protocol-to-helper registry shared by all static methods; registering the same protocol again
   * replaces the earlier helper.
   */
  private static final Map<String, DBURLFormatHelper> s_helpers = new HashMap();
  private String m_protocol;

  public static DBURLFormatHelper getHelper(String protocol)
  {
    return s_helpers.get(protocol);
  }

  private static DBURLFormatHelper getHelper(URL instance) {
    assert (instance != null);

    return getHelper(instance.getProtocol());
  }

  public static void registerFormatHelper(String protocol, DBURLFormatHelper helper)
  {
    s_helpers.put(protocol, helper);
  }

  public static URL getURL(String protocol, String connectionName) {
    DBURLFormatHelper helper = getHelper(protocol);
    return helper != null ? helper.getURLImpl(connectionName) : null;
  }

  public static URL getURL(String protocol, String connectionName, String catalog, String schema, String baseType)
  {
    DBURLFormatHelper helper = getHelper(protocol);
    assert (helper != null);

    return helper.getURLImpl(connectionName, catalog, schema, baseType);
  }

  public static URL getURL(URL url, String name) {
    DBURLFormatHelper helper = getHelper(url);
    assert (helper != null);

    return helper.getURLImpl(url, name);
  }

  public static URL getSiblingURL(URL url, String baseType) {
    DBURLFormatHelper helper = getHelper(url);
    assert (helper != null);

    return helper.getSiblingURLImpl(url, baseType);
  }

  public static URL getEnclosedTypeURL(URL url, String type) {
    DBURLFormatHelper helper = getHelper(url);
    assert (helper != null);

    return helper.getEnclosedTypeURLImpl(url, type);
  }

  public static URL getChildURL(URL url, String type, String name) {
    DBURLFormatHelper helper = getHelper(url);
    assert (helper != null);

    return helper.getChildURLImpl(url, type, name);
  }

  public static boolean isDBURL(URL url) {
    // A URL counts as a database URL only when its protocol has a registered helper.
    return (url != null) && (s_helpers.containsKey(url.getProtocol()));
  }

  public static String getConnectionName(URL url) {
    DBURLFormatHelper helper = getHelper(url);
    return helper != null ? helper.getConnectionNameImpl(url) : null;
  }

  public static String getCatalog(URL url) {
    DBURLFormatHelper helper = getHelper(url);
    return helper != null ? helper.getCatalogImpl(url) : null;
  }

  public static String getSchema(URL url) {
    DBURLFormatHelper helper = getHelper(url);
    return helper != null ? helper.getSchemaImpl(url) : null;
  }

  public static String getCatalogSchema(URL url) {
    DBURLFormatHelper helper = getHelper(url);
    String schema = null;
    if (helper == null) {
      return null;
    }
    schema = helper.getSchemaImpl(url);
    String catalog = helper.getCatalogImpl(url);
    // Schema HR with catalog X gives "HR_X", and an empty catalog gives "HR". A null catalog
    // throws here.
    if (catalog.length() == 0) {
      return schema;
    }
    return schema + "_" + catalog;
  }

  public static String getBaseType(URL url)
  {
    DBURLFormatHelper helper = getHelper(url);
    return helper != null ? helper.getBaseTypeImpl(url) : null;
  }

  public static String getName(URL url) {
    DBURLFormatHelper helper = getHelper(url);
    return helper != null ? helper.getNameImpl(url) : null;
  }

  public static Icon getIcon(URL url) {
    DBURLFormatHelper helper = getHelper(url);
    return helper != null ? helper.getIconImpl(url) : null;
  }

  public static String getChildType(URL url) {
    DBURLFormatHelper helper = getHelper(url);
    return helper != null ? helper.getChildTypeImpl(url) : null;
  }

  public static String getChildName(URL url) {
    DBURLFormatHelper helper = getHelper(url);
    return helper != null ? helper.getChildNameImpl(url) : null;
  }

  public static URL getEnclosingURL(URL url) {
    DBURLFormatHelper helper = getHelper(url);
    assert (helper != null);

    return helper.getEnclosingURLImpl(url);
  }

  public static URL getTypeURL(URL url) {
    DBURLFormatHelper helper = getHelper(url);
    assert (helper != null);

    return helper.getTypeURLImpl(url);
  }

  /**
   * The protocol is fixed per helper and is used for every URL this helper builds.
   */
  protected DBURLFormatHelper(String protocol) {
    assert (protocol != null);
    this.m_protocol = protocol;
  }

  protected final String getProtocol() {
    return this.m_protocol;
  }

  protected abstract String getConnectionNameImpl(URL url);

  protected abstract String getCatalogImpl(URL url);

  protected abstract String getSchemaImpl(URL url);

  protected abstract String getBaseTypeImpl(URL url);

  protected abstract String getNameImpl(URL url);

  protected abstract Icon getIconImpl(URL url);

  protected abstract String getChildTypeImpl(URL url);

  protected abstract String getChildNameImpl(URL url);

  protected abstract URL getEnclosingURLImpl(URL url);

  protected URL getURLImpl(String connectionName)
  {
    return URLFactory.newURL(this.m_protocol, encode(connectionName));
  }

  protected abstract URL getTypeURLImpl(URL url);

  protected URL getURLImpl(String connectionName, String catalog, String schema, String baseType)
  {
    // Connection C, null catalog, schema HR and type TABLE give C//HR/TABLE, because null segments
    // encode to an empty string.
    String str = encode(connectionName) + "/" + encode(catalog) + "/" + encode(schema);

    if (baseType != null)
    {
      // this form is already encoded, so it is appended as is
      if (baseType.equals("PACKAGE+BODY")) {
        str = str + "/" + baseType;
      }
      else
        str = str + "/" + encode(baseType);
    }
    return URLFactory.newURL(this.m_protocol, str);
  }

  protected URL getURLImpl(URL url, String name) {
    assert (url != null);
    assert (url.getPath() != null);
    String str = url.getPath();
    // The name is appended as a new path segment; a trailing slash prevents a doubled separator.
    if (!str.endsWith("/")) {
      str = str + "/";
    }
    return URLFactory.replacePathPart(url, str + encode(name));
  }

  protected URL getChildURLImpl(URL url, String childType, String childName)
  {
    assert (url != null);
    assert (childType != null);
    // The child goes in the ref part, as TABLE/EMP when a name is given or as TABLE alone when the
    // name is empty.
    return URLFactory.replaceRefPart(url, ModelUtil.hasLength(childName) ? encode(childType) + "/" + encode(childName) : encode(childType));
  }

  protected URL getEnclosedTypeURLImpl(URL url, String type)
  {
    assert (url != null);
    assert (type != null);

    // The URL must already name an object, since the type is appended after that name.
    String name = getNameImpl(url);
    assert (name != null);

    String pathString = url.getPath();
    if (!pathString.endsWith("/")) {
      pathString = pathString + "/";
    }

    return URLFactory.replacePathPart(url, pathString + encode(type));
  }

  protected URL getSiblingURLImpl(URL url, String type)
  {
    assert (url != null);
    assert (type != null);

    // A sibling keeps the connection, catalog and schema but replaces the base type. It drops any
    // name because it is rebuilt through the five-argument getURL.
    return getURL(url.getProtocol(), getConnectionNameImpl(url), getCatalogImpl(url), getSchemaImpl(url), type);
  }

  public static String encode(String encoded)
  {
    // Null becomes an empty segment. Encoding uses URLEncoder form rules, so "PACKAGE BODY"
    // becomes "PACKAGE+BODY". If UTF-8 is unsupported, the input is returned unchanged.
    if (encoded == null) {
      return "";
    }

    String pathString = encoded;
    try {
      pathString = URLEncoder.encode(encoded, "utf-8");
    } catch (UnsupportedEncodingException e) {
    }
    return pathString;
  }

  protected static String decode(String decoded)
  {
    // Null decodes to an empty string, which mirrors encode.
    if (decoded == null) {
      return "";
    }

    String pathString = decoded;
    try {
      pathString = URLDecoder.decode(decoded, "utf-8");
    } catch (UnsupportedEncodingException e) {
    }
    return pathString;
  }

  static
  {
    // Registering here means "sqldev.nav" URLs resolve as soon as this class is initialized.
    registerFormatHelper("sqldev.nav", new NavigatorFormatHelper());
  }
}
