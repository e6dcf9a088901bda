/*
 * A preferences page for the SQL*Plus executable path: onEntry loads the path stored under
 * SQLPLUS_EXECUTABLE in the context's DBConfig into a file chooser, and onExit writes the chosen
 * file back as a platform path name.
 */
package oracle.dbtools.raptor.config;

import java.awt.GridBagLayout;
import java.net.URL;

import javax.swing.JLabel;

import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.javatools.util.ModelUtil;

/**
 * The worksheet preference that names the SQL*Plus executable (DBConfig "SQLPLUS_EXECUTABLE").
 */
public final class SQLPlusFileChooser extends DefaultTraversablePanel
{
  private static final long serialVersionUID = 1L;

  static final String KEY = "SQLPLUS_EXECUTABLE";

  private final URLFileChooser.URLFileChooserPanel m_filePanel =
    URLFileChooser.createURLFileChooserPanel(0, PreferencesArb.getString(PreferencesArb.SQLPLUS_EXECUTABLE),
                                             PreferencesArb.getString(PreferencesArb.SQLPLUS_BROWSE_TEXT), true, true);

  public SQLPlusFileChooser()
  {
    setLayout(new GridBagLayout());
    m_filePanel.setSelectionMode(0);
    m_filePanel.setPathContext(KEY);
    // Row 0 holds the chooser, stretched across the width; the hint label sits under it in row 1.
    add(m_filePanel, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.NONE, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
    add(new JLabel(PreferencesArb.getString(PreferencesArb.SQLPLUS_HINT_TEXT)),
        LayoutControl.GBC.gbc(0, 1, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
  }

  @Override
  public void onEntry(TraversableContext context)
  {
    String path = DBConfig.getInstance(context).getString(KEY);
    // A null or empty stored path clears the selection rather than building a file URL from
    // nothing.
    m_filePanel.setSelectedURL(ModelUtil.hasLength(path) ? URLFactory.newFileURL(path) : null);
  }

  @Override
  public void onExit(TraversableContext context)
  {
    URL url = m_filePanel.getSelectedURL();
    // No selection is stored as an empty string, which onEntry reads back as no file.
    DBConfig.getInstance(context).putString(KEY, url != null ? URLFileSystem.getPlatformPathName(url) : "");
  }
}
