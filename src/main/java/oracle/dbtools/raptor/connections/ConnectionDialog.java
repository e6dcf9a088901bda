/*
 * Provides the modal connection editor: a table of saved connections from one named store on the
 * left and, on the right, a name field, an editor color, a type drop-down and one card per
 * connection type whose drivers can be loaded. Selecting a table row copies that connection's
 * properties into the name, the color and the matching type panel. The Save, Clear, Test and
 * Connect buttons and the Enter key all route through processButtons. Test and Connect run the
 * type panel's test on a progress task and report through showStatus, which posts to the event
 * thread. The static launch methods build the panel, bind its store before any name, show the
 * dialog and return the chosen name, or null when cancelled.
 */
package oracle.dbtools.raptor.connections;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.MutableComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.connections.db.DatabaseProviderHelper;
import oracle.dbtools.connections.db.PasswordPrompter;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.conntypes.RaptorClassLoader;
import oracle.dbtools.raptor.dialogs.conn.ConnectionPrompt;
import oracle.dbtools.raptor.explorer.dt.dialog.ConnectionDialogArb;
import oracle.dbtools.raptor.navigator.db.DBNavigatorWindow;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Fill;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Ide;
import oracle.ide.controls.CustomColorChoice;
import oracle.ide.controls.SmallSquareButton;
import oracle.ide.dialogs.DialogSizeKeeper;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.ProgressException;
import oracle.ide.dialogs.ProgressRunnable;
import oracle.ide.help.HelpSystem;
import oracle.ide.model.Element;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.ResourceUtils;
import oracle.ide.view.View;
import oracle.javatools.clipboard.ClipboardStack;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.util.ModelUtil;
import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.db.ConnectionInfo;
import oracle.jdeveloper.db.DatabaseConnectionStores;
import oracle.jdeveloper.db.DatabaseConnections;

/**
 * m_store must be set through setConnectionStore before any save, connect or name lookup, since
 * those methods read it without a null check.
 */
public class ConnectionDialog extends JPanel {
  
  /**
   * Minimum dialog width and height, applied once by SetMinSizer and seeded as the remembered size
   * when no size property exists yet.
   */
  private static final int MIN_WIDTH = 780;
  private static final int MIN_HEIGHT = 500;
  
  /**
   * An item for the connection type drop-down containing the tab GUI and
   * meta-data.
   */
  private static class ConnectionTypeEntry {
    private final String typeName;
    private final Component gui;
    private final IConnectionPanel connPanel;

    /**
     * Stacks the panel's authentication UI, when it has one, above the panel itself in a vertical
     * box that becomes the card.
     */
    private ConnectionTypeEntry(String typeName, IConnectionPanel connPanel) {
      this.typeName = typeName;
      this.connPanel = connPanel;
      Box vbox = new Box(BoxLayout.Y_AXIS);
      Component authUI = connPanel.getAuthenticationPanel().getUI();
      if (authUI != null){
          vbox.add(authUI);
      }
      vbox.add(connPanel);
      this.gui = vbox;
    }

    public Component getUI() {
      return gui;
    }

    public String getConnectionType() {
      return typeName;
    }

    public IConnectionPanel getConnectionDetail() {
      return connPanel;
    }

    @Override
    public String toString() {
      return getConnectionType();
    }
  }

  private JButton _btnTest = new JButton();
  private JButton _btnSave = new JButton();
  private JButton _btnClear = new JButton();
  private JButton _btnConnect = new JButton();

  private JTable _table = new JTable();
  /**
   * Its model holds one entry per registered type that passed the driver check, in registry order.
   */
  private JComboBox<ConnectionTypeEntry> _types = new JComboBox<ConnectionTypeEntry>();
  private JTextField tfdConnName = new JTextField(15);
  private JLabel lblStatus = new JLabel(ConnectionDialogArb.getString("CONNECTION_DIALOG_STATUS"));
  private SmallSquareButton copyBtn = new SmallSquareButton();
  /**
   * Set by initDialog; validation errors are parented to it and a successful connect closes it.
   */
  private JEWTDialog _dlg;
  /**
   * Shared Enter-key handler; every component it is attached to triggers the Connect command.
   */
  private KeyAdapter _enterKey;

  /**
   * The four command strings are compared by reference in processButtons, so a caller must pass
   * these exact instances for a branch to match.
   */
  private static final String CLEAR = Messages.getString("ConnectionDialog.0");

  private static final String TEST = Messages.getString("ConnectionDialog.1");

  private static final String SAVE = Messages.getString("ConnectionDialog.2");

  private static final String CONNECT = Messages.getString("ConnectionDialog.3");

  /**
   * A valid name contains only characters outside this set; an empty string also matches, so
   * blankness is checked separately in validateInput.
   */
  public static final String EXCLUSION_CHAR_PATTERN = "^[^<>:\\\"/\\\\|?*()%&'$^~#]*$";

  private DatabaseConnections m_store;

