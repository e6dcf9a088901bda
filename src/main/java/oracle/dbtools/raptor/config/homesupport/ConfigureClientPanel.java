/*
 * A dialog page where the user picks a client type and a directory, and can test that choice. The
 * page checks these into an OracleHome and passes it back and forth through the traversable
 * context under HOME_KEY. onEntry fills the controls from any home already in the context,
 * attaches the path listener and sets the OK button; onExit checks the input, stores the result
 * and detaches the listener. The Test button checks the same input and then starts a separate Java
 * process that exercises the chosen directory. createComponent must run before onEntry, because it
 * creates the listener that onEntry registers.
 */
package oracle.dbtools.raptor.config.homesupport;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import oracle.dbtools.raptor.config.PreferencesArb;
import oracle.dbtools.raptor.config.homesupport.OracleHomeSettings.OracleHome;
import oracle.dbtools.raptor.startup.OracleHomeType;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Fill;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Inset;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Spring;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.ui.dialogs.DialogTraversable;
import oracle.ide.Ide;
import oracle.ide.controls.NonNullableComboBoxModel;
import oracle.ide.net.URLFileSystem;
import oracle.ide.panels.DialogCallbacks;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.runner.SimpleProcess;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.util.ModelUtil;

final class ConfigureClientPanel extends DialogTraversable
{
  /**
   * Key under which OracleClientPanel and this page exchange the OracleHome, both in the dialog's
   * Namespace and in the traversable context.
   */
  static final String HOME_KEY = "Dialog.Home";
  private static final String TEST_CLIENT_CMD = "AdvancedInfo.TestClient";

  private JPanel m_content;
  private JComboBox m_cmbType;
  /**
   * Directory chooser whose first child must be a JComboBox with a text editor, because
   * getPathDocument relies on that to listen for typing.
   */
  URLFileChooser.URLFileChooserPanel m_pnlDir;
  private JButton m_btnTest;
  private DialogCallbacks m_dc;
  private DocumentListener m_pathListener;

