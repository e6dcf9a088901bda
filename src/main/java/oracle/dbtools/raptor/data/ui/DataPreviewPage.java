/*
 * Runs one page of an import wizard: the user picks a local data file or an object storage file,
 * adjusts its format options and sees a preview of its rows. All state shared with other wizard
 * pages goes through the ImportProperties object stored in the traversable context under
 * "IMPORT_PROPERTIES". onEntry builds the components on the first visit and only re-attaches them
 * on later visits. Choosing a file runs newFileInit, which picks a reader for the file type,
 * creates a new DataPreviewGizmo and format panel, and rebuilds the layout through newFileInitUI.
 * The format listeners change _dataFormat, refresh the preview and set resetData, and onExit
 * writes the format, load file and column lists back to the properties. openConfigOptions restores
 * a saved .sdimp configuration, replacing the format, the reader, the gizmo and many properties.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.ewt.spinBox.NumericSpinBox;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.raptor.datatools.core.DataToolsResources;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.importer.core.CloudStorageUtils;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.core.ImportXMLUtil;
import oracle.dbtools.importer.readers.DataReaderEvent;
import oracle.dbtools.raptor.data.readers.DataReaderException;
import oracle.dbtools.importer.readers.DataReaderListener;
import oracle.dbtools.raptor.data.readers.DataReaderRegistry;
import oracle.dbtools.raptor.data.readers.DataReaderUtils;
import oracle.dbtools.importer.readers.IDataReadable;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.config.NonUserConfigOptions;
import oracle.dbtools.raptor.controls.OracleConnectionComboBox;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.data.headless.ImportHeadlessResources;
import oracle.dbtools.raptor.datatools.core.DataFormatHelper;
import oracle.dbtools.raptor.headless.InvalidCommandArgumentException;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.nls.OracleNLSProvider;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.ui.dialogs.MessageDetailsDialog;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFilter;
import oracle.ide.panels.ApplyEvent;
import oracle.ide.panels.CommitListener;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Its raiseEvent ignores reader events. As a CommitListener it closes the reader on commit for
 * non-Excel formats, and on cancel for any format.
 */
public class DataPreviewPage extends DefaultTraversablePanel implements DataReaderListener, CommitListener {
  
  private static final long serialVersionUID = -5525219439802104748L;
  private static final String HTTPS_PROTOCOL = "https"; //$NON-NLS-1$
  private static final String HTTPS_PREFIX = "https://"; //$NON-NLS-1$
  /**
   * Path context given to the configuration file chooser, separate from the IMPORTDIR context used
   * by the data file chooser.
   */
  static final String CONFIG_PATH_CONTEXT = DataPreviewPage.class.getName() + "_configChooser";
  private JPanel _sourceTypePanel;
  private JLabel _sourceTypeLabel= new JLabel(StringUtils.stripMnemonic(DataImportArb.getString("SOURCE_TYPE")));
  /**
   * Index 0 is the local file entry and index 1 the object storage entry; the code throughout
   * tests the selected index rather than the text.
   */
  private JComboBox<String> _sourceTypeCmp;
  
  /**
   * Created once by createSourceTypeListener; removed and re-added around programmatic index
   * changes so those changes do not trigger a UI reset.
   */
  private ActionListener _sourceTypeListener;
  private JLabel _dataChooserLabel= new JLabel(StringUtils.stripMnemonic(DataImportArb.getString("DATA_FILE")));
  private JLabel _ossLabel = new JLabel(StringUtils.stripMnemonic(DataImportArb.getString("DATA_FILE")));
  private URLFileChooser.URLFileChooserPanel _ossCmp;
  protected JLabel _ossCredConnLabel = new JLabel();
  protected OracleConnectionComboBox _ossCredConnSelector = new OracleConnectionComboBox();
  private ActionListener _ossCredConnListener;
  private JLabel _ossCredLabel= new JLabel(StringUtils.stripMnemonic(DataImportArb.getString("CREDENTIAL")));
  private JComboBox<String> _ossCredCmp;
  private JButton _ossSampleCmp;
  
  protected ImportFormatOptionsPanel _formatOptions;
  protected ImportDataFormat _dataFormat;
  private DataPreviewGizmo _dataGizmo;
  private JPanel _formatPanel;
  private JComboBox _format;
  
  private JPanel _topPanel;
  private JPanel _filePanel;
  private JPanel _configPanel;
  /**
   * Restricts the configuration chooser to files with the sdimp extension.
   */
  private final FileNameExtensionFilter _configFilter = new FileNameExtensionFilter(DataImportArb.getString("CONFIG_FILE_TYPE"), "sdimp"); //$NON-NLS-1$
  protected URLFileChooser _configChooser; 
  private File _configFile;
  /**
   * Set to true at the end of a configuration restore that completes without an exception. Cleared
   * when the user picks a different data file. When it is true and resetData is false, onExit
   * keeps the restored load file instead of rebuilding its fields.
   */
  private boolean _isConfigUsed = false;
  private ExitCode _exitCode;
  private URLFileChooser.URLFileChooserPanel _dataChooser;
  private String _defaultFileDir;
  protected LoadFile _loadFile;
  private URL _lastURL;
  /**
   * Gives the anonymous listeners a reference to the page to use as a dialog parent, because
   * inside them this refers to the listener.
   */
  private DataPreviewPage _previewPage = this;
  /**
   * Last connection name taken from the credential connection selector; Connector compares against
   * it so the credential list is only reloaded when the name changes.
   */
  private String _ossCredConnName;
  protected IDataReadable _datareader;
  /**
   * Page count reported by the current reader; the worksheet listener is only attached when there
   * is more than one page.
   */
  private int pages;
  boolean _isExistingTable=false;
  /**
   * Marks that format options changed after the file was loaded, so onExit rebuilds the fields and
   * resets the column selections. newFileInitUI clears it for each newly loaded file.
   */
  private boolean resetData;
  /**
   * Becomes true at the end of the first onEntry; later entries take the re-attach path and
   * newFileInit uses it to turn on preview messages.
   */
  private boolean initUI = false;
  /**
   * Guards initSourcePanel so the source type panel and its combos are built only once, even when
   * resetUI rebuilds the rest of the page.
   */
  private boolean _initSource = false;
  /**
   * Cart mode, read from IS_CART; it changes the source panel layout, the config confirmation and
   * how the config is reconciled.
   */
  private boolean _isCart = false;
  private boolean _isInitialFile = false;
  private boolean _isShowConfigPanel = true;
  private boolean _isBackEnabled = false;
  private boolean _isFinishEnabled = false;
  private TraversableContext _ctx;
  private ImportProperties _iProps;

  
  /**
   * Item listener on the credential connection combo. It only acts when an entry is selected, and
   * it reloads the credential list only for a connection name it has not seen yet.
   */
  private class Connector implements ItemListener {

    private OracleConnectionComboBox m_selector;
    
    Connector(OracleConnectionComboBox selector) {
      m_selector = selector;
    }

    public void itemStateChanged(ItemEvent e) {
      if (m_selector.getJComboBox().getSelectedIndex() != -1) {
        boolean isResetConnection = true;
        String connName = getCredConnection();
        try {
          // The connection is looked up before the name comparison, so a failed lookup goes to the
          // catch block and leaves both _ossCredConnName and the credential list unchanged.
          Connections.getInstance().getConnection(connName);
          if (connName.equals(_ossCredConnName)) {
            isResetConnection = false;
          } else {
            _ossCredConnName = connName;
          }
          if (isResetConnection ) {
            resetConnection();
          }
        } catch (Exception ex1) {
          Exception ex=ex1;
          // Walks down the cause chain while the current exception is a DBException, stopping at
          // the first cause that is not a DBException or is not an Exception at all.
          while (ex instanceof DBException) {
            Throwable cause = ex.getCause();
            if (cause instanceof Exception) {
              ex = (Exception) cause;
            } else {
              break;
            }
          }
        }
      }
    }
  }

  protected JPanel getDataChooser() {
    return _dataChooser;
  }

  /**
   * openConfigOptions uses this to show the restored file name when the restored source is local.
   */
  protected void setDataChooserText(String text) {
    _dataChooser.setText(text);
  }

  protected String getDataChooserText() {
    return _dataChooser.getText();
  }

  /**
   * Creates the chooser with no preselected URL, so the default import directory logic runs.
   */
  protected void initDataChooser() {
    initDataChooser(null);
  }
  
  /**
   * Reader type used by initUI before any file is chosen; subclasses can override it.
   */
  protected String getDefaultFileType() {
    return "dsv";
  }

  
  protected void resetData(boolean reset) {
    resetData = reset;
  }

