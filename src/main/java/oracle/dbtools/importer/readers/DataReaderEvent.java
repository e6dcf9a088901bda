package oracle.dbtools.importer.readers;

/**
 * A notice from a data reader to its listeners, e.g. that the preview must be read again.
 */
public class DataReaderEvent
{
  private final String m_message;

  public DataReaderEvent(String message)
  {
    m_message = message;
  }

  public String getMessage()
  {
    return m_message;
  }
}
