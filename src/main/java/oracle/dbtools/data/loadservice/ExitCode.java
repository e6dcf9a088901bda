package oracle.dbtools.data.loadservice;

import oracle.dbtools.importer.ImportResources;

/**
 * Outcome of a load, import, export or deploy step, ordered by severity. The message is shared
 * by every user of a constant, so callers set it just before they report it.
 */
public enum ExitCode
{
  EXIT_SUCCESS(0, "SUCCESS"),
  EXIT_WARNING(1, "WARNING"),
  EXIT_ERROR(2, "ERROR"),
  EXIT_SEVERE(3, "SEVERE");

  private final int m_severity;
  private String m_shortMessage;
  private String m_message = "";

  private ExitCode(int severity, String shortMessage)
  {
    m_severity = severity;
    m_shortMessage = shortMessage;
  }

  public int getSeverity()
  {
    return m_severity;
  }

  /**
   * @return the short message as set; the callers put it before the message with a separator of their own
   */
  public String getShortMessage()
  {
    return m_shortMessage;
  }

  public void setShortMessage(String shortMessage)
  {
    m_shortMessage = shortMessage == null ? "" : shortMessage;
  }

  public String getMessage()
  {
    return m_message;
  }

  public void setMessage(String message)
  {
    m_message = message == null ? "" : message;
  }

  /**
   * @return the translated label of this code, e.g. the text of EXIT_SUCCESS_LABEL
   */
  public String toStringTranslated()
  {
    return ImportResources.getString(name() + "_LABEL");
  }
}
