package oracle.dbtools.raptor.utils;

/**
 * Prepares each new or re-opened connection (session settings, properties).
 */
public interface ConnectionInitializer
{
  void initializeConnection(ConnectionDetails details);
}
