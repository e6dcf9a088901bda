// Stand-in for the IDE host API (not rebuilt here): a help topic id.
package oracle.ide.help;

public class HelpInfo
{
  private final String _topicId;

  public HelpInfo(String topicId)
  {
    _topicId = topicId;
  }

  public String getTopicId()
  {
    return _topicId;
  }
}
