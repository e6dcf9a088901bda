/*
 * Implements a wizard page that maps the columns of a source data file onto the columns of a
 * target table, shown as a list on the left and an editable property panel on the right. On each
 * forward entry, onEntry reads the shared ImportProperties from the context. It resolves the
 * target table, tunes detected precisions, rebuilds the property panel, refills the list and, for
 * an existing table, builds a match-by combo. The custom selection model writes the panel's edits
 * back into the column being left before it shows the next one. columnChanged reruns only the
 * validators that an edit affects and refreshes the preview, and onExit blocks leaving on severe
 * validation errors or conflicting date formats.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.raptor.data.core.DataType;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.data.core.ColumnChangeEvent;
import oracle.dbtools.raptor.data.core.ColumnChangeListener;
import oracle.dbtools.raptor.data.core.ColumnDefinitionDetective;
import oracle.dbtools.raptor.data.validators.LoadFieldValidator;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.nls.OracleNLSProvider;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.javatools.db.InvalidNameException;

/**
 * Base for the column mapping pages. Subclasses supply updateExpectedTransition, which onEntry
 * calls as its very last step, and may override the default mask getters that feed the
 * NLS-extended mask lists.
 */
public abstract class ColumnPanelAbstract
  extends DefaultTraversablePanel
  implements ColumnChangeListener
{
  private static final Logger LOGGER = Logger.getLogger(ColumnPanelAbstract.class.getName());
  
  private static final long serialVersionUID = 8282169188783793125L;
  
  /**
   * Target table chosen by populateDBO on each forward entry; refreshColumnData maps list columns
   * onto its columns and the property panels are given it in setupColumnDetails.
   */
  private GenericTable genericTable;
  
  private JTextPane instructions;
  
  private JPanel matchPanel;
  
  private JComboBox matchBy;
  
  /**
   * Shared listener so that it can be detached from an old combo before onEntry builds a new one;
   * otherwise the discarded combo could still trigger a remap.
   */
  private ActionListener matchByListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent evt)
    {
      // The index follows matchItems: 0 is by name, 1 is by position and 2 is none, which falls
      // through to the else branch of refreshColumnData.
      matchByType = ((JComboBox)evt.getSource()).getSelectedIndex();
      refreshColumnData();
    }
  };
  
  private ColumnListPanel clp;
  
  /**
   * Data preview taken from the import properties on entry; it also hosts the format detective
   * used by detectFormat and initDetective.
   */
  protected DataPreviewGizmo gizmo;
  
  /**
   * Read from IS_EXISTING_TABLE on entry, but populateDBO forces it to true when the DBOBJECT is
   * an existing object; it decides which property panel setupColumnDetails builds.
   */
  private boolean insertToExistingTable;
  
  private ColumnPropertyPanel colPropPanel;
  
  /**
   * Cell (1,2), to the right of the column list at (0,2); it is reused every time
   * setupColumnDetails swaps the property panel.
   */
  private GridBagConstraints cppConstraints = new GridBagConstraints(1, 2, 1, 1, 0.5D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
    5, 5, 5, 5), 0, 0);
  
  /**
   * Column being edited in the property panel; columnChanged copies each edit into it and uses its
   * source id to refresh the preview.
   */
  private Column _column;
  
  private TraversableContext m_ctx;
  
  private Connection _conn;
  
  /**
   * The three precision flags are set by subclasses through setPrecisionProfile and steer both the
   * precision adjustment in onEntry and the ColumnPropertiesPanel.
   */
  private boolean _isDetectedDefault = false;
  
  private boolean _isDefaultMax = false;
  
  private boolean _isRounded = true;
  
  private boolean isHeader;
  
  /**
   * Ensures the detective is initialised on the first forward entry even when the selection has
   * not changed.
   */
  private boolean _isDetectiveInit = false;
  
  /**
   * Becomes true after the first match-by setup, so later entries keep the user's combo choice
   * unless the selected columns changed.
   */
  private boolean matchByInit = false;
  
  private int matchByType;
  
  static private int matchByName = 0;
  
  static private int matchByPosition = 1;
  
  protected int _loadMethod;
  
  protected ImportProperties _iProps;
  
  private LoadFile _loadFile;
  
  protected Locale _locale;
  
  private String[] datatypes;
  
  /**
   * Snapshot of SELECTED_COLUMNS from the previous entry; isSelectedChanged compares the current
   * selection against it before onEntry replaces it.
   */
  private Column[] _selectedColumns;
  
  boolean _isSelectedChanged = true;
  
  /**
   * Mask lists are built once per panel instance on the first forward entry, with the connection's
   * NLS format placed first when one can be read.
   */
  private String[] _dateMasks;
  
  private String[] _timestampMasks;
  
  private String[] _timestamptzMasks;
  
  private boolean _isFinishEnabled = false;
  
  protected abstract void updateExpectedTransition();
  
  protected int getLoadMethod()
  {
    return this._loadMethod;
  }
  
  protected void setLoadMethod(int loadMethod)
  {
    this._loadMethod = loadMethod;
  }
  
  protected TraversableContext getContext()
  {
    return this.m_ctx;
  }
  
  /**
   * Acts as a setter only; it stores the flag without returning anything.
   */
  protected void isDetectedDefault(boolean isDetected)
  {
    this._isDetectedDefault = isDetected;
  }
  
  /**
   * Only reaches a property panel built afterwards, so subclasses need to call it before
   * setupColumnDetails runs in onEntry.
   */
  protected void setPrecisionProfile(boolean isDetected, boolean isDefaultMax, boolean isRoundedPrecision)
  {
    this._isDetectedDefault = isDetected;
    this._isDefaultMax = isDefaultMax;
    this._isRounded = isRoundedPrecision;
  }
  
  protected void detectFormat(Column col)
  {
    this.gizmo.detectFormat(col);
  }
  
  /**
   * Default lists; getAllDateMasks and its siblings prepend the connection's NLS pattern to these.
   */
  protected String[] getDateMasks()
  {
    return ColumnDefinitionDetective.DATE_MASKS;
  }
  
  protected String[] getTimestampMasks()
  {
    return ColumnDefinitionDetective.TIMESTAMP_MASKS;
  }
  
  protected String[] getTimestamptzMasks()
  {
    return ColumnDefinitionDetective.TIMESTAMPTZ_MASKS;
  }
  
  /**
   * Passes the static default lists, not the NLS-extended lists held in the mask fields.
   */
  protected void initDetective(DataPreviewGizmo gizmo)
  {
    gizmo.initDetective(this._locale, ColumnDefinitionDetective.DATE_MASKS, ColumnDefinitionDetective.TIMESTAMP_MASKS,
      ColumnDefinitionDetective.TIMESTAMPTZ_MASKS);
  }
  
  /**
   * Builds the fixed part of the layout: instructions in row 0 and the match panel in row 1, both
   * spanning two columns, and the column list at row 2 column 0. The property panel is added later
   * by setupColumnDetails.
   */
  public ColumnPanelAbstract()
  {
    GridBagLayout layout = new GridBagLayout();
    layout.rowHeights = new int[] { 7, 7, 7, 7, 0 };
    
    setLayout(layout);
    
    this.instructions = new JTextPane();
    this.instructions.setEditable(false);
    this.instructions.setOpaque(false);
    this.instructions.setRequestFocusEnabled(false);
    this.instructions.setFocusable(false);
    add(this.instructions,
      new GridBagConstraints(0, 0, 2, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    
    this.matchPanel = new JPanel(new GridBagLayout());
    add(this.matchPanel,
      new GridBagConstraints(0, 1, 2, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    
    this.clp = new ColumnListPanel();
    
    // Replaces the list's selection model so that every change of row passes through
    // updateSingleSelection, which keeps _column, the property panel and the preview in step with
    // the list.
    this.clp.getLstColumns().setSelectionModel(new SingleSelectionModel()
    {
      public void updateSingleSelection(int oldSelection, int newSelection)
      {
        // When a row was selected before, the panel's pending edits are saved into that old column
        // first. The switch to the new row only happens when both the panel and the old column
        // exist.
        if (oldSelection >= 0)
        {
          Column column = (Column)ColumnPanelAbstract.this.clp.getLstColumns().getModel().getElementAt(
            oldSelection);
          if ((ColumnPanelAbstract.this.colPropPanel != null) && (column != null))
          {
            column.refreshData(ColumnPanelAbstract.this.colPropPanel.getColumnDetails());
            
            Column newColumn = (Column)ColumnPanelAbstract.this.clp.getLstColumns().getModel().getElementAt(
              newSelection);
            if (newColumn != null) {
              // Marking the field checked makes the precision pass in onEntry skip it later, so
              // columns the user has visited keep their precision.
              ColumnPanelAbstract.this._loadFile.getFieldByName(newColumn.getSourceColumnName()).isChecked(
                true);
            }
            if (ColumnPanelAbstract.this.colPropPanel != null)
            {
              ColumnPanelAbstract.this._column = newColumn;
              ColumnPanelAbstract.this.colPropPanel.setColumn(newColumn);
              ColumnPanelAbstract.this.gizmo.refreshOneCol(newColumn.getSourceColID());
            }
            ColumnPanelAbstract.this.clp.setCurrentSelection(newSelection);
          }
        }
        else
        {
          // No previous row (index -1), as on the first selection after the list is refilled;
          // nothing needs saving, and a missing load field is tolerated.
          Column selectColumn = (Column)ColumnPanelAbstract.this.clp.getLstColumns().getModel().getElementAt(newSelection);
          if (selectColumn != null)
          {
            LoadField lf = ColumnPanelAbstract.this._loadFile.getFieldByName(selectColumn.getSourceColumnName());
            if (lf != null) {
              lf.isChecked(true);
            }
            if (ColumnPanelAbstract.this.colPropPanel != null)
            {
              ColumnPanelAbstract.this._column = selectColumn;
              ColumnPanelAbstract.this.colPropPanel.setColumn(selectColumn);
              ColumnPanelAbstract.this.gizmo.refreshOneCol(selectColumn.getSourceColID());
            }
            ColumnPanelAbstract.this.clp.setCurrentSelection(newSelection);
          }
        }
      }
    });
    add(this.clp,
      new GridBagConstraints(0, 2, 1, 1, 0.5D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
  }
  
  /**
   * Does its work only when entered going forward (direction 1); coming back from a later page
   * leaves the panel's state as it was.
   */
  @SuppressWarnings("unchecked")
  public void onEntry(TraversableContext ctx)
  {
    if (ctx.getDirection() == 1)
    {
      this.m_ctx = ctx;
      
      this._iProps = ((ImportProperties)this.m_ctx.get("IMPORT_PROPERTIES"));
      try
      {
        // On failure the connection stays null, and the mask builders then fall back to the
        // default lists.
        this._conn = Connections.getInstance().getConnection(
          (String)this._iProps.get(ImportKeys.CONNECTION_NAME));
      }
      catch (DBException e)
      {
        LOGGER.log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
      }
      if (this._dateMasks == null)
      {
        this._dateMasks = getAllDateMasks();
        this._timestampMasks = getAllTimestampMasks();
        this._timestamptzMasks = getAllTimestamptzMasks();
      }
      this._isFinishEnabled = this._iProps.getValueBoolean(ImportKeys.IS_FINISH_ENABLED);
      
      this._loadFile = ((LoadFile)this._iProps.get(ImportKeys.LOAD_FILE));
      
      this.m_ctx.getWizardCallbacks().wizardEnableButtons(true, true, this._isFinishEnabled);
      // For a cart import, the selection counts as changed only once the match combo exists and
      // the target is an existing table; otherwise the column snapshot is compared.
      if (this._iProps.getValueBoolean(ImportKeys.IS_CART))
      {
        this._isSelectedChanged = ((this.matchByInit) && (this._iProps.getValueBoolean(
          ImportKeys.IS_EXISTING_TABLE)));
      }
      else
      {
        // Must run before the next statement overwrites _selectedColumns with the current
        // selection.
        this._isSelectedChanged = isSelectedChanged();
      }
      this._selectedColumns = ((Column[])this._iProps.get(ImportKeys.SELECTED_COLUMNS));
      
      this.clp.onEntry(ctx);
      
      this.insertToExistingTable = ((Boolean)this._iProps.get(ImportKeys.IS_EXISTING_TABLE)).booleanValue();
      
      this.gizmo = ((DataPreviewGizmo)this._iProps.get(ImportKeys.GIZMO));
      this.gizmo.onEntry(ctx);
      this._locale = ((Locale)this._iProps.get(ImportKeys.LOCALE));
      
      if ((this._isSelectedChanged) || (!this._isDetectiveInit))
      {
        initDetective(this.gizmo);
        this._isDetectiveInit = true;
      }
      // Has to precede setupColumnDetails, because the new property panel is handed genericTable.
      populateDBO(ctx);
      // Precision tuning applies only when creating a new table from a file without a
      // configuration file.
      if ((!this.insertToExistingTable) && (!this._iProps.getValueBoolean(ImportKeys.IS_CONFIGFILE)))
      {
        this.gizmo.detectColumnDefinitions(this._loadFile);
        
        List<LoadField> loadFieldList = this._loadFile.getFields();
        for (LoadField lf : loadFieldList) {
          // Only loaded fields the user has not yet visited are adjusted, so manual edits on
          // visited columns survive re-entry.
          if ((lf.isLoad()) && (!lf.isChecked()))
          {
            Column selectColumn = lf.getColumn();
            if (selectColumn != null)
            {
              int maxPrecision = 0;
              int roundedPrecision = 0;
              int detectedPrecision = lf.getDetectedPrecision();
              String dataType = selectColumn.getType();
              roundedPrecision = ColumnDefinitionDetective.getRoundedPrecision(detectedPrecision, dataType);
              maxPrecision = ColumnDefinitionDetective.getMaxPrecision(detectedPrecision, dataType);
              int oldPrecision = selectColumn.getPrecision();
              // When the stored precision differs from the detected one it is kept in every
              // branch; for example, with 50 stored and 37 detected, 50 stays. A precision equal
              // to the detected one becomes the max precision, or the rounded one when not NUMBER
              // and detection is not the default.
              if (this._isDefaultMax)
              {
                // In the default-max branch a stored precision of 0 is treated as unset and also
                // takes the max precision.
                if ((oldPrecision == 0) || (oldPrecision == detectedPrecision)) {
                  selectColumn.setPrecision(maxPrecision);
                } else {
                  selectColumn.setPrecision(oldPrecision);
                }
              }
              else if (dataType.equals(DataType.NUMBER.toString()))
              {
                if (oldPrecision == detectedPrecision) {
                  selectColumn.setPrecision(maxPrecision);
                } else {
                  selectColumn.setPrecision(oldPrecision);
                }
              }
              else if (!this._isDetectedDefault)
              {
                if (oldPrecision == detectedPrecision) {
                  selectColumn.setPrecision(roundedPrecision);
                } else {
                  selectColumn.setPrecision(oldPrecision);
                }
              }
              else {
                selectColumn.setPrecision(oldPrecision);
              }
            }
          }
        }
      }
      setupColumnDetails(ctx);
      
      // Clears and refills the list from SELECTED_COLUMNS, so the element read below at index 0 is
      // the first selected column.
      populateSrcDataColumns(ctx);
      if (this.insertToExistingTable)
      {
        ImportDataFormat df = (ImportDataFormat)this._iProps.get(ImportKeys.IMPORT_DATA_FORMAT);
        JLabel lblMatchBy;
        // The combo is rebuilt only on the first setup or after the selected columns changed,
        // which keeps the user's choice across plain re-entries.
        if ((!this.matchByInit) || (this._isSelectedChanged))
        {
          if (this.matchBy != null) {
            this.matchBy.removeActionListener(this.matchByListener);
          }
          this.matchPanel.removeAll();
          lblMatchBy = new JLabel();
          lblMatchBy.setText(DataImportArb.getString("MATCH_BY_LABEL"));
          this.matchPanel.add(lblMatchBy, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 5), 0, 0));
          
          String[] matchItems = {DataImportArb.getString("MATCH_BY_NAME"),
            DataImportArb.getString("MATCH_BY_POSITION"), DataImportArb.getString("MATCH_BY_NONE")};
          
          this.matchBy = new JComboBox(matchItems);
          this.matchBy.addActionListener(this.matchByListener);
          this.isHeader = df.isHeader();
          // The listener is attached before the initial item is chosen, so choosing it runs
          // refreshColumnData at once. A file with a header starts matching by name and one
          // without starts by position; a config file restores the saved index.
          if (!this._iProps.getValueBoolean(ImportKeys.IS_CONFIGFILE)) {
            if (this.isHeader) {
              this.matchBy.setSelectedIndex(0);
            } else {
              this.matchBy.setSelectedItem(DataImportArb.getString("MATCH_BY_POSITION"));
            }
          } else {
            this.matchBy.setSelectedIndex(this._iProps.getValueInteger(ImportKeys.MATCH_BY_TYPE));
          }
          this.matchPanel.add(this.matchBy, new GridBagConstraints(1, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
            5, 5, 5, 5), 0, 0));
        }
        else if (this.isHeader != df.isHeader())
        {
          this.isHeader = df.isHeader();
          this.matchPanel.setVisible(true);
        }
        this.matchByInit = true;
      }
      else if (this.matchPanel != null)
      {
        // For new tables there is nothing to match against, so the match panel is hidden.
        this.matchPanel.setVisible(false);
      }
      // The panel edits a fresh Column filled from the first list entry via refreshData, with
      // source id and name set explicitly. onExit later writes the panel's details back into the
      // selected list column.
      this._column = ((Column)this.clp.getLstColumns().getModel().getElementAt(0));
      
      Column col = new Column();
      col.refreshData(this._column);
      
      col.setSourceColID(this._column.getSourceColID());
      col.setSourceColumnName(this._column.getSourceColumnName());
      
      this.clp.setCurrentSelection(0);
      this.colPropPanel.setColumn(col);
      
      updateExpectedTransition();
    }
  }
  
  // Compares the previously remembered selected columns with the current ones by source column name.
  private boolean isSelectedChanged()
  {
    if (this._selectedColumns == null) {
      return true;
    }
    Column[] selectedColumns = (Column[])this._iProps.get(ImportKeys.SELECTED_COLUMNS);
    if (this._selectedColumns.length != selectedColumns.length) {
      return true;
    }
    for (Column c : selectedColumns) {
      if (getFromSelectedColumns(c) == null) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Linear search by source column name, so the caller's full comparison takes quadratic time in
   * the number of columns.
   */
  private Column getFromSelectedColumns(Column c)
  {
    for (Column column : this._selectedColumns) {
      if (column.getSourceColumnName().equals(c.getSourceColumnName())) {
        return column;
      }
    }
    return null;
  }
  
  @SuppressWarnings("unchecked")
  private void refreshColumnData()
  {
    for (int index = 0; index < this.clp.getLstColumns().getModel().getSize(); index++)
    {
      Column srcColumn = (Column)this.clp.getLstColumns().getModel().getElementAt(index);
      Column targetColumn = null;
      if (this.matchByType == matchByName)
      {
        // By name the comparison ignores case and trims the source name: for example " empno "
        // matches target EMPNO. When nothing matches, the target stays the table's first column.
        targetColumn = this.genericTable.getTable().getFirstColumn();
        for (Column column : this.genericTable.getTable().getColumns()) {
          if (column.getName().equalsIgnoreCase(srcColumn.getSourceColumnName().trim()))
          {
            targetColumn = column;
            break;
          }
          targetColumn = this.genericTable.getTable().getFirstColumn();
        }
      }
      else if (this.matchByType == matchByPosition)
      {
        // By position, source index i takes target column i. With 5 source and 3 target columns,
        // sources 3 and 4 raise an exception and fall back to the first target column.
        try
        {
          targetColumn = this.genericTable.getTable().getColumns().get(index);
        }
        catch (Exception _e)
        {
          targetColumn = this.genericTable.getTable().getFirstColumn();
        }
      }
      else
      {
        targetColumn = this.genericTable.getTable().getFirstColumn();
      }
      if ((this.insertToExistingTable) && (targetColumn == null)) {
        targetColumn = this.genericTable.getTable().getFirstColumn();
      }
      srcColumn.refreshData(targetColumn);
      // A missing or empty target format, or a missing source format, makes the detective guess
      // one from the preview data.
      if ((srcColumn.getFormat() == null) || (targetColumn.getFormat() == null) ||
        (targetColumn.getFormat().length() == 0)) {
        detectFormat(srcColumn);
      }
    }
    if (this.colPropPanel != null)
    {
      Column setColumn = this.clp.getCurrentSelection();
      this.colPropPanel.setColumn(setColumn);
    }
    this.clp.resetValidators();
    this.clp.repaint();
  }
  
  protected void setupColumnDetails(TraversableContext ctx)
  {
    setupColumnDetails(ctx, null);
  }
  
  /**
   * Publishes the mask lists into the import properties before building the panel, which receives
   * those properties. It replaces any earlier property panel with one suited to an existing or new
   * table, then refreshes the preview for the selected column.
   */
  protected void setupColumnDetails(TraversableContext ctx, DataType[] dataTypeList)
  {
    this._iProps = ((ImportProperties)ctx.get("IMPORT_PROPERTIES"));
    setLoadMethod(this._iProps.getValueInteger(ImportKeys.LOAD_METHOD));
    this._iProps.put(ImportKeys.DATE_MASKS, this._dateMasks);
    this._iProps.put(ImportKeys.TIMESTAMP_MASKS, this._timestampMasks);
    this._iProps.put(ImportKeys.TIMESTAMPTZ_MASKS, this._timestamptzMasks);
    if (this.colPropPanel != null) {
      remove(this.colPropPanel);
    }
    if (this.insertToExistingTable)
    {
      KnownColumnPropertiesPanel kcpp = new KnownColumnPropertiesPanel(this._iProps);
      kcpp.setTable(this.genericTable, true);
      this.colPropPanel = kcpp;
      add(kcpp, this.cppConstraints);
      kcpp.addColumnChangeListener(this);
    }
    else
    {
      ColumnPropertiesPanel cpp = new ColumnPropertiesPanel(this._iProps, dataTypeList);
      
      cpp.setPrecisionProfile(this._isDetectedDefault, this._isDefaultMax, this._isRounded);
      this.colPropPanel = cpp;
      cpp.setTable(this.genericTable);
      
      add(cpp, this.cppConstraints);
      // Load method values 2 and 3 disable the comment field; every other value enables it.
      if ((this._loadMethod == 2) || (this._loadMethod == 3)) {
        cpp.enableComment(false);
      } else {
        cpp.enableComment(true);
      }
      cpp.addColumnChangeListener(this);
    }
    Column selectedColumn = this.clp.getCurrentSelection();
    if (selectedColumn != null) {
      this.gizmo.refreshOneCol(selectedColumn.getSourceColID());
    } else {
      // Falls back to source column 0 when the list has no selection yet.
      this.gizmo.refreshOneCol(0);
    }
    // Needed after removing and adding the panel so that the layout is recomputed.
    validate();
  }
  
  /**
   * Reads the connection's NLS DATE pattern. Any failure, or no connection, leaves the mask null,
   * and addMask then returns the default list unchanged.
   */
  private String[] getAllDateMasks()
  {
    String dateMask = null;
    if (this._conn != null) {
      try
      {
        OracleNLSProvider nlsProvider =
          (OracleNLSProvider)NLSProvider.getProvider(this._conn);
        dateMask = nlsProvider.getOraDATEFormat().toPattern();
      }
      catch (Exception e) {}
    }
    return addMask(dateMask, getDateMasks());
  }
  
  private String[] getAllTimestampMasks()
  {
    String timestampMask = null;
    if (this._conn != null) {
      try
      {
        OracleNLSProvider nlsProvider = (OracleNLSProvider)NLSProvider.getProvider(this._conn);
        timestampMask = nlsProvider.getOraTIMESTAMPFormat().toPattern();
      }
      catch (Exception e) {}
    }
    return addMask(timestampMask, getTimestampMasks());
  }
  
  private String[] getAllTimestamptzMasks()
  {
    String timestamptzMask = null;
    if (this._conn != null) {
      try
      {
        OracleNLSProvider nlsProvider = (OracleNLSProvider)NLSProvider.getProvider(this._conn);
        timestamptzMask = nlsProvider.getOraTIMESTAMPTZFormat().toPattern();
      }
      catch (Exception e) {}
    }
    return addMask(timestamptzMask, getTimestamptzMasks());
  }
  
  /**
   * Builds the TIMESTAMP WITH LOCAL TIME ZONE list by prepending that NLS pattern to the plain
   * timestamp defaults.
   */
  private String[] getTimestampltzMasks()
  {
    String timestampltzMask = null;
    if (this._conn != null) {
      try
      {
        OracleNLSProvider nlsProvider = (OracleNLSProvider)NLSProvider.getProvider(this._conn);
        timestampltzMask = nlsProvider.getOraTIMESTAMPLTZFormat().toPattern();
      }
      catch (Exception e) {}
    }
    return addMask(timestampltzMask, getTimestampMasks());
  }
  
  /**
   * Puts newMask first unless it is null or already present ignoring case, in which case the
   * original array comes back unchanged. For example, "dd-mon-rr" against [A, DD-MON-RR] returns
   * [A, DD-MON-RR], while "X" against [A, B] gives [X, A, B]. Null masks yield [newMask].
   */
  private String[] addMask(String newMask, String[] masks)
  {
    ArrayList<String> newMaskList = new ArrayList<String>();
    if (newMask == null) {
      return masks;
    }
    newMaskList.add(newMask);
    if (masks != null) {
      for (int i = 0; i < masks.length; i++) {
        if (masks[i].equalsIgnoreCase(newMask)) {
          return masks;
        }
      }
      for (String mask : masks) {
        newMaskList.add(mask);
      }
    }
    return newMaskList.toArray(new String[newMaskList.size()]);
  }
  
  /**
   * The visibility and enablement helpers do nothing before setupColumnDetails has created a
   * panel.
   */
  protected void setNullVisible(boolean visible)
  {
    if (this.colPropPanel != null) {
      this.colPropPanel.setNullVisible(visible);
    }
  }
  
  protected void setDefaultVisible(boolean visible)
  {
    if (this.colPropPanel != null) {
      this.colPropPanel.setDefaultVisible(visible);
    }
  }
  
  protected void setCommentVisible(boolean visible)
  {
    if (this.colPropPanel != null) {
      this.colPropPanel.setCommentVisible(visible);
    }
  }
  
  protected void setNameEnabled(boolean visible)
  {
    if (this.colPropPanel != null) {
      this.colPropPanel.setNameEnabled(visible);
    }
  }
  
  protected void setPrecisionScaleEnabled(boolean visible)
  {
    if (this.colPropPanel != null) {
      this.colPropPanel.setPrecisionScaleEnabled(visible);
    }
  }
  
  protected void setPrecisionScaleVisible(boolean visible)
  {
    if (this.colPropPanel != null) {
      this.colPropPanel.setPrecisionScaleVisible(visible);
    }
  }
  
  /**
   * Unlike the helpers above, this one requires the property panel to exist already.
   */
  protected void addColumnChangeListener(ColumnChangeListener listener)
  {
    this.colPropPanel.addColumnChangeListener(listener);
  }
  
  /**
   * Adds the selected columns from last to first; the final order depends on how
   * ColumnListPanel.addColumn inserts. Selecting index 0 afterwards goes through the custom
   * selection model.
   */
  private void populateSrcDataColumns(TraversableContext ctx)
  {
    this._iProps = ((ImportProperties)ctx.get("IMPORT_PROPERTIES"));
    ((DefaultListModel)this.clp.getLstColumns().getModel()).clear();
    Column[] columns = (Column[])this._iProps.get(ImportKeys.SELECTED_COLUMNS);
    for (int i = columns.length - 1; i >= 0; i--) {
      this.clp.addColumn(columns[i]);
    }
    this.clp.getLstColumns().setSelectedIndex(0);
    

    this.clp.getCurrentSelection();
  }
  
  /**
   * Returns FALSE for load method values 2 to 5 and TRUE for the rest.
   */
  public Object getExitTransition()
  {
    int loadMethod = ((Integer)this._iProps.get(ImportKeys.LOAD_METHOD)).intValue();
    if ((loadMethod == 2) || (loadMethod == 3) || (loadMethod == 4) || (loadMethod == 5)) {
      return Boolean.FALSE;
    }
    return Boolean.TRUE;
  }
  
  /**
   * Saves the match-by choice in either direction, and the selected column's pending edits as the
   * last step. The validation checks run only when moving forward.
   */
  public void onExit(TraversableContext ctx)
    throws TraversalException
  {
    this._iProps = ((ImportProperties)ctx.get("IMPORT_PROPERTIES"));
    if (this.matchBy != null) {
      this._iProps.put(ImportKeys.MATCH_BY_TYPE, Integer.valueOf(this.matchBy.getSelectedIndex()));
    }
    if (ctx.getDirection() == 1)
    {
      String dateMask = null;
      String timestampMask = null;
      String timestamptzMask = null;
      String timestampltzMask = null;
      LoadFieldValidator[] validators = (LoadFieldValidator[])this._iProps.get(ImportKeys.VALIDATORS);
      // Any loaded field whose validator reached EXIT_SEVERE stops the move forward. For an OSS
      // source, all columns of one datetime type must share a format: the first non-empty format
      // seen is stored as that type's mask, and a later different one throws. For example, DATE
      // columns with YYYY-MM-DD and then DD/MM/YYYY fail on the second.
      for (LoadFieldValidator lfv : validators)
      {
        LoadField loadField = lfv.getLoadField();
        if ((loadField.isLoad()) &&
          (lfv.getHighestExitCode() == ExitCode.EXIT_SEVERE))
        {
          String errString = DataImportArb.getString("COLUMN_ON_EXIT_ERR");
          throw new TraversalException(errString);
        }
        if (this._iProps.getValueBoolean(ImportKeys.IS_SOURCE_OSS))
        {
          Column col = loadField.getColumn();
          if (col != null) {
            if (col.getType().equals(DataType.DATE.toString()))
            {
              // An empty or null first format is stored, but it does not become binding; the next
              // column's format then replaces it. A later column with a null format is accepted.
              if ((dateMask != null) && (!dateMask.isEmpty()))
              {
                if ((col.getFormat() != null) && 
                  (!col.getFormat().equals(dateMask)))
                {
                  String errString = DataImportArb.getString("COLUMN_ON_EXIT_DATE_FORMAT_ERR");
                  throw new TraversalException(errString);
                }
              }
              else
              {
                dateMask = col.getFormat();
                this._iProps.put(ImportKeys.DATE_MASK_DATE, col.getFormat());
              }
            }
            else if (col.getType().equals(DataType.TIMESTAMP.toString()))
            {
              if ((timestampMask != null) && (!timestampMask.isEmpty()))
              {
                if ((col.getFormat() != null) && 
                  (!col.getFormat().equals(timestampMask)))
                {
                  String errString = DataImportArb.getString("COLUMN_ON_EXIT_TS_FORMAT_ERR");
                  throw new TraversalException(errString);
                }
              }
              else
              {
                timestampMask = col.getFormat();
                this._iProps.put(ImportKeys.DATE_MASK_TIMESTAMP, col.getFormat());
              }
            }
            else if (col.getType().equals(DataType.TIMESTAMPTZ.toString()))
            {
              if ((timestamptzMask != null) && (!timestamptzMask.isEmpty()))
              {
                if ((col.getFormat() != null) && 
                  (!col.getFormat().equals(timestamptzMask)))
                {
                  String errString = DataImportArb.getString("COLUMN_ON_EXIT_TSTZ_FORMAT_ERR");
                  throw new TraversalException(errString);
                }
              }
              else
              {
                timestamptzMask = col.getFormat();
                this._iProps.put(ImportKeys.DATE_MASK_TIMESTAMPTZ, col.getFormat());
              }
            }
            else if (col.getType().equals(DataType.TIMESTAMPLTZ.toString()))
            {
              if ((timestampltzMask != null) && (!timestampltzMask.isEmpty()))
              {
                if ((col.getFormat() != null) && 
                  (!col.getFormat().equals(timestampltzMask)))
                {
                  String errString = DataImportArb.getString("COLUMN_ON_EXIT_TSLTZ_FORMAT_ERR");
                  throw new TraversalException(errString);
                }
              }
              else
              {
                timestampltzMask = col.getFormat();
                this._iProps.put(ImportKeys.DATE_MASK_TIMESTAMPLTZ, col.getFormat());
              }
            }
          }
        }
      }
    }
    // Writes the panel's edits into the selected list column, since the selection model only saves
    // them when the row changes.
    Column col = (Column)this.clp.getLstColumns().getSelectedValue();
    col.refreshData(this.colPropPanel.getColumnDetails());
    
    this.colPropPanel.setDateMask(col.getFormat());
  }
  
  /**
   * Checks every target column name against the database's naming rules and lists all bad names in
   * one error. For example, with A, 1X and 2Y where the last two are invalid, the message gets "
   * 1X,2Y" and the list selects index 1, the first bad column.
   */
  private void validateColumnNames(TraversableContext ctx)
    throws TraversalException
  {
    this._iProps = ((ImportProperties)ctx.get("IMPORT_PROPERTIES"));
    Column[] columns = this.genericTable.getColumns();
    int errorIndex = 0;
    String errorString = "";
    String delim = " ";
    Database base = ((DBObject)this._iProps.get(ImportKeys.DBOBJECT)).getDatabase();
    if (columns != null) {
      for (int i = 0; i < columns.length; i++)
      {
        String columnName = columns[i].getName();
        try
        {
          base.validateName("COLUMN", columnName);
        }
        catch (InvalidNameException _x)
        {
          errorString = errorString + delim + columnName;
          errorIndex = i;
          if (delim.equals(" ")) {
            this.clp.setCurrentSelection(errorIndex);
          }
          delim = ",";
        }
      }
    }
    if (errorString.length() != 0)
    {
      String errMsg = DataImportArb.format("COLUMN_NAMES_INVALID_ERROR", new String[] { errorString });
      throw new TraversalException(errMsg);
    }
  }
  
  /**
   * Finds columns lacking a name, a positive precision or a type, and only moves the selection.
   * Since the loop goes on, the last such column ends up selected, and no exception is raised.
   */
  private void ensureSelectedColumnsHaveMapping(TraversableContext ctx)
  {
    this._iProps = ((ImportProperties)ctx.get("IMPORT_PROPERTIES"));
    Column[] columns = (Column[])this._iProps.get(ImportKeys.SELECTED_COLUMNS);
    int errorIndex = 0;
    if (columns != null) {
      for (int i = 0; i < columns.length; i++) {
        if ((columns[i].getName() == null) || (columns[i].getPrecision() <= 0) || (columns[i].getType() == null))
        {
          errorIndex = i;
          this.clp.setCurrentSelection(errorIndex);
        }
      }
    }
  }
  
  /**
   * Resolves the target table from the import properties. Without a DBOBJECT, a new table is built
   * from the file columns added last to first. An existing DBOBJECT forces insert mode and loads
   * the table from the database. Any other DBOBJECT builds a new table from the file columns in
   * order. A TABLE already in the properties is reused in every case.
   */
  private void populateDBO(TraversableContext ctx)
  {
    this._iProps = ((ImportProperties)ctx.get("IMPORT_PROPERTIES"));
    
    GenericTable table = (GenericTable)this._iProps.get(ImportKeys.TABLE);
    if (this._iProps.get(ImportKeys.DBOBJECT) == null)
    {
      if (table == null)
      {
        table = new GenericTable();
        
        table.setTableName((String)this._iProps.get(ImportKeys.TABLE_NAME));
        
        Column[] fileColumns = (Column[])this._iProps.get(ImportKeys.FILE_COLUMNS);
        for (int i = fileColumns.length - 1; i >= 0; i--)
        {
          fileColumns[i].setEditable(true);
          table.addColumn(fileColumns[i]);
        }
      }
    }
    else if (DataUIUtils.isExisting(this._iProps.get(ImportKeys.DBOBJECT)))
    {
      this.insertToExistingTable = true;
      DBObject dbo = (DBObject)this._iProps.get(ImportKeys.DBOBJECT);
      if (table == null)
      {
        try
        {
          table = new GenericTable(
            Connections.getInstance().getConnection((String)this._iProps.get(ImportKeys.CONNECTION_NAME)), 
            dbo.getSchemaName(), dbo.getObjectName(), true);
        }
        catch (DBException e)
        {
          // On failure the table stays null and is stored as such by setTable.
          LOGGER.log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
        }
      }
    }
    else if (table == null)
    {
      GenericTable gt = new GenericTable();
      gt.setTableName((String)this._iProps.get(ImportKeys.TABLE_NAME));
      table = new GenericTable();
      table.setTableName((String)this._iProps.get(ImportKeys.TABLE_NAME));
      Column[] fileColumns = (Column[])this._iProps.get(ImportKeys.FILE_COLUMNS);
      for (int i = 0; i < fileColumns.length; i++)
      {
        fileColumns[i].setEditable(true);
        table.addColumn(fileColumns[i]);
      }
    }
    setTable(table);
    setInstruction((DBObject)this._iProps.get(ImportKeys.DBOBJECT));
  }
  
  private void setInstruction(DBObject dbo)
  {
    if (DataUIUtils.isExisting(this._iProps.get(ImportKeys.DBOBJECT))) {
      this.instructions.setText(DataImportArb.getString("DATA_MAPPING_EXISTING_INFO"));
    } else {
      this.instructions.setText(DataImportArb.getString("DATA_MAPPING_CREATE_INFO"));
    }
  }
  
  private void setTable(GenericTable table)
  {
    this.genericTable = table;
  }
  
  /**
   * Copies the edited values into _column, then reruns only the validators that the kind of change
   * can affect. The preview is refreshed for that column except after a rename.
   */
  public void columnChanged(ColumnChangeEvent e)
  {
    Column col = e.getColumn();
    this._column.refreshData(col);
    
    boolean isRefreshGizmo = true;
    ColumnChangeEvent.Type type = e.getType();
    switch (type)
    {
    case MAPPING: 
      this.clp.resetValidators(LoadFieldValidator.Test.MAPPED);
      
      this.clp.resetCurrentSelectionValidator();
      
      break;
    case NAME: 
      // A rename is also applied to the target table's column at the same source id, and the
      // column-name check is rerun for the whole list.
      this.genericTable.getTable().getColumnByIndex(col.getSourceColID()).setName(col.getName());
      this.clp.resetValidators(LoadFieldValidator.Test.COLUMN_NAME);
      
      isRefreshGizmo = false;
      
      break;
    case DATATYPE: 
      if (this.colPropPanel != null)
      {
        this.colPropPanel.setColumn(this._column);
        // A switch to any datetime type without a format triggers detection, and a detected format
        // is pushed back into the panel's date mask.
        if (((this._column.getType().equals(DataType.DATE.toString())) ||
          (this._column.getType().equals(DataType.TIMESTAMP.toString())) ||
          (this._column.getType().equals(DataType.TIMESTAMPTZ.toString())) ||
          (this._column.getType().equals(DataType.TIMESTAMPLTZ.toString()))) &&
          ((this._column.getFormat() == null) || (this._column.getFormat().length() == 0)))
        {
          detectFormat(this._column);
          if ((this._column.getFormat() != null) && (!this._column.getFormat().isEmpty())) {
            this.colPropPanel.setDateMask(this._column.getFormat());
          }
        }
      }
      this.clp.resetCurrentSelectionValidator(new LoadFieldValidator.Test[] { LoadFieldValidator.Test.HAS_DATATYPE,
        LoadFieldValidator.Test.HAS_FORMAT, LoadFieldValidator.Test.COMPATIBLE_DATA });
      
      break;
    case PRECISION: 
      this.clp.resetCurrentSelectionValidator(new LoadFieldValidator.Test[] { LoadFieldValidator.Test.HAS_SIZE,
        LoadFieldValidator.Test.COMPATIBLE_DATA });
      
      break;
    case SCALE: 
      this.clp.resetCurrentSelectionValidator(new LoadFieldValidator.Test[] { LoadFieldValidator.Test.HAS_SIZE,
        LoadFieldValidator.Test.COMPATIBLE_DATA });
      
      break;
    case FORMAT: 
      this.clp.resetCurrentSelectionValidator(new LoadFieldValidator.Test[] { LoadFieldValidator.Test.HAS_FORMAT,
        LoadFieldValidator.Test.COMPATIBLE_DATA });
      
      break;
    case DATA: 
      this.clp.resetCurrentSelectionValidator(LoadFieldValidator.Test.COMPATIBLE_DATA);
      
      break;
    // Any other change type reruns the mapping check for every column.
    default: 
      this.clp.resetValidators(LoadFieldValidator.Test.MAPPED);
    }
    if (isRefreshGizmo)
    {
      this.gizmo.refreshOneCol(this._column.getSourceColID());
      this.gizmo.repaint();
    }
    this.clp.repaint();
  }
  
  // Single selection model that reports changes of the selected row to updateSingleSelection.
  private class SingleSelectionModel
    extends DefaultListSelectionModel
  {
    public SingleSelectionModel()
    {
      // Single selection, so the minimum selected index is the one selected row.
      setSelectionMode(SINGLE_SELECTION);
    }
    
    /**
     * Compares the selected row before and after the change and calls the hook only when it
     * differs, so clicking the current row again neither saves nor reloads the panel.
     */
    public void setSelectionInterval(int row1, int row2)
    {
      int oldSelection = getMinSelectionIndex();
      
      super.setSelectionInterval(row1, row2);
      
      int newSelection = getMinSelectionIndex();
      if (oldSelection != newSelection) {
        updateSingleSelection(oldSelection, newSelection);
      }
    }
    
    /**
     * Empty hook; the anonymous subclass in the constructor supplies the behaviour.
     */
    public void updateSingleSelection(int oldSelection, int newSelection) {}
  }
}
