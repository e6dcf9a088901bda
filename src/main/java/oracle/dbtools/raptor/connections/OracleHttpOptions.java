/*
 * An options tab that edits a connection's HTTP proxy setting: no proxy, the IDE-wide proxy, or a
 * custom host and port. updatePrompts copies a Properties set into the radio buttons and fields,
 * falling back to older keys when the current ones are absent. generateProperties writes the
 * current choice back under the current keys only. createUI is reached once through the base
 * class, and it keeps the host and port fields enabled only while the custom option is selected.
 */
package oracle.dbtools.raptor.connections;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import oracle.dbtools.raptor.explorer.dt.dialog.ConnectionDialogArb;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.ide.util.ResourceUtils;

public class OracleHttpOptions extends OracleOptionsPanel {

  /**
   * Holds a ProxyMode constant name, which updatePrompts parses with valueOf.
   */
  public static final String PROXY_MODE = "sqldev.http.proxymode";

  public static final String PROXY_HOST = "sqldev.http.proxy.host";

  public static final String PROXY_PORT = "sqldev.http.proxy.port";

  /**
   * Older keys, read only when the matching new key is missing and never written back.
   */
  private static final String LEGACY_USE_PROXY = "sqldev.cloud.useproxy";

  private static final String LEGACY_PROXY_HOST = "sqldev.cloud.proxy.host";

  private static final String LEGACY_PROXY_PORT = "sqldev.cloud.proxy.port";

  /**
   * Stored by constant name, for example "CUSTOM", so renaming a constant would stop stored values
   * from parsing.
   */
  public enum ProxyMode {
    NONE, IDE, CUSTOM
  }

  /**
   * The controls exist from construction, so updatePrompts and clear can set them before createUI
   * has laid them out.
   */
  private JRadioButton radNoProxy = new JRadioButton();

  private JRadioButton radIdeProxy = new JRadioButton();

  private JRadioButton radCustomProxy = new JRadioButton();

  private JTextField fldProxyHost = new JTextField();

  private JTextField fldProxyPort = new JTextField(5);

  /**
   * Writes all three keys on every call, including the host and port text when the mode is NONE or
   * IDE, so an entered custom address is kept when the mode is switched.
   */
  @Override
  public void generateProperties(Properties prop) {

    // With no button selected, the mode stays NONE.
    ProxyMode mode = ProxyMode.NONE;

    if (radIdeProxy.isSelected()) {
      mode = ProxyMode.IDE;
    }
    else if (radCustomProxy.isSelected()) {
      mode = ProxyMode.CUSTOM;
    }

    prop.setProperty(PROXY_MODE, mode.toString());

    prop.setProperty(PROXY_HOST, fldProxyHost.getText());
    prop.setProperty(PROXY_PORT, fldProxyPort.getText());
  }

  @Override
  public void updatePrompts(Properties prop) {

    ProxyMode mode = null;

    String modeValue = prop.getProperty(PROXY_MODE);

    // A stored value that is not a constant name makes valueOf throw IllegalArgumentException.
    if (modeValue != null) {
      // "mode" has a value; attempt to interpret it:
      mode = ProxyMode.valueOf(modeValue);
    }
    else {
      // use "legacy" properties to determine mode:
      String legacy = prop.getProperty(LEGACY_USE_PROXY);
      // Only the text "true", in any letter case, selects CUSTOM, and a missing or other value
      // gives NONE. The legacy keys have no way to express IDE mode.
      boolean b = (legacy != null) && Boolean.parseBoolean(legacy);
      mode = (b) ? ProxyMode.CUSTOM : ProxyMode.NONE;
    }

    // Selecting one button clears the others only after createUI has put the buttons into the
    // ButtonGroup.
    switch (mode) {
      case NONE: {
        radNoProxy.setSelected(true);
        break;
      }
      case IDE: {
        radIdeProxy.setSelected(true);
        break;
      }
      case CUSTOM: {
        radCustomProxy.setSelected(true);
        break;
      }
    }

    // Each field prefers the current key, then the legacy key, then an empty string. For example,
    // if only sqldev.cloud.proxy.host is set, that host is shown.
    String proxyHost = prop.getProperty(PROXY_HOST);
    if (proxyHost == null) {
      // fallback on legacy property:
      proxyHost = prop.getProperty(LEGACY_PROXY_HOST);
    }

    fldProxyHost.setText(proxyHost != null ? proxyHost : "");

    String proxyPort = prop.getProperty(PROXY_PORT);
    if (proxyPort == null) {
      // fallback on legacy property:
      proxyPort = prop.getProperty(LEGACY_PROXY_PORT);
    }

    fldProxyPort.setText(proxyPort != null ? proxyPort : "");
  }

