/*
 * Pairs a JDBC connection with a name and fills in the missing one on demand. getConnection looks
 * the connection up again by name whenever the held one is null or closed, and getConnectionName
 * resolves the name once from the connection and keeps it. Both getters lock the instance, and
 * equals and hashCode go through them, so comparing identifiers may trigger a lookup.
 */
package oracle.dbtools.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A connection identifier that resolves the missing side (name or connection) through the
 * connection resolver of {@link ConnectionSupport}.
 */
public class DefaultConnectionIdentifier implements ConnectionIdentifier
{
  private String m_name;
  private Connection m_conn;

  protected DefaultConnectionIdentifier(String name, Connection conn)
  {
    m_name = name;
    m_conn = conn;
  }

  public static DefaultConnectionIdentifier createIdentifier(Connection conn)
  {
    return new DefaultConnectionIdentifier(null, conn);
  }

  public static DefaultConnectionIdentifier createIdentifier(String name, Connection conn)
  {
    return new DefaultConnectionIdentifier(name, conn);
  }

  @Override
  public synchronized Connection getConnection()
  {
    // a closed session (a Reconnect opened a new one) is looked up again by the name
    if (m_name != null && (m_conn == null || closed(m_conn)))
    {
      // Replaces the stored connection, so later calls reuse it until it too is null or closed.
      m_conn = ConnectionSupport.resolveConnection(m_name);
    }
    return m_conn;
  }

  private static boolean closed(Connection c)
  {
    try
    {
      return c.isClosed();
    }
    catch (SQLException e)
    {
      // A connection whose state cannot be read counts as closed, so a named identifier looks it
      // up again.
      return true;
    }
  }

  @Override
  public synchronized String getConnectionName()
  {
    if (m_name == null && m_conn != null)
    {
      // Once found, the name is kept and never resolved again.
      m_name = ConnectionSupport.resolveConnectionName(m_conn);
    }
    return m_name;
  }

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof ConnectionIdentifier))
    {
      return false;
    }
    ConnectionIdentifier other = (ConnectionIdentifier) o;
    Connection c = getConnection();
    // Connections compare by identity; with no connection the names must match, and an identifier
    // with neither is not equal even to itself.
    return c != null ? c == other.getConnection()
        : getConnectionName() != null && getConnectionName().equals(other.getConnectionName());
  }

  @Override
  public int hashCode()
  {
    Connection c = getConnection();
    // Follows equals: the connection's identity hash, else the name's hash, else 0.
    return c != null ? System.identityHashCode(c) : (getConnectionName() != null ? getConnectionName().hashCode() : 0);
  }

  @Override
  public String toString()
  {
    return "ConnectionIdentifier[" + getConnectionName() + "]";
  }
}
