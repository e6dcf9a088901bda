/*
 * A wizard page for data import where the user picks a load method, chooses whether the data goes
 * into a new table built from the file's columns or into an existing table, and sets the table
 * name. For an existing table, the user picks a connection and then a table through a search
 * dialog. All state is shared with other pages through the ImportProperties stored in the context
 * under "IMPORT_PROPERTIES". onEntry reads the load file, the data format and the saved choices
 * from it, and onExit validates the name and writes TABLE_NAME, CONNECTION_NAME, IS_EXISTING_TABLE
 * and LOAD_METHOD back. The listeners installed in the constructor use _ctx and _iProps, so
 * onEntry must run before the user can touch any control. populateDBO and objectSelected keep
 * _table and the TABLE and DBOBJECT entries in step with the radio choice and the chosen object.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.ddl.DDLTypes;
import oracle.dbtools.data.formattors.CharFormattor;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.formattors.DataTypeFormatterRegistry;
import oracle.dbtools.raptor.data.readers.DataReaderRegistry;
import oracle.dbtools.importer.readers.IDataReadable;
import oracle.dbtools.raptor.controls.OracleConnectionComboBox;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.dialogs.MessageDetailsDialog;
import oracle.dbtools.raptor.ui.panels.SearchObjectsSelectionPanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.db.DBException;

public class ImportMetadataPanel extends DefaultTraversablePanel {
    private static final long serialVersionUID = 8282169188783793125L;
    /**
     * Used only in populateDBO, to log a DBException raised while loading an existing table's
     * definition.
     */
    private static final Logger LOGGER = Logger.getLogger(ImportMethodPanel.class.getName());

    protected JLabel _sConnLabel = new JLabel(DataImportArb.getString("CONN_LABEL"));
    protected OracleConnectionComboBox _sourceConnSelector = new OracleConnectionComboBox();
    private ActionListener _sConnListener;
    /**
     * Shows the chosen object as schema.name with its icon. resetConnection clears it, and so does
     * objectSelected when the table is rejected.
     */
    protected JLabel _sObjectLCmp = new JLabel("");
    protected JButton _sFindCmp;
    /**
     * Search dialog built by openSearchPanel, then hidden and disposed by objectSelected once an
     * object has been applied.
     */
    private JEWTDialog _subActionDialog;
    private JPanel _searchPanel;
    protected SearchObjectsSelectionPanel _searchSelectionPanel;
    protected URL _selectedUrl;
    private JPanel _sourceDbPanel;

    private JRadioButton _file = new JRadioButton();
    private JRadioButton _database = new JRadioButton();
    private JTextField _tableNameField;
    /**
     * Target table that the name field's key listener writes into. populateDBO replaces it, so it
     * is set only after the first onEntry has run.
     */
    private GenericTable _table;

    private JTextPane _instructions;
    private JPanel _mainPanel;
    private LoadLimitPanel _loadLimitPanel;
    private DataPreviewGizmo _dataGizmo;
    /**
     * False until the first onEntry, which builds the models and the final layout; later entries
     * only refresh the table and the preview.
     */
    private boolean _init = false;
    private boolean _isExistingTable;
    private boolean _isExistingTableChanged = false;
    /**
     * Snapshot taken on each entry and compared in onExit to see whether the new/existing choice
     * changed while this page was shown.
     */
    private boolean _isExistingTableOnEntry = false;
    /**
     * Read once from IS_FINISH_ENABLED and passed as the third flag on every wizardEnableButtons
     * call.
     */
    private boolean _isFinishEnabled = false;
    private TraversableContext _ctx;
    /**
     * Last connection name seen, so that Connector treats picking the same connection again as no
     * change.
     */
    private String _connName;
    private DBObject _selectedDbo;
    private DBObject _dboOnEntry;
    /**
     * Numeric method type that ImportDataFormat maps from the combo's display name; onExit stores
     * it under LOAD_METHOD.
     */
    private int _loadMethodType;
    private JComboBox<String> _loadMethod;
    private DefaultComboBoxModel<String> _loadMethodModel;
    private ImportProperties _iProps;

    /**
     * Builds the controls inside _mainPanel on a grid. _mainPanel is not added to this page until
     * the first onEntry swaps the layout to BorderLayout.
     */
    public ImportMetadataPanel() {
        super();
        this.setLayout(new GridBagLayout());
        _instructions = new JTextPane();
        _instructions.setEditable(false);
        _instructions.setOpaque(false);
        _instructions.setRequestFocusEnabled(false);
        _instructions.setFocusable(false);
        _mainPanel = new JPanel(new GridBagLayout());
        JLabel methodLabel = new JLabel();
        methodLabel.setText(DataImportArb.getString("METHOD_LABEL"));
        _loadMethod = new JComboBox<String>();
        methodLabel.setLabelFor(_loadMethod);
        // Receives onEntry(_iProps) on first entry and onExit(_iProps) on every exit;
        // enableLoadLimitComponents toggles two of its components.
        _loadLimitPanel = new LoadLimitPanel(null, true);
        _loadLimitPanel.onEntry();

        // Grid rows: 0 holds the instructions across four columns, 1 the method label and combo, 2
        // the source panel, and 3 the table name label and field.
        int row = 0;
        int col = 0;
        _mainPanel.add(
                _instructions,
                LayoutControl.GBC.gbc(col, row, 4, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
                        LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

        // Only SELECTED events are acted on, so the DESELECTED event for the old item does not
        // trigger a second, stale method change.
        ItemListener loadMethodListener = new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    changeLoadMethod(ImportDataFormat
                            .getLoadMethodType((String) _loadMethodModel.getSelectedItem()));
                }
            }
        };
        _loadMethod.addItemListener(loadMethodListener);
        row++;
        _mainPanel.add(methodLabel, new GridBagConstraints(col, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(8, 6, 0, 8), 0, 0));
        _mainPanel.add(_loadMethod, new GridBagConstraints(col + 1, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 6, 0, 0), 0, 0));
        row++;
        _mainPanel.add(getMetadataPanel(), LayoutControl.GBC.gbc(col, row, 4, 1,
                LayoutControl.GBC.Inset.SECTION_LINE_START_COMP, LayoutControl.GBC.Fill.X,
                LayoutControl.GBC.Spring.X));
        JLabel tableNameLabel = new JLabel();
        tableNameLabel.setText("Table Name");
        tableNameLabel.setText(DataImportArb.getString("TABLE_NAME_LABEL"));

        row++;
        _mainPanel.add(
                tableNameLabel,
                new GridBagConstraints(col, row, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
                                18, 6, 16, 8), 0, 0));
        _tableNameField = new JTextField();
        // On every key release, a nonblank name is copied into both _table and its inner table so
        // later pages see it. A blank name disables the second and third wizard-button flags.
        _tableNameField.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
                // Do nothing
            }

            @Override
            public void keyReleased(KeyEvent e) {
                String name = ((JTextField) e.getSource()).getText();

                if (name != null && name.trim().length() > 0) {
                    _table.setTableName(name);
                    _table.getTable().setTablename(name);
                    _ctx.getWizardCallbacks().wizardEnableButtons(true,
                            _isExistingTable ? (_selectedDbo != null) : true, _isFinishEnabled);
                } else {
                    // Whitespace-only input is wiped, so "   " becomes "" and the stored table
                    // name is cleared to match.
                    _tableNameField.setText("");
                    _table.setTableName("");
                    _table.getTable().setTablename("");
                    _ctx.getWizardCallbacks().wizardEnableButtons(true, false, false);
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // Do nothing
            }
        });

        // Every insertion into the field, whether typed, pasted or set through setText,
        // re-evaluates the buttons. The second flag is true for a new table, and for an existing
        // one only once an object is chosen.
        PlainDocument document = new PlainDocument() {

            @Override
            public void insertString(int offs, String str, AttributeSet a)
                    throws BadLocationException {
                super.insertString(offs, str, a);
                _ctx.getWizardCallbacks().wizardEnableButtons(true,
                        _isExistingTable ? (_selectedDbo != null) : true, _isFinishEnabled);
            }

        };
        _tableNameField.setDocument(document);
        _mainPanel.add(
                _tableNameField,
                new GridBagConstraints(col + 1, row, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, new Insets(16, 6, 16, 0), 0, 0));
    }

    /**
     * On the first entry the snapshot at 220–221 holds the field defaults (false and null),
     * because the saved values are loaded only inside the _init block.
     */
    @Override
    public void onEntry(TraversableContext ctx) {
        _ctx = ctx;
        _iProps = (ImportProperties) ctx.get("IMPORT_PROPERTIES");
        LoadFile loadFile = (LoadFile) this._iProps.get(ImportKeys.LOAD_FILE);
        ImportDataFormat df = (ImportDataFormat) this._iProps.get(ImportKeys.IMPORT_DATA_FORMAT);
        // The load file's own type takes precedence; the format of the chosen ImportDataFormat is
        // used only when the file has no type.
        String thetype = loadFile.getType() != null ? loadFile.getType() : df.getFormat();
        IDataReadable solo = DataReaderRegistry.getReader(thetype);
        _ctx.getWizardCallbacks().wizardEnableButtons(true,
                _isExistingTable ? (_selectedDbo != null) : true, _isFinishEnabled);
        _isExistingTableOnEntry = _isExistingTable;
        _dboOnEntry = _selectedDbo;
        if (!_init) {
            _init = true;
            _isExistingTable = _iProps.getValueBoolean(ImportKeys.IS_EXISTING_TABLE);
            _isFinishEnabled = _iProps.getValueBoolean(ImportKeys.IS_FINISH_ENABLED);
            setDatabasePanelEnable(_isExistingTable);
            _loadMethodModel = null;
            _dataGizmo = (DataPreviewGizmo) this._iProps.get(ImportKeys.GIZMO);
            // A config file supplies the stored load method. Otherwise the default depends on
            // whether this is a cart import and whether the reader is OracleLoader-readable.
            boolean isConfigFile = (Boolean) this._iProps.get(ImportKeys.IS_CONFIGFILE);
            int loadType;
            if (isConfigFile) {
                loadType = (Integer) this._iProps.get(ImportKeys.LOAD_METHOD);
            } else {
                boolean oracleloader = solo.isOracleLoaderReadable();
                loadType = _iProps.getValueBoolean(ImportKeys.IS_CART) ? ImportDataFormat.getDefaultCloudMethod(oracleloader)
                        : ImportDataFormat.getDefaultNewLoadMethod(oracleloader);
            }

            // The combo's entries come from the same cart and loader choice as the default, so the
            // default name should be among them.
            _loadMethodModel = new DefaultComboBoxModel<String>(_iProps.getValueBoolean(ImportKeys.IS_CART)
                    ? ImportDataFormat.getCloudLoadMethods(solo.isOracleLoaderReadable()) : ImportDataFormat.getNewLoadMethods(solo.isOracleLoaderReadable()));
            _loadLimitPanel.onEntry(_iProps);
            // The constructor's GridBagLayout is replaced here by BorderLayout: the form goes
            // north and the shared data preview fills the center.
            setLayout(new BorderLayout());
            add(_mainPanel, BorderLayout.NORTH);
            add(_dataGizmo, BorderLayout.CENTER);
            _loadMethod.setModel(_loadMethodModel);
            // If selecting the name throws, the page falls back to the insert-script entry with
            // type 1. The explicit changeLoadMethod call then sets _loadMethodType even when no
            // item event fires, for example when the wanted name is already the model's first,
            // preselected entry.
            try {
                _loadMethodModel.setSelectedItem(ImportDataFormat.getLoadMethodName(loadType));
            } catch (Exception e) {
                loadType = 1;
                _loadMethodModel.setSelectedItem(ImportDataFormat.METHOD_INSERT_SCRIPT_NAME);
            }
            changeLoadMethod(loadType);

            // A stored object that DataUIUtils reports as existing is reselected: its connection
            // is chosen and objectSelected rebuilds TABLE from the database. Any other value is
            // dropped, and the table is built from the file columns.
            _selectedDbo = (DBObject) this._iProps.get(ImportKeys.DBOBJECT);
            _database.setSelected(_isExistingTable);
            _file.setSelected(!_isExistingTable);
            if (_selectedDbo != null && DataUIUtils.isExisting(_selectedDbo)) {
                _sourceConnSelector.setCurrentConnection(_selectedDbo.getConnectionName());
                _selectedDbo = (DBObject) this._iProps.get(ImportKeys.DBOBJECT);
                _selectedUrl = _selectedDbo.getURL();
                objectSelected(_selectedDbo.getURL());
            } else {
                _selectedDbo = null;
                populateDBO(ctx);
                _sObjectLCmp.setText("");
                _sObjectLCmp.setIcon(null);
                _sObjectLCmp.setToolTipText("");
            }
            // Runs after _table has been set, either by populateDBO or by objectSelected, which
            // itself calls populateDBO. populateTableName reads _table, so this order matters.
            populateTableName();
            // For a config file, the saved table name overrides the one derived from the file or
            // the object.
            if (isConfigFile) {
                _tableNameField.setText((String) this._iProps.get(ImportKeys.TABLE_NAME));
            }
        } else {
            // On later entries the table is rebuilt only when another step has cleared TABLE. The
            // preview is removed and added again so it sits back in this page's center region.
            if (this._iProps.get(ImportKeys.TABLE) == null) {
                populateDBO(ctx);
            }
            remove(_dataGizmo);
            add(_dataGizmo, BorderLayout.CENTER);
        }
        // Tells the wizard to recompute the next transition; changeLoadMethod does the same with
        // false whenever the method changes.
        ctx.getWizardCallbacks().wizardUpdateExpectedTransition(true);
    }

    /**
     * Source panel with the file / existing table choice.
     * @return the source panel
     */
    private JPanel getMetadataPanel() {
        ResourceUtils.resButton(_file, DataImportArb.getString("TABLE_PROP_FILE"));
        ResourceUtils.resButton(_database, DataImportArb.getString("TABLE_PROP_TABLE"));
        // Choosing the file source clears TABLE and DBOBJECT, so populateDBO builds a new table
        // from the file columns. _selectedDbo is kept, so switching back to the database source
        // can restore it.
        _file.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                setDatabasePanelEnable(!_file.isSelected());
                _isExistingTable = !_file.isSelected();
                _iProps.put(ImportKeys.TABLE, null);
                _iProps.put(ImportKeys.DBOBJECT, null);
                _iProps.put(ImportKeys.IS_EXISTING_TABLE, _isExistingTable);
                populateDBO(_ctx);
                _ctx.getWizardCallbacks().wizardEnableButtons(true,
                        _isExistingTable ? (_selectedDbo != null) : true, _isFinishEnabled);
            }
        });

        // Choosing the database source without a previously picked object only disables the second
        // and third flags. With one, objectSelected applies it again.
        _database.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                setDatabasePanelEnable(_database.isSelected());
                if (_selectedDbo == null) {
                    _ctx.getWizardCallbacks().wizardEnableButtons(true, false, false);
                } else {
                    _isExistingTable = true;
                    _iProps.put(ImportKeys.TABLE, null);
                    _iProps.put(ImportKeys.DBOBJECT, _selectedDbo);
                    _iProps.put(ImportKeys.IS_EXISTING_TABLE, _isExistingTable);
                    objectSelected(_selectedDbo.getURL());
                    _ctx.getWizardCallbacks().wizardEnableButtons(true,
                            _isExistingTable ? (_selectedDbo != null) : true, _isFinishEnabled);
                }
            }
        });

        // Group the radio buttons.
        ButtonGroup group = new ButtonGroup();
        group.add(_file);
        group.add(_database);
        // The file source is the default until onEntry applies the stored IS_EXISTING_TABLE value.
        _file.setSelected(true);

        // Create a container for the radio buttons.
        JPanel radioPanel = new JPanel();
        radioPanel.setLayout(new GridBagLayout());
        int index = 0;
        radioPanel.add(_file, LayoutControl.GBC.gbc(0, index, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
        radioPanel.add(_database, LayoutControl.GBC.gbc(0, ++index, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
        // The connection, Find and object controls share row 1 with the database radio button, to
        // its right.
        radioPanel.add(getSourceTableSubPanel(), LayoutControl.GBC.gbc(1, index, 1, 1,
                LayoutControl.GBC.Inset.SUB_PANEL, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        JPanel sourcePanel = new JPanel(new BorderLayout());
        sourcePanel.setBorder(BorderFactory.createTitledBorder(DataImportArb
                .getString("TABLE_PROP_SOURCE")));
        sourcePanel.add(radioPanel, BorderLayout.NORTH);
        // Wires the connection combo's listeners before the source controls are disabled to match
        // the default file choice.
        initSourceTable();
        setDatabasePanelEnable(false);
        return sourcePanel;
    }

    /**
     * Builds one row holding the connection label, the connection combo, the Find button and the
     * chosen-object label; only the object label stretches.
     */
    protected JPanel getSourceTableSubPanel() {
        int row = 0;
        _sourceDbPanel = new JPanel(new GridBagLayout());

        _sourceDbPanel.add(_sConnLabel, LayoutControl.GBC.gbc(0, row, 1, 1,
                LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP));
        _sourceDbPanel.add(_sourceConnSelector.getJComboBox(), LayoutControl.GBC
                .gbc(1, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                        LayoutControl.GBC.Fill.X));
        _sFindCmp = new JButton(DataImportArb.getString("FIND"));

        ResourceUtils.resButton(_sFindCmp, DataImportArb.getString("FIND"));
        _sFindCmp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openSearchPanel();
            }
        });
        _sourceDbPanel.add(_sFindCmp, LayoutControl.GBC.gbc(2, row, 1, 1,
                LayoutControl.GBC.Inset.LINE_CONTROL2BUTTON_COMP, LayoutControl.GBC.Fill.NONE));
        _sourceDbPanel.add(_sObjectLCmp, LayoutControl.GBC.gbc(3, 0, 1, 1,
                LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP, LayoutControl.GBC.Fill.X,
                LayoutControl.GBC.Spring.X));
        return _sourceDbPanel;
    }

    /**
     * An existing table's name is passed through DBUtil.addDoubleQuote, while a new table's name
     * is shown as it is. A name that ends up blank disables the second and third flags.
     */
    private void populateTableName() {
        String tableName = _table.getTable().getTablename() == null ? ""
                : _table.getTable().getTablename();
        if (!_isExistingTable) {
            _tableNameField.setText(tableName);
        } else {
            _tableNameField.setText(DBUtil.addDoubleQuote(tableName));
        }
        if (_tableNameField.getText().trim().length() > 0) {
            _ctx.getWizardCallbacks().wizardEnableButtons(true,
                    _isExistingTable ? (_selectedDbo != null) : true, _isFinishEnabled);
        } else {
            _ctx.getWizardCallbacks().wizardEnableButtons(true, false, false);
        }
    }

    /**
     * The exit transition is taken for load method 4 or for a cart import.
     */
    @Override
    public Object getExitTransition() {
        return ((Integer) this._iProps.get(ImportKeys.LOAD_METHOD) == 4)
                || _iProps.getValueBoolean(ImportKeys.IS_CART);
    }

    @Override
    public void onExit(TraversableContext ctx) throws TraversalException {
        _iProps = (ImportProperties) ctx.get("IMPORT_PROPERTIES");
        DBObject dbo = (DBObject) _iProps.get(ImportKeys.DBOBJECT);
        // Checks run only for direction 1. The name must be nonblank, a connection chosen (but for a
        // cart), and when an object is set it must be a valid TABLE name for that database.
        if (ctx.getDirection() == 1) {
            // The field is cleared before throwing, so a whitespace-only name leaves it empty.
            if (_tableNameField.getText().trim().length() <= 0) {
                _tableNameField.setText("");
                throw new TraversalException(DataImportArb.getString("INVALID_TABLE_NAME"));
            }
            if (getSourceConnection() == null && !_iProps.getValueBoolean(ImportKeys.IS_CART)) {
                throw new TraversalException(DataImportArb.getString("MISSING_CONNECTION"));
            }

            // The name must pass the database's own TABLE name rule only when an object is set;
            // with no object this check is skipped.
            if (dbo != null
                    && !dbo.getDatabase().isValidName("TABLE", _tableNameField.getText().trim())) {
                throw new TraversalException(
                        DataImportArb.getString("INVALID_TABLE_NAME"));
            }

            _ctx.getWizardCallbacks().wizardEnableButtons(true,
                    _isExistingTable ? (_selectedDbo != null) : true, _isFinishEnabled);

            // For method type 4 or a cart import, a change of the new/existing choice resets
            // SELECTED_COLUMNS to all file columns and empties SELECTABLE_COLUMNS. Every load-file
            // field is unchecked either way.
            if ((_loadMethodType == 4)
                    || _iProps.getValueBoolean(ImportKeys.IS_CART)) {
                if (_isExistingTableOnEntry != _isExistingTable) {
                    _isExistingTableChanged = _isExistingTable;
                    _iProps.put(ImportKeys.SELECTED_COLUMNS, _iProps.get(ImportKeys.FILE_COLUMNS));
                    _iProps.put(ImportKeys.SELECTABLE_COLUMNS, new Column[0]);
                }
                for (LoadField field : (List<LoadField>) (List) ((LoadFile) _iProps.get(ImportKeys.LOAD_FILE)).getFields()) {
                    field.isChecked(false);
                }
            }
        }

        // Reject a new table whose name already exists
        DBUtil util = null;
        // A name that already resolves in the connection is rejected, but only for a new, non-cart
        // table.
        if (dbo != null || getSourceConnection() != null) {
            // The object's own connection is preferred over the combo's current connection when
            // both are present.
            util = DBUtil.getInstance(dbo != null ? dbo.getConnectionName() : getSourceConnection());
            if ((ctx.getDirection() == 1) && !_isExistingTable
                    && !_iProps.getValueBoolean(ImportKeys.IS_CART)) {
                String theName = _tableNameField.getText();
                // A non-null result from resolveName means the typed name already names an object
                // on that connection.
                if (util.resolveName(theName) != null) {
                    throw new TraversalException(DataImportArb.format(
                            "TABLE_NAME_EXISTS_ERROR", theName));
                }
            }
        }
        // Derived from the stored object through DataUIUtils.isExisting, not from the radio state,
        // so a database choice with no object stores the value for a null object.
        _iProps.put(ImportKeys.IS_EXISTING_TABLE, DataUIUtils.isExisting(dbo));

        // These writes happen in every direction, so leaving the page in either direction keeps
        // the name, connection, load limit and method.
        _iProps.put(ImportKeys.TABLE_NAME, _tableNameField.getText());
        _iProps.put(ImportKeys.CONNECTION_NAME, getSourceConnection());
        _table.setTableName(_tableNameField.getText());
        _loadLimitPanel.onExit(_iProps);
        _iProps.put(ImportKeys.LOAD_METHOD, _loadMethodType);
    }

    /**
     * A stored TABLE is reused as it is. Otherwise the file columns are renamed first: blank for
     * an existing table, their source names for a new one. The table is then built from the file,
     * from the database object, or left empty.
     */
    private void populateDBO(TraversableContext ctx) {
        _iProps = (ImportProperties) ctx.get("IMPORT_PROPERTIES");
        DBObject dbo = (DBObject) _iProps.get(ImportKeys.DBOBJECT);
        setInstruction(dbo);
        GenericTable gnTable = null;
        if (this._iProps.get(ImportKeys.TABLE) != null) {
            setTable((GenericTable) this._iProps.get(ImportKeys.TABLE));
        } else {
            for (Column c : (Column[]) this._iProps.get(ImportKeys.FILE_COLUMNS)) {
                if (this._isExistingTable) {
                    c.setName("");
                } else {
                    c.setName(c.getSourceColumnName());
                }
            }
            if (dbo == null) {
                gnTable = new GenericTable();
                LoadFile loadFile = (LoadFile) this._iProps.get(ImportKeys.LOAD_FILE);
                if (this._iProps.getValueBoolean(ImportKeys.IS_SOURCE_OSS)) {
                    String tableName = null;
                    try {
                        // For an OSS source the name is the path's last segment without its
                        // extension; for example, ".../sales.csv" gives "sales". A name with no
                        // dot makes substring(0, -1) throw, and the catch keeps the full file
                        // name. A malformed URL leaves the table unnamed.
                        URL url = new URL((String) this._iProps.get(ImportKeys.OSS_PATH));
                        tableName = new File(url.getPath()).getName();
                        tableName = tableName.substring(0, tableName.lastIndexOf("."));
                        gnTable.getTable().setTablename(tableName);
                    } catch (Exception e) {
                        if (tableName != null) {
                            gnTable.getTable().setTablename(tableName);
                        }
                    }
                } else {
                    gnTable.getTable().setTablename(loadFile.getShortName());
                }
                gnTable.setColumns((Column[]) this._iProps.get(ImportKeys.FILE_COLUMNS));
            } else if (dbo.getObjectName() != null) {
                try {
                    // The definition of the existing table is loaded through the object's
                    // connection, schema and name.
                    gnTable = new GenericTable(Connections.getInstance().getConnection(
                            dbo.getConnectionName()), dbo.getSchemaName(), dbo.getObjectName(),
                            true);
                } catch (DBException dbe) {
                    LOGGER.log(Level.SEVERE, dbe.getStackTrace()[0].toString(), dbe);
                }
            } else {
                gnTable = new GenericTable();
            }
            // _table always receives a usable object, but TABLE receives gnTable as it is. After a
            // DBException it stays null, and the next onEntry rebuilds it.
            setTable(gnTable != null ? gnTable : new GenericTable());
            this._iProps.put(ImportKeys.TABLE, gnTable);
        }
    }

    /**
     * The instruction text is the same META_INFO string whatever object is passed.
     */
    private void setInstruction(DBObject dbo) {
        _instructions.setText(DataImportArb.getString("META_INFO"));
    }

    /**
     * Change the Load Method.
     */
    private void changeLoadMethod(final int method) {
        // Method type 2 disables both load-limit controls, and every other type enables them; the
        // wizard is then asked to recompute its transition.
        _loadMethodType = method;
        enableLoadLimitComponents(_loadMethodType != 2);
        _ctx.getWizardCallbacks().wizardUpdateExpectedTransition(false);
    }

    /**
     * @param enable boolean determines whether to enable or disable
     */
    private void enableLoadLimitComponents(boolean enable) {
        _loadLimitPanel.getUseLoadLimitComponent().setEnabled(enable);
        _loadLimitPanel.getLoadLimitComponent().setEnabled(enable);
    }

    /**
     * @param theTable GenericTable
     */
    private void setTable(GenericTable theTable) {
        _table = theTable;
    }

    /**
     * Does nothing when the object label is null. Otherwise it forgets the chosen object and URL
     * and blanks the label, text, icon and tooltip alike.
     */
    protected void resetConnection() {
        if (_sObjectLCmp != null) {
            _selectedUrl = null;
            _selectedDbo = null;
            _sObjectLCmp.setText("");
            _sObjectLCmp.setIcon(null);
            _sObjectLCmp.setToolTipText("");
        }
    }

    /**
     * With no connection selected (index -1), Find and the object label are always off. Otherwise
     * disabling turns both off, and enabling follows the database radio button, so they stay off
     * while the file source is chosen.
     */
    private void setDatabasePanelEnable(boolean isEnable) {
        if (_sourceConnSelector.getJComboBox().getSelectedIndex() != -1) {
            if (!isEnable) {
                _sFindCmp.setEnabled(isEnable);
                _sObjectLCmp.setEnabled(isEnable);
            } else {
                _sObjectLCmp.setEnabled(_database.isSelected());
                _sFindCmp.setEnabled(_database.isSelected());
            }
        } else {
            _sFindCmp.setEnabled(false);
            _sObjectLCmp.setEnabled(false);
        }
    }

    /**
     * Revalidation and repaint follow the enable change so the sub-panel shows its new state.
     */
    protected void enableSourceComponents(boolean isEnable) {
        // Enable source schema components
        setDatabasePanelEnable(isEnable);
        _sourceDbPanel.revalidate();
        _sourceDbPanel.repaint();
    }

    /**
     * Builds a fresh search dialog on each call when a source connection is set, restricted to
     * tables and to single selection. Either an APPLY property change or an "apply" dialog action
     * leads to objectSelected.
     */
    protected void openSearchPanel() {
        if (getSourceConnection() != null) {
            String title = DataImportArb.getString("SEARCH_DIALOG_TITLE");
            final JPanel panel = new JPanel(new BorderLayout(0, 16));
            HelpSystem.getHelpSystem().registerTopic(panel, "f1_search_dbobject_html");
            JTextPane instructions = new JTextPane();
            instructions.setEditable(false);
            instructions.setOpaque(false);
            instructions.setRequestFocusEnabled(false);
            instructions.setFocusable(false);
            instructions.setText(DataImportArb.getString("FIND_INSTRUCTIONS"));

            _searchSelectionPanel = new SearchObjectsSelectionPanel(new ImportByTypeSearchPanel());
            _searchSelectionPanel.updatePanel();
            DDLTypes ddlTypes = new DDLTypes();
            ddlTypes.setEnable(false);
            ddlTypes.setTable(true);
            ddlTypes.setShow(false);
            ddlTypes.setShowTable(true);
            _searchSelectionPanel.setDDLTypes(ddlTypes);
            _searchSelectionPanel.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent event) {
                    if (event.getPropertyName().equals("APPLY")) {
                        URL url = _searchSelectionPanel.getUrl();
                        if (url != null) {
                            _selectedUrl = url;
                            objectSelected(_selectedUrl);
                        }
                    }
                }
            });
            _searchSelectionPanel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            _searchPanel = _searchSelectionPanel.getPanel();
            _searchSelectionPanel.setConName(getSourceConnection());
            panel.add(_searchPanel, BorderLayout.CENTER);
            panel.setBackground(UIManager.getColor("EWTDialog.background"));
            _subActionDialog = OnePageWizardDialogFactory.createJEWTDialog(panel, null, title,
                    14);

            ActionListener openListener = new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    if (event.getActionCommand().equalsIgnoreCase("apply")) {
                        _selectedUrl = _searchSelectionPanel.getUrl();
                        if (_selectedUrl != null) {
                            objectSelected(_selectedUrl);
                        }
                    }
                }
            };

            _subActionDialog.addActionListener(openListener);
            Dimension size = panel.getPreferredSize();
            // The minimum size pads the panel's preferred size; a preferred size of 400×300 gives
            // a minimum of 600×400.
            int height = (int) size.getHeight() + 100;
            int width = (int) size.getWidth() + 200;
            _subActionDialog.setMinimumSize(width, height);

        }
        // Without a source connection no new dialog is built, and the one kept from an earlier
        // call is centred and shown.
        IdeUtil.centerWindow(Ide.getMainWindow(), _subActionDialog);
        _subActionDialog.setVisible(true);
    }

    /**
     * Makes the object at the URL the target: it marks the table as existing, stores it under
     * DBOBJECT and rebuilds TABLE from the database. It then accepts the object only if every
     * column type has a formatter.
     */
    protected void objectSelected(URL url) {
        _selectedDbo = new DBObject(url);
        _isExistingTable = true;
        _iProps.put(ImportKeys.TABLE, null);
        _iProps.put(ImportKeys.DBOBJECT, _selectedDbo);
        populateDBO(_ctx);
        List<Column> availableColumns = new ArrayList<Column>();
        List<Column> unAvailableColumns = new ArrayList<Column>();
        if (this._iProps.get(ImportKeys.TABLE) != null) {
            GenericTable theTable = (GenericTable) this._iProps.get(ImportKeys.TABLE);
            DataTypeFormatterRegistry registry = null;
            registry = DataTypeFormatterRegistry.getInstance();
            // CLOB is registered with CharFormattor only for this check and unregistered right
            // after, so CLOB columns count as supported here.
            registry.registerFormattor("CLOB", CharFormattor.class, false, false, false);
            for (Column c : theTable.getColumns()) {
                String columnType = c.getType();
                // The type is uppercased before lookup, so a column typed "clob" matches the
                // temporary CLOB entry.
                if (registry.getFormattor(columnType.toUpperCase()) != null) {
                    availableColumns.add(c);
                } else {
                    unAvailableColumns.add(c);
                }
            }
            registry.unregisterFormattor("CLOB");
        }
        // Report columns whose types have no formatter.
        if (!unAvailableColumns.isEmpty()) {
            // Each rejected column adds one "NAME: TYPE" line to the error details.
            StringBuffer typeString = new StringBuffer();
            for (Column column : unAvailableColumns) {
                typeString.append(column.getName());
                typeString.append(": ");
                typeString.append(column.getType());
                typeString.append("\n");
            }
            MessageDetailsDialog messageDialog = new MessageDetailsDialog();
            messageDialog.showErrorDialog(
                    DataImportArb.getString("TABLE_TYPE_NOT_SUPPORTED"),
                    typeString.toString());
            // Reset object
            _selectedDbo = null;
            _sObjectLCmp.setText("");
            _sObjectLCmp.setIcon(null);
            _sObjectLCmp.setToolTipText("");
            // On rejection the name reverts to the load file's short name, TABLE and DBOBJECT are
            // cleared and rebuilt without an object, and the second flag is turned off.
            _tableNameField.setText(((LoadFile) _iProps.get(ImportKeys.LOAD_FILE)).getShortName());
            _iProps.put(ImportKeys.TABLE, null);
            _iProps.put(ImportKeys.DBOBJECT, _selectedDbo);
            populateDBO(_ctx);
            _ctx.getWizardCallbacks().wizardEnableButtons(true, false, _isFinishEnabled);
        } else {
            // On acceptance the label shows SCHEMA.OBJECT and the name field gets the quoted
            // object name.
            _sObjectLCmp.setText(_selectedDbo.getSchemaName() + "." + _selectedDbo.getObjectName());
            _sObjectLCmp.setIcon(DBURLFormatHelper.getIcon(_selectedUrl));
            _sObjectLCmp.setToolTipText(DataImportArb.getString("DB_OBJECT_TIP"));
            _tableNameField.setText(DBUtil.addDoubleQuote(_selectedDbo.getObjectName()));
            _ctx.getWizardCallbacks().wizardEnableButtons(true,
                    _isExistingTable ? (_selectedDbo != null) : true, _isFinishEnabled);
        }

        // The dialog exists only after openSearchPanel has run, so calls from onEntry or the radio
        // buttons skip this step on first use.
        if (_subActionDialog != null) {
            refreshPanel();
            _subActionDialog.setVisible(false);
            _subActionDialog.dispose();
        }
    }

    protected void refreshPanel() {
        _sourceDbPanel.validate();
        _sourceDbPanel.repaint();
        _tableNameField.repaint();
        super.repaint();
    }

    protected void initSourceTable() {
        initConn();
        _sourceConnSelector.getJComboBox().setToolTipText(
                DataImportArb.getString("SCONN_TOOLTIP"));
        // The same combo gets two listeners: the item listener Connector, and the action listener
        // added by initConn. JComboBox fires item events before the action event, so Connector
        // compares the new name against the previous _connName.
        _sourceConnSelector.getJComboBox().addItemListener(new Connector(_sourceConnSelector));
        enableSourceComponents(false);
    }

    protected void initConn() {
        _sConnLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(DataImportArb
                .getString("CONN_LABEL")));
        _sConnLabel.setLabelFor(_sourceConnSelector.getJComboBox());
        _sConnLabel.setToolTipText(DataImportArb.getString("SCONN_TOOLTIP"));
        addSourceConnListener();
    }

    private void addSourceConnListener() {
        // Any combo action records the connection, enables the source controls, and sets the
        // second flag from the file radio button alone, because the chosen object is dropped here.
        _sConnListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Any action on the connection combo drops the selected object, so Next stays on
                // only for a new table.
                _connName = getSourceConnection();
                enableSourceComponents(true);
                _ctx.getWizardCallbacks().wizardEnableButtons(true, _file.isSelected(),
                        _isFinishEnabled);
                _selectedDbo = null;
                _selectedUrl = null;
                if (_searchSelectionPanel != null) {
                    // resetConnection also blanks the object label, but only once a search panel
                    // has been built.
                    resetConnection();
                }
            }
        };
        _sourceConnSelector.getJComboBox().addActionListener(_sConnListener);
    }

    public String getSourceConnection() {
        if (_sourceConnSelector != null) {
            return _sourceConnSelector.getCurrentConnectionName();
        }
        return null;
    }

    /**
     * A listener on the source connections.
     */
    private class Connector implements ItemListener {
        private OracleConnectionComboBox m_selector;

        Connector(OracleConnectionComboBox selector) {
            m_selector = selector;
        }

        @Override
        public void itemStateChanged(ItemEvent ev) {
            if (m_selector.getJComboBox().getSelectedIndex() != -1) {
                boolean useNIDB = false;
                String connName = getSourceConnection();
                try {
                    // Obtaining the connection comes first, so a connection that cannot be opened
                    // reaches the catch and changes nothing.
                    Connections.getInstance().getConnection(connName);
                    useNIDB = true;
                    // Check against the current connection
                    if (connName.equals(_connName)) {
                        useNIDB = false;
                    } else {
                        _connName = connName;
                    }
                    if (useNIDB) {
                        // Update the source selection
                        enableSourceComponents(true);
                        // The second flag is computed before _selectedDbo is cleared, so it can
                        // still be true from the object that is about to be dropped.
                        _ctx.getWizardCallbacks().wizardEnableButtons(true, _file.isSelected() || _selectedDbo != null,
                                _isFinishEnabled);
                        _selectedDbo = null;
                        _selectedUrl = null;
                        if (_searchSelectionPanel != null) {
                            resetConnection();
                        }
                    }
                } catch (Exception e) {
                    // Steps through nested DBException causes and returns when a cause is not an
                    // Exception; in every case the failure ends the handler without changing any
                    // state.
                    Exception ex = e;
                    while (ex instanceof DBException) {
                        Throwable ed = ex.getCause();
                        if (ed instanceof Exception) {
                            ex = (Exception) ed;
                        } else {
                            return;
                        }
                    }
                }
            }
        }
    }
}
