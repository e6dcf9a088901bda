package oracle.dbtools.raptor.ssh.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.jcraft.jsch.Session;

/**
 * The SSH hosts that connections tunnel through: their descriptors by name, and the open session
 * of each.
 */
public class Client
{
  private static final Client INSTANCE = new Client();

  private final Store m_store = new Store();
  private final Map<HostDescriptor, Session> m_sessions = new ConcurrentHashMap<HostDescriptor, Session>();

  private Client()
  {
  }

  public static Client getInstance()
  {
    return INSTANCE;
  }

  public Store getStore()
  {
    return m_store;
  }

  /**
   * Keeps the open session of the host.
   */
  public void putConnection(HostDescriptor host, Session session)
  {
    m_sessions.put(host, session);
  }

  /**
   * Closes the session of the host (if one is open), so the next connection opens it anew.
   */
  public void closeConnection(HostDescriptor host)
  {
    Session s = host != null ? m_sessions.remove(host) : null;
    if (s != null)
    {
      s.disconnect();
    }
  }

  /**
   * An SSH host: its name, address and user.
   */
  public static class HostDescriptor
  {
    private final String m_name;
    private final String m_host;
    private final int m_port;
    private final String m_user;

    public HostDescriptor(String name, String host, int port, String user)
    {
      m_name = name;
      m_host = host;
      m_port = port;
      m_user = user;
    }

    public String getName()
    {
      return m_name;
    }

    public String getHost()
    {
      return m_host;
    }

    public int getPort()
    {
      return m_port;
    }

    public String getUser()
    {
      return m_user;
    }
  }

  /**
   * The SSH hosts by name.
   */
  public static class Store
  {
    private final Map<String, HostDescriptor> m_hosts = new ConcurrentHashMap<String, HostDescriptor>();

    public void addHostDescriptor(HostDescriptor host)
    {
      m_hosts.put(host.getName(), host);
    }

    /**
     * @return the host of that name, or null
     */
    public HostDescriptor getHostDescriptor(String name)
    {
      return name != null ? m_hosts.get(name) : null;
    }
  }
}
