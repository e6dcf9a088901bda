// Stand-in for the IDE host API (not rebuilt here): help topics of components. No help book ships with this
// program, so showing help tells the user which topic is missing.
package oracle.ide.help;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JOptionPane;

import oracle.ide.Ide;

public class HelpSystem
{
  private static final HelpSystem s_instance = new HelpSystem();

  private final Map<Component, String> _topics = new WeakHashMap<Component, String>();

  public static HelpSystem getHelpSystem()
  {
    return s_instance;
  }

  public synchronized void registerTopic(Component component, String topicId)
  {
    _topics.put(component, topicId);
  }

  /** The topic of the component or of the nearest parent that has one. */
  public void showHelp(Component component)
  {
    String topic = null;
    synchronized (this)
    {
      for (Component c = component; c != null && topic == null; c = c.getParent())
      {
        topic = _topics.get(c);
      }
    }
    showHelp(new HelpInfo(topic));
  }

  public void showHelp(HelpInfo info)
  {
    if (!GraphicsEnvironment.isHeadless())
    {
      JOptionPane.showMessageDialog(Ide.getMainWindow(), "No help is installed for topic " + info.getTopicId() + ".",
                                    "Help", JOptionPane.INFORMATION_MESSAGE);
    }
  }
}