  /**
   * Resets to no proxy with empty fields, and setDefaultPrompts reuses this same state.
   */
  @Override
  public void clear() {
    radNoProxy.setSelected(true);
    fldProxyHost.setText("");
    fldProxyPort.setText("");
  }

  @Override
  public void setDefaultPrompts() {
    clear();
  }

  @Override
  protected Component createUI() {
    JPanel split = GBC.createPanel();

    ButtonGroup proxyOpts = new ButtonGroup();

    ResourceUtils.resButton(radNoProxy, ConnectionDialogArb
        .getString("HTTP_PROXY_OPTION_NONE"));
    proxyOpts.add(radNoProxy);

    GBC.Inset inset = GBC.Inset.FIRST_LINE_START_COMP;
    split.add(radNoProxy, GBC.gbc(0, 0, 1, 1, inset));

    ResourceUtils.resButton(radIdeProxy, ConnectionDialogArb
        .getString("HTTP_PROXY_OPTION_GLOBAL"));
    proxyOpts.add(radIdeProxy);

    inset = GBC.Inset.LINE_START_COMP;
    split.add(radIdeProxy, GBC.gbc(0, 1, 1, 1, inset));

    ResourceUtils.resButton(radCustomProxy, ConnectionDialogArb
        .getString("HTTP_PROXY_OPTION_CUSTOM"));

    // Keeps host and port enabled only while the custom button is selected. The direct call below
    // sets the starting state before any change event has fired.
    radCustomProxy.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        updateProxyState(radCustomProxy.isSelected());
      }
    });

    updateProxyState(radCustomProxy.isSelected());

    proxyOpts.add(radCustomProxy);

    inset = GBC.Inset.LINE_START_COMP;
    split.add(radCustomProxy, GBC.gbc(0, 2, 1, 1, inset));

    // Host and port share a nested panel, which is added as a single row below the three options.
    JPanel customOpts = GBC.createPanel();

    // host / port
    JLabel lbl = new JLabel();
    ResourceUtils.resLabel(lbl, fldProxyHost, ConnectionDialogArb.getString("LABEL_HTTP_PROXY_HOST"));
    inset = GBC.Inset.LINE_START_COMP;
    customOpts.add(lbl, GBC.gbc(0, 0, 1, 1, inset));

    inset = GBC.Inset.LINE_LABEL2CONTROL_COMP;
    customOpts.add(fldProxyHost, GBC.gbc(1, 0, 1, 1, inset, GBC.Fill.X, GBC.Spring.X));

    lbl = new JLabel();
    ResourceUtils.resLabel(lbl, fldProxyPort, ConnectionDialogArb.getString("LABEL_HTTP_PROXY_PORT"));
    inset = GBC.Inset.LINE_CONTROL2CONTROL_COMP;
    customOpts.add(lbl, GBC.gbc(2, 0, 1, 1, inset));

    inset = GBC.Inset.LINE_LABEL2CONTROL_COMP;
    customOpts.add(fldProxyPort, GBC.gbc(3, 0, 1, 1, inset, GBC.Fill.X));

    // add to split
    inset = GBC.Inset.LINE_LABEL2CONTROL_COMP;
    split.add(customOpts, GBC.gbc(0, 3, 1, 1, inset, GBC.Fill.X, GBC.Spring.X));
    
    // Guarantees one option is selected when updatePrompts has not chosen one before the UI is
    // built.
    if (proxyOpts.getSelection() == null) {
      radNoProxy.setSelected(true);
    }

    return split;
  }

  @Override
  public String getLabel() {
	  return ConnectionDialogArb.getString("HTTP_PROXY_TAB");
  }

  private void updateProxyState(boolean b) {
    fldProxyHost.setEnabled(b);
    fldProxyPort.setEnabled(b);
  }
}
