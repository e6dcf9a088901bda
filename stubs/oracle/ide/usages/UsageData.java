// Stand-in for the IDE host API (not rebuilt here): one usage event: its id, source and properties.
package oracle.ide.usages;

import oracle.javatools.data.HashStructure;

public class UsageData
{
  private String _eventId;
  private String _eventSource;
  private HashStructure _properties;

  UsageData()
  {
  }

  public void setEventId(String id)
  {
    _eventId = id;
  }

  public void setEventSource(String source)
  {
    _eventSource = source;
  }

  public void setProperties(HashStructure properties)
  {
    _properties = properties;
  }

  @Override
  public String toString()
  {
    return _eventId + " " + _eventSource + " " + _properties;
  }
}