  /**
   * Wires the components of the current format options panel to _dataFormat. newFileInitUI calls
   * it after every new panel, because each loaded file gets a fresh ImportFormatOptionsPanel.
   * Non-Excel formats get delimiter, enclosure and terminator listeners. Excel formats get a
   * worksheet listener only when the reader reports more than one page.
   */
  private void addListeners() {
    if (_formatOptions.getEncodingsComponent() != null) {
      _formatOptions.getEncodingsComponent().addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          if (e.getStateChange() == ItemEvent.SELECTED) {
            String encoding = (String) ((JComboBox)e.getSource()).getSelectedItem();
            // Skips the refresh when the selected encoding is already the one in the format, for
            // example when the same entry is chosen again.
            if (!encoding.equals(_dataFormat.getEncoding())) {
              _dataFormat.setEncoding(encoding);
              populateDataTable(_datareader);
              resetData = true;
            }
          }          
        }
      });
    }
    // The header checkbox sets the format's header flag directly from its selected state and then
    // re-reads the preview.
    _formatOptions.getHeaderComponent().addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _dataFormat.isHeader(((JCheckBox)e.getSource()).isSelected());
        resetData = true;
        populateDataTable(_datareader);
      }      
    });
    _formatOptions.getUsePreviewLimitComponent().addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _dataFormat.setUsePreviewLimit(((JCheckBox)e.getSource()).isSelected());
        populateDataTable(_datareader);
        resetData = true;
      }
    });
    _formatOptions.getPreviewLimitComponent().addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        // Takes the spinner's integer value as the new preview row limit.
        _dataFormat.setPreviewLimit(((NumericSpinBox)e.getSource()).getIntValue());
        populateDataTable(_datareader);
        resetData = true;
      }
    });
    _formatOptions.getSkipRowsComponent().addChangeListener(_skipRowsChangeListener);
    // Header location controls exist only for formats that support them, so the listener is
    // attached conditionally.
    if (_dataFormat.isHeaderLocationSupported()) {
      _formatOptions.getHeaderLocationComponent().addActionListener(_headerLocationActionListener);
    }
    // Kept in a field because _formatListener later swaps listeners on this combo and replaces it
    // when the format changes.
    _format = _formatOptions.getFormatComponent();
    if (_format != null) {
      _format.addItemListener(_formatListener);
    }
    // Delimited text formats expose editable combos. A document listener on each combo's editor
    // text applies typed values at once, while the shared key listener swallows Enter. The cast
    // assumes each editor component is a JTextField.
    if (!DataFormatHelper.isExcel(_dataFormat.getFormat()) && !DataFormatHelper.isExcelX(_dataFormat.getFormat())) {
      _formatOptions.getDelimiterComponent().addKeyListener(_keyListener);
      ((JTextField)_formatOptions.getDelimiterComponent().getEditor().getEditorComponent()).getDocument().addDocumentListener(_delimiterTextListener);
      _formatOptions.getDelimiterComponent().addItemListener(_delimiterItemListener);
      _formatOptions.getEnclosuresLeftComponent().addKeyListener(_keyListener);
      ((JTextField)_formatOptions.getEnclosuresLeftComponent().getEditor().getEditorComponent()).getDocument().addDocumentListener(_enclosureLeftTextListener);
      _formatOptions.getEnclosuresRightComponent().addKeyListener(_keyListener);
      ((JTextField)_formatOptions.getEnclosuresRightComponent().getEditor().getEditorComponent()).getDocument().addDocumentListener(_enclosureRightTextListener);
      _formatOptions.getRecordTerminatorComponent().addKeyListener(_keyListener);
      ((JTextField)_formatOptions.getRecordTerminatorComponent().getEditor().getEditorComponent()).getDocument().addDocumentListener(_terminatorTextListener);
      _formatOptions.getRecordTerminatorComponent().addItemListener(_terminatorItemListener);
    } else {
      if (pages>1) {
      _formatOptions.getWorksheetComponent().addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The selected index is used both as the page id for the reader and as the format's page
          // id, and the item text becomes the worksheet name. A DataReaderException is reported
          // and resetData is left as it was.
          int pageId=((JComboBox)e.getSource()).getSelectedIndex();
          _dataFormat.setPageId(pageId);
          _dataFormat.setWorksheet((String)((JComboBox)e.getSource()).getSelectedItem());
          try {
            _datareader.setPage(pageId); 
            populateDataTable(_datareader);
            resetData = true;
          } catch (DataReaderException e1) {
            ExceptionHandler.handleException(e1);
          }           
        }
      });
      }
    }    
  }  

  public IDataReadable getDataReader() {
    return _datareader;
  }
  
  /**
   * Stores the reader, records its page count and hands it to the gizmo. The record terminator is
   * read before the gizmo gets the reader; if the format's terminator is still the same
   * afterwards, it is pushed into the terminator combo when the reader supports line terminators.
   */
  public void setDataReader(IDataReadable dataReader) {
    _datareader = dataReader;
    pages = dataReader.getNosPages();
    String lineTerminator = _dataFormat.getRecordTerminator();
    _dataGizmo.setDataReader(_datareader);
    if (dataReader.isLineTerminatorSupported() && lineTerminator.equals(_dataFormat.getRecordTerminator()) && _formatOptions.getRecordTerminatorComponent() != null) {
      _formatOptions.getRecordTerminatorComponent().setSelectedItem(_dataFormat.getRecordTerminator());
    }
    validate();
    resetData = true;
  }
  
  /**
   * Re-reads the preview through the gizmo. If the reader supports line terminators and reading
   * changed the format's terminator, the combo is set to the terminator the reader reports. For
   * example, a format holding one terminator that is replaced by a different detected value leads
   * to that detected value being selected.
   */
  private void populateDataTable(IDataReadable dataReader) {
    String origTerminator = _dataFormat.getRecordTerminator();
    _dataGizmo.populateDataTable(dataReader);
    if (dataReader.isLineTerminatorSupported() && (!_dataFormat.getRecordTerminator().equals(origTerminator))) {
      _formatOptions.getRecordTerminatorComponent().setSelectedItem(dataReader.getLineTerminator());
    }
    _dataGizmo.resetData(true);        
  }

  /**
   * Reader events are not acted on by this page.
   */
  public void raiseEvent(DataReaderEvent event) {  
  }

  /**
   * Publishes the page's state into ImportProperties when leaving. Finish is always reported as
   * disabled. The source type is written here by index and written again at the end of the method
   * by comparing the selected text with the object storage label.
   */
  public void onExit(TraversableContext ctx) throws TraversalException {
    _iProps = (ImportProperties)ctx.get("IMPORT_PROPERTIES");
    _isFinishEnabled = false;
    _iProps.put(ImportKeys.IS_FINISH_ENABLED, false);
    _iProps.put(ImportKeys.IS_CONFIGFILE, _isConfigUsed);
    if (_sourceTypeCmp != null) {
      _iProps.put(ImportKeys.IS_SOURCE_OSS, _sourceTypeCmp.getSelectedIndex()==1); 
    } else {
      _iProps.put(ImportKeys.IS_SOURCE_OSS, false); 
    }
    _iProps.put(ImportKeys.IMPORT_DATA_FORMAT,_dataFormat);
    // The preview limit is stored as a string, and only when the limit is in use; otherwise the
    // key is left untouched.
    if (_dataFormat.getUsePreviewLimit()) {
      Integer iprevLimit = _dataFormat.getPreviewLimit();
      _iProps.put(ImportKeys.PREVIEW_LIMIT,iprevLimit.toString());
    }

    _iProps.put(ImportKeys.PAGEID, _dataFormat.getPageId());    
    _iProps.put(ImportKeys.LOCALE, Locale.getDefault());
    _iProps.put(ImportKeys.GIZMO, _dataGizmo);
    _iProps.put(ImportKeys.USE_NLS_NUMERIC, _dataFormat.getUseNlsNumeric());
    // With NLS numerics on and a connection name known, the database decimal separator is looked
    // up through the NLS provider. Any failure, including the cast to OracleNLSProvider, is
    // swallowed and leaves the separator key unset.
    if (_dataFormat.getUseNlsNumeric()) {
      String connName = (String)_iProps.get(ImportKeys.CONNECTION_NAME);
      if (connName!=null && !connName.isEmpty()) {
        try {
          Connection conn = Connections.getInstance().getConnection(connName);
          OracleNLSProvider nlsProvider = (OracleNLSProvider) NLSProvider.getProvider(conn);
          char separator = nlsProvider.getDecimalSeparator();
          _iProps.put(ImportKeys.NLS_DECIMAL_SEPARATOR, new Character(separator));
        } catch (Exception e) {
        }
      }
    }
    // A restored configuration with no later format change keeps the load file exactly as
    // restored. Any other case makes the gizmo rebuild the fields from _loadFile and recomputes
    // the column lists.
    if (_isConfigUsed && !resetData) {
      _iProps.put(ImportKeys.LOAD_FILE, _loadFile);
      _dataGizmo.onExit(ctx);
    } else {
      _dataGizmo.createFields(_loadFile);
      // For a new table any previously chosen table is cleared, so later pages start from the
      // file.
      if (!_isExistingTable) {
        _iProps.put(ImportKeys.TABLE, null);
      }
      _iProps.put(ImportKeys.LOAD_FILE, _loadFile);
      _dataGizmo.onExit(ctx);

      // File columns are recomputed from the source except in cart mode with an existing table.
      // When no selectable list exists yet, every file column becomes selected and the selectable
      // list becomes empty.
      if (!_isCart || !_isExistingTable) {
        DataUIUtils.setFileColumnsFromSource(_iProps);
        if (_iProps.get(ImportKeys.SELECTABLE_COLUMNS) == null) {
          _iProps.put(ImportKeys.SELECTED_COLUMNS, _iProps.get(ImportKeys.FILE_COLUMNS));
          _iProps.put(ImportKeys.SELECTABLE_COLUMNS, new Column[0]);
        }
      }
      // A format change always resets the selection to all file columns, overriding any earlier
      // choice.
      if (resetData) {
        _iProps.put(ImportKeys.SELECTED_COLUMNS, _iProps.get(ImportKeys.FILE_COLUMNS));
        _iProps.put(ImportKeys.SELECTABLE_COLUMNS, new Column[0]);
      }
    }
    _iProps.put(ImportKeys.IS_EXISTING_TABLE, _isExistingTable);
    // Non-Excel readers are closed on leaving. Excel readers stay open and are passed on under
    // DATA_READER, matching commit, which also closes only non-Excel readers.
    if (_datareader != null) {
      if (!DataFormatHelper.isExcel(_dataFormat.getFormat()) && !DataFormatHelper.isExcelX(_dataFormat.getFormat())) {
        _datareader.closeFile();
      } else {
        _iProps.put(ImportKeys.DATA_READER, _datareader);
      }
    }
    _iProps.put(ImportKeys.IS_SOURCE_OSS, _sourceTypeCmp.getSelectedItem().equals(DataImportArb.getString("OSS_FILE")));
  }

  public void showConfigPanel(boolean isShowPanel) {
    _isShowConfigPanel = isShowPanel;
  }

  public void isBackEnabled(boolean isBackEnabled) {
    _isBackEnabled = isBackEnabled; 
  }

  /**
   * On the first entry this builds everything from INITIAL_FILE_URL and INITIAL_CONFIG_URL. On
   * later entries it re-attaches the gizmo and re-reads values that other pages may have written.
   * In cart mode the config panel is hidden when an initial config URL is given.
   */
  public void onEntry(TraversableContext ctx) {
    _ctx = ctx;
    _iProps = (ImportProperties)_ctx.get("IMPORT_PROPERTIES");

    if (!initUI) {
      URL datafileURL = (URL)_iProps.get(ImportKeys.INITIAL_FILE_URL);
      URL configfileURL = (URL)_iProps.get(ImportKeys.INITIAL_CONFIG_URL);

      _iProps.put(ImportKeys.CONFIG_URL, configfileURL);
      _isInitialFile = (datafileURL != null);
      if (_iProps.getValueBoolean(ImportKeys.IS_CART)!=null) {
        _isCart = _iProps.getValueBoolean(ImportKeys.IS_CART);
        showConfigPanel(!(_isCart && configfileURL!=null));
      }
      // Starts with an empty-named load file; the code that handles a chosen file treats an empty
      // name as no file loaded yet.
      _loadFile = new LoadFile("");
      if (_isShowConfigPanel) {
        initConfigPanel();
      }
      // This branch reads the protocol of datafileURL, so it relies on an initial data file URL
      // coming together with an initial configuration URL.
      if (configfileURL != null) {
        initDataChooser();
        initUI();
        // An https URL is handed to the object storage chooser and any other URL to the local
        // chooser. The object storage chooser is first given a bare https prefix URL and then the
        // real one, the same two-step used in openOSS.
        if (!datafileURL.getProtocol().equals(HTTPS_PROTOCOL)) {
          _loadFile.setName(datafileURL.getFile());
          _dataChooser.setSelectedURL(datafileURL);
        } else {
          try {
            URL tempURL = new URL(HTTPS_PREFIX);
            _ossCmp.setSelectedURL(tempURL);
            _ossCmp.setSelectedURL(datafileURL);
          } catch (Exception e) {
          }
        }
        // At this point _datareader is the default reader created by initUI; preview messages are
        // turned on before the configuration is restored.
        _datareader.showPreviewMessages(true);
        // Only a file with the .sdimp suffix is restored, in preview mode, which is passed on to
        // reconcileConfig.
        if (URLFileSystem.getSuffix(configfileURL).equals(".sdimp")) { //$NON-NLS-1$
          _configFile=new File(URLFileSystem.getPlatformPathName(configfileURL));
          openConfigOptions(_configFile, true);
        }    
        if (_iProps.getValueBoolean(ImportKeys.IS_SOURCE_OSS)) {
          try {
            _ossCredConnSelector.setCurrentConnection((String)_iProps.get(ImportKeys.CONNECTION_NAME)); 
          } catch (Exception e) {
            _ossCredConnSelector.setCurrentConnection(null);
          }
          try {
            String swiftCred =  (String) _iProps.get(ImportKeys.OSS_CREDENTIAL);
            // A missing credential clears the selection instead of keeping whichever entry the
            // model selected first.
            if (swiftCred == null) {
              _ossCredCmp.setSelectedIndex(-1);
            } else {
              _ossCredCmp.setSelectedItem(swiftCred== null ? Integer.valueOf(-1) : swiftCred);            
            }
          } catch (Exception e) {
            _ossCredCmp.setSelectedIndex(-1);
          }
        }
        // The source is fixed by the caller, so the source type and file controls are disabled.
        // Next and Finish are enabled straight away.
        _dataChooserLabel.setEnabled(false);
        _dataChooser.setEnabled(false);
        _sourceTypeLabel.setEnabled(false);
        _sourceTypeCmp.setEnabled(false);
        _isFinishEnabled = true;
        _ctx.getWizardCallbacks().wizardEnableButtons(_isBackEnabled, true, _isFinishEnabled);
      } else {
        initDataChooser();
        initUI();
        // An initial data file without a configuration is shown but locked. With no initial file,
        // Next stays disabled until a file is chosen.
        if (datafileURL != null)  {
          _dataChooserLabel.setEnabled(false);
          _dataChooser.setSelectedURL(datafileURL);
          _loadFile.setName(datafileURL.getPath());
          _dataChooser.setEnabled(false);
          _sourceTypeLabel.setEnabled(false);
          _sourceTypeCmp.setEnabled(false);
        } else {
          _ctx.getWizardCallbacks().wizardEnableButtons(_isBackEnabled, false, _isFinishEnabled);      
        }
      }
      // A database object of type TABLE means the import targets an existing table, which affects
      // how onExit handles the TABLE key and the column lists.
      Object myDbobject = _iProps.get(ImportKeys.DBOBJECT);
      if (myDbobject != null && myDbobject instanceof DBObject) {
        DBObject dbobj = ((DBObject)myDbobject);
        if (dbobj.getObjectType().equals("TABLE")) {
          _isExistingTable=true;
        }
      }
      _iProps.put(ImportKeys.IS_FINISH_ENABLED, _isFinishEnabled);
      initUI = true;
    } else {
      // On a return visit the current gizmo is put back in the centre, and the existing-table flag
      // and load file are read back, so values written by later pages take effect.
      remove(_dataGizmo);
      add(_dataGizmo, BorderLayout.CENTER);
      _isExistingTable = _iProps.getValueBoolean(ImportKeys.IS_EXISTING_TABLE);
      _loadFile = (LoadFile)_iProps.get(ImportKeys.LOAD_FILE);
      _ctx.getWizardCallbacks().wizardEnableButtons(_isBackEnabled, true, _isFinishEnabled);
    }
    // Validates the layout, then calls resetData(false) on the gizmo when one exists.
    validate();
    if (_dataGizmo != null) {
      _dataGizmo.resetData(false);
    }
  }
  /**
   * Builds the page layout. The top panel holds the optional config button above the source panel,
   * the format panel sits below it, and the preview gizmo fills the centre. Format and reader
   * start as defaults for getDefaultFileType, and the gizmo stays disabled until a file is loaded.
   * It depends on initDataChooser having run, because the source panel places _dataChooser.
   */
  private void initUI() {
    setLayout(new BorderLayout(0,16)); 
  
    _topPanel = new JPanel(new BorderLayout());
    if (_isShowConfigPanel) {
      _topPanel.add(_configPanel, BorderLayout.NORTH);
    }
    initSourcePanel();
    _topPanel.add(_sourceTypePanel, BorderLayout.CENTER);
    
    // Overridable default format created for the import wizard context.
    _dataFormat = getDefaultFormat(BaseDataFormat.IMPORT_WIZARD);
    _formatOptions = new ImportFormatOptionsPanel(_dataFormat);
    _datareader = DataReaderRegistry.getReader(getDefaultFileType());
    _formatOptions.setDataReader(_datareader);
    _formatPanel = _formatOptions.getFormatPanel();
    _formatPanel.setBorder(BorderFactory.createTitledBorder(DataImportArb.getString("FILE_FORMAT")));
  
    JPanel choosers = new JPanel(new BorderLayout(0,8));
    choosers.add(_topPanel, BorderLayout.NORTH);
    choosers.add(_formatPanel, BorderLayout.SOUTH);

    add(choosers, BorderLayout.NORTH);
    add(choosers, BorderLayout.NORTH);
  
    // The first gizmo has no reader; it is registered under GIZMO so other pages can reach it
    // before a file is chosen.
    _dataGizmo = new DataPreviewGizmo(null);
    _iProps.put(ImportKeys.GIZMO, _dataGizmo);
    _dataGizmo.initUI();
    _dataGizmo.setEnabled(false);
    add(_dataGizmo, BorderLayout.CENTER);
  }  

  /**
   * Default is a delimited format for the given context; subclasses can return a different one.
   */
  protected ImportDataFormat getDefaultFormat(int type) {
    return new ImportDataFormat(type, BaseDataFormat.DELIMITED);
  }
  
  /**
   * Sets the connection label's text, mnemonic, target component and tooltip from the CCON_LABEL
   * resources, then registers the action listener.
   */
  protected void initConn() {
    _ossCredConnLabel.setText(StringUtils.stripMnemonic(DataImportArb.getString("CCON_LABEL")));
    _ossCredConnLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(DataImportArb.getString("CCON_LABEL")));
    _ossCredConnLabel.setLabelFor(_ossCredConnSelector.getJComboBox());
    _ossCredConnLabel.setToolTipText(DataImportArb.getString("CCON_TOOLTIP"));
    addCredConnListener();
  }
  
  /**
   * Every action on the connection combo records the current name and reloads the credential list,
   * even when the name has not changed. Connector, which also listens to this combo, reloads only
   * on a change of name.
   */
  private void addCredConnListener() {
    _ossCredConnListener = new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        _ossCredConnName = getCredConnection();
        resetConnection();
      }
    };
    _ossCredConnSelector.getJComboBox().addActionListener(_ossCredConnListener);
  }

  /**
   * Returns null only when the selector is absent; otherwise the selector's current connection
   * name.
   */
  public String getCredConnection() {
    if (_ossCredConnSelector != null) {
      return _ossCredConnSelector.getCurrentConnectionName();
    }
    return null;
  }
  
  /**
   * Builds the source panel once. Row 0 holds the source type. Outside cart mode, row 1 holds the
   * object storage file, its credential and the sample button. In cart mode, row 1 holds the
   * connection and credential and row 2 holds the object storage file and sample button. The
   * previous source index, if any, is carried over.
   */
  private void initSourcePanel() {
    int sourceIndex=0;
    if(_sourceTypeCmp != null) {
      sourceIndex=_sourceTypeCmp.getSelectedIndex();
    }
    if(!_initSource) {
      _sourceTypePanel=new JPanel(new GridBagLayout());
      _sourceTypePanel.setBorder(BorderFactory.createEmptyBorder(0, 8, 8, 8));      
      _sourceTypeCmp = new JComboBox<String>(getSourceTypes());
      _sourceTypeCmp.setToolTipText(DataImportArb.getString("SOURCE_TYPE_TIP"));
      _sourceTypeLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(DataImportArb.getString("SOURCE_TYPE")));
      _sourceTypeLabel.setLabelFor(_sourceTypeCmp);
      _dataChooserLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(DataImportArb.getString("DATA_FILE")));
      _dataChooserLabel.setToolTipText(DataImportArb.getString("OSS_FILE_TIP"));
      // Relies on _dataChooser already existing, as onEntry creates it before calling initUI.
      _dataChooserLabel.setLabelFor(_dataChooser);
      _ossLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(DataImportArb.getString("DATA_FILE")));
      _ossLabel.setToolTipText(DataImportArb.getString("OSS_FILE_TIP"));
      _ossLabel.setLabelFor(_ossCmp);
      _ossSampleCmp = new JButton(StringUtils.stripMnemonic(DataImportArb.getString("DATA_FILE_SAMPLE")));
      initOssCmp(null);
      _ossCmp.setToolTipText(DataImportArb.getString("OSS_FILE_TIP"));
      initConn();
      _ossCredConnSelector.getJComboBox().setToolTipText(DataImportArb.getString("SCONN_TOOLTIP"));
      _ossCredConnSelector.getJComboBox().addItemListener(new Connector(_ossCredConnSelector));
      _ossCredCmp = DataUIUtils.getSQLCombo(_ossCredLabel);
      Dimension d = _ossCredCmp.getPreferredSize();
      // Keeps the credential combo at least 60 pixels wide at its preferred height, so the grid
      // layout cannot squeeze it away.
      _ossCredCmp.setMinimumSize(new Dimension(60, d.height));
      // The credential list can only be filled for a known connection; otherwise it stays empty
      // until a connection is chosen.
      if ((String) _iProps.get(ImportKeys.CONNECTION_NAME) != null) {
        DataUIUtils.setCredentialModel(_ossCredCmp, (String) _iProps.get(ImportKeys.CONNECTION_NAME));
      }
      _ossCredCmp.setToolTipText(DataImportArb.getString("CREDENTIAL_TIP"));
      _ossSampleCmp.setToolTipText(DataImportArb.getString("DATA_FILE_SAMPLE_TIP"));
      
      _ossSampleCmp.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          openOSS();
        }
      });
      // The local file chooser shares the last row with the object storage file, only one of them is visible
      int i=0;
      // The label uses i++ so that i becomes 1, which makes the following rows count from the
      // source type row.
      _sourceTypePanel.add(_sourceTypeLabel, LayoutControl.GBC.gbc(0,i++,1,1,LayoutControl.GBC.Inset.LINE_START_COMP));
      _sourceTypePanel.add(_sourceTypeCmp, LayoutControl.GBC.gbc(1,0,1,1,LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
      if (!_isCart) {
        _sourceTypePanel.add(_ossLabel, LayoutControl.GBC.gbc(0,i,1,1,LayoutControl.GBC.Inset.LINE_START_COMP));
        _sourceTypePanel.add(_ossCmp, LayoutControl.GBC.gbc(1,i,1,1,LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,LayoutControl.GBC.Fill.X,LayoutControl.GBC.Spring.X));
        _sourceTypePanel.add(_ossCredLabel, LayoutControl.GBC.gbc(2,i,1,1,LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        _sourceTypePanel.add(_ossCredCmp, LayoutControl.GBC.gbc(3,i,1,1,LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        _sourceTypePanel.add(_ossSampleCmp, LayoutControl.GBC.gbc(4,i,1,1,LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,LayoutControl.GBC.Fill.NONE));
      } else {
        // In cart mode the connection row takes row 1 and advances i to 2, so the object storage
        // row and the local file row below both end up on row 2.
        _sourceTypePanel.add(_ossCredConnLabel, LayoutControl.GBC.gbc(0,i++,1,1,LayoutControl.GBC.Inset.LINE_START_COMP));
        _sourceTypePanel.add(_ossCredConnSelector.getJComboBox(), LayoutControl.GBC.gbc(1,i-1,1,1,LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,LayoutControl.GBC.Fill.X,LayoutControl.GBC.Spring.X));
        _sourceTypePanel.add(_ossCredLabel, LayoutControl.GBC.gbc(2,i-1,1,1,LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        _sourceTypePanel.add(_ossCredCmp, LayoutControl.GBC.gbc(3,i-1,1,1,LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        _sourceTypePanel.add(_ossLabel, LayoutControl.GBC.gbc(0,i,1,1,LayoutControl.GBC.Inset.LINE_START_COMP));
        _sourceTypePanel.add(_ossCmp, LayoutControl.GBC.gbc(1,i,1,1,LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,LayoutControl.GBC.Fill.X,LayoutControl.GBC.Spring.X));
        _sourceTypePanel.add(_ossSampleCmp, LayoutControl.GBC.gbc(2,i,1,1,LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,LayoutControl.GBC.Fill.NONE));
      }
      _filePanel=new JPanel(new BorderLayout(0,8));
      _filePanel.add(getDataChooser(), BorderLayout.CENTER);
      _sourceTypePanel.add(_dataChooserLabel, LayoutControl.GBC.gbc(0,i,1,1,LayoutControl.GBC.Inset.LINE_START_COMP));
      _sourceTypePanel.add(_filePanel, LayoutControl.GBC.gbc(1,i,2,1,LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,LayoutControl.GBC.Fill.X,LayoutControl.GBC.Spring.X));
      // The index is restored and visibility updated before the listener is attached, so this
      // programmatic selection does not trigger the reset in the source type listener.
      _sourceTypeCmp.setSelectedIndex(sourceIndex);
      updateSourceComponents();
      createSourceTypeListener();
      addSourceTypeListener();
      _initSource=true;
    }
  }
  /**
   * Null checks let this run before the data chooser exists.
   */
  private void setLocalComponentsVisible(boolean visible) {
    if (_dataChooserLabel!=null) { 
      _dataChooserLabel.setVisible(visible);
    }
    if (_dataChooser!=null) { 
      _dataChooser.setVisible(visible);
    }
  }
  /**
   * Hides or shows every object storage control, including the connection selector, which is only
   * laid out in cart mode.
   */
  private void setOSSComponentsVisible(boolean visible) {
    _ossLabel.setVisible(visible);
    _ossCmp.setVisible(visible);
    _ossSampleCmp.setVisible(visible);
    _ossCredLabel.setVisible(visible);
    _ossCredCmp.setVisible(visible);
    _ossCredConnLabel.setVisible(visible);
    _ossCredConnSelector.getJComboBox().setVisible(visible);
  }
  /**
   * Object storage is offered only in DWCS or cart mode; otherwise the combo has a single local
   * entry and index 1 is never selectable.
   */
  protected String[] getSourceTypes() {
    return  (_iProps.getValueBoolean(ImportKeys.IS_DWCS) || _iProps.getValueBoolean(ImportKeys.IS_CART)) ? 
        new String[] { DataImportArb.getString("LOCAL_FILE"),
                       DataImportArb.getString("OSS_FILE") }
      : new String[] { DataImportArb.getString("LOCAL_FILE") };
  }
  /**
   * Creates a fresh local file chooser. Without a URL, the start directory comes from IMPORTDIR,
   * falling back to EXPORTDIR, then the DEFAULT_EXPORT option, then user.home, and is kept in
   * _lastURL. For example, with IMPORTDIR empty and EXPORTDIR set, EXPORTDIR is used.
   */
  private void initDataChooser(URL url) {
   
    _dataChooser = URLFileChooser.createURLFileChooserPanel(0, null, false, false);
    // When the source panel already exists, the file panel is placed again at column 1, row 1,
    // spanning two columns. The chooser itself is added to the file panel by the caller.
    if(_sourceTypePanel != null) {
      _sourceTypePanel.add(_filePanel, LayoutControl.GBC.gbc(1,1,2,1,LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,LayoutControl.GBC.Fill.X,LayoutControl.GBC.Spring.X));
    }
    _dataChooser.clearChooseableURLFilters();
    if (url==null) {
      _defaultFileDir = DBConfig.getInstance().getString("IMPORTDIR");    
      if (_defaultFileDir == null || _defaultFileDir.length() == 0) {
        _defaultFileDir = DBConfig.getInstance().getString("EXPORTDIR");    
      }
      File defaultFile = null;
      try {
        if (_defaultFileDir != null && !_defaultFileDir.equals("")) {
          defaultFile = new File (_defaultFileDir);
        } else if (NonUserConfigOptions.get("DEFAULT_EXPORT") != null && !NonUserConfigOptions.get("DEFAULT_EXPORT").equals("")) {
          defaultFile = new File(NonUserConfigOptions.get("DEFAULT_EXPORT"));
        } else {
          defaultFile = new File(System.getProperty("user.home"));    
        }
        _lastURL = defaultFile.toURI().toURL();
        _dataChooser.setText("");
      } catch (Exception e) {
        Logger.warn(this.getClass(),e);
      }    
    } else {
      _dataChooser.setSelectedURL(url);
    }
    _dataChooser.setVisible(true);
    _dataChooser.setEnabled(true);
    _dataChooser.setCheckIfFileExists(false);
    // Directories always pass, so the user can navigate. Files pass on the text after the last
    // dot, compared without case. "Data.CSV" passes, "archive.csv.gz" gives "gz" and fails, and
    // "README" has no dot and fails.
    _dataChooser.setFileFilter(new FileFilter ()
    {
       // *** Accept only certain file types and/or directories; used with java.io.File ***
        @Override
        public boolean accept(File file)
        {
            boolean accept = false;

            if (file != null)
            {
                if (file.isDirectory())
                {
                    accept = true;
                }
                else
                {
                    String fName = file.getName();
                    String extension  = null;

                    if (fName != null && fName.trim().length() > 0)
                    {
                        int dot = fName.lastIndexOf('.');
                        if (dot >= 0) extension = fName.substring(dot+1);
                    }

                    if (extension != null &&  ("csv".equalsIgnoreCase(extension) ||    //$NON-NLS-1$
                                               "xls".equalsIgnoreCase(extension) ||    //$NON-NLS-1$
                                               "xlsx".equalsIgnoreCase(extension) ||   //$NON-NLS-1$
                                               "txt".equalsIgnoreCase(extension) ||    //$NON-NLS-1$
                                               "tsv".equalsIgnoreCase(extension) ||    //$NON-NLS-1$
                                               "dsv".equalsIgnoreCase(extension)))     //$NON-NLS-1$
                    {
                        accept = true;
                    }
                }
            }

            return accept;
        }

        @Override
        public String getDescription()
        {
            return DataImportArb.getString("FILTER_DESCRIPTION");
        }
    });
    // The action listener is added last, so the setup calls above cannot reach _dataFileListener.
    _dataChooser.setPathContext("IMPORTDIR"); 
    _dataChooser.setSelectedURL(url);
    _dataChooser.addActionListener(_dataFileListener);
  }
  /**
   * Creates the object storage chooser. Its URL filter accepts only https URLs whose path ends in
   * a csv, txt, tsv or dsv extension, ignoring case. For example, a path ending in sales.TSV
   * passes, an http URL fails and a path with no dot gets an empty extension and fails. Excel
   * types are not accepted here.
   */
  private void initOssCmp(URL url) {
    
    _ossCmp = URLFileChooser.createURLFileChooserPanel(0, null, null, false, false,false);
    
    _ossCmp.clearChooseableURLFilters();
    if (url!=null) { 
      _ossCmp.setSelectedURL(url);
    }
    _ossCmp.setVisible(true);
    _ossCmp.setEnabled(true);
    _ossCmp.setCheckIfFileExists(false);
    _ossCmp.setURLFilter(new URLFilter () {
      public boolean accept(URL url) {
        boolean accept = false;
        if (url==null) { 
          return accept;
        }
        if (url.getProtocol().equals(HTTPS_PROTOCOL)) {
          String path = url.getPath();
          String extension  = "";
          if (path != null && path.trim().length() > 0)
          {
            int dot = path.lastIndexOf('.');
            if (dot >= 0) extension = path.substring(dot+1);
              accept =  "csv".equalsIgnoreCase(extension) ||    //$NON-NLS-1$
              "txt".equalsIgnoreCase(extension) ||    //$NON-NLS-1$
              "tsv".equalsIgnoreCase(extension) ||    //$NON-NLS-1$
              "dsv".equalsIgnoreCase(extension);  //$NON-NLS-1$
          }
        }
        
        return accept;
      }

      public String getDescription() {
        return DataImportArb.getString("FILTER_DESCRIPTION");
      }
    });
  }
  
  /**
   * Switches the page to a reader for the given type. A failing lookup or a null reader becomes a
   * DataReaderException with EXIT_SEVERE. The caller must have set _formatOptions to the panel for
   * this type, because the format is read back from that panel. The page id comes from PAGEID when
   * present, and the fragment flag is set for any non-local source.
   */
  protected void newFileInit( String type) throws DataReaderException {
    try {
      _datareader=DataReaderRegistry.getReader(type);  
    } catch (Exception e) {
      throw new DataReaderException(ImportResources.format("OPEN_FILE_TYPE_ERROR", new Object[]{type}), ExitCode.EXIT_SEVERE, false);
    }
    if (_datareader == null) {
      throw new DataReaderException(ImportResources.format("OPEN_FILE_TYPE_ERROR", new Object[]{type}), ExitCode.EXIT_SEVERE, false);
    }
    if (_datareader != null) {
      // Preview messages are shown only once the first onEntry has finished, so file loads during
      // initial setup stay quiet.
      _datareader.showPreviewMessages(initUI);
      _datareader.setFileName(_loadFile.getName());
      if (_iProps.get(ImportKeys.PAGEID)!=null) {
        _datareader.setPage((Integer) _iProps.get(ImportKeys.PAGEID));
      }
      _dataGizmo = new DataPreviewGizmo(_datareader);
      _iProps.put(ImportKeys.GIZMO, _dataGizmo);
      _formatOptions.setDataReader(_datareader);
      _formatPanel = _formatOptions.getFormatPanel();
      _formatPanel.setBorder(BorderFactory.createTitledBorder(DataImportArb.getString("FILE_FORMAT")));
      _dataFormat = (ImportDataFormat)_formatOptions.getProperties();
      _dataFormat.setIsFileFragment(_sourceTypeCmp.getSelectedIndex() != 0);
      _dataGizmo.setDataFormat(_dataFormat);
      pages = _datareader.getNosPages();
      // Rebuilds the layout with the new gizmo and panel, then re-validates the parent, which must
      // already be attached.
      newFileInitUI();
      repaint();
      getParent().validate();
    }
  }

  /**
   * Removes every child and re-adds the kept top panel, the current format panel and the new
   * gizmo. It hands the reader over, wires listeners onto the new panel's components and clears
   * resetData, since the fresh file has no pending format changes.
   */
  protected void newFileInitUI() {
    _dataGizmo.initUI();
    
    removeAll();
    JPanel choosers = new JPanel(new BorderLayout(0,8));
    choosers.add(_topPanel, BorderLayout.NORTH);
    choosers.add(_formatPanel, BorderLayout.SOUTH);

    add(choosers, BorderLayout.NORTH);
    add(_dataGizmo, BorderLayout.CENTER);
    setDataReader(_datareader);
    addListeners();
    resetData = false;
  }
  
  /**
   * Builds the panel holding a single right-aligned button that starts restoring a saved
   * configuration.
   */
  private void initConfigPanel() {
    JButton openConfigButton = new JButton(DataImportArb.getString("CONFIG_RESTORE_STATE"),
        RaptorImagesArb.getIcon("GEAR")); 
    openConfigButton.setToolTipText(ImportResources.getString("OPEN_CONFIG_TIP"));
    openConfigButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        openConfig();
      }
    });
    
    _configPanel = new JPanel(new BorderLayout());
    _configPanel.add(openConfigButton, BorderLayout.LINE_END);
  }

  /**
   * Uses a fresh chooser on each call, limited to .sdimp files under its own path context. Only an
   * existing regular file is accepted. Its URL goes to CONFIG_URL, where a conversion failure is
   * only logged, before the options are loaded; anything else shows an error dialog.
   */
  private void openConfig() {
    String title = DataImportArb.getString("OPEN_CONFIG_DIALOG_TITLE");
    JPanel panel = new JPanel(new GridBagLayout());
    HelpSystem.getHelpSystem().registerTopic(panel, "f1_openimportconfig_html");
    _configChooser = new URLFileChooser();
    _configChooser.setSelectedURL(null);
    _configChooser.setPathContext(CONFIG_PATH_CONTEXT);
    _configChooser.clearChooseableURLFilters();
    _configChooser.setFileFilter(_configFilter);
    if(_configChooser.showOpenDialog(this, title) == JFileChooser.APPROVE_OPTION) {
      _configFile = _configChooser.getSelectedFile();
      if (_configFile != null && !_configFile.isDirectory() && (_configFile.isFile()) ) 
      {
        try {
          _iProps.put(ImportKeys.CONFIG_URL, _configFile.toURI().toURL());
        } catch (Exception e) {
          Logger.warn(this.getClass(), e.getMessage());
        }
        openConfigOptions(_configFile);
      } else {
        MessageDialog.error(Ide.getMainWindow(),  ImportResources.getString("OPEN_CONFIG_ERROR"), ImportResources.getString("OPEN_CONFIG_ERROR_TITLE"), "IMPORT_FILE_ERROR"); //$NON-NLS-1$
      }
    }
  }
  public void openConfigOptions(File file) {
    openConfigOptions(file, false);
  }
  /**
   * Restores a saved import from an XML configuration file. The file is parsed, reconciled against
   * the current connection, table and data file, and then _loadFile, _dataFormat, the reader, the
   * gizmo, the format panel and many properties are replaced. The isPreview flag is passed on to
   * reconcileConfig.
   */
  public void openConfigOptions(File file, boolean isPreview) {
    try {
      _exitCode=ExitCode.EXIT_SUCCESS;
      ImportXMLUtil xmlUtil = new ImportXMLUtil();
      xmlUtil.setImport(true);
      InputStream is = new FileInputStream(file);
      try {
        xmlUtil.parseXML(is, true);
      } finally {
        // The stream is closed in finally, so it is released even when parsing throws.
        is.close();
      }
      String connName = (String)_iProps.get(ImportKeys.CONNECTION_NAME);

      DBObject dbobj = null;
      BasicDBObject dbobjecturl = (BasicDBObject) xmlUtil.getPropertyValueObject(ImportKeys.DBOBJECT);
      if (dbobjecturl!=null) {
        dbobj = new DBObject(dbobjecturl.getURL()); 
      }
      // Outside cart mode, replacing a data file that is already loaded needs the user's
      // confirmation; declining returns with nothing changed.
      if (_loadFile!=null && _loadFile.getName().length() > 0 && !_isCart) {
        if(!MessageDialog.confirm(Ide.getMainWindow(),  
            ImportResources.format("CONFIG_OPEN_ERROR29",new Object[]{_loadFile.getName()}), 
            ImportResources.getString("CONFIG_WARN_TITLE"), "FILE_OPEN_WARNING")) { //$NON-NLS-1$
            return;
        }
      }
      
      // Cart mode reconciles with only the file names, the preview flag and the cart flag;
      // otherwise the existing-table flag, connection name and database object are also compared.
      if (_isCart) {
        _exitCode = xmlUtil.reconcileConfig(file.getName(), _loadFile.getName(), isPreview, _isCart);
      } else {
        _exitCode = xmlUtil.reconcileConfig(file.getName(), _isExistingTable, connName, dbobj, _loadFile.getName(), isPreview, _isCart);
      }
      String title = ""; //$NON-NLS-1$
      // Warnings and errors show a details dialog and then continue restoring. Any other
      // non-success code reaches default, shows an error and throws, and the outer catch logs it
      // and returns before _isConfigUsed is set. EXIT_SUCCESS matches its own case even though it
      // is listed after default.
      switch ( _exitCode ) {
        case EXIT_WARNING:
        case EXIT_ERROR: {
          // The dialog title depends on whether the code's severity equals the warning severity.
          if (_exitCode.getSeverity() == ExitCode.EXIT_WARNING.getSeverity()){
            title = ImportResources.getString("EXIT_WARNING_LABEL");
          } else {
            title = ImportResources.getString("EXIT_ERROR_LABEL");
          }
          new MessageDetailsDialog().showWarningDialog(ImportResources.format("CONFIG_OPEN_ERROR22", new Object[]{title}), 
              ImportResources.format("CONFIG_OPEN_ERROR14",new Object[]{file.getName()}) + "\n" 
          + _exitCode.getMessage().toString());
          break;
        }
        default:
          title = ImportResources.getString("EXIT_SEVERE_LABEL");
          MessageDialog.error(Ide.getMainWindow(), 
              ImportResources.format("CONFIG_OPEN_ERROR22", new Object[]{title}) + "\n"
              + ImportResources.getString("CONFIG_OPEN_ERROR23") + "\n"
              + _exitCode.getMessage().toString(), 
              ImportResources.getString("XML_FILE_ERROR_TITLE"), "XML_FILE_ERROR_TITLE");
          String errMsg = ImportHeadlessResources.format("IMPORT_VALIDATION_COMPLETED",title)+"\n";
          Logger.severe(this.getClass(), errMsg+_exitCode.getMessage());            
          throw new InvalidCommandArgumentException(errMsg+_exitCode.getMessage());
          
        case EXIT_SUCCESS:
          break;
      }
      // In cart mode the database object stored in the configuration replaces the one in the
      // properties.
      if (_isCart) {
        BasicDBObject dbobjecturl1 = (BasicDBObject) xmlUtil.getPropertyValueObject(ImportKeys.DBOBJECT);
        if (dbobjecturl1!=null) {
          _iProps.put(ImportKeys.DBOBJECT, new DBObject(dbobjecturl1.getURL())); 
        }
      }
      _loadFile = (LoadFile)xmlUtil.getPropertyValueObject(ImportKeys.LOAD_FILE);
      _iProps.put(ImportKeys.TABLE, xmlUtil.getPropertyValueObject(ImportKeys.TABLE));
      _iProps.put(ImportKeys.TABLE_NAME, xmlUtil.getPropertyValue(ImportKeys.TABLE_NAME));

      _dataFormat = (ImportDataFormat)xmlUtil.getPropertyValueObject(ImportKeys.IMPORT_DATA_FORMAT);
       
      _iProps.put(ImportKeys.PAGEID, _dataFormat.getPageId());
      _iProps.put(ImportKeys.WORKSHEET_NAME, _dataFormat.getWorksneet());

      // The options panel is built for the load file's type, or for the stored format's type when
      // the load file has none.
      _formatOptions = new ImportFormatOptionsPanel(BaseDataFormat.IMPORT_WIZARD, (_loadFile.getType()!=null? _loadFile.getType(): _dataFormat.getFormat()));
      _datareader = xmlUtil.getDataReader();
      
      _dataGizmo = new DataPreviewGizmo(_datareader);
      _dataGizmo.setDataFormat(_dataFormat);
      // Preview messages are turned off while the restored table is first filled, then turned back
      // on for later reads.
      _dataGizmo.initTable();
      _datareader.showPreviewMessages(false);
      _dataGizmo.populateDataTable();
      _datareader.showPreviewMessages(true);
      
      _iProps.put(ImportKeys.GIZMO, _dataGizmo);
      _formatOptions.setDataFormat(_dataFormat);
      _formatOptions.setDataReader(_datareader);
      _formatPanel = _formatOptions.getFormatPanel();
      _formatPanel.setBorder(BorderFactory.createTitledBorder(DataImportArb.getString("FILE_FORMAT")));
      // The restored source decides which chooser is filled. The source type listener is detached
      // while the index is set, so its reset cannot wipe the state just restored.
      _iProps.put(ImportKeys.IS_SOURCE_OSS, xmlUtil.getPropertyValueBoolean(ImportKeys.IS_SOURCE_OSS));
      boolean isOss = _iProps.getValueBoolean(ImportKeys.IS_SOURCE_OSS);
      if (isOss) {
        _iProps.put(ImportKeys.OSS_PATH, xmlUtil.getPropertyValue(ImportKeys.OSS_PATH));
        _iProps.put(ImportKeys.OSS_CREDENTIAL, xmlUtil.getPropertyValue(ImportKeys.OSS_CREDENTIAL));
        _iProps.put(ImportKeys.CONNECTION_NAME, xmlUtil.getPropertyValueObject(ImportKeys.CONNECTION_NAME));
        _ossCredConnSelector.setCurrentConnection((String)xmlUtil.getPropertyValueObject(ImportKeys.CONNECTION_NAME)); 
        removeSourceTypeListener();
        _sourceTypeCmp.setSelectedIndex(1);
        addSourceTypeListener();
        URL url=null;
        try {
          // A missing or malformed stored path leaves url null, which clears the object storage
          // chooser.
          url = new URL((String)_iProps.get(ImportKeys.OSS_PATH));
        } catch (Exception e) {
          // do nothing
        }
        _ossCmp.setSelectedURL(url);
        _ossCredCmp.setSelectedItem(_iProps.get(ImportKeys.OSS_CREDENTIAL));
      } else {
        setDataChooserText(_loadFile.getName());
        removeSourceTypeListener();
        _sourceTypeCmp.setSelectedIndex(0);
        addSourceTypeListener();
      }
      
      updateSourceComponents();
      newFileInitUI();
      // Queued on the event thread: Back and Next are enabled and Finish disabled after the
      // rebuild.
      SwingUtilities.invokeLater(() -> _ctx.getWizardCallbacks().wizardEnableButtons(true, true, false));
      _iProps.put(ImportKeys.STAGING_TABLE_NAME, xmlUtil.getPropertyValue(ImportKeys.STAGING_TABLE_NAME));
      _iProps.put(ImportKeys.DROP_STAGING_TABLE, xmlUtil.getPropertyValueBoolean(ImportKeys.DROP_STAGING_TABLE));
      _iProps.put(ImportKeys.IS_EXISTING_TABLE, xmlUtil.getPropertyValueBoolean(ImportKeys.IS_EXISTING_TABLE));
      _iProps.put(ImportKeys.TABLE_NAME, xmlUtil.getPropertyValue(ImportKeys.TABLE_NAME));
      _iProps.put(ImportKeys.USE_LOAD_LIMIT, xmlUtil.getPropertyValueBoolean(ImportKeys.USE_LOAD_LIMIT));
      _iProps.put(ImportKeys.LOAD_LIMIT, xmlUtil.getPropertyValueInt(ImportKeys.LOAD_LIMIT));
      _iProps.put(ImportKeys.SEND_TO_WORKSHEET,xmlUtil.getPropertyValueBoolean(ImportKeys.SEND_TO_WORKSHEET));
      _iProps.put(ImportKeys.FILE_COLUMNS, xmlUtil.getPropertyValueObject(ImportKeys.FILE_COLUMNS));
      _iProps.put(ImportKeys.SELECTED_COLUMNS, xmlUtil.getPropertyValueObject(ImportKeys.SELECTED_COLUMNS));
      _iProps.put(ImportKeys.SELECTABLE_COLUMNS, xmlUtil.getPropertyValueObject(ImportKeys.SELECTABLE_COLUMNS));
      _iProps.put(ImportKeys.MATCH_BY_TYPE, xmlUtil.getPropertyValueInt(ImportKeys.MATCH_BY_TYPE));
      int loadmethod = xmlUtil.getPropertyValueInt(ImportKeys.LOAD_METHOD);
      _iProps.put(ImportKeys.LOAD_METHOD, loadmethod);
      // For cart imports a stored load method of -1 is replaced with 5.
      if (_isCart && loadmethod == -1 ) {
        _iProps.put(ImportKeys.LOAD_METHOD, 5);        
      }
      // Local, non-cart imports copy only the options of the stored load method: 2 and 3 share one
      // set of directory and file options, 4 uses another, and other values copy neither. Object
      // storage or cart imports copy the conversion, reject and validation options instead.
      if (!_isCart && !isOss) {
        if (loadmethod == 2 || loadmethod == 3) {
          _iProps.put(ImportKeys.DIRPATH, xmlUtil.getPropertyValue(ImportKeys.DIRPATH));
          _iProps.put(ImportKeys.ORADIRNAME, xmlUtil.getPropertyValue(ImportKeys.ORADIRNAME));
          _iProps.put(ImportKeys.USEBADFILE, xmlUtil.getPropertyValueBoolean(ImportKeys.USEBADFILE));
          _iProps.put(ImportKeys.ORABADDIRNAME, xmlUtil.getPropertyValue(ImportKeys.ORABADDIRNAME));
          _iProps.put(ImportKeys.USELOGFILE, xmlUtil.getPropertyValueBoolean(ImportKeys.USELOGFILE));
          _iProps.put(ImportKeys.ORALOGDIRNAME, xmlUtil.getPropertyValue(ImportKeys.ORALOGDIRNAME));
          _iProps.put(ImportKeys.USEDISCARDFILE, xmlUtil.getPropertyValueBoolean(ImportKeys.USEDISCARDFILE));
          _iProps.put(ImportKeys.ORADISCARDDIRNAME, xmlUtil.getPropertyValue(ImportKeys.ORADISCARDDIRNAME));
        }
        else if(loadmethod == 4) {
          _iProps.put(ImportKeys.BADDIRNAME, xmlUtil.getPropertyValue(ImportKeys.BADDIRNAME));
          _iProps.put(ImportKeys.LOGDIRNAME, xmlUtil.getPropertyValue(ImportKeys.LOGDIRNAME));
          _iProps.put(ImportKeys.USEGENDIR, xmlUtil.getPropertyValueBoolean(ImportKeys.USEGENDIR));
          _iProps.put(ImportKeys.GENDIR, xmlUtil.getPropertyValue(ImportKeys.GENDIR));
          _iProps.put(ImportKeys.FILEOUTNEWLINE, xmlUtil.getPropertyValue(ImportKeys.FILEOUTNEWLINE));
        }
      } else {
        _iProps.put(ImportKeys.CONVERSION_ERRORS      ,xmlUtil.getPropertyValueInt(ImportKeys.CONVERSION_ERRORS));
        _iProps.put(ImportKeys.DATE_MASK_DATE         ,xmlUtil.getPropertyValue(ImportKeys.DATE_MASK_DATE));
        _iProps.put(ImportKeys.DATE_MASK_TIMESTAMP    ,xmlUtil.getPropertyValue(ImportKeys.DATE_MASK_TIMESTAMP));
        _iProps.put(ImportKeys.DATE_MASK_TIMESTAMPTZ  ,xmlUtil.getPropertyValue(ImportKeys.DATE_MASK_TIMESTAMPTZ));
        _iProps.put(ImportKeys.DATE_MASK_TIMESTAMPLTZ ,xmlUtil.getPropertyValue(ImportKeys.DATE_MASK_TIMESTAMPLTZ));
        _iProps.put(ImportKeys.IS_BLANK_COLS          ,xmlUtil.getPropertyValueBoolean(ImportKeys.IS_BLANK_COLS));
        _iProps.put(ImportKeys.IS_TRUNCATE_COLS       ,xmlUtil.getPropertyValueBoolean(ImportKeys.IS_TRUNCATE_COLS));
        _iProps.put(ImportKeys.MISSING_FIELDS         ,xmlUtil.getPropertyValueInt(ImportKeys.MISSING_FIELDS));
        _iProps.put(ImportKeys.NULL_ROWS              ,xmlUtil.getPropertyValueInt(ImportKeys.NULL_ROWS));
        _iProps.put(ImportKeys.USE_REJECT_LIMIT       ,xmlUtil.getPropertyValueBoolean(ImportKeys.USE_REJECT_LIMIT));
        _iProps.put(ImportKeys.REJECT_LIMIT           ,xmlUtil.getPropertyValueInt(ImportKeys.REJECT_LIMIT));
        _iProps.put(ImportKeys.TRIM                   ,xmlUtil.getPropertyValueInt(ImportKeys.TRIM));
        _iProps.put(ImportKeys.IS_COPY_LOG            ,xmlUtil.getPropertyValueBoolean(ImportKeys.IS_COPY_LOG));
        _iProps.put(ImportKeys.IS_COPY_BAD            ,xmlUtil.getPropertyValueBoolean(ImportKeys.IS_COPY_BAD));
        _iProps.put(ImportKeys.IS_DROP_BAD_AND_LOG    ,xmlUtil.getPropertyValueBoolean(ImportKeys.IS_DROP_BAD_AND_LOG));
        _iProps.put(ImportKeys.USE_VALIDATE           ,xmlUtil.getPropertyValueBoolean(ImportKeys.USE_VALIDATE));
        _iProps.put(ImportKeys.USE_VALIDATE_LIMIT     ,xmlUtil.getPropertyValueBoolean(ImportKeys.USE_VALIDATE_LIMIT));
        _iProps.put(ImportKeys.VALIDATE_LIMIT         ,xmlUtil.getPropertyValueInt(ImportKeys.VALIDATE_LIMIT));
      }      
      _iProps.put(ImportKeys.CHARNUMCHARACTERS, xmlUtil.getPropertyValue(ImportKeys.CHARNUMCHARACTERS));
      _iProps.put(ImportKeys.CHARSETVAL, xmlUtil.getPropertyValue(ImportKeys.CHARSETVAL));
      _iProps.put(ImportKeys.IS_GENERATE_CHARSET, xmlUtil.getPropertyValueBoolean(ImportKeys.IS_GENERATE_CHARSET));
      
    } catch (Exception e) {
      Logger.warn(this.getClass(), e);
      return;
    }
    // This is reached only after an attempt that completes without an exception. Declining the
    // confirmation returns before it is reached.
    _isConfigUsed = true; 
  }

  /**
   * Builds a resizable one-page wizard dialog with its OK button enabled.
   */
  private JEWTDialog getDialog (Component parent, String title) {
    JEWTDialog dialog = OnePageWizardDialogFactory.createJEWTDialog(parent, null, title, 5);
    dialog.setResizable(true);
    dialog.setOKButtonEnabled(true);
    return dialog;
  }

  /**
   * Returns the more severe of the two codes; on equal severity the first argument wins.
   */
  private ExitCode getExitCodeHighest(ExitCode exitCode, ExitCode reportedExitCode) {
    if (reportedExitCode.getSeverity() > exitCode.getSeverity()) {
      return reportedExitCode;
    } 
    return exitCode;
  }

  public void openConfigOptions() {
      @SuppressWarnings("unused")
      URL selectedURL = _configChooser.getSelectedURL();
  }

  /**
   * Clears the page back to its no-file state with an empty-named load file. initUI creates a new
   * default format, reader and gizmo, but the source panel is kept, because initSourcePanel builds
   * it only once. The parent must be attached for the final validate.
   */
  private void resetUI() {
    removeAll();
    _loadFile = new LoadFile("");
    initUI();
    repaint();
    getParent().validate();
  }
  
  /**
   * Sample button handler. With no URL it does nothing. Otherwise it stores the path, credential
   * and connection, and in DWCS or cart mode it downloads sample bytes into a temporary file. That
   * file then becomes the load file and goes through newFileInit like a local file.
   */
  private void openOSS() {
    URL selectedURL = _ossCmp.getSelectedURL();
    if (selectedURL == null) {
      return;
    }
    String uri = selectedURL.toString().trim();
    try {
      URL tempURL = new URL(HTTPS_PREFIX);
      _ossCmp.setSelectedURL(tempURL);
      _ossCmp.setSelectedURL(selectedURL);
    } catch (Exception e) {
      // do nothing
    }
    // The trimmed text of the URL is stored, so surrounding whitespace does not reach later pages.
    _iProps.put(ImportKeys.OSS_PATH, uri);
    String swiftCred = (String) _ossCredCmp.getSelectedItem();
    _iProps.put(ImportKeys.OSS_CREDENTIAL, swiftCred);
    // The connection name is stored only once the connection selector has produced one.
    if (_ossCredConnName != null) {
      _iProps.put(ImportKeys.CONNECTION_NAME, _ossCredConnName);
    }
    File f = null;
    if (_iProps.getValueBoolean(ImportKeys.IS_DWCS) || _iProps.getValueBoolean(ImportKeys.IS_CART)) {
      try {
        String ossURL = uri;
        byte[] b = CloudStorageUtils.getSampleBytes(_iProps, ossURL, swiftCred);
        // Null sample bytes reset the page instead of loading anything.
        if (b != null) {
          String filename = DataReaderUtils.getTempName("oss");
          String ext = CloudStorageUtils.getOssTempExtension(ossURL);
          // The suffix comes from the object storage URL, so the temporary file has the same
          // extension as the source; it is marked for deletion when the JVM exits.
          f = File.createTempFile(filename, "." + ext); //$NON-NLS-1$
          f.deleteOnExit();
          FileOutputStream fos = new FileOutputStream(f);
          try {
            fos.write(b);
            _loadFile = new LoadFile(f.getPath());
            fos.flush();
          } finally {
            fos.close();
          }
          // The previous reader is closed before a new one is created for the temporary file.
          if (_datareader != null) {
            _datareader.closeFile();
          }
          _dataFormat = getDefaultFormat(BaseDataFormat.IMPORT_WIZARD);
          // A fresh default format is used: the preview limit is off, the format type comes from
          // the extension and the terminator is the STANDARD resource value. This matches
          // updatePreviewLimit, which keeps the limit off for object storage.
          _dataFormat.setUsePreviewLimit(false);
          _dataFormat.setFormat(ext);
          _dataFormat.setRecordTerminator(DataToolsResources.getString("STANDARD"));
          _formatOptions = new ImportFormatOptionsPanel(_dataFormat);
          newFileInit(_loadFile.getType());

          updatePreviewLimit();
          // Clearing both column lists makes onExit fill them again from the new file's columns.
          _iProps.put(ImportKeys.SELECTED_COLUMNS, null);
          _iProps.put(ImportKeys.SELECTABLE_COLUMNS, null);
          SwingUtilities.invokeLater(() -> _ctx.getWizardCallbacks().wizardEnableButtons(true, true, false));
        } else {
          resetUI();
        }
      } catch (Exception e) {
        Logger.warn(this.getClass(), e);
        MessageDialog.error(Ide.getMainWindow(),  ImportResources.format("OPEN_FILE_ERROR", new Object[]{uri, e.getMessage()}), ImportResources.getString("OPEN_FILE_ERROR_TITLE"), "IMPORT_OPEN_FILE_ERROR"); //$NON-NLS-1$
        // On failure the partly written temporary file is removed, any error while deleting is
        // ignored, and Next is disabled.
        try {
          if (f != null && f.exists()) {
            f.delete();
          }
        } catch (Exception ex) {
          // do nothing
        }
        // The credential chosen before the load is selected again in both the success and the
        // failure path.
        _ossCredCmp.setSelectedItem(swiftCred);
        SwingUtilities.invokeLater(() -> _ctx.getWizardCallbacks().wizardEnableButtons(true, false, false));
      }
      _ossCredCmp.setSelectedItem(swiftCred);
    }
  }

   /**
    * Reloads the credential list for the connection currently in the selector; it does nothing
    * before the credential combo exists.
    */
   protected void resetConnection() {
     if (_ossCredCmp != null) {
       DataUIUtils.setCredentialModel(_ossCredCmp,  getCredConnection());
     }
   }
   
  /**
   * Shows the preview limit controls only for a local source. For object storage it forces the
   * limit off; for a local source it follows the checkbox. The file fragment flag is set for any
   * source other than local.
   */
  private void updatePreviewLimit() {
    if (_formatOptions != null) {
      JCheckBox lcb = _formatOptions.getUsePreviewLimitComponent();
      if (lcb != null){
        lcb.setVisible(_sourceTypeCmp.getSelectedIndex() == 0);
        _formatOptions.getPreviewLimitComponent().setVisible(_sourceTypeCmp.getSelectedIndex() == 0);
        if (_sourceTypeCmp.getSelectedIndex() != 0) {
          _dataFormat.setUsePreviewLimit(false);
        } else {
          _dataFormat.setUsePreviewLimit(lcb.isSelected());
        }
      }
      _dataFormat.setIsFileFragment(_sourceTypeCmp.getSelectedIndex() != 0);
    }
  }
  /**
   * Switching the source type clears the newly chosen chooser and sets its path context to
   * IMPORTDIR for local or IMPORTOSS for object storage. It then resets the page and queues
   * disabling all wizard buttons. The index is set again with the listener detached, so the call
   * cannot re-enter this handler, and visibility is then refreshed.
   */
  private void createSourceTypeListener() {
    if (_sourceTypeListener == null) {
      _sourceTypeListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          int index = ((JComboBox<?>)event.getSource()).getSelectedIndex();
          if (index == 0) {
            _dataChooser.setSelectedURL(null);
            _dataChooser.setPathContext("IMPORTDIR");
            _dataChooser.setSelectedURL(null);
          } else {
            _ossCmp.setSelectedURL(null);
            _ossCmp.setPathContext("IMPORTOSS");
          }
          resetUI();
          SwingUtilities.invokeLater(() -> _ctx.getWizardCallbacks().wizardEnableButtons(false, false, false));
          removeSourceTypeListener();
          _sourceTypeCmp.setSelectedIndex(index);
          updateSourceComponents();
          addSourceTypeListener();
        }
      };
    }
  }
  private void addSourceTypeListener() {
    _sourceTypeCmp.addActionListener(_sourceTypeListener);
  }
  private void removeSourceTypeListener() {
    _sourceTypeCmp.removeActionListener(_sourceTypeListener);
  }
  /**
   * Shows either the local or the object storage controls, then applies the same preview limit and
   * fragment rules as updatePreviewLimit.
   */
  private void updateSourceComponents() {
    boolean isLocal = _sourceTypeCmp.getSelectedIndex() == 0;
    setLocalComponentsVisible(isLocal);
    setOSSComponentsVisible(!isLocal); 
    updatePreviewLimit();
    if (_formatOptions != null) {
      JCheckBox lcb = _formatOptions.getUsePreviewLimitComponent();
      if (lcb != null){
        lcb.setVisible(isLocal);
        _formatOptions.getPreviewLimitComponent().setVisible(isLocal);
        if (_sourceTypeCmp.getSelectedIndex() != 0) {
          _dataFormat.setUsePreviewLimit(false);
        } else {
          _dataFormat.setUsePreviewLimit(lcb.isSelected());
        }
      }
      _dataFormat.setIsFileFragment(!isLocal);
    }
 }
  
  
  /**
   * Handles a URL chosen in the local file chooser. Next is disabled while the file loads and
   * re-enabled on the event thread only if the gizmo ended up enabled. The action command is
   * compared with the URL_SELECTED constant by reference.
   */
  private ActionListener _dataFileListener = 
    new ActionListener() { 
      public void actionPerformed(ActionEvent e) {
        if (URLFileChooser.URL_SELECTED == e.getActionCommand()) {
          _ctx.getWizardCallbacks().wizardEnableButtons(_isBackEnabled, false, _isFinishEnabled);
          dataFileChanged();
          SwingUtilities.invokeLater(() -> _ctx.getWizardCallbacks().wizardEnableButtons(_isBackEnabled, _dataGizmo.isEnabled(), _isFinishEnabled));
        }   
      } 
      
      // Loads a newly chosen local file. Choosing the file that is already loaded again does
      // nothing. A path that is not a regular file resets the page. On any exception an error is
      // shown, the chooser text is cleared and the page is reset.
      void dataFileChanged() {
        try {
          File f =_dataChooser.getSelectedFile();
          if (f != null && f.isFile() && !f.isDirectory() ) {
            String sfileName = f.getAbsolutePath(); 
            if (!_loadFile.getName().isEmpty() && _loadFile.getName().equals(sfileName)) {
              return;
            }
            LoadFile newFile = new LoadFile(sfileName);
            // When a restored configuration is in use and the new file's type is not compatible
            // with its format, the user is asked to confirm. Declining rebuilds the chooser on the
            // old file's URL and reloads that file's type, which keeps the configuration.
            if (_loadFile.getType() != newFile.getType() && _isShowConfigPanel && _isConfigUsed) {
              if (!DataFormatHelper.isCompatible(_dataFormat, newFile.getType())) {
                if(!MessageDialog.confirm(_previewPage, ImportResources.getString("XML_FILE_COMPATIBILITY"), 
                  ImportResources.getString("TASK_SHORT_NAME"), null)) {
                  _filePanel.remove(_dataChooser);
                  initDataChooser(_loadFile.getURL());
                  _filePanel.add(_dataChooser, BorderLayout.CENTER);
                  newFileInit(_loadFile.getType());
                  return;
                }
              }
            }
            // Loading a new file drops the restored configuration, so onExit rebuilds the fields
            // from the new file.
            _isConfigUsed = false;
            _loadFile = new LoadFile(sfileName);
            if (_datareader != null) {
              _datareader.closeFile();
            }
            _formatOptions = new ImportFormatOptionsPanel(BaseDataFormat.IMPORT_WIZARD, _loadFile.getType());
            newFileInit(_loadFile.getType());
            // Clearing both column lists makes onExit recompute them from the new file.
            _iProps.put(ImportKeys.SELECTED_COLUMNS, null);
            _iProps.put(ImportKeys.SELECTABLE_COLUMNS, null);
          } else {
            resetUI();
          }
        } catch (Exception e) {
          Logger.warn(getClass(),e);
          MessageDialog.error(Ide.getMainWindow(),  ImportResources.format("OPEN_FILE_ERROR", new Object[]{_loadFile.getName(), e.getMessage()}), ImportResources.getString("OPEN_FILE_ERROR_TITLE"), "IMPORT_OPEN_FILE_ERROR"); //$NON-NLS-1$
          _dataChooser.setText("");
          resetUI();
        }
      }
    };
    
  /**
   * All three document callbacks run the same handler, which reads the whole editor text. If
   * getText fails the text stays empty, which isValid rejects, so the format is left unchanged.
   */
  private DocumentListener _enclosureRightTextListener =
    new DocumentListener() {
      public void changedUpdate(DocumentEvent event) {
        enclosureRightChanged(event);
      }
      public void insertUpdate(DocumentEvent event) {
        enclosureRightChanged(event);
      }
      public void removeUpdate(DocumentEvent event) {
        enclosureRightChanged(event);
      }
      void enclosureRightChanged(DocumentEvent event) {
        String enclosureRight = "";
        try {
          enclosureRight = event.getDocument().getText(0, event.getDocument().getLength());
        } catch (Exception e) {
        }
        if (isValid(enclosureRight)) {
          _dataFormat.setEnclosureRight(enclosureRight);
          populateDataTable(_datareader);
        }
      }              
    };

  private DocumentListener _enclosureLeftTextListener =
      new DocumentListener() {
        public void changedUpdate(DocumentEvent event){
          enclosureLeftChanged(event);
        }
        public void insertUpdate(DocumentEvent event){
          enclosureLeftChanged(event);
        }
        public void removeUpdate(DocumentEvent event){
          enclosureLeftChanged(event);
        }    
        // When the left enclosure has a matching right one, the right combo is updated with its
        // document listener detached, so the programmatic change does not run the right-side
        // handler as well. The table is then refreshed only once.
        void enclosureLeftChanged(DocumentEvent event) {
          String enclosureLeft = "";
          try {
            enclosureLeft = event.getDocument().getText(0, event.getDocument().getLength());
          } catch (Exception e) {
          }
          if (isValid(enclosureLeft)) {
            _dataFormat.setEnclosureLeft(enclosureLeft);
            String enclosureRight = _dataFormat.getEnclosureRightFromLeft(enclosureLeft);
            if (enclosureRight != null) {
              ((JTextField)_formatOptions.getEnclosuresRightComponent().getEditor().getEditorComponent()).getDocument().removeDocumentListener(_enclosureRightTextListener);            
              _formatOptions.getEnclosuresRightComponent().setSelectedItem(enclosureRight);
              _dataFormat.setEnclosureRight(enclosureRight);
              ((JTextField)_formatOptions.getEnclosuresRightComponent().getEditor().getEditorComponent()).getDocument().addDocumentListener(_enclosureRightTextListener);
            }
            populateDataTable(_datareader);
          }
        }
      };
      
  private DocumentListener _delimiterTextListener = 
    new DocumentListener() {
      public void changedUpdate(DocumentEvent event){
        delimiterValueChanged(event);
      }
      public void insertUpdate(DocumentEvent event){
        delimiterValueChanged(event);
      }
      public void removeUpdate(DocumentEvent event){
        delimiterValueChanged(event);
      }    
      // Only a value that passes isValid updates the delimiter, refreshes the preview and sets
      // resetData; an empty text or a half-typed hex value is ignored.
      void delimiterValueChanged(DocumentEvent event){
        String delimiter = "";
        try {
          delimiter = event.getDocument().getText(0, event.getDocument().getLength());
        } catch (Exception e) {
        }
        if (isValid(delimiter)) {
          _dataFormat.setDelimiter(delimiter);
          populateDataTable(_datareader);
          resetData = true;
        }
      } 
    };
    
  ItemListener _delimiterItemListener =
    new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // Reacts only to selection events. It skips a delimiter the format already holds, for
        // example one already applied by the text listener.
        if (e.getStateChange() == ItemEvent.SELECTED) {
          String delim = (String) ((JComboBox)e.getSource()).getSelectedItem();
          if (!delim.equals(_dataFormat.getDelimiter())) {
            _dataFormat.setDelimiter(delim);
            populateDataTable(_datareader);
            resetData = true;
          }
        }
      }      
    };
    
  private ChangeListener _skipRowsChangeListener =
      new ChangeListener() {
         public void stateChanged(ChangeEvent event) {
           // The number of rows to skip comes from the spinner, and the preview is refreshed with
           // it.
           _dataFormat.setSkipRows(((NumericSpinBox)event.getSource()).getIntValue());
           populateDataTable(_datareader);
           resetData = true;
         }
         
      };
  private ActionListener _headerLocationActionListener =   
    new ActionListener() {
      public void actionPerformed(ActionEvent event){
          // The header location is stored as the selected index of its combo.
          _dataFormat.setHeaderLocation(((JComboBox)event.getSource()).getSelectedIndex());
          populateDataTable(_datareader);
          resetData = true;
      }
    };
  private DocumentListener _terminatorTextListener =
    new DocumentListener() {
      public void changedUpdate(DocumentEvent event){
        terminatorValueChanged(event);
      }
      public void insertUpdate(DocumentEvent event){
        terminatorValueChanged(event);
      }
      public void removeUpdate(DocumentEvent event){
        terminatorValueChanged(event);
      }          
      void terminatorValueChanged(DocumentEvent event){
        String terminator = "";
        try {
          terminator = event.getDocument().getText(0, event.getDocument().getLength());
        } catch (Exception e) {
        }
        // The listener detaches itself while applying the value, because populateDataTable can
        // select a detected terminator in the same combo, which would otherwise call this handler
        // again.
        if (isValid(terminator) ){
          ((JTextField)_formatOptions.getRecordTerminatorComponent().getEditor().getEditorComponent()).getDocument().removeDocumentListener(_terminatorTextListener);            
          _dataFormat.setRecordTerminator(terminator);
          populateDataTable(_datareader);
          ((JTextField)_formatOptions.getRecordTerminatorComponent().getEditor().getEditorComponent()).getDocument().addDocumentListener(_terminatorTextListener);
        }
      }
    };
  ItemListener _terminatorItemListener = 
    new ItemListener() {
      // On a selection event the combo shows the format's current terminator again, with both of
      // its listeners detached while it is set, so this reset does not loop back into either
      // listener.
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          _formatOptions.getRecordTerminatorComponent().removeItemListener(_terminatorItemListener);  
          ((JTextField)_formatOptions.getRecordTerminatorComponent().getEditor().getEditorComponent()).getDocument().removeDocumentListener(_terminatorTextListener);            
          _formatOptions.getRecordTerminatorComponent().setSelectedItem(_dataFormat.getRecordTerminator());
          _formatOptions.getRecordTerminatorComponent().addItemListener(_terminatorItemListener);  
          ((JTextField)_formatOptions.getRecordTerminatorComponent().getEditor().getEditorComponent()).getDocument().addDocumentListener(_terminatorTextListener);
        }
      }
    };

  /**
   * A value is valid when it is not empty, except for the hex forms. A lone "X" or "x" is invalid,
   * and text starting with X' or x' must be longer than three characters and end with a quote. For
   * example, "X'2C'" passes, while "X'", "X'2C" and "X''" fail. Other text passes, so "," and
   * "Xyz" are valid.
   */
  boolean isValid(String s) {
    if ((s.length() == 1 && (s.equals("X") || s.equals("x")))
        || (s.length() > 1 &&     
            (s.substring(0,2).equals("X'") || s.substring(0,2).equals("x'")))) { // strings that start with a hex prefix must be well formed
      if (s.length() > 3 && s.endsWith("'")) {
        return true;
      } else {
        return false;
      }
    } else {
      if (s.length()==0) {
        return false;
      } else {
        return true;
      }
    }
  }
  KeyAdapter _keyListener = 
    new KeyAdapter() {
      // Consumes Enter in the editable format combos, so pressing it does not go on to the dialog.
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          e.consume();
        }
      }
    };  
  
  /**
   * Refreshes the preview on any change, without touching the format or resetData.
   */
  ChangeListener previewLimitChangeListener =
    new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        populateDataTable(_datareader);
      }
    };
    
  /**
   * Handles a change of format type. Listeners are detached from the old components when the old
   * format is not Excel. The format is set and the panel rebuilt from its options, the format
   * combo is fetched again and reselected, and listeners are reattached when the new format is not
   * Excel. The preview is refreshed last.
   */
  ItemListener _formatListener = 
    new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          if (_dataFormat.isHeaderLocationSupported()) {
              _formatOptions.getHeaderLocationComponent().removeActionListener(_headerLocationActionListener);
          }
                    
          // This check runs before setFormat, so it looks at the old format; the matching check
          // below runs after setFormat and looks at the new one.
          if (!DataFormatHelper.isExcel(_dataFormat.getFormat()) && !DataFormatHelper.isExcelX(_dataFormat.getFormat())) {
            _format.removeItemListener(_formatListener);
            _formatOptions.getDelimiterComponent().removeItemListener(_delimiterItemListener);
            ((JTextField)_formatOptions.getDelimiterComponent().getEditor().getEditorComponent()).getDocument().removeDocumentListener(_delimiterTextListener);
            _formatOptions.getRecordTerminatorComponent().removeItemListener(_terminatorItemListener);
            ((JTextField)_formatOptions.getRecordTerminatorComponent().getEditor().getEditorComponent()).getDocument().removeDocumentListener(_terminatorTextListener);
            _formatOptions.getSkipRowsComponent().removeChangeListener(_skipRowsChangeListener);
          } 
          _dataFormat.setFormat((String)_format.getSelectedItem());
          _formatPanel.removeAll();
          // setOptions refills the existing options panel, so the components are fetched again
          // afterwards instead of reusing the old references.
          _formatOptions.setOptions(_dataFormat.getOptions());
          _formatPanel = _formatOptions.getFormatPanel();
          _formatPanel.setBorder(BorderFactory.createTitledBorder(DataImportArb.getString("FILE_FORMAT")));
          _format = _formatOptions.getFormatComponent();
          _format.setSelectedItem(_dataFormat.getFormat());
          if (!DataFormatHelper.isExcel(_dataFormat.getFormat()) && !DataFormatHelper.isExcelX(_dataFormat.getFormat())) {
            _format.addItemListener(_formatListener);
            _formatOptions.getDelimiterComponent().addItemListener(_delimiterItemListener);
            ((JTextField)_formatOptions.getDelimiterComponent().getEditor().getEditorComponent()).getDocument().addDocumentListener(_delimiterTextListener);
            _formatOptions.getRecordTerminatorComponent().addItemListener(_terminatorItemListener);
            ((JTextField)_formatOptions.getRecordTerminatorComponent().getEditor().getEditorComponent()).getDocument().addDocumentListener(_terminatorTextListener);
            _formatOptions.getSkipRowsComponent().addChangeListener(_skipRowsChangeListener);
          }
          if (_dataFormat.isHeaderLocationSupported()) {
              _formatOptions.getHeaderLocationComponent().addActionListener(_headerLocationActionListener);
          }
          _formatPanel.revalidate();
          _formatPanel.repaint();
          populateDataTable(_datareader);
        }
      }
    };   

  /**
   * No check is done before commit.
   */
  @Override
  public void checkCommit(ApplyEvent applyEvent) throws TraversalException {
  }

  /**
   * Closes only non-Excel readers, matching onExit, which passes Excel readers on under
   * DATA_READER.
   */
  @Override
  public void commit(ApplyEvent applyEvent) throws TraversalException {
    if (_datareader != null && !DataFormatHelper.isExcel(_dataFormat.getFormat()) && !DataFormatHelper.isExcelX(_dataFormat.getFormat())) {
      _datareader.closeFile();
    }
  }


  /**
   * Rollback does nothing.
   */
  @Override
  public void rollback(ApplyEvent applyEvent) {
  }
  /**
   * Cancelling closes the reader whatever its format, since no later page will use it.
   */
  @Override
  public void cancel(ApplyEvent applyEvent) {
    if (_datareader != null) {
      _datareader.closeFile();
    }
  }
}
