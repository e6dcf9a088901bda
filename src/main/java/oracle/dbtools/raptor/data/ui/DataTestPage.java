/*
 * Wizard page of the data import that lets the user run a trial load from an object-storage source
 * and inspect the outcome before the real import. onEntry reads the shared ImportProperties from
 * the wizard context and calls build. On the first entry for an object-storage source, build lays
 * out the test controls and four result tabs; on later entries it only re-enables Test and shows
 * the previous status. The Test button cleans up any earlier test, prepares generator properties,
 * gets an import generator, runs its test as a background task behind a progress dialog, and turns
 * the tester's flags into a status line. Those flags, together with per-test loaded flags, drive a
 * tab listener that fills the external-table data, DDL and bad-file tabs when they are selected.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.ewt.spinBox.NumericSpinBox;
import oracle.bali.ewt.spinBox.NumericSpinBoxModel;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.ddl.DDLTypes;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.importer.IImportTester;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.importer.core.CloudStorageUtils;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.readers.DataReader;
import oracle.dbtools.raptor.data.readers.DataReaderUtils;
import oracle.dbtools.raptor.data.readers.DelimitedReader;
import oracle.dbtools.importer.writers.IImportGenerator;
import oracle.dbtools.raptor.data.writers.ImportGenHelper;
import oracle.dbtools.raptor.data.writers.ImportWriteStream;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.data.importer.ImportGenLauncherSD;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Ide;
import oracle.ide.config.Preferences;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;

public class DataTestPage extends DefaultTraversablePanel {
    // Default to UTF-8 Encoding
	protected final String ENCODING = "UTF-8";
    private static final long serialVersionUID = -4806824652842858395L;
    private TraversableContext _ctx;
    private ImportProperties _iProps;
    private boolean _isCart = false;
    private boolean _isTested = false;
    /**
     * True once build has laid out the test UI for an object-storage source, so later calls to
     * build take the re-entry branch instead of rebuilding.
     */
    private boolean _isTestShowing = false;
    /**
     * These loaded flags are cleared on each Test click and set when a tab's content is built, so
     * the tab listener builds each tab's content once per test run.
     */
    private boolean _isResultsLoaded = false;
    private boolean _isTableDataLoaded = false;
    private boolean _isTableDDLLoaded = false;
    private boolean _isBadLoaded = false;
    /**
     * Set from the test outcome; they decide whether the bad-file and external-table tabs show
     * content or a no-data message.
     */
    private boolean _isBadData = false;
    private boolean _isXTabData = false;
    private boolean _isOSS;
	private JTextPane _instructions;
    private JLabel _testRowsLabel;
    private NumericSpinBox _testRowsCmp;
    private JButton _testCmp = new JButton();
    private JButton _getBadCmp = new JButton();
    private JLabel _noBadDataMsg = new JLabel();
    private JLabel _noXTabDataMsg = new JLabel();
    private JTextComponent _clickTestInstr1;
    private JTextComponent _clickTestInstr2;
    private JTextComponent _clickTestInstr3;
    private JTextComponent _clickTestInstr4;
    private JPanel _badPanel = new JPanel(new BorderLayout());
    private JPanel _badCmpPanel;
    private JPanel _testPanel;
    private JPanel _testRowsPanel;
    private JTabbedPane _testTabbedPane = new JTabbedPane();
    private JTextComponent _msgsPane;
    private JPanel _resultsPanel = new JPanel(new BorderLayout());
    private JPanel _xTableDataPanel = new JPanel(new BorderLayout());
    private JPanel _xTableDDLPanel = new JPanel(new BorderLayout());
    private JLabel _statusLabel;
    private JLabel _statusCmp;
    private JLabel _statusPrevLabel;
    private JLabel _statusPrevCmp;
    /**
     * Status text and icon of the last completed test, shown under the previous-results label when
     * the page is entered again.
     */
    private String _statusPrevStr;
    private Icon _statusPrevIcon;
    private DatabaseQueryTask<Boolean> _testTask = null;
    Component _defaultGlassPane;
    /**
     * Progress dialog of the current test run, hidden and disposed by the task listener when the
     * task ends.
     */
    private JEWTDialog _statusDialog;
    /**
     * Fetched by connection name on the first Test click and reused later for test cleanup and the
     * external-table query, each under the Connections lock.
     */
    private Connection _conn;
    /**
     * Tester from the last generator that implemented IImportTester; it is also stored under
     * IMPORT_TESTER so its test objects can be cleaned up before the next test.
     */
    private IImportTester _tester;

    @Override
    public void onEntry(TraversableContext ctx) {
        _ctx = ctx;
        _iProps = (ImportProperties) _ctx.get("IMPORT_PROPERTIES");
        // The field separator is overwritten on every entry with the IMPORT_DELIMITER preference
        // value.
        _iProps.put(ImportKeys.FIELDSEPARATOR, DBConfig.getInstance(Preferences.getPreferences()).getString ("IMPORT_DELIMITER"));
        _isCart = _iProps.getValueBoolean(ImportKeys.IS_CART);
        _isOSS = _iProps.getValueBoolean(ImportKeys.IS_SOURCE_OSS);
        build();
        ctx.getWizardCallbacks().wizardEnableButtons(true, true, false);
    }

    @Override
    public void onExit(TraversableContext ctx) throws TraversalException {
        if (ctx.getDirection() == 1) { 
        }
    }
    
    /**
     * Initializes the generator properties for testing
     */
    private void initGenProperties() {
        try {
        	GenericTable table = (GenericTable) _iProps.get(ImportKeys.TABLE);
            Column[] cols = (Column[]) _iProps.get(ImportKeys.SELECTED_COLUMNS);
            // Copies the source column name and id from each selected column onto the same-named
            // column of the table model; a selected column missing from the model yields a null
            // col, and the exception is logged with the later steps skipped.
            for (Column c : cols) {
                Column col = table.getTable().getColumnByName(c.getName());
                col.setSourceColumnName(c.getSourceColumnName());
                col.setSourceColID(c.getSourceColID());
            }
            _iProps.put(ImportKeys.TABLE, table);
            // A new write stream is created for every test, and its URL is recorded for auto-open.
            ImportWriteStream stream = createPrintStream(_iProps);
            _iProps.put(ImportKeys.URL_FOR_AUTO_OPEN, stream.getURL());
            _iProps.put(ImportKeys.IMPORT_WRITE_STREAM, stream);
            // The test always runs as a non-batch load with an error limit of 0.
            _iProps.put(ImportKeys.IS_BATCH, false);
            _iProps.put(ImportKeys.ERROR_LIMIT,  0);
        } catch (Exception e) {
            // Any failure is logged with the top stack frame as the message and can leave the
            // properties only partly updated.
            Logger.getLogger(DataTestPage.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }
    
    /**
     * Derives the stream name from the source's last path element, with dots replaced by dashes,
     * using the IDE encoding. Example: OSS path dir/sub/data.csv splits at the last slash, index
     * 7, giving data.csv and then data-csv. A local file splits at File.separator instead. A
     * separator found only at index 0, as in /data.csv, is not stripped, giving /data-csv.
     */
    public static ImportWriteStream createPrintStream(ImportProperties _props) throws IOException, UnsupportedEncodingException {
        String enc = Ide.getEnvironOptions().getEncoding();
        LoadFile lf = (LoadFile) _props.get(ImportKeys.LOAD_FILE);
        int slashIndex=0;
        String dataFname = null;
        ImportWriteStream outputFile = null;
        if (_props.getValueBoolean(ImportKeys.IS_SOURCE_OSS)) {
        	dataFname = (String) _props.get(ImportKeys.OSS_PATH);
            slashIndex = dataFname.lastIndexOf("/");
        } else {
            dataFname = lf.getName();
            slashIndex = dataFname.lastIndexOf(File.separator);
        }
        
        if (slashIndex > 0) {
            dataFname = dataFname.substring(slashIndex + 1);
        }
        dataFname = dataFname.replace(".", "-");
        outputFile = new ImportWriteStream(dataFname, enc);
        return outputFile;
    }
    
    /**
     * Resets _isTested and lays out the page. The first branch builds the full UI only for an
     * object-storage source whose UI is not yet showing; the else branch handles re-entry.
     */
    public void build() {
        _isTested = false;
        setLayout(new BorderLayout());

        if (_isOSS && !_isTestShowing) {
            // Clears any earlier content before the test controls and tabs are added.
            removeAll();
            
            _testCmp.setText(StringUtils.stripMnemonic(DataImportArb.getString("SUMMARY_TEST")));
            _testCmp.setMnemonic(StringUtils.getMnemonicKeyCode(DataImportArb.getString("SUMMARY_TEST")));
            // Runs when Test is pressed: disables the wizard buttons, cleans up any earlier test,
            // runs a new one, and then sets the status from the tester's flags.
            _testCmp.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                	SwingUtilities.invokeLater(()-> {
                        _ctx.getWizardCallbacks().wizardEnableButtons(false, false, false);});
                	

        			// Doing a test, make sure we cleanup after a test.
                    if (_iProps.getValueBoolean(ImportKeys.IS_CLEANUP_TEST_NEEDED)) {
                    	// The flag and IMPORT_TESTER are cleared before cleanUpTest runs, so a
                    	// failed cleanup is not attempted again on the next click.
                    	_iProps.put(ImportKeys.IS_CLEANUP_TEST_NEEDED, false);
                    	_tester = (IImportTester) _iProps.get(ImportKeys.IMPORT_TESTER);
                    	_iProps.put(ImportKeys.IMPORT_TESTER, null);
                    	if (_tester != null) {
                    		boolean locked = false;
                    		try {
                    			// cleanUpTest runs only if the lock on _conn is granted, and the
                    			// finally block releases only a granted lock.
                    			locked = Connections.getInstance().lock(_conn);
                    			if (locked) {
                        			_tester.cleanUpTest();
                    	    	}
                    		} catch (Exception ex) {
                    			ExceptionHandler.handleException(ex);
                    		} finally {
                    			if (locked) {
                    				Connections.getInstance().unlock(_conn);
                    			}
                    		}
                    		
                    	}
                    }

                	// Clearing the loaded flags makes the tab listener rebuild every result tab
                	// for this run.
                	_isTested = true;
                	_isResultsLoaded = false;
                    _isTableDataLoaded = false;
                    _isTableDDLLoaded = false;
                    _isBadLoaded = false;
        			_isXTabData = false;
                    _isBadData = false;

                	// Test stays disabled until the row-count spin box changes or build runs again
                	// on re-entry.
                	_testCmp.setEnabled(false);
                    _statusCmp.setText(ImportResources.getString("PREREQ_TEST_STARTED"));
                    _statusPrevLabel.setVisible(false);
                	_statusPrevCmp.setVisible(false);
                    
                    String stagingTableName = (String) _iProps.get(ImportKeys.STAGING_TABLE_NAME);
                	String connName = (String) _iProps.get(ImportKeys.CONNECTION_NAME);
                	try {
	                	// The connection is looked up by name only once and then kept in the
	                	// field.
	                	if (_conn == null) {
	            			_conn = Connections.getInstance().getConnection(connName);
	            		}
	            		
                    	// The message pane is created once and wrapped in a new scroll pane on
                    	// each run, replacing the prompt text in the results tab.
                    	if (_msgsPane == null) {
                        	_msgsPane = createTextPane(false);
                    	}
                	
                        _resultsPanel.removeAll();
                        JScrollPane scrollPane = new JScrollPane(_msgsPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                        _resultsPanel.add(scrollPane, BorderLayout.CENTER);
        	           
                        // initGenProperties runs before launcher.start, so the launcher receives
                        // the table mapping and the new write stream in _iProps.
                        initGenProperties();
                        ImportGenLauncherSD launcher = new ImportGenLauncherSD();
                        launcher.start(_iProps);
                        IImportGenerator generator = launcher.getService();
                        
                        // Only a generator that implements IImportTester is recorded for testing
                        // and later cleanup; otherwise both keys are cleared.
                        if (generator instanceof IImportTester) {
                        	_tester = (IImportTester) generator;
                        	_iProps.put(ImportKeys.IMPORT_TESTER, generator);
                        	_iProps.put(ImportKeys.IS_CLEANUP_TEST_NEEDED, true);
                        } else {
                        	_iProps.put(ImportKeys.IMPORT_TESTER, null);
                        	_iProps.put(ImportKeys.IS_CLEANUP_TEST_NEEDED, false);
                        }
                        
                        // The staging table name is X plus the day of month and time digits, with
                        // seconds zero-padded to six digits; for example, day 7 at 14:05:09 gives
                        // X07_1405000009.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd_HHmmssssss");
                        String seedName = "X" + new StringBuilder(sdf.format(new Date())).toString();
                        _iProps.put(ImportKeys.STAGING_TABLE_NAME, seedName);
                        doTestWithRaptorTask();
                        // The test log is read after doTestWithRaptorTask returns; when non-empty,
                        // it replaces the message pane text, scrolled to the top.
                        StringBuffer sb = _tester.getLogFromTest();
                        if (sb != null && sb.length() > 0) {
                            _msgsPane.setText(sb.toString());
                            _msgsPane.setCaretPosition(0);
                        }

                        // Tab 0 is selected before the tab listener is added, so this selection
                        // does not trigger any lazy load.
                        _testTabbedPane.setSelectedIndex(0);
                        _testTabbedPane.addChangeListener( new tabChangeListener());
                	} catch (Exception ex) {
			            // Errors during setup or the test are reported here, and the status checks
			            // below still run with whatever _tester holds.
			            ExceptionHandler.handleException(ex);
					} finally {
						// Runs whether or not the test threw, so the wizard buttons always come
						// back.
						SwingUtilities.invokeLater(()-> {
	                        _ctx.getWizardCallbacks().wizardEnableButtons(true, true, false);});
					}
					
                	
                	// The status comes from the first failing check, in order: data rows,
                	// operation id, log rows, bad rows. No data rows is a failure that may add a
                	// bad-rows note. No operation id is a validation failure. No log rows is a
                	// failure that still enables the external-table tab. Bad rows with everything
                	// else present is a warning that enables both tabs. Anything else is success.
                	// Example: data rows, an id, log rows and bad rows give the warning icon with
                	// the bad-rows text.
                	StringBuffer msg = new StringBuffer();
                	boolean isDataRows = _tester.isDataRows();
                	boolean isOperationId = _tester.getOperationId() != null;
                	if (!isDataRows) {
                        msg.append(ImportResources.format("PREREQ_TEST_FAIL", new Object[] {ImportResources.getString("PREREQ_TEST_NO_DATA")}));
                		_statusCmp.setIcon(OracleIcons.getIcon("error.png"));
                    	if (_tester.isBadRows()) {
                			_isBadData = true;
                			msg.append("; " + ImportResources.getString("PREREQ_TEST_BAD_ROWS"));
                		}
                	} else if (!isOperationId) {
                        msg.append(ImportResources.format("PREREQ_TEST_FAIL", new Object[] {ImportResources.getString("PREREQ_TEST_VAL_FAILED")}));
                		_statusCmp.setIcon(OracleIcons.getIcon("error.png"));
		        	} else if (!_tester.isLogRows()) {
            			_isXTabData = true;
                        msg.append(ImportResources.format("PREREQ_TEST_FAIL", new Object[] {ImportResources.getString("PREREQ_TEST_LOG_FAILED")}));
                		_statusCmp.setIcon(OracleIcons.getIcon("error.png"));
                        if (_tester.isBadRows()) {
                			_isBadData = true;
                			msg.append("; " + ImportResources.getString("PREREQ_TEST_BAD_ROWS"));
                		}
                	} else if (_tester.isBadRows()) {
            			_isXTabData = true;
                        _isBadData = true;
                		msg.append(ImportResources.format("PREREQ_TEST_WARN", new Object[] {ImportResources.getString("PREREQ_TEST_BAD_ROWS")}));
                		_statusCmp.setIcon(OracleIcons.getIcon("warning.png"));
                	} else {
            			_isXTabData = true;
                    	msg.append(ImportResources.getString("PREREQ_TEST_SUCCESS"));
                    	_statusCmp.setIcon(OracleIcons.getIcon("check.png"));
                	}

                	_statusCmp.setText(msg.toString());
                    // Saved so that the next build on re-entry can show these as previous results.
                    _statusPrevStr = _statusCmp.getText();
                    _statusPrevIcon = _statusCmp.getIcon();
                }
            });
            
            _testRowsLabel = new JLabel(StringUtils.stripMnemonic(DataImportArb.getString("SUMMARY_TEST_ROWS")));
            _testRowsLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(DataImportArb.getString("SUMMARY_TEST_ROWS")));
            // The test row count ranges from 0 to Integer.MAX_VALUE and starts at 1000; doWork
            // passes it to the tester as a BigDecimal.
            _testRowsCmp = new NumericSpinBox(0, Integer.MAX_VALUE);
            _testRowsCmp.setIntValue(1000);
            NumericSpinBoxModel nummodel = (NumericSpinBoxModel) _testRowsCmp.getModel();
            nummodel.skip(100);
            // Changing the row count re-enables Test after a run has disabled it.
            _testRowsCmp.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    _testCmp.setEnabled(true);
                }});

            _testPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            _testPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 16, 0));
            _testRowsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            _testRowsPanel.add (_testRowsLabel);
            _testRowsPanel.add (_testRowsCmp);
            _testPanel.add(_testCmp);
        
            _statusLabel = new JLabel(StringUtils.stripMnemonic(ImportResources.getString("PREREQ_CHECK_HEADING_STATUS2")));
            _statusLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(ImportResources.getString("PREREQ_CHECK_HEADING_STATUS2")));
            _statusCmp = new JLabel(ImportResources.getString("PREREQ_ROWS_INITIAL_STATUS"));
            JPanel statuspanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            statuspanel.add(_statusLabel);
            statuspanel.add(_statusCmp);
            _testPanel.add(statuspanel);

            _statusPrevLabel = new JLabel(StringUtils.stripMnemonic(ImportResources.getString("PREREQ_ROWS_PREVIOUS_RESULTS")));
            _statusPrevLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(ImportResources.getString("PREREQ_ROWS_PREVIOUS_RESULTS")));
            _statusPrevCmp = new JLabel();
            _statusPrevLabel.setVisible(false);
            _statusPrevCmp.setVisible(false);
            
            JPanel prevstatuspanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            prevstatuspanel.add(_statusPrevLabel);
            prevstatuspanel.add(_statusPrevCmp);
            
            _testPanel.add(prevstatuspanel);
            // Each tab gets its own prompt pane, since a Swing component can have only one parent;
            // the panes are replaced when a tab is loaded.
            _clickTestInstr1 = createTextPane(false);
            _clickTestInstr1.setText(DataImportArb.getString("SUMMARY_TEST_PROMPT"));
            _clickTestInstr2 = createTextPane(false);
            _clickTestInstr2.setText(DataImportArb.getString("SUMMARY_TEST_PROMPT"));
            _clickTestInstr3 = createTextPane(false);
            _clickTestInstr3.setText(DataImportArb.getString("SUMMARY_TEST_PROMPT"));
            _clickTestInstr4 = createTextPane(false);
            _clickTestInstr4.setText(DataImportArb.getString("SUMMARY_TEST_PROMPT"));
            _resultsPanel.add(_clickTestInstr1, BorderLayout.CENTER);
            _xTableDataPanel.add(_clickTestInstr2, BorderLayout.CENTER);
            _xTableDDLPanel.add(_clickTestInstr3, BorderLayout.CENTER);
            _badPanel.add(_clickTestInstr4, BorderLayout.CENTER);
            // Tab order fixes the indices the tab listener uses: 0 results, 1 external-table data,
            // 2 DDL, 3 bad file.
            _testTabbedPane.add(DataImportArb.getString("SUMMARY_TEST_TITLE"), _resultsPanel);
            _testTabbedPane.add(DataImportArb.getString("XTABLE_TITLE"), _xTableDataPanel);
            _testTabbedPane.add(DataImportArb.getString("SUMMARY_DDL_TITLE"), _xTableDDLPanel);
            _testTabbedPane.add(DataImportArb.getString("SUMMARY_BAD_TITLE"), _badPanel);

            _instructions = new JTextPane();
            _instructions.setEditable(false);
            _instructions.setOpaque(false);
            _instructions.setRequestFocusEnabled(false);
            _instructions.setFocusable(false);
            // The instruction text depends on whether DataUIUtils treats the DBOBJECT as an
            // existing object.
            setInstruction((DBObject) _iProps.get(ImportKeys.DBOBJECT));
            JPanel testpanel = new JPanel(new BorderLayout());
            testpanel.add(_instructions, BorderLayout.NORTH);
            testpanel.add(_testRowsPanel, BorderLayout.CENTER);
            testpanel.add(_testPanel, BorderLayout.SOUTH);
            add(testpanel, BorderLayout.NORTH);
            add(_testTabbedPane, BorderLayout.CENTER);
        } else {
        	// On re-entry, the previous status moves to the previous-results row when it is
        	// non-empty, and the current status text and icon are cleared.
        	_testCmp.setEnabled(true);
        	if (_statusPrevStr != null && !_statusPrevStr.isEmpty()) {
                _statusPrevCmp.setText(_statusPrevStr);
                _statusPrevCmp.setIcon(_statusPrevIcon);
                _statusPrevLabel.setVisible(true);
    	        _statusPrevCmp.setVisible(true);
        	}

        	_statusCmp.setText("");
            _statusCmp.setIcon(null);
        }
        // Recording the OSS flag makes later builds take the re-entry branch.
        _isTestShowing = _isOSS;
    }
    
    private void setInstruction(DBObject dbObject) {
        if (DataUIUtils.isExisting(dbObject)) {
        	_instructions.setText(DataImportArb.getString("TEST_EXISTING_INFO_ADWC_OSS"));
        } else { 
        	_instructions.setText(DataImportArb.getString("TEST_CREATE_INFO_ADWC_OSS"));
        }
    }

    /**
     * Rebuilds the external-table data tab: a no-data message when the test gave no such data,
     * otherwise a grid over select * from the staging table. Only the data case sets
     * _isTableDataLoaded, so the message is rebuilt on each visit.
     */
    private Component getXTableComponent() {
    	_xTableDataPanel.removeAll();
        if (!_isXTabData) {
            _noXTabDataMsg.setText(DataImportArb.getString("SUMMARY_NO_DATA"));
            _xTableDataPanel.add(_noXTabDataMsg, BorderLayout.NORTH);
            return _xTableDataPanel;
        }
        	
        _isTableDataLoaded = true;
    	JPanel dataPanel = new JPanel(new BorderLayout());
        dataPanel.setBorder(BorderFactory.createTitledBorder(DataImportArb.getString("XTABLE_TITLE")));
        ResultSetTable rsetTable = new ResultSetTable();
        dataPanel.add(rsetTable, BorderLayout.CENTER);
        // With LOAD_METHOD 2, the query reads the target table from TABLE instead of the staging
        // table; both names are qualified through ImportGenHelper.addUser.
        int loadMethod = _iProps.getValueInteger(ImportKeys.LOAD_METHOD);
        String statement = "select * from " + ImportGenHelper.addUser(_iProps, (String) _iProps.get(ImportKeys.STAGING_TABLE_NAME));
        if (loadMethod == 2) {
        	GenericTable table = (GenericTable) _iProps.get(ImportKeys.TABLE);
            String tabName =  table.getTable().getTablename();
            statement = "select * from " + ImportGenHelper.addUser(_iProps, tabName);
        }
        rsetTable.setQuery((String) _iProps.get(ImportKeys.CONNECTION_NAME), statement, null, null);
        JScrollPane scrollPane = new JScrollPane (rsetTable);
        // The row and column headers go in the scroll pane's header views, so they stay in place
        // while the grid scrolls.
        scrollPane.setRowHeaderView(rsetTable.getRowHeader());
        scrollPane.setColumnHeaderView(rsetTable.getTableHeader());
        
        boolean locked = false;
        try {
        	// The query opens only if the connection lock is granted. The finally block unlocks
        	// only a granted lock.
        	locked = Connections.getInstance().lock(_conn);
        	if (locked) {
        		rsetTable.open(false);
        	}
        } catch (Exception ex) {
        	ExceptionHandler.handleException(ex);
        } finally {
            if (locked) {
            	Connections.getInstance().unlock(_conn);
            }
        }
        
        _xTableDataPanel.add(scrollPane, BorderLayout.CENTER);
        return _xTableDataPanel;
    }

    /**
     * Fills the DDL tab with the DDL of the staging table, or of the target table with LOAD_METHOD
     * 2. The object is found through a navigator URL built from the connection name, the
     * DBOBJECT's schema and the TABLE type, then extended with the table name.
     */
    private Component getDDLComponent() {
    	_isTableDDLLoaded = true;
    	
        URL dbTableURL = null;
        URL url = null;
        JTextComponent ddlText = createTextPane(false);
        DBObject dbOb = (DBObject) _iProps.get(ImportKeys.DBOBJECT);
        dbTableURL = DBURLFormatHelper.getURL("sqldev.nav", (String) _iProps.get(ImportKeys.CONNECTION_NAME), null, dbOb.getSchemaName(), "TABLE");
        String dbTableName = null;
        
        int loadMethod = _iProps.getValueInteger(ImportKeys.LOAD_METHOD);
        dbTableName = (String) _iProps.get(ImportKeys.STAGING_TABLE_NAME);
        if (loadMethod == 2) {
        	GenericTable table = (GenericTable) _iProps.get(ImportKeys.TABLE);
            dbTableName = table.getTable().getTablename();
            
            // Unquoted names are upper-cased, so orders becomes ORDERS, while a name starting with
            // a double quote keeps its case.
            if (!dbTableName.startsWith("\"")) {
            	dbTableName = dbTableName.toUpperCase();
            }
        }
        
        url = DBURLFormatHelper.getURL(dbTableURL, dbTableName);
        ExtractListModel extract = new ExtractListModel();
        
        DDLTypes types = new DDLTypes();
        // Dependency DDL is switched off for both generation and display before the extract model
        // is handed to ExtractObject.
        types.setTableDeps(false);
        types.setShowTableDeps(false);
        extract.setDDLTypes(types);
        extract.setDDLFormat(new DDLFormat());
        
        ExtractObject extractObject = new ExtractObject(url, extract);
        ddlText.setText(extractObject.getDDL(1));
        extractObject.setListModel(extract);
        // The caret is moved to the start, so the DDL shows from its first line.
        ddlText.setCaretPosition(0);
        _xTableDDLPanel.removeAll();
        _xTableDDLPanel.add(new JScrollPane(ddlText,  JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
        return _xTableDDLPanel;
    }

    /**
     * Builds the bad-file tab: a Get Bad button when the test reported bad rows and a tester
     * exists, otherwise a no-bad-data message. The tab listener calls it only while _isBadLoaded
     * is false, which the button click sets.
     */
    private JPanel getBadComponents() {
    	_badPanel.removeAll();

        _badPanel.setLayout(new BorderLayout(0, 16));
        _badPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        if (_isBadData && _tester != null) {
            _getBadCmp.setEnabled(true);
            _getBadCmp.setText(StringUtils.stripMnemonic(DataImportArb.getString("SUMMARY_GET_BAD")));
            _getBadCmp.setMnemonic(StringUtils.getMnemonicKeyCode(DataImportArb.getString("SUMMARY_GET_BAD")));
            _getBadCmp.setToolTipText(DataImportArb.getString("SUMMARY_GET_BAD_TIP"));
            // The panel may be rebuilt several times; keep a single listener on the button
            for (ActionListener listener : _getBadCmp.getActionListeners()) {
                _getBadCmp.removeActionListener(listener);
            }
            _getBadCmp.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
    	        	// Marked loaded at click time, so revisiting the tab keeps the fetched preview
    	        	// instead of rebuilding the button.
    	        	_isBadLoaded = true;
                    _getBadCmp.setEnabled(false);
                    String connName = (String) _iProps.get(ImportKeys.CONNECTION_NAME);
        			Connection conn = null;
        			boolean locked = false;
                    try {
        				// A connection is fetched by name and locked; the finally block releases
        				// the lock only if it was granted.
        				conn = Connections.getInstance().getConnection(connName);
        				locked = Connections.getInstance().lock(conn);
        					
        				// handleBadFileTest returns the bad file's name; a null or empty name
        				// shows an error dialog and leaves the button disabled.
        				String statement = _tester.handleBadFileTest();
                		if (statement != null && !statement.isEmpty()) {
                			// The file is copied to a local temp file before cleanupBadFileTest
                			// runs; the button row is then replaced by the preview.
                			String fileName = getTempBadFile(statement);
        					_tester.cleanupBadFileTest();
                			_badPanel.remove(_badCmpPanel);
                			_badPanel.add(getBadGizmo(fileName), BorderLayout.CENTER);
                			_badPanel.revalidate();
                			_badPanel.repaint();
                		} else {
                			MessageDialog.error(Ide.getMainWindow(), DataImportArb.getString("SUMMARY_NO_BAD"), 
                            		DataImportArb.getString("SUMMARY_BAD_TITLE"), "IMPORT_BAD_FILE_ERROR");
                		}
                    } catch (Exception ex) {
            			ExceptionHandler.handleException(ex);
            		} finally {
            			if (locked) {
            				Connections.getInstance().unlock(conn);
            			}
            		}
                }});
            _badCmpPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            _badCmpPanel.add(_getBadCmp);
            _badPanel.add(_badCmpPanel, BorderLayout.NORTH);
            return _badPanel;
        }
 
        _noBadDataMsg.setText(DataImportArb.getString("SUMMARY_NO_BAD"));
        _badPanel.add(_noBadDataMsg, BorderLayout.NORTH);
        return _badPanel;
	}
    
    /**
     * Copies a bad file stored beside the source object to a local temp file and returns its path,
     * or null when nothing was read or an error occurred. Example: OSS_PATH dir/sub/data.csv and
     * bad file data.bad give the object path dir/sub/data.bad.
     */
    private String getTempBadFile(String badfile) {
        String newBadFile = null;
        String badfileDir = "";
        String ossPath = (String) _iProps.get(ImportKeys.OSS_PATH);

    	badfileDir = ossPath.substring(0, ossPath.lastIndexOf("/"));
    	String credentialName = (String) _iProps.get(ImportKeys.OSS_CREDENTIAL);

    	File outputFile = null;
    	try {
			String fullBadFilePath = badfileDir + "/" + badfile;
            // The object is read through CloudStorageUtils.getSample with the stored credential; a
            // null result leaves newBadFile null.
            String content = CloudStorageUtils.getSample(_iProps, fullBadFilePath, credentialName);
            if (content != null) {
    	        // The temp file takes a .dsv suffix and is deleted when the JVM exits.
    	        outputFile = File.createTempFile(DataReaderUtils.getTempName("oss"), ".dsv");
    		    outputFile.deleteOnExit();
    		    
                FileOutputStream fos = new FileOutputStream(outputFile);
                try {
                    byte[] contentInBytes = new byte[content.length()];
                    // getBytes encodes the text with the platform default charset.
                    fos.write(content.getBytes());
                    fos.flush();
                } finally {
                    fos.close();
                }
                fos = null;
            	newBadFile = outputFile.getPath();
            }
		} catch (Exception ex) {
			// On failure, the user sees an open-file error naming the OSS path, and any partly
			// written temp file is deleted.
			String openErrorMsg = ImportResources.format("OPEN_FILE_ERROR", new Object[] {ossPath, ex.getMessage()});
			MessageDialog.error(Ide.getMainWindow(), openErrorMsg, 
					ImportResources.getString("OPEN_FILE_ERROR_TITLE"), "IMPORT_OPEN_FILE_ERROR");
			try {
				if (outputFile != null && outputFile.exists()) {
					outputFile.delete();
				}
			} catch (Exception inex) {
				ExceptionHandler.handleException(inex);
			}
		}
                
		return newBadFile;
    }
    
    
    /**
     * Builds a preview of the local bad file: a DataPreviewGizmo grid over a DelimitedReader using
     * the import's data format, with a list of raw lines above it.
     */
    private JPanel getBadGizmo(String fileName) {
        int rows = 0;
        // init reader and preview records
        JPanel panel = new JPanel(new BorderLayout(0, 16));
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        DelimitedReader reader = new DelimitedReader();
        ImportDataFormat format = null;
        boolean isHeaders = false;
        try {
            reader.setFileName(fileName);
            
            format = (ImportDataFormat)_iProps.get(ImportKeys.IMPORT_DATA_FORMAT);
            // The header flag on the shared format is switched off while the reader and preview
            // use it, so the first line of the bad file is treated as data; finally restores the
            // saved value.
            isHeaders = format.isHeader();
            format.isHeader(false);
            LoadFile lfile = (LoadFile) _iProps.get(ImportKeys.LOAD_FILE);
            // Names come only from fields mapped to a column and are quoted through
            // addDoubleQuote; unmapped fields are skipped, so 4 fields with 3 mapped give 3 names
            // and a trailing null.
            String[] colNames = new String[lfile.getFieldCount()];
            int index = 0;
            for (LoadField field: (List<LoadField>) (List) lfile.getFields()) {
            	Column col = field.getColumn();
            	if (col == null) continue;
            	colNames[index++] = ImportGenHelper.addDoubleQuote(_iProps, col.getName());
            }
            reader.setDefaultColumnNames(colNames);
            reader.setDataFormat(format);
            _iProps.put(ImportKeys.IMPORT_DATA_FORMAT, format);
            DataPreviewGizmo previewGizmo = new DataPreviewGizmo(reader);
            previewGizmo.setDataFormat(format);
            previewGizmo.initUI();
            
            panel.add(previewGizmo, BorderLayout.CENTER);
            // populate Preview data in the gizmo
            previewGizmo.populateDataTable(reader);
            previewGizmo.resetData(true);
            // The reader is opened on the file before getUIOneCol reads every row from it.
            reader.openFile(fileName);
            JPanel rowsPanel = getUIOneCol(reader);
            panel.add(rowsPanel, BorderLayout.NORTH);
        } catch (Exception ex) {
        	ExceptionHandler.handleException(ex);
        } finally {
            // The original header setting is written back to the shared format object.
            if (format != null) {
                format.isHeader(isHeaders);
            }
        }
        
        return panel;
    }
    
    /**
     * Lists every remaining row of the reader as raw text in a titled, scrolled list; a row whose
     * read throws is left out.
     */
    private JPanel getUIOneCol(final DataReader reader){
        JPanel panel = new JPanel(new BorderLayout());
        TitledBorder tb = BorderFactory.createTitledBorder(DataImportArb.getString("GIZMO_TITLE_RECORDS"));
        panel.setBorder(tb);
        
        JScrollPane listScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        panel.add(listScrollPane, BorderLayout.CENTER);
        
        DefaultListModel model = new DefaultListModel();
        while (reader.hasMoreRows()) {
            try {
                String line = reader.readCurrentLine();
                model.addElement(line);
            } catch (Exception io) {
            }
        }
        
        JList list = new JList(model)  { 
            private static final long serialVersionUID = 1L;
        };
        listScrollPane.setViewportView(list);
        return panel;
    }
    
    /**
     * Returns a read-only text area; the flag turns on both line wrapping and wrapping at word
     * boundaries.
     */
    private JTextComponent createTextPane(boolean isWrapped) {
		JTextArea textArea = new JTextArea();
        textArea.setLineWrap(isWrapped);
        textArea.setWrapStyleWord(isWrapped);
		textArea.setEditable(false);
		
		return textArea;
	}
    
    /**
     * Runs the tester's test as a cancellable background task and shows a progress dialog, which
     * the task's finish, cancel and fail events hide and dispose.
     */
    public void doTestWithRaptorTask() {
        _testTask = new DatabaseQueryTask<Boolean>(DataImportArb.getString("SUMMARY_TASK_TITLE"), IRaptorTaskRunMode.NO_GUI, false, true) {

            @Override
            public Boolean doWork() throws TaskException {
            	// The spin box value becomes the test row count, so 1000 gives BigDecimal 1000.
            	return _tester.test(new BigDecimal(_testRowsCmp.getIntValue()));
            }

			@Override
			public String getConnectionName() {
				return (String) _iProps.get(ImportKeys.CONNECTION_NAME);
			}

			public String getQuery() {
				return "";
			}
        };

        _testTask.setCancellable(true);

        _testTask.getDescriptor().addListener(new RaptorTaskAdapter() {
        		@Override
                public void taskScheduled(RaptorTaskEvent rte) {
                }
                @Override
                public void taskFinished(RaptorTaskEvent rte) {
                	cleanTask();
                }
                @Override
                public void taskCancelled(RaptorTaskEvent rte) {
                	cleanTask();
                }
                @Override
                public void taskFailed(RaptorTaskEvent rte) {
                	cleanTask();
                }
                
                // Does nothing while _statusDialog is still null.
                private void cleanTask() {
                    if (_statusDialog != null) {
                        _statusDialog.setVisible(false);
                        _statusDialog.dispose();
                    }
                }
            });
        
        // The task is queued before the progress dialog is built and shown.
        RaptorTaskManager.getInstance().addTask(_testTask);
        JProgressBar progressBar = new JProgressBar(0, 60);
        progressBar.setIndeterminate(true);
        JPanel mainPanel = new JPanel();
        HelpSystem HelpSys = HelpSystem.getHelpSystem();
        HelpSys.registerTopic(mainPanel, "f1_import_test_html");
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(6,6,6,6));
        mainPanel.add(progressBar, BorderLayout.CENTER);    
        _statusDialog = OnePageWizardDialogFactory.
            createJEWTDialog(mainPanel, null, DataImportArb.getString("SUMMARY_TEST_PROGRESS"), 5);            
        Dimension permddim = _statusDialog.getPreferredSize(); 
        // The dialog is made 100 pixels wider and 50 pixels taller than its preferred size.
        _statusDialog.setPreferredSize(new Dimension((int)permddim.getWidth()+100, (int)permddim.getHeight()+50));
        _statusDialog.setResizable(true);
        _statusDialog.setOKButtonEnabled(true);
        WizardLauncher.runDialog(_statusDialog);
        
        try {
        	_testTask.getResult();  // throw away the result
            _testTask = null;
        } catch (Exception e) {
            // Only an exception whose cause is a TaskException produces an error dialog, showing
            // its message or an empty string when the message is null; _testTask is cleared only
            // on success.
            Throwable t = e.getCause();
            if (t != null && t instanceof TaskException) {
                String message = t.getMessage();
                MessageDialog.error(Ide.getMainWindow(), DataImportArb.format("SUMMARY_TEST_ERROR" , message == null ? "" : message), 
                        DataImportArb.getString("SUMMARY_TEST_TITLE"), "IMPORT_BAD_FILE_ERROR");
            }
        }
    }

    /**
     * Shows a DataSummaryPage in a plain packed dialog centred on the screen.
     */
    public static void main(String[] args) {
        JDialog dialog = new JDialog();
        dialog.add(new DataSummaryPage());
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(Boolean.TRUE);
    }
    
    /**
     * Loads a result tab's content the first time it is selected after a test. The listener
     * removes itself while loading and adds itself back after reselecting the same index, so the
     * rebuild and the setSelectedIndex call do not fire it again.
     */
    class tabChangeListener implements ChangeListener {
    	public void stateChanged(ChangeEvent e) {
    		_testTabbedPane.removeChangeListener( this );
        	int testTabNum = _testTabbedPane.getSelectedIndex();
    		if (testTabNum == 1 && !_isTableDataLoaded) {
    			getXTableComponent();
    			_testTabbedPane.repaint();
    		} else if (testTabNum == 2 && !_isTableDDLLoaded) {
    			getDDLComponent();
    			_testTabbedPane.repaint();
    		} else if (testTabNum == 3 && !_isBadLoaded) {
        		getBadComponents();
        		_testTabbedPane.repaint();
    		}
    		_testTabbedPane.setSelectedIndex(testTabNum);
    		_testTabbedPane.addChangeListener( this );
    	}
    }
}
