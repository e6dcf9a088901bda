// Stand-in for the IDE host API (not rebuilt here): the environment options (file encoding, line terminator),
// kept in the IDE settings.
package oracle.ide.config;

import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.javatools.data.HashStructure;

public class EnvironOptions
{
  public static final String KEY = "environment-options";

  /** Line terminator kinds: the platform's, CR LF, LF, CR. */
  public static final int PLATFORM = 0;
  public static final int CRLF = 1;
  public static final int LF = 2;
  public static final int CR = 3;

  private final HashStructure _hash;
  private final List<ChangeListener> _listeners = new CopyOnWriteArrayList<ChangeListener>();

  EnvironOptions(HashStructure hash)
  {
    _hash = hash;
  }

  public String getEncoding()
  {
    return _hash.getString("encoding", Charset.defaultCharset().name());
  }

  /** Changes the options; the change listeners hear of it. */
  public void set(String encoding, int lineTerminator)
  {
    _hash.putString("encoding", encoding);
    _hash.putInt("lineTerminator", lineTerminator);
    ChangeEvent e = new ChangeEvent(this);
    for (ChangeListener l : _listeners)
    {
      l.stateChanged(e);
    }
  }

  public int getLineTerminator()
  {
    return _hash.getInt("lineTerminator", PLATFORM);
  }

  public String getLineBreakSequence()
  {
    switch (getLineTerminator())
    {
      case CRLF:
        return "\r\n";
      case LF:
        return "\n";
      case CR:
        return "\r";
      default:
        return System.lineSeparator();
    }
  }

  public void addChangeListener(ChangeListener listener)
  {
    _listeners.add(listener);
  }

  public void removeChangeListener(ChangeListener listener)
  {
    _listeners.remove(listener);
  }
}
