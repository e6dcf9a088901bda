package oracle.dbtools.raptor.standalone.connection;

import java.util.Properties;

import oracle.javatools.util.ModelUtil;

/**
 * URL helpers for the stand-alone connection creator: the Oracle driver type named in a URL, and
 * the thin or OCI URL for a set of connection properties (hostname, port, sid or serviceName; else
 * the text after the "@" of customUrl).
 */
final class ConnectionUtils
{
  private static final String ORACLE_PREFIX = "jdbc:oracle:";

  private ConnectionUtils()
  {
  }

  /**
   * The driver type of an Oracle URL: "thin" for "jdbc:oracle:thin:@…", "oci8" for
   * "jdbc:oracle:oci8:@…"; an empty string for any other URL.
   */
  static String scrubOraDriverType(String url)
  {
    if (url == null || !url.startsWith(ORACLE_PREFIX))
    {
      return "";
    }
    int end = url.indexOf(':', ORACLE_PREFIX.length());
    return end < 0 ? "" : url.substring(ORACLE_PREFIX.length(), end);
  }

  static String getThinUrl(Properties props)
  {
    return ORACLE_PREFIX + "thin:@" + getDescriptor(props);
  }

  static String getOCIUrl(Properties props)
  {
    return ORACLE_PREFIX + "oci8:@" + getDescriptor(props);
  }

  /**
   * The port under the given key, or the default when it is absent or not a number.
   */
  static int getPort(Properties props, String key, int defaultPort)
  {
    String port = props.getProperty(key);
    try
    {
      return ModelUtil.hasLength(port) ? Integer.parseInt(port.trim()) : defaultPort;
    }
    catch (NumberFormatException e)
    {
      return defaultPort;
    }
  }

  /**
   * host:port:sid, //host:port/service, or what follows the "@" of customUrl.
   */
  private static String getDescriptor(Properties props)
  {
    String host = props.getProperty("hostname");
    String port = props.getProperty("port", "1521");
    String sid = props.getProperty("sid");
    String service = props.getProperty("serviceName");
    if (ModelUtil.hasLength(host) && ModelUtil.hasLength(service))
    {
      return "//" + host + ":" + port + "/" + service;
    }
    if (ModelUtil.hasLength(host) && ModelUtil.hasLength(sid))
    {
      return host + ":" + port + ":" + sid;
    }
    String url = props.getProperty("customUrl", "");
    int at = url.indexOf('@');
    return at < 0 ? url : url.substring(at + 1);
  }
}