  public ConfigureClientPanel()
  {
    // Offers every OracleHomeType, but getHome and checkOKState still check the selection for
    // null.
    m_cmbType = new JComboBox(new NonNullableComboBoxModel(OracleHomeType.values()));
    
    m_pnlDir = URLFileChooser.createURLFileChooserPanel(0,
                                                        null, false);
    
    m_btnTest = new JButton();
    // If getHome rejects the input, the catch below shows its message and no process is started.
    m_btnTest.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          try 
          {
            OracleHome home = getHome();
            OracleHomeType type = home.getType();
        
            String homeDirName = Ide.getProductHomeDirectory();
            File homeDir = new File(homeDirName);      
            File libDir = new File(homeDir, "lib");
            File supportJar =
                new File(libDir, "oracle.sqldeveloper.homesupport.jar");
        
            String javaHome = System.getProperty("java.home");
            File javaHomeDir = new File(javaHome);
            File binDir = new File(javaHomeDir, "bin");
            File java = new File(binDir, "java");
        
            // The child JVM runs the homesupport jar from the product lib directory and gets this
            // JVM's user.language, user.country and java.library.path. Its last argument is the
            // home as a filesystem path, which the type's tester class receives.
            String[] cmd = 
            {
                java.getAbsolutePath(), 
                "-classpath", supportJar.getAbsolutePath(),
                "-Duser.language=" + System.getProperty("user.language"),
                "-Duser.country=" + System.getProperty("user.country"),
                "-Djava.library.path=" +
                System.getProperty("java.library.path"), 
                type.getTesterClass(),
                URLFileSystem.getPath(home.getLocation())
            };
        
            // The process runs from the IDE bin directory under a localized log label, without
            // logging its command or start directory and without being added to the processes
            // folder.
            SimpleProcess proc = new SimpleProcess(cmd);
            proc.setWorkingDirectory(new File(Ide.getBinDirectory()));
            proc.setLabel(PreferencesArb.getString("LOG_PAGE_CLIENT_TEST"));
            proc.setLogCommandString(false);
            proc.setLogStartDirectory(false);
            proc.setAddToProcessesFolder(false);
            proc.exec();
          }
          catch (TraversalException te)
          {
            // The exception carries a localized message from getHome, shown over this page's
            // component.
            te.showMessageDialog(getComponent());
          }
        }
      });
    
    m_btnTest.setActionCommand(TEST_CLIENT_CMD);
    ResourceUtils.resButton(m_btnTest, PreferencesArb.getString("BUTTON_TEST"));
  }

  JButton getTestButton()
  {
    return m_btnTest;
  }

  @Override
  public void onExit(TraversableContext context) throws TraversalException
  {
    // If getHome throws here, the listener removal below does not run and the context keeps its
    // previous home.
    context.put(HOME_KEY, getHome());
    getPathDocument().removeDocumentListener(m_pathListener);
  }

  /**
   * The document of the path field: the editor of the combo box that is the directory panel's
   * first component.
   */
  private Document getPathDocument()
  {
    // If component 0 is not a JComboBox or its editor is not a JTextComponent, the casts throw
    // ClassCastException.
    return ((JTextComponent)((JComboBox)m_pnlDir.getComponent(0)).getEditor().getEditorComponent()).getDocument();
  }

  /**
   * Checks run in order: type, then a null location, then existence, then directory. The first
   * failure throws a TraversalException with a localized message, and location messages show the
   * platform path.
   */
  private OracleHome getHome() throws TraversalException
  {
    OracleHomeType type = (OracleHomeType)m_cmbType.getSelectedItem();
    if (type == null)
    {
      throw new TraversalException(
                  PreferencesArb.getString("MESSAGE_MISSING_CLIENT_TYPE"));
    }
    
    URL loc = m_pnlDir.getSelectedURL();
    if (loc == null)
    {
      throw new TraversalException(
              PreferencesArb.getString("MESSAGE_MISSING_CLIENT_LOC"));
    }
    else if (! URLFileSystem.exists(loc))
    {
      throw new TraversalException(
              PreferencesArb.format("MESSAGE_CLIENT_LOC_NOT_EXISTS",
                                    URLFileSystem.getPlatformPathName(loc)));
    }
    else if (! URLFileSystem.isDirectory(loc))
    {
      throw new TraversalException(
              PreferencesArb.format("MESSAGE_CLIENT_LOC_NOT_DIRECTORY",
                                    URLFileSystem.getPlatformPathName(loc)));      
    }

    // Returns a new object on each call, so callers compare homes with equals, which checks type
    // and location.
    return new OracleHome(loc, type);
  }

  @Override
  public void onEntry(TraversableContext context)
  {
    // m_dc must be set before checkOKState runs, both below and in later document events.
    m_dc = context.getDialogCallbacks();
    OracleHome home = (OracleHome)context.get(HOME_KEY);
    if (home != null)
    {
      m_cmbType.setSelectedItem(home.getType());
      m_pnlDir.setSelectedURL(home.getLocation());    
    }
    // Added on each entry and removed in onExit, so the listener is not registered twice after a
    // normal exit and re-entry.
    getPathDocument().addDocumentListener(m_pathListener);
    checkOKState();
  }
  /**
   * Gets the helpId
   */
  @Override
  public String getHelpID()
  {
    return      "f1_oracleclientconfig_html";
  }

  @Override
  protected Component createComponent()
  {
    m_content = LayoutControl.GBC.createPanel();

    // Every kind of edit to the path text rechecks the OK button. Changing the type combo has no
    // listener, so it does not.
    m_pathListener = new DocumentListener()
    {
      public void removeUpdate(DocumentEvent e)
      {
        checkOKState();
      }

      public void insertUpdate(DocumentEvent e)
      {
        checkOKState();
      }

      public void changedUpdate(DocumentEvent e)
      {
        checkOKState();
      }
    };   
  
    m_pnlDir.setSelectionMode(0);
    m_pnlDir.setSelectionScope(1);
    m_pnlDir.setShowJarsAsDirs(false);
    m_pnlDir.setPathContext("ConfigClientPanel.Dialog.Home");
    
    // Limit the preferred width of the path field.
    Dimension d = m_pnlDir.getPreferredSize();
    final int MAX_PATH_LEN = 200;
    // Caps only the preferred width: 350 becomes 200 and 150 stays 150. The height is kept.
    int width = d.width > MAX_PATH_LEN ? MAX_PATH_LEN : d.width;
    m_pnlDir.setPreferredSize(new Dimension(width, d.height));
    
    JLabel label;

    label = new JLabel();
    ResourceUtils.resLabel(label, m_cmbType, 
                           PreferencesArb.getString("LABEL_CLIENT_TYPE"));
    
    // Row 0 holds the type label and combo. Row 1 holds the location label and the chooser, which
    // uses Fill.X and Spring.X.
    m_content.add(label, 
                  LayoutControl.GBC.gbc(0, 0, 1, 1, Inset.FIRST_LINE_START_COMP));
    
    m_content.add(m_cmbType, 
                  LayoutControl.GBC.gbc(1, 0, 1, 1, 
                                        Inset.FIRST_LINE_LABEL2CONTROL_COMP));

    label = new JLabel();
    ResourceUtils.resLabel(label, m_pnlDir, 
                           PreferencesArb.getString("LABEL_LOCATION"));
    
    m_content.add(label, 
                  LayoutControl.GBC.gbc(0, 1, 1, 1, Inset.LINE_START_COMP));
    
    m_content.add(m_pnlDir, 
                  LayoutControl.GBC.gbc(1, 1, 1, 1, 
                                        Inset.LINE_LABEL2CONTROL_COMP, 
                                        Fill.X, Spring.X));
    
    return m_content;
  }

  @Override
  public Component getInitialFocusComponent()
  {
    return m_pnlDir;
  }

  /**
   * A looser check than getHome. It needs a type and a file: URL that exists, but not a directory,
   * so OK can be enabled for a plain file that onExit then rejects. Non-file protocols keep OK
   * disabled.
   */
  private void checkOKState()
  {
    boolean enable = false;
    if (m_cmbType.getSelectedItem() != null)
    {
      URL location = m_pnlDir.getSelectedURL();      
      
      if (location != null)
      {          
        if (ModelUtil.areEqual(location.getProtocol(), "file"))
        {
          if (URLFileSystem.exists(location))
            enable = true;
        }
      }
    }
  
    m_dc.enableOKButton(enable);
  }
}
