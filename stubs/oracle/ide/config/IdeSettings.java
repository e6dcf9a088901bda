// Stand-in for the IDE host API (not rebuilt here): the IDE's own settings (environment options, key strokes,
// legacy data handed over by extensions), kept in ide-settings.xml of the settings folder.
package oracle.ide.config;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import oracle.ide.keyboard.KeyStrokeOptions;
import oracle.ide.resource.EnvironOptionsArb;
import oracle.ide.resource.ExtensionBundle;
import oracle.ide.util.Encodings;
import oracle.ide.util.ResourceUtils;

public class IdeSettings
{
  private final SettingsFile _file;
  private final Map<String, Object> _data = new ConcurrentHashMap<String, Object>();
  private final KeyStrokeOptions _keyStrokes = new KeyStrokeOptions();
  private volatile boolean _askExit;

  private IdeSettings(File file)
  {
    _file = new SettingsFile(file);
    _data.put(EnvironOptions.KEY, new EnvironOptions(_file.getProperties().getOrCreateHashStructure(EnvironOptions.KEY)));
    _file.getProperties().markDirty(false);
  }

  public static IdeSettings load(File file)
  {
    return new IdeSettings(file);
  }

  /** The settings object of that key ("environment-options", or what was put as legacy data). */
  public Object getData(String key)
  {
    return _data.get(key);
  }

  /** Settings an extension keeps elsewhere, handed over to be found under the key. */
  public void putLegacyData(String key, Object data)
  {
    _data.put(key, data);
  }

  public KeyStrokeOptions getKeyStrokeOptions()
  {
    return _keyStrokes;
  }

  /** A change needs a restart: the user is told so when leaving. */
  public void setAskExit(boolean askExit)
  {
    _askExit = askExit;
  }

  /**
   * The settings dialog opened at the page path; the environment page (the one page this host has) edits the
   * encoding and the line terminator.
   */
  public void showDialog(Component parent, String[] pagePath)
  {
    if (GraphicsEnvironment.isHeadless())
    {
      return;
    }
    EnvironOptions options = (EnvironOptions) getData(EnvironOptions.KEY);
    JComboBox<String> encoding = new JComboBox<String>();
    Encodings.initComboBox(encoding, true, options.getEncoding());
    String[] terminators = { EnvironOptionsArb.getString(22), EnvironOptionsArb.getString(23),
                             EnvironOptionsArb.getString(24), EnvironOptionsArb.getString(25) };
    JComboBox<String> terminator = new JComboBox<String>(terminators);
    terminator.setSelectedIndex(Math.max(0, Math.min(3, options.getLineTerminator())));
    JPanel panel = new JPanel(new GridLayout(2, 2, 4, 4));
    panel.add(new JLabel("Encoding:"));
    panel.add(encoding);
    JLabel label = new JLabel();
    ResourceUtils.resLabel(label, terminator, EnvironOptionsArb.getString(20));
    panel.add(label);
    panel.add(terminator);
    String title = pagePath != null && pagePath.length > 0 ? pagePath[pagePath.length - 1] : ExtensionBundle.get("ENVIRONMENT_SETTINGS");
    if (JOptionPane.showConfirmDialog(parent, panel, title, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
    {
      options.set(String.valueOf(encoding.getSelectedItem()), terminator.getSelectedIndex());
      save();
    }
  }

  public void save()
  {
    _file.save();
  }
}