  /**
   * Name the dialog was opened for, or null; a save or connect under this same name is not asked
   * to confirm a replace.
   */
  private String m_initName;
  private CustomColorChoice connColor;
  
  public ConnectionDialog() {
    super();
    setLayout(new BorderLayout());
    JSplitPane jsp = new JSplitPane();
    jsp.setBorder(null);
    add(jsp, BorderLayout.CENTER);
    _table.setPreferredScrollableViewportSize(new Dimension(150, 0));
    // Any selection change, including one made by setConnectionName, reloads the form from the
    // selected row.
    _table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent selectionEvent) {
        tableFocusChanged();
      }
    });
    // Sets the tooltip to the text of the cell under the mouse pointer.
    _table.addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseMoved(MouseEvent e) {
        Point p = e.getPoint();
        int row = _table.rowAtPoint(p);
        int col = _table.columnAtPoint(p);
        Object o = _table.getValueAt(row, col);
        _table.setToolTipText(o.toString());
      }
    });
    JScrollPane jscp = new JScrollPane(_table);
    jscp.setSize(new Dimension(250, 250));
    jscp.setMaximumSize(new Dimension(300, 0));
    jscp.setMinimumSize(new Dimension(200, 0));
    jscp.setBorder(BorderFactory.createLineBorder(Color.lightGray));
    jsp.setLeftComponent(jscp);

    JPanel right = GBC.createPanel();

    JPanel namePanel = GBC.createPanel();
    JLabel lblName = new JLabel();
    ResourceUtils.resLabel(lblName, tfdConnName, "Name");
    namePanel.add(lblName, GBC.gbc(0, 0, 1, 1, GBC.Inset.FIRST_LINE_START_COMP));
    namePanel.add(tfdConnName, GBC.gbc(1, 0, 1, 1, GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP, GBC.Fill.X, GBC.Spring.X));
    JLabel lblColor = new JLabel();
    connColor = new CustomColorChoice();
    connColor.setTransparentAllowed(true);
    connColor.setTransparentLabelUsed(false);

    ResourceUtils.resLabel(lblColor, connColor, "Color");
    namePanel.add(connColor, GBC.gbc(2, 0, 1, 1, GBC.Inset.FIRST_LINE_CONTROL2CONTROL_COMP));
    namePanel.add(lblColor, GBC.gbc(3, 0, 1, 1, GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP));
    namePanel.add(Box.createHorizontalStrut(8), GBC.gbc(4, 0, 1, 1, GBC.Inset.NONE));

    JPanel typePanel = GBC.createPanel();
    JLabel lblType = new JLabel();
    ResourceUtils.resLabel(lblType, _types, ConnectionDialogArb.getString("CONNECTION_DIALOG_DETAILS_TYPE"));

    typePanel.add(lblType, GBC.gbc(0, 0, 1, 1, GBC.Inset.LINE_START_COMP));
    typePanel.add(_types, GBC.gbc(1, 0, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP));
    typePanel.add(Box.createGlue(), GBC.gbc(2, 0, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP, GBC.Fill.X, GBC.Spring.X));

    namePanel.add(typePanel, GBC.gbc(0, 1, 4, 1, GBC.Inset.NONE, Fill.X, GBC.Spring.X));

    right.add(namePanel, GBC.gbc(0, 0, 1, 1, GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP, Fill.X, GBC.Spring.X));

    final CardLayout cardLayout = new CardLayout();
    JPanel cards = new JPanel(cardLayout);
    // Type panels report through this provider, so their status and error messages reach the
    // shared status line and they can read the current name.
    IConnectionPanel.StateProvider stateProvider = new IConnectionPanel.StateProvider() {
      public void setStatus(String s) {
        showStatus(s, false);
      }
      public void setErrorState(String s) {
        showStatus(s, true);
      }
      public String getConnectionName() {
        return ConnectionDialog.this.getConnectionName();
      }
    };
    
    ArrayList<String> allTabs = ConnectionTypeRegistry.getTabNames();
    // Swallowing a null selection keeps a type selected once any entry exists;
    // getConnectionProperties and processButtons cast and use the selected item directly.
    MutableComboBoxModel<ConnectionTypeEntry> model = new DefaultComboBoxModel<ConnectionTypeEntry>(){
      // Ignores a null selection while the list has entries
      @Override
      public void setSelectedItem(Object anObject) {
        if(anObject==null && getSize() != 0){ 
          return;
        }
        super.setSelectedItem(anObject);
      }
    };
    // A type is shown only if at least one of its drivers has a class loader that can load it; a
    // type whose lookup or setup throws is reported in an error dialog and skipped.
    for (String tabName : allTabs) {
        try {
            IConnectionPanel iconnPanel = ConnectionTypeRegistry.getPanelFor(tabName);
            // only include if have supporting drivers
            boolean isValid = false;
            String[] drivers = iconnPanel.getSupportedDrivers();
            String firstDriver = null;
            // Every driver is tried even after one loads, and a failure on one driver only moves
            // on to the next.
            for (String driver : drivers) {
                try {
                    ClassLoader loader = RaptorClassLoader.findClassLoader(driver);
                    if (loader != null) {
                        loader.loadClass(driver);
                        isValid = true;
                    }
                } catch (Exception e) {
                    // Unable to find/load this driver; 
                    // carry on and try the next one, if any.
                }
            }
            if (!isValid) {
                continue;
            }
            // initUI runs only for types that passed the driver check, before the panel is wrapped
            // into its card.
            iconnPanel.initUI();
            
            iconnPanel.setStatusDisplay(stateProvider);
            ConnectionTypeEntry te = new ConnectionTypeEntry(tabName, iconnPanel);
            model.addElement(te);
            // The card is keyed by the tab name, which the item listener below uses to switch
            // cards.
            cards.add(te.getUI(), tabName);
        } catch (Exception e) {
            MessageDialog.error(Ide.getMainWindow(), Messages.getString("ConnectionDialog.7") + tabName + "\n" + e.getLocalizedMessage(), Messages.getString("ConnectionDialog.9"), "f1_connectiontype_load_err_html");
        }
    }

    _types.setModel(model);
    // Only SELECTED events switch the card; the DESELECTED event for the previous entry is
    // ignored.
    _types.addItemListener(event -> {
        if (ItemEvent.SELECTED == event.getStateChange()) {
            Object item = event.getItem();
            if (item instanceof ConnectionTypeEntry) {
                ConnectionTypeEntry connEntry = (ConnectionTypeEntry) item;
                cardLayout.show(cards, connEntry.getConnectionType());
            }
        }
    });

    right.add(cards, LayoutControl.GBC.gbc(0, 1, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP, Fill.XY, GBC.Spring.XY));
    right.add(Box.createHorizontalStrut(8), GBC.gbc(1, 1, 1, 1, GBC.Inset.NONE));

    jsp.setRightComponent(right);

    _btnSave.setActionCommand(SAVE);
    ResourceUtils.resButton(_btnSave, ConnectionDialogArb.getString("CONNECTION_DIALOG_BUTTON_SAVE"));

    _btnTest.setActionCommand(TEST);
    ResourceUtils.resButton(_btnTest, ConnectionDialogArb.getString("CONNECTION_DIALOG_BUTTON_TEST"));

    _btnClear.setActionCommand(CLEAR);
    ResourceUtils.resButton(_btnClear, ConnectionDialogArb.getString("CONNECTION_DIALOG_BUTTON_CLEAR"));

    _btnConnect.setActionCommand(CONNECT);
    ResourceUtils.resButton(_btnConnect, ConnectionDialogArb.getString("CONNECTION_DIALOG_BUTTON_CONNECT"));

    // Acts on release of Enter only, routing it to processButtons as Connect, which validates the
    // name before connecting.
    _enterKey = new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        int k = e.getKeyCode();
        char c = e.getKeyChar();
        if (k == KeyEvent.VK_ENTER) {
          processButtons(CONNECT);
        }
      }
    };
    
    JPanel status = GBC.createPanel();
    status.add(lblStatus, GBC.gbc(0, 0, 1, 1, GBC.Inset.FIRST_LINE_START_COMP, Fill.X, GBC.Spring.X));
    
    // Copies the current status text to the system clipboard after pushing the previous clipboard
    // content onto the clipboard stack.
    copyBtn.setAction(new AbstractAction("", OracleIcons.getIcon("copy.png")) {     
      {
        putValue(ACTION_COMMAND_KEY, getValue(NAME));
      }
     
      @Override
      public void actionPerformed(ActionEvent e) {
        final StringSelection sel = new StringSelection(lblStatus.getText());
        final Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
        ClipboardStack.pushCurrentClipboard();
        clip.setContents(sel, sel);
        copyBtn.setSelected(false);
      }
    });
    copyBtn.setToolTipText(oracle.dbtools.raptor.dialogs.Messages.getString("COPY_ERROR_MESSAGE_TOOLTIP"));
    // The binding is on this panel, so Ctrl+S anywhere in the focused window runs the same copy
    // action, even while the copy button is hidden.
    int i = JButton.WHEN_IN_FOCUSED_WINDOW;
    KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK);
    this.getInputMap(i).put(copy, "PRESS");
    this.getActionMap().put("PRESS", copyBtn.getAction());
    status.add(copyBtn, GBC.gbc(1, 0, 1, 1, GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP));
    // Hidden until showStatus reports an error.
    copyBtn.setVisible(false);
    
    add(status, BorderLayout.SOUTH);
    Ide.getMainWindow().getSize();
    // Panel minimum; the dialog itself gets the larger MIN_WIDTH by MIN_HEIGHT bound through
    // SetMinSizer in launch.
    setMinimumSize(new Dimension(750, 390));
    this.validate();
  }
  
  /**
   * Must run once, before the dialog is shown: it hooks the four buttons and the dialog's own
   * actions to processButtons, adds the buttons to the dialog and attaches Enter to the name
   * field.
   */
  public void initDialog(JEWTDialog _dlg) {
    this._dlg = _dlg;

    ActionListener alisten = new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        processButtons(actionEvent.getActionCommand());
      }
    };

    // Dialog-level actions reach processButtons too; commands other than the four constants match
    // no branch there.
    _dlg.addActionListener(alisten);
    _btnSave.addActionListener(alisten);
    _btnTest.addActionListener(alisten);
    _btnClear.addActionListener(alisten);
    _btnConnect.addActionListener(alisten);

    _btnSave.setMaximumSize(_btnSave.getMinimumSize());
    _btnTest.setMaximumSize(_btnTest.getMinimumSize());
    _btnClear.setMaximumSize(_btnClear.getMinimumSize());

    _dlg.addCustomButton(_btnSave);
    _dlg.addCustomButton(_btnClear);
    _dlg.addCustomButton(_btnTest);
    _dlg.addCustomButton(_btnConnect);
    tfdConnName.addKeyListener(_enterKey);
  }

  /**
   * Walks the component tree depth-first, adding the Enter handler to c and each descendant; AWT
   * keeps duplicate listeners, so attaching the same component twice fires Connect twice.
   */
  public void attachEnterKey(Component c) {
    c.addKeyListener(_enterKey);
    if (c instanceof Container) {
      for (int j = 0; j < ((Container) c).getComponentCount(); j++) {
        attachEnterKey(((Container) c).getComponent(j));
      }
    }
  }

  /**
   * Starts a fresh Properties holding the editor color as a signed RGB integer string when a color
   * is selected, then lets the selected type panel add its keys; for example opaque red,
   * 0xFFFF0000, is stored as -65536.
   */
  public Properties getConnectionProperties() {
    Properties p = new Properties();
    if(connColor.getSelectedColor() != null){
      p.setProperty("Connection-Color-For-Editors", ""+connColor.getSelectedColor().getRGB());
    }
    return ((ConnectionTypeEntry) _types.getSelectedItem()).getConnectionDetail().getConnectionProperties(p);
  }

  /**
   * Returns one Properties per stored connection, sorted by name ignoring case, each tagged with
   * its name under ConnName; an exception while listing or reading logs a warning and returns the
   * entries gathered so far.
   */
  private static List<Properties> getAllConnections(DatabaseConnections store) {
    List<Properties> connls = new ArrayList<Properties>();
    try {
      String[] connarr = store.listConnections().toArray(new String[0]);
      Arrays.sort(connarr, String.CASE_INSENSITIVE_ORDER);
      for (String connName : connarr) {
        Properties props = store.getProperties(connName);
        props.setProperty("ConnName", connName); //$NON-NLS-1$
        connls.add(props);
      }
    } catch (Exception e) {
      Logger.getLogger(ConnectionDialog.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }
    return connls;
  }

  /**
   * Selects the first drop-down entry whose panel reports the same connection type as the
   * RaptorConnectionType property and fills that panel from props; when none matches, the
   * selection and panels stay as they were.
   */
  private void setActivePanel(Properties props) {
    String connType = props.getProperty("RaptorConnectionType");
    ListModel<ConnectionTypeEntry> lmodel = _types.getModel();
    int sz = lmodel.getSize();
    for (int i = 0; i < sz; i++) {
      ConnectionTypeEntry ct = lmodel.getElementAt(i);
      if (ModelUtil.areEqual(connType, ct.getConnectionDetail().getConnectionType())) {
        _types.setSelectedIndex(i);
        ct.getConnectionDetail().updateProperties(props);
        break;
      }
    }
  }

  /**
   * Copies the selected row into the form: name, editor color and type panel; with no row selected
   * nothing changes.
   */
  public void tableFocusChanged() {
    if (_table.getSelectedRow() > -1) {
      Properties props = ((ConnectionModel) _table.getModel()).getRowData(_table.getSelectedRow());

      tfdConnName.setText(props.getProperty("ConnName"));
        String color = props.getProperty("Connection-Color-For-Editors");
        Color c = Color.LIGHT_GRAY;
        if (color != null) {
            try {
              // The stored value is the signed RGB integer written by getConnectionProperties, so
              // -65536 rebuilds opaque red; a missing or unparsable value leaves the chooser at
              // its previous color.
              c = new Color(Integer.parseInt(color));
              connColor.setClosestSelectedColor(c);
            } catch (NumberFormatException e){}
        }
        setActivePanel(props);
        _table.requestFocusInWindow();
    }
  }

  /**
   * Rejects a blank or whitespace-only name first, then a name containing any excluded character,
   * showing one error dialog and returning false; for example dev/test fails on the slash while
   * Sales DB 2 passes.
   */
  public boolean validateInput() {
    boolean retStatus = true;
    
    if(tfdConnName.getText() == null || tfdConnName.getText().trim().length() == 0) {  
        MessageDialog.error(_dlg, Messages.getString("ConnectionDialog.11"), Messages.getString("ConnectionDialog.12"), null); //$NON-NLS-1$
        retStatus = false;
    }
    
    else if (!Pattern.matches(EXCLUSION_CHAR_PATTERN, tfdConnName.getText())) {
        MessageDialog.error(_dlg, Messages.getString("ConnectionDialog.13"), Messages.getString("ConnectionDialog.12"), null); //$NON-NLS-1$
        retStatus = false;
    }
    return retStatus;
  }
  /**
   * Progress task that records whether the user canceled, so finish can tell a canceled run from a
   * completed one.
   */
  private static abstract class ConnectRunnable extends ProgressRunnable {
    boolean m_canceled;
    
    @Override
    protected void doCancel() {
      super.doCancel();
      m_canceled = true;
    }
    
    boolean isCanceled() {
      return m_canceled;
    }
  }
  /** 
   * Handles the commands of the dialog's buttons.
   * @param command
   */
  private void processButtons(final String command) {
    final ConnectionTypeEntry activePanel = (ConnectionTypeEntry) _types.getSelectedItem();
    Properties p = new Properties();
    p.setProperty("ConnName", tfdConnName.getText().trim());
    if(connColor.getSelectedColor() != null){
      p.setProperty("Connection-Color-For-Editors", connColor.getSelectedColor().getRGB()+"");
    }
    // Reference comparison: only the constant instances set as the buttons' action commands, or
    // passed by the Enter handler, select a branch.
    if (command == CLEAR) {
      activePanel.getConnectionDetail().clearEntries();
      tfdConnName.setText("");
    } else if (command == TEST) {
      // The test runs on a progress task, and testConnection reports its outcome on the status
      // line.
      ConnectRunnable dd = new ConnectRunnable() {
        
        @Override
        protected Object doWork() throws Exception {
          testConnection(activePanel);
          return null;
        }
      };
      try {
        dd.setTitle(Messages.getString("ConnectionDialog.16"));
        dd.start(true);
      } catch (ProgressException e) {}
    } else if (command == SAVE && validateInput()) {
      final String cName = getConnectionName();
      
      try {
        if (checkForReplace(cName, false)==1) {
          Properties connProps = getConnectionProperties();
          registerConnection(cName, connProps);
          
           ((ConnectionModel)_table.getModel()).reReadConnections();
        }
      } catch (Exception excp) {
        Logger.getLogger(getClass().getName()).log(Level.WARNING, excp.getStackTrace()[0].toString(), excp);
      }
    } else if (command == CONNECT && validateInput()) {
      final String cName = getConnectionName();
      boolean confirmReplace = false; 
      try {
          confirmReplace = checkForReplace(cName, true)==1;
      } catch (Exception e) {
        Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      }
      if (confirmReplace) {
          ConnectRunnable dd = new ConnectRunnable() {
              
              @Override
              protected Object doWork() throws Exception {
                  return testConnection(activePanel);
              }
              @Override
              protected void finish(Object value) {
                  boolean success = false;
                  if(!isCanceled()){
                    if (value instanceof Boolean) {
                        success = (Boolean) value;
                    } else {
                        success = false;
                    }
                    if (success) {
                          // register the connection if it tests
                          try {
                            Properties connProps = getConnectionProperties();
                            registerConnection(cName, connProps);
                            ((ConnectionModel)_table.getModel()).reReadConnections();
                            // Queued behind this handler, which hides and closes the dialog; it
                            // caches the entered password for the new connection, then opens it by
                            // its qualified store-and-name key.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    // Make sure the password is cached
                                    PasswordPrompter passwordPrompter = DatabaseProviderHelper.getPasswordPrompter();
                                    try {
                                        String key = Connections.ConnectionKey.createConnectionKey(m_store.getStoreName(), cName).getQualifiedName();
                                        passwordPrompter.cache(connProps);
                                        Connections.getInstance().getConnection(key);
                                    } catch (DBException dbe) {
                                        if (passwordPrompter instanceof ConnectionPrompt) {
                                            ((ConnectionPrompt)passwordPrompter).uncache(connProps); // clean up cache of the failed connection
                                        }
                                        // Walks down while t is a DBException, remembering the
                                        // last non-null cause; for a DBException wrapping a
                                        // DBException wrapping an SQLException, cause ends as the
                                        // SQLException, and a DBException with no cause reports
                                        // itself.
                                        Throwable t = dbe;
                                        Throwable cause = t;
                                        for ( ; t instanceof DBException; t = t.getCause()) {
                                            if (t.getCause()!=null) {
                                                cause = t.getCause();
                                            }
                                        }
                                        // report the innermost cause unless the user canceled
                                        if (!(cause instanceof ConnectionCanceledException)) { 
                                            ExceptionHandler.handleException(cause);
                                        }
                                    }

                                }
                            });
                            // If registering throws a ConnectionException, the dialog stays open
                            // and the error is reported.
                            _dlg.setVisible(false);
                            // Marks the dialog as not canceled, so launch returns the connection
                            // name.
                            _dlg.closeDialog(false); // not canceled
                          } catch (ConnectionException e1) {
                            // Unable to retrieve or register connection
                            ExceptionHandler.handleException(e1);
                          }
                      }
                  } else {
                      // Shown when the user canceled the progress task.
                      showStatus(Messages.getString("ConnectionDialog.17"),false);
                  }
                }
            
            
          };
          try {
              dd.setTitle(Messages.getString("ConnectionDialog.18"));
              dd.start(true);
          } catch (ProgressException e) {}
      }
    }
  }

  /**
   * A null store falls back to the IdeConnections store; the result pairs that store name with the
   * chosen connection name, or is null when the dialog was cancelled.
   */
  public static ConnectionInfo launch(DatabaseConnections store, String connName) {
    String storeName = "IdeConnections";
    if (store != null)
      storeName = store.getStoreName();

    String result = launch(storeName, connName);
    if (result != null)
      return new ConnectionInfo(storeName, result);

    return null;
  }

  /**
   * Returns 1 without asking when the name has no stored properties or equals the name the dialog
   * opened with. Otherwise Save always asks, while Connect asks only when customUrl or user differ
   * from the stored values; the prompt names the navigator folder holding a connection of that
   * name when one is found. Callers proceed only on 1.
   */
  private int checkForReplace(String connName, boolean isOpening) throws ConnectionException {
    Properties oldProps = m_store.getProperties(connName);
    boolean isNewConnection = (m_initName != null && !ModelUtil.areDifferent(connName, m_initName)) || oldProps == null; 
    // no need to confirm if opening a connection whose name and properties are unchanged
    if ((!isNewConnection && !isOpening)
        || (!isNewConnection && isOpening && !equals(getConnectionProperties(), oldProps))) {
      StringBuffer dbName = new StringBuffer();
      if (isConnectionFound(connName, dbName)){
        return MessageDialog.confirmOrCancel(this, java.text.MessageFormat.format(Messages.getString("ConnectionDialog.21"), dbName.toString()), Messages.getString("ConnectionDialog.20"));
      } else {
        return MessageDialog.confirmOrCancel(this, Messages.getString("ConnectionDialog.19"), Messages.getString("ConnectionDialog.20"));
      }
    }
    return 1;
  }

  /**
   * Uses the last active view if it is the connections navigator, otherwise the first visible one;
   * without a navigator it returns false. Each top-level node's children are scanned for
   * databases-folder nodes, and their children for a connection named exactly name.
   */
  @SuppressWarnings("unchecked")
  private boolean isConnectionFound(String name, StringBuffer dbName) {

    View activeView = Ide.getMainWindow().getLastActiveView();
    if (!(activeView instanceof DBNavigatorWindow)) {
      List views = Ide.getMainWindow().getVisibleViews();
      for (int i = 0; i < views.size(); i++ ) {
        activeView = (View)views.get(i);
        if (activeView instanceof DBNavigatorWindow) {
          break;
        }
      }
    }

    
    if (activeView instanceof DBNavigatorWindow) {
      DBNavigatorWindow connectionsNavigator = (DBNavigatorWindow)activeView;
      NavigatorTreeNode root = connectionsNavigator.getTree().getRoot();
      for (Iterator<NavigatorTreeNode> iter = root.getChildNodes(); iter.hasNext();) {
        NavigatorTreeNode node = iter.next();
        Element el = node.getElement();
   
        for (Iterator<NavigatorTreeNode> iter2 = node.getChildNodes(); iter2.hasNext();) {
          node = iter2.next();  
          
          // Matched by class name string; dbName is reset to this folder's label each time, so on
          // true it names the folder that holds the match.
          if (node.getElement().getClass().getName().equals("oracle.dbtools.raptor.navigator.folders.DatabasesFolder")) {
            dbName.setLength(0);
            dbName.append(node.toString());
            
            
            for (Iterator<NavigatorTreeNode> iter3 = node.getChildNodes(); iter3.hasNext();) {
              node = iter3.next();
              Element e2 = node.getElement();
              if (e2 instanceof DatabaseConnection) {
                String connName = ((DatabaseConnection)e2).getConnectionName();
                if (name.equals(connName)) {
                  return true;
                }
                
            }
          }
        }
        }
      }
    }  
    return false;
  }
  
  /**
   * Runs on the progress worker. It returns true when the panel's test does not throw, even if the
   * thread was interrupted, in which case only the success message is withheld; a
   * ConnectionException shows the failure text in red and returns false, and other exceptions
   * propagate to the task.
   */
  private final boolean testConnection(ConnectionTypeEntry ted) {
    showStatus("",false); //Initial Message. Clear message for new test
    Properties props = getConnectionProperties();
    showStatus(ConnectionDialogArb.getString("CONNECTION_DIALOG_STATUS"),false);
    try {
      ted.getConnectionDetail().testConnection(props);
      if (!Thread.currentThread().isInterrupted())
        showStatus(ConnectionDialogArb.getString("CONNECTION_DIALOG_STATUS_SUCCESS"),false);
      return true;
    } catch (ConnectionException ce) {
      showStatus(ConnectionDialogArb.getString("CONNECTION_DIALOG_STATUS_FAILURE") + ce.getLocalizedMessage(), true);
      return false;
    }
  }

  /**
   * Treats two property sets as the same connection when customUrl and user both match, ignoring
   * all other keys; a null argument gives false.
   */
  private boolean equals(Properties p, Properties p1) {
    boolean isequal = false;
    if (p != null && p1 != null) {
      isequal = true;
      String customUrl = p.getProperty("customUrl");
      String customUrl1 = p1.getProperty("customUrl");
      String sid = p.getProperty("user");
      String sid1 = p1.getProperty("user");
      isequal = (ModelUtil.areEqual(customUrl, customUrl1) && ModelUtil.areEqual(sid, sid1));
    }
    return isequal;
  }

  /**
   * Opens the dialog on the IdeConnections store.
   */
  public static String launch(String name) {
    return launch("IdeConnections", name);
  }
  /**
   * One-shot listener: on the first show it sets comp's minimum size and removes itself, so later
   * shows leave the minimum alone.
   */
  private static class SetMinSizer extends ComponentAdapter {
    Component comp;
    int width, height;
    public SetMinSizer(Component comp, int width, int height){
      this.comp = comp;
      this.width = width;
      this.height = height;
      comp.addComponentListener(this);
    }
    public void componentShown(ComponentEvent e) {
      comp.setMinimumSize(new Dimension(width, height));
      comp.removeComponentListener(this);
    }
  }
  /**
   * Blocks until the modal dialog closes. The store must be set before setConnectionName, which
   * looks the name up in it; size properties are seeded with the minimums only when absent, before
   * DialogSizeKeeper starts tracking them under connection.dialog.size.
   */
  public static String launch(String store, String name) {

    final ConnectionDialog cd = new ConnectionDialog();
    cd.setConnectionStore(store);

    if (name != null) {
      cd.setConnectionName(name);
    }

    HelpSystem.getHelpSystem().registerTopic(cd, "f1_idewcxnwelcome_html");
    JEWTDialog _dlg = OnePageWizardDialogFactory.createJEWTDialog(cd, null, Messages.getString("ConnectionDialog.24"), 6);
    cd.initDialog(_dlg);
    _dlg.setModal(true);
    _dlg.pack();

    // Make sure there are reasonable defaults for the original size
    String attrHolder = "connection.dialog.size";
    String w = Ide.getProperty(attrHolder + ".width");
    String h = Ide.getProperty(attrHolder + ".height");
    if (null == w) {
      Ide.setProperty(attrHolder + ".width", Integer.toString(MIN_WIDTH));
    }
    if (null == h) {
      Ide.setProperty(attrHolder + ".height", Integer.toString(MIN_HEIGHT));
    }
    new SetMinSizer(_dlg, MIN_WIDTH, MIN_HEIGHT);
    DialogSizeKeeper.attachToComponent(_dlg, attrHolder);

    IdeUtil.centerWindow(Ide.getMainWindow(), _dlg);
    // A one-time timer moves focus to the name field about 250 ms after scheduling, by which time
    // the modal setVisible below is already blocking.
    new Timer("Focus", false).schedule(new TimerTask() { // wait to let prompt display and focus on it. 
      @Override
      public void run() {
        cd.tfdConnName.requestFocusInWindow();
      }
    }, 250);

    _dlg.setVisible(true);

    // Otherwise returns the trimmed text of the name field.
    if (_dlg.isCancelled()) {
      return null;

    } else {
      return cd.getConnectionName();
    }
  }

  /**
   * Opens the dialog on the IdeConnections store with no connection preselected.
   */
  public static void main(String[] args) {
    launch(null);
  }

  /**
   * An existing connection with the same RaptorConnectionType is updated in place, one of another
   * type is removed and added again, and a new name is added.
   */
  private void registerConnection(String cName, Properties connProps) throws ConnectionException {
    // With SavePassword "false", the password is dropped from a copy, so the caller's connProps
    // keeps it.
    if (Boolean.toString(false).equals(connProps.getProperty("SavePassword"))) {
      Properties props = new Properties();
      props.putAll(connProps);
      props.remove("password");
      connProps = props;
    }
    if(m_store.getProperties(cName) != null){
      String key = (String) m_store.getProperties(cName).get("RaptorConnectionType"); 
      String key1 = (String) connProps.get("RaptorConnectionType");
      if(!key.equals(key1)){
        m_store.removeConnection(cName);
        m_store.addConnection(cName, connProps);
      }else{
      m_store.updateConnection(cName, cName, connProps);
      }
    }else{
    m_store.addConnection(cName, connProps);
    }
    
  }

  /**
   * Rows are the Properties of each stored connection; column 0 is the name and column 1 a
   * user@location summary.
   */
  private static class ConnectionModel extends AbstractTableModel {

    List<Properties> data = null;
    DatabaseConnections m_store;

    public ConnectionModel(DatabaseConnections store) {
      super();
      m_store = store;
      data = getAllConnections(m_store);
    }

    public void setData(ArrayList<Properties> d) {
      assert d != null;
      data = d;
    }
    
    /**
     * Reloads from the store and signals both a structure change and a data change.
     */
    public void reReadConnections() {
      data = getAllConnections(m_store);
      fireTableStructureChanged();
      fireTableDataChanged();
    }

    public List<Properties> getData() {
      return data;
    }

    @Override
    public String getColumnName(int column) {
      String colName = null;
      switch (column) {
      case 0:
        colName = ConnectionDialogArb.getString("CONNECTION_DIALOG_LIST_HEADER_NAME");
        break;
      case 1:
        colName = ConnectionDialogArb.getString("CONNECTION_DIALOG_LIST_HEADER_DETAIL");
        break;
      }
      return colName;
    }

    public int getRowCount() {
      return data != null ? data.size() : 0;
    }

    public int getColumnCount() {
      return 2;
    }

    /**
     * Column 1 builds //host:port/sid, defaulting the port to 1521 and using serviceName when sid
     * is absent, or, without a host, the part of customUrl after its last '@'; the user, or an
     * empty string, goes in front with '@'. For example hostname db1, no port, serviceName orcl
     * and user app give app@//db1:1521/orcl.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
      Properties props = getRowData(rowIndex);
      String output = null;
      switch (columnIndex) {
      case 0:
        output = props.getProperty("ConnName");
        break;
      case 1: 
        String ht = props.getProperty("hostname");
        if (ht != null) {
          String port = props.getProperty("port");
          String sid = props.getProperty("sid");
          String service = props.getProperty("serviceName");
          String dd = sid != null ? sid : service;
          output = MessageFormat.format("//{0}:{1}/{2}", ht, port != null ? port : "1521", dd);
        } else {
          String driverUrl = props.getProperty("customUrl");
          if (driverUrl != null) {
            output = driverUrl.substring(driverUrl.lastIndexOf('@')+1);            
          }
        }
        String authInf = props.getProperty("user");
        if (authInf == null) {
          authInf = ""; //$NON-NLS-1$
        }
        output = authInf+"@"+output; //$NON-NLS-1$
        break;
      }
      return output;
    }

    public Properties getRowData(int rowIndex) {
      return data.get(rowIndex);
    }

  }

  /**
   * Posts the update to the event thread with invokeLater, so worker code such as testConnection
   * can call it; errors show in red with the copy button, other messages in black without it, and
   * the text also becomes the label's accessible name.
   */
  private void showStatus(final String status, final boolean isError) {
    Runnable sDo = () -> {
      if (isError) {
        copyBtn.setVisible(true);
        lblStatus.setForeground(Color.RED);
      } else {
        copyBtn.setVisible(false);
        lblStatus.setForeground(Color.BLACK);
      }
      lblStatus.setText(status);
      AccessibleContext ac2 = lblStatus.getAccessibleContext(); 
      ac2.setAccessibleName(lblStatus.getText());
    };
    SwingUtilities.invokeLater(sDo);
  }

  /**
   * Trimmed field text; save, connect and launch's result all use this value.
   */
  private String getConnectionName() {
    return tfdConnName.getText().trim();
  }

  /**
   * Replaces the table model, so rows come from the store just set.
   */
  private void setConnectionStore(String storeName) {
    m_store = DatabaseConnectionStores.getInstance().getStore(storeName);
    _table.setModel(new ConnectionModel(m_store));
  }

  /**
   * Does nothing when the connection manager has no entry for cName in the current store.
   * Otherwise it records cName as the initial name, fills the form and selects the row named cName
   * (the last one if several match); that selection fires tableFocusChanged, which reloads the
   * form from the row.
   */
  public void setConnectionName(String cName) {
    ConnectionTypeEntry ted = (ConnectionTypeEntry) _types.getSelectedItem();
    Connections mgr = Connections.getInstance();
    Properties props = mgr.getConnectionInfo(m_store.getStoreName(), cName);
    if (props != null) {
        m_initName = cName;
      tfdConnName.setText(cName);
      setActivePanel(props);
      int r = 0;
      for (r = 0; r < _table.getRowCount(); r++) {
        Object nameobj = _table.getValueAt(r, 0);
        String name = (String) nameobj;
        if (name.equals(cName)) {
          _table.setRowSelectionInterval(r, r);
        }
      }
    }
  }
}
