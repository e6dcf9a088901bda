package oracle.dbtools.raptor.utils;

/**
 * An entry of tnsnames.ora: its alias, connect descriptor, and the TCP address and service it
 * names.
 */
public class TCPTNSEntry
{
  private final String m_name;
  private final String m_descriptor;
  private final String m_hostname;
  private final String m_portno;
  private final String m_sid;
  private final String m_servicename;

  public TCPTNSEntry(String name, String descriptor, String hostname, String portno, String sid, String servicename)
  {
    m_name = name;
    m_descriptor = descriptor;
    m_hostname = hostname;
    m_portno = portno;
    m_sid = sid;
    m_servicename = servicename;
  }

  public String getName()
  {
    return m_name;
  }

  public String getDescriptor()
  {
    return m_descriptor;
  }

  public String getHostname()
  {
    return m_hostname;
  }

  public String getPortno()
  {
    return m_portno;
  }

  public String getSid()
  {
    return m_sid;
  }

  public String getServicename()
  {
    return m_servicename;
  }

  /**
   * @return the thin JDBC URL: "jdbc:oracle:thin:@//host:port/service", "...@host:port:sid", or
   *         the whole descriptor when it names no single TCP address
   */
  public String getJDBCUrl()
  {
    if (m_hostname != null && m_servicename != null)
    {
      return "jdbc:oracle:thin:@//" + m_hostname + ":" + (m_portno != null ? m_portno : "1521") + "/" + m_servicename;
    }
    if (m_hostname != null && m_sid != null)
    {
      return "jdbc:oracle:thin:@" + m_hostname + ":" + (m_portno != null ? m_portno : "1521") + ":" + m_sid;
    }
    return "jdbc:oracle:thin:@" + m_descriptor;
  }

  @Override
  public String toString()
  {
    return m_name;
  }
}
