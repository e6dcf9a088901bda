package oracle.dbtools.connections.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.connections.ConnectionReferenceable;
import oracle.jdeveloper.db.adapter.OracleConnectionCreator;

/**
 * A JDBC connection described by its properties. {@link #getConnection()} opens a new connection,
 * asking for the password through the password prompter when none is held.
 */
public final class DatabaseProvider implements ConnectionReferenceable
{
  /**
   * Collects the properties of a provider.
   */
  public static final class Builder
  {
    private final String m_name;
    private final Properties m_props = new Properties();

    private Builder(String name)
    {
      m_name = name;
    }

    public Builder property(String key, String value)
    {
      m_props.setProperty(key, value);
      return this;
    }

    public DatabaseProvider build()
    {
      Properties props = new Properties();
      props.putAll(m_props);
      return new DatabaseProvider(m_name, props);
    }
  }

  /**
   * @param name the connection name, or null for a provider not tied to a stored connection
   */
  public static Builder builder(String name)
  {
    return new Builder(name);
  }

  private final String m_name;
  private final Properties m_props;

  private DatabaseProvider(String name, Properties props)
  {
    m_name = name;
    m_props = props;
  }

  public String getName()
  {
    return m_name;
  }

  /**
   * The provider's own properties (not a copy).
   */
  public Properties getProperties()
  {
    return m_props;
  }

  ConnectionCreator getConnectionCreator()
  {
    return props -> OracleConnectionCreator.getCreator().getConnection(props);
  }

  /**
   * Opens a new connection.
   */
  public Connection getConnection() throws SQLException
  {
    return DatabaseProviderHelper.getPasswordPrompter().promptForPassword(this);
  }
}
