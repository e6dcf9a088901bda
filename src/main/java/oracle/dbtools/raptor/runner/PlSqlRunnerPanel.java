/*
 * Builds the dialog body for running, debugging or profiling a stored PL/SQL program: a list of
 * callable targets, a parameter table and an editable anonymous block that calls the selected
 * target. runDialog creates the dialog, and its window-open event calls init. init queries the
 * database for the object's subprograms, fills the list and selects the first entry, which fires
 * _targetChanged. _targetChanged loads that target's parameter model and its block, either from a
 * per-target temporary file or freshly generated. Caret moves in the block re-parse values into
 * the table, and finished value edits rewrite the block. Closing with acceptance is vetoed unless
 * _commit validates the block through the validator registered for the connection type.
 */
package oracle.dbtools.raptor.runner;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.impl.DatabaseSourceNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.Member;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.raptor.utils.RaptorQueryUtils;
import oracle.dbtools.util.Pair;
import oracle.dbtools.util.Service;
import oracle.ide.Context;
import oracle.ide.ExtensionRegistry;
import oracle.ide.Ide;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.db.dialogs.SQLErrorDialog;
import oracle.ide.db.model.SqlNode;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.resource.DirOptionsArb;
import oracle.ide.runner.Debugger;
import oracle.ide.util.FileUtilities;
import oracle.ide.util.ResourceUtils;
import oracle.ideri.util.Product;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.parser.plsql.PlsqlParser;
import oracle.javatools.parser.plsql.data.PlsqlRoot;
import oracle.javatools.util.ModelUtil;
import oracle.jdeveloper.layout.BoxLayout2;
import oracle.jdevimpl.runner.debug.JDebuggerSingleton;

/**
 * The selected Procedure in m_lstTarget is the shared state: the table shows its ParamTableModel,
 * and the block editor shows the text kept for it in persistedBlocks.
 */
public class PlSqlRunnerPanel extends JPanel
{
  private BorderLayout m_layMain = new BorderLayout();
  private JSplitPane m_splContent = new JSplitPane();
  private JSplitPane m_splTop = new JSplitPane();
  private JPanel m_pnlTarget = new JPanel();
  private JPanel m_pnlParams = new JPanel();
  private JPanel m_pnlBlock = new JPanel();
  private GridBagLayout m_layTarget = new GridBagLayout();
  private JLabel m_lblTarget = new JLabel();
  private JScrollPane m_scrTarget = new JScrollPane();
  /**
   * Holds one Procedure per callable target. Its single-selection model, set in jbInit, drives
   * _targetChanged, so every list change reloads the table and the block.
   */
  private JList<Procedure> m_lstTarget = new JList<Procedure>();
  private GridBagLayout m_layParams = new GridBagLayout();
  private JLabel m_lblParams = new JLabel();
  private JScrollPane m_scrParams = new JScrollPane();
  private GridBagLayout m_layBlock = new GridBagLayout();
  private JScrollPane m_scrBlock = new JScrollPane();

  /**
   * Parameter table allows us to provide default editors
   */
  private JTable m_tblParams  =
    new JTable()
    {
      // The editor is created on the first request for the value column and then returned for
      // every row. Because of this the refresh listener below is attached only once, not on each
      // edit.
      TableCellEditor col3Editor = null;
      @Override
      public TableCellEditor getCellEditor(int row, int col)
      {
          // View column 3 is the Value column laid out in jbInit; the other columns use the
          // JTable's normal editor lookup.
          if (col == 3) {
              if (col3Editor != null) return col3Editor;
              String typ = (String)getValueAt(row,1);

              col3Editor = super.getCellEditor(row,col);
              col3Editor.addCellEditorListener(new CellEditorListener() {

                public void editingCanceled(ChangeEvent e) {}

                // Once an edited value is committed, refreshCode rewrites the anonymous block from
                // the table so the two agree. A cancelled edit leaves both untouched.
                public void editingStopped(ChangeEvent e) {
                    refreshCode();
                }              
              });
              return col3Editor;
          } else {
              return super.getCellEditor(row,col);
          }
      }

        @Override
        public String getToolTipText(MouseEvent event) {
            String tip = super.getToolTipText(event);
            Point p = event.getPoint();
            int row = rowAtPoint(p);
            int vcol = columnAtPoint( p );
            if (vcol == 3) {
                ParamTableModel model = (ParamTableModel)this.getModel();
                // rowAtPoint returns -1 outside any row, so negative or out-of-range rows keep the
                // default tip instead of reaching getParameter.
                if (row < 0 || row >= model.getRowCount()) {
                } else if (Types.DATE == model.getParameter(row).getType().getSqlType().intValue()) {
                    tip = "yyyy-MM-dd";
                }
            }
            return tip;            
        }
    };

  /**
   * Columns are added by hand in jbInit. Auto-creation is turned off there, so this model survives
   * each setModel call in _targetChanged.
   */
  private TableColumnModel m_colMdl = new DefaultTableColumnModel();

  /**
   * Initial placeholder pane. _targetChanged swaps in the CodeEditor's pane and reassigns this
   * field, so later getText calls read the live editor.
   */
  private BasicEditorPane m_txtBlock = EditorFactory.createIdeEditorPane();
  private JLabel m_lblBlock = new JLabel();

  private ListSelectionModel m_selModel = new DefaultListSelectionModel();
  private JButton m_btnReset = new JButton();
  private JButton m_btnFromFile = new JButton();
  private JButton m_btnToFile = new JButton();
  private Component m_glue = Box.createHorizontalGlue();
  private JPanel m_pnlButtons = new JPanel();
  private BoxLayout2 m_layButtons = new BoxLayout2();

  /**
   * Package-private so the nested profiler panel can write result properties onto the node after
   * the dialog is accepted.
   */
  PlSqlNode m_node;

  /**
   * Assigned in runDialog before the dialog opens. _updateOK depends on it, which is why init runs
   * from windowOpened and not from the constructor.
   */
  private JEWTDialog m_dlg;

  private TableColumn m_colName = new TableColumn();

  private TableColumn m_colType = new TableColumn();

  private TableColumn m_colMode = new TableColumn();

  private TableColumn m_colValue = new TableColumn();

  /**
   * Register a wrapper validator.
   */
  static public void registerValidator(String type, PlSqlWrapperValidator validator)
  {
    // Keys are compared with the ObjectFactory connection type in checkPlSql. Registering the same
    // key again replaces the earlier validator.
    s_validators.put(type, validator);
  }
  
  /**
   * Static and shared by every panel. The static block below seeds it with the "Oracle" entry, and
   * registerValidator can add more.
   */
  private static Map<String, PlSqlWrapperValidator> s_validators = new HashMap<String, PlSqlWrapperValidator>();
  /**
   * Keys looked up through QueryWrapper for the current connection, not literal SQL text.
   */
  private static final String QUERY_PROCEDURE = "Runner.ProcQuery";
  private static final String QUERY_TRIGGER = "Runner.TriggerQuery";
  private static final String QUERY_COMPILATION_UNIT = "Runner.CompilationUnit";
  private static final String QUERY_BLOCK = "runnerBlock";

  private static final class OraclePlSqlWrapperValidator implements PlSqlWrapperValidator
  {
    /**
     * Executes the runnerBlock query with the block text bound as SRC. Any SQLException raised
     * while preparing or executing reaches the caller as the rejection.
     */
    public void checkPlSql(String code, Connection conn)  throws SQLException
    {
       Clob clob = null;
       PreparedStatement ps = null;
       try
       {
         Query query =
           QueryWrapper.getQueryWrapper(conn).getQuery(QUERY_BLOCK);
         HashMap<String, Object> binds = new HashMap<String, Object>();
         clob = conn.createClob();
         clob.setString(1, code);
         binds.put("SRC", clob);
         // A null statement from prepareExecute is turned into an SQLException so the caller
         // treats it like any other failed check.
         ps = DBUtil.getInstance(conn).prepareExecute(query.getSql(), binds);
         if (ps == null)
           throw new SQLException(Messages.getString("PlSqlRunnerPanel.4"));

         ps.execute();
       }
       finally
       {
         // The CLOB is freed and the statement closed whether the check passed or failed. Close
         // errors are swallowed so they do not replace the exception from execute.
         if (clob != null)
           clob.free();
         if (ps != null)
           try
           {
             ps.close();
           }
             catch (java.lang.Exception ignore)
           {
             //
           }
       }
    }
  }
  
  /**
   * Runs once at class load. s_validators is declared above this block, so the map already exists
   * when the "Oracle" validator is stored.
   */
  static 
  {
    s_validators.put("Oracle", new OraclePlSqlWrapperValidator());
  }
  
  /**
   * whether SQL statistics are gathered when profiling
   */
  static boolean gatherSQLStatistics = true;

/**
 * Only builds widgets and registers help; target data is loaded later by init. An exception in
 * jbInit is logged, not thrown, so the panel may be only partly laid out.
 */
public PlSqlRunnerPanel(PlSqlNode node) {
  super();
  m_node = node;

    try
    {
      jbInit();
      HelpSystem.getHelpSystem().registerTopic(this, "f1_run_plsql_html");      
    }
    catch (Exception exception)
    {
      Logger.getLogger(getClass().getName()).log(Level.WARNING,
                                                 exception.getStackTrace()[0]
                                                   .toString(), exception);
    }
}

/**
 * Adds a comment field and an SQL-statistics checkbox above the normal content. After the dialog
 * is accepted, setCommentsReturn copies both onto the node.
 */
static public class PlSqlProfilerPanel extends PlSqlRunnerPanel
{
  private JPanel pnlComment = new JPanel();
  protected JLabel lblComment = new JLabel();
  private JTextField fldComment  = new JTextField(30);
  /**
   * Starts from the static flag, so the checkbox shows the choice made in the previous profiler
   * dialog.
   */
  protected JCheckBox gatherSQLStats = new JCheckBox(RunnerArb.getString("GATHER_SQL_STATS"), PlSqlRunnerPanel.gatherSQLStatistics);
  
  public PlSqlProfilerPanel(PlSqlNode node)
  {
    super(node);
    this.pnlComment.setLayout(new BoxLayout(this.pnlComment, BoxLayout.LINE_AXIS));
    this.pnlComment.setBorder(new EmptyBorder(10,10,10,10));
    this.pnlComment.add(this.lblComment);
    this.pnlComment.add(this.fldComment);
    this.pnlComment.add(Box.createHorizontalGlue());
    this.pnlComment.add(Box.createHorizontalStrut(100));
    this.pnlComment.add(this.gatherSQLStats);
    this.gatherSQLStats.setSelected(gatherSQLStatistics);
    ResourceUtils.resLabel(this.lblComment, this.fldComment, RunnerArb.getString("LABEL_PROFILE_COMMENT"));
    this.add(this.pnlComment, BorderLayout.NORTH);
  }
  String getTitle()
  {
    return RunnerArb.getString("PROFILE_DIALOG_TITLE");
  }
  
  /**
   * Called by runDialog only after acceptance. Updating the static flag makes this choice the
   * default for the next profiler panel.
   */
  void setCommentsReturn()
  {
    m_node.setProperty("commentReturn", this.fldComment.getText());
    gatherSQLStatistics = this.gatherSQLStats.isSelected();
    m_node.setProperty("gatherSQLStats", gatherSQLStatistics);
  }
}

/**
 * Differs from the base panel only in its dialog title.
 */
static public class PlSqlDebuggerPanel extends PlSqlRunnerPanel
{
  public PlSqlDebuggerPanel(PlSqlNode node)
  {
    super(node);
  }
  String getTitle()
  {
    return RunnerArb.getString("DEBUG_DIALOG_TITLE");
  }
}

/**
 * @return the dialog title to run the plsql procedure
 */
String getTitle()
{
  return RunnerArb.getString("RUN_DIALOG_TITLE");
}

/**
 * Hook that runDialog calls after acceptance; the base panel has nothing to copy back.
 */
void setCommentsReturn()
{
}

/**
 * Shows the run dialog and returns the edited block, or null if nothing was run.
 */
public TextBuffer runDialog() 
{
    // A node flagged "true" in its INVALID property is refused before any dialog is built. A
    // missing property parses as false and lets the dialog open.
    if (Boolean.parseBoolean((String)m_node.getProperty("INVALID")))
    {
      MessageDialog.error(Ide.getMainWindow(), 
                          RunnerArb.getString("INVALID_PROGRAM_MSG"), 
                          RunnerArb.getString("INVALID_PROGRAM_TITLE"),
                          null);
      return null;                   
    }
    String title = getTitle();
    JEWTDialog dlg = OnePageWizardDialogFactory.createJEWTDialog(this, m_lstTarget, title);
  dlg.addVetoableChangeListener(
    new VetoableChangeListener()
    {
      // Only a close with "closed" set to TRUE is checked. If _commit fails, the veto keeps the
      // dialog open so the user can correct the block.
      public void vetoableChange(PropertyChangeEvent e)
        throws PropertyVetoException
      {
        if ("closed".equals(e.getPropertyName()) &&
            Boolean.TRUE.equals(e.getNewValue()))
          if (!_commit())
            throw new PropertyVetoException("no",e);
      }
    }
  );
  dlg.setResizable(true);
  dlg.addWindowListener(new WindowAdapter()
  {
    public void windowOpened(WindowEvent e)
    {
      // Loading is deferred until the window opens, so m_dlg exists when init enables or disables
      // the OK button.
      init();
    }
  });

  m_dlg = dlg;

  TextBuffer textBuffer = null;
  try
  {
    // The saved state below is only recorded when the dialog reports acceptance; otherwise the
    // method returns null.
    if (WizardLauncher.runDialog(dlg)) 
    {
      BasicDocument doc = (BasicDocument)m_txtBlock.getDocument();
      textBuffer = doc.getTextBuffer();
      setCommentsReturn();
      Procedure currTarget = m_lstTarget.getSelectedValue();
      //persist the code and table model of current target
      DBStarterFactory.PlSqlStarter.paramTableModel = currTarget.getTableModel();
      currTarget.persistRollback(textBuffer.getString(0, textBuffer.getLength()));

      // Writes the block to its temporary file, so reopening the dialog for the same target key
      // reloads this text instead of a fresh template.
      if (anonymousNode != null)
         anonymousNode.save();
    }
  }
  catch (SQLException ex)
  {
    Logger.getLogger(PlSqlRunnerPanel.class.getName()).log(Level.WARNING,
                                                           ex.getStackTrace()[0]
                                                             .toString(), ex);
  }
  catch (IOException ex)
  {
    Logger.getLogger(PlSqlRunnerPanel.class.getName()).log(Level.WARNING,
                                                           ex.getStackTrace()[0]
                                                             .toString(), ex);
  }

  return textBuffer;
}

/**
 * Parses the block text into a map from parameter name to a Pair and writes each pair into the
 * table through editParam. Runs on every caret move and after a target change. On parse failure
 * the table keeps its previous values.
 */
private void refreshTableModel()
{
    Procedure currTarget = m_lstTarget.getSelectedValue();
    String code = m_txtBlock.getText();
    try
    {
        Map m = currTarget.parseAnonBlock(code);
        ParamTableModel model = currTarget.getTableModel();
        Iterator<String> ite = m.keySet().iterator();
        while (ite.hasNext())
        {
            String col = ite.next();
            model.editParam(col,((Pair<String,String>)m.get(col)).first(), ((Pair<String,String>)m.get(col)).second());
        }
    }
    catch (InvalidData ex)
    {
        System.out.println("InvalidData @col " + ex.name);
    }
    catch (SQLException sqe)
    {
        sqe.printStackTrace();
    }
}

/**
 * The reverse of refreshTableModel: updateAnonBlock builds new block text from the table values. A
 * null result leaves the editor text unchanged.
 */
private void refreshCode()
{
    Procedure currTarget = m_lstTarget.getSelectedValue();
    String code = m_txtBlock.getText();
    StringBuilder newCode = null;
    try
    {
        newCode = currTarget.updateAnonBlock(code);
        if (newCode != null)
        {
            String t2 = newCode.toString();
            m_txtBlock.setText(t2);
        }
    }
    catch (InvalidData ex)
    {
        // For badly formatted input the user sees the message, and the failing parameter is reset
        // to its prior value so the table does not hold the rejected text.
        MessageDialog.information(Ide.getMainWindow(),
                                  ex.msg,
                                  Messages.getString("WrongFormat"),
                                  null);
        try 
        {
            currTarget.getTableModel().editParam(ex.name,ex.priorValue,null);
        }
        catch (Exception e2)
        {
        }
    }
}

/**
 * Closes the shared CodeEditor and tells the debugger it is gone, then disposes whichever pane
 * m_txtBlock currently refers to.
 */
public void cleanup()
{
    if (editor != null)
    {
          editor.close();
          ((JDebuggerSingleton)(Object)Debugger.getDebugger()).editorClosed(editor);
          editor = null;
    }
    m_txtBlock.dispose();
}

private void _updateOK(boolean haveValidTarget)
{
  m_dlg.setOKButtonEnabled(haveValidTarget);
}

/**
 * Caps only the width. A preferred 900x500 becomes 600x500, while 450x500 is returned unchanged.
 */
public Dimension getPreferredSize() 
{
  Dimension dim = super.getPreferredSize();
  return new Dimension(Math.min(dim.width,600), dim.height);
}

public void setNode(PlSqlNode n)
{
  this.m_node = n;
}

/**
 * Works out which source to parse and which query to run from the node's type, builds one
 * Procedure per row, fills the target list, and enables OK only when at least one target was
 * found.
 */
private void init() 
{   
  // Clears the shared default parameter values before any Procedure for this object is built.
  Procedure.resetDefaultParamMap();
  DefaultListModel<Procedure> model = new DefaultListModel<Procedure>();
  String type = m_node.getType();
  PreparedStatement pStmt = null;
  PlSqlNode specNode = null;
  PlSqlNode bufferNode = null;
  try
  {
    TextBuffer textBuffer = null;
    PlsqlRoot parse = null;
    URL url = m_node.getURL();
    // A local file node is mapped to its database URL so the schema and object name below come
    // from the database object.
    if (!DBURLFormatHelper.isDBURL(url))
    {
      url = m_node.matchingDbUrl();
    }

    String subType = DBURLFormatHelper.getBaseType(url);
    // Procedure signatures are parsed from the spec. The spec URL reuses the connection, schema
    // and name, and keeps the type text before the first space, so "PACKAGE BODY" becomes
    // "PACKAGE". If no spec node is found, the parse tree and buffer stay null.
    if (subType.equals("PACKAGE BODY"))
    {
      URL specUrl =
        DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav",
                                                          DBURLFormatHelper.getConnectionName(url),
                                                          "",
                                                          DBURLFormatHelper.getSchema(url),
                                                          subType.substring(0,
                                                                            subType.indexOf(' '))),
                                 DBURLFormatHelper.getName(url));
      specNode = PlSqlNode.find(specUrl);
      if (specNode != null)
      {
        textBuffer = specNode.acquireTextBuffer();
        bufferNode = specNode;
        parse = PlsqlParser.parsePlsql(textBuffer);
      }  
    }
    else
    {
      textBuffer = m_node.acquireTextBuffer();
      bufferNode = m_node;
      parse = PlsqlParser.parsePlsql(textBuffer);
      // For a package the node itself is the spec, so it also serves as specNode for the
      // Procedures.
      if (subType.equals("PACKAGE")) {
        specNode = PlSqlNode.find(url);
      }
      
    }
    
    String schemaName = DBURLFormatHelper.getSchema(url);
    String objName = DBURLFormatHelper.getName(url);

    Database database = getDatabase(m_node);
    Connection conn = database.getConnection();
    // Holds the connection's monitor while the statement and result set are in use, so other code
    // that synchronizes on the same connection waits.
    synchronized (conn)
    {
        QueryWrapper qw = QueryWrapper.getQueryWrapper(conn);

        // open a cursor for the package procedures and functions
        ResultSet rs = null;
        List<Procedure> toBeSorted = new LinkedList<Procedure>();
        try
        {
            if ("PACKAGE".equals(type) || "PACKAGE BODY".equals(type))
            {
                 // Binds are schema, object name and unit kind, in that order. The query first
                 // passes through promoteToDba for this connection.
                 pStmt = conn.prepareStatement(RaptorQueryUtils.promoteToDba(qw.getQuery(QUERY_COMPILATION_UNIT), conn).getSql());
                 pStmt.setString(1, schemaName);
                 pStmt.setString(2, objName);
                 pStmt.setString(3, "PACKAGE");
                 rs = pStmt.executeQuery();
                 while (rs.next())
                 {
                   String subName = rs.getString(1);
                   // Rows with a null subprogram name are skipped; only named subprograms become
                   // targets.
                   if(subName==null){
                      continue;
                   }
                   subName = Service.addDoubleQuote(subName);
                   int overload = rs.getInt(2);
                   int subprgId = rs.getInt(3);
                   boolean isPipelined = false;
                   try{
                     // The PIPELINED column is read by name. Any Throwable, such as a missing
                     // column, leaves isPipelined false instead of aborting the load.
                     if ("YES".equalsIgnoreCase(rs.getString("PIPELINED")))
                     {
                         isPipelined = true;                         
                     }
                   }
                   catch (Throwable e) 
                   {
                   }
                   toBeSorted.add(new Procedure(schemaName, objName, subName, subprgId, overload, database, parse, textBuffer, isPipelined, specNode));
                 }
                 // Package targets are listed in the order of the node's members, not the query's
                 // row order.
                 sort(model, toBeSorted);
            }
            else if ("TYPE".equals(type) || "TYPE BODY".equals(type))
            {
                 // Object types use the same query with kind "TYPE". Null names are not filtered
                 // here, and no pipelined flag or spec node is passed.
                 pStmt = conn.prepareStatement(RaptorQueryUtils.promoteToDba(qw.getQuery(QUERY_COMPILATION_UNIT), conn).getSql());
                 pStmt.setString(1, schemaName);
                 pStmt.setString(2, objName);
                 pStmt.setString(3, "TYPE");
                 rs = pStmt.executeQuery();
                 while (rs.next())
                 {
                   String subName = rs.getString(1);
                   int overload = rs.getInt(2);
                   int subprgId = rs.getInt(3);
                  
                   toBeSorted.add(new Procedure(schemaName, objName, subName, subprgId, overload, database, parse, textBuffer, false, null));
                 }               
                 sort(model, toBeSorted);
            }
            else
            {
              if ("TRIGGER".equals(type))
              {
                // Only the first trigger row is used. Its owner, name, id and triggering event
                // build the single target.
                pStmt = conn.prepareStatement(qw.getQuery(QUERY_TRIGGER).getSql());
                pStmt.setString(1, schemaName);
                pStmt.setString(2, objName);
                rs = pStmt.executeQuery();
                if (rs.next())
                {
                  int id = rs.getInt("object_id");
                  String event = rs.getString("triggering_event");
                  String tname = rs.getString("object_name");
                  String owner = rs.getString("owner");
                  model.addElement(new Procedure(owner, tname, id, event, database, parse, textBuffer, false));  
                } 
              }
              else
              {
                // Standalone procedures and functions produce at most one target, taken from the
                // first row.
                pStmt = conn.prepareStatement(qw.getQuery(QUERY_PROCEDURE).getSql());
                pStmt.setString(1, schemaName);
                pStmt.setString(2, objName);
                rs = pStmt.executeQuery();
                if (rs.next())
                {
                  int objectId = rs.getInt(1);
                  boolean isPipelined = false;
                  try
                  {
                    if ("YES".equalsIgnoreCase(rs.getString("pipelined")))
                      isPipelined = true;
                  }
                  catch (Throwable e) 
                  {
                  }
                  model.addElement(new Procedure(schemaName, objName, objectId, 
                                                 database, parse, textBuffer, 
                                                 isPipelined, null));
                }
              }
            }
            // With no targets the block area shows an explanation: missing source for a local
            // file, an empty package for a database object. OK is then disabled.
            if (model.getSize() == 0)
            {
              if (!DBURLFormatHelper.isDBURL(m_node.getURL())) {
                m_txtBlock.setText(RunnerArb.format("ERROR_MISSING_SOURCE", objName));
              } else {
                m_txtBlock.setText(RunnerArb.format("ERROR_EMPTY_PKG", objName));
              }
              _updateOK(false);
            }
            else
              _updateOK(true);
        }
        catch (SQLException ex)
        {
          // A query failure is shown to the user and OK is disabled; the list is still set below,
          // possibly empty.
          SQLErrorDialog.showErrorDialog(this, 
                                         RunnerArb.getString("ERROR_MSG_TITLE"),
                                         ex);
          _updateOK(false);
        }
        finally
        {
          if (rs != null)
            try {rs.close();} catch (Exception ignore) {}
          if (pStmt != null)
            try {pStmt.close();} catch (Exception ignore) {}
        }
    }
  } 
  finally
  {
    // Only the node whose buffer was acquired above is released; bufferNode stays null when the
    // spec lookup failed.
    if (bufferNode != null)
    {
      bufferNode.releaseTextBuffer();
    }
  }
  // The model is installed before the selection, so setSelectedIndex(0) fires the listener and
  // _targetChanged loads the first target.
  m_lstTarget.setModel(model);
  if (model.size() > 0)
    m_lstTarget.setSelectedIndex(0);
  m_splContent.invalidate();
}

/**
 * For each member in node order, the first not-yet-added procedure with a case-insensitive name
 * match is appended. Leftovers are then appended in query order. Example: members [B, A, A] with
 * procedures [A#1, A#2, B] gives B, A#1, A#2; with members [B, A] the result is the same, because
 * A#2 arrives through the leftover pass.
 */
private void sort(DefaultListModel<Procedure> model, List<Procedure> toBeSorted)
{
    List<Member> members = new LinkedList<Member>();
    m_node.addMembersTo(members);
    Iterator<Member> ite = members.iterator();
    while (ite.hasNext())
    {
        Member member = ite.next();
        
        Iterator<Procedure> ite2 = toBeSorted.iterator();
        while (ite2.hasNext())
        {
            Procedure procedure = ite2.next();
            if (procedure.getName().equalsIgnoreCase(member.name) && !model.contains(procedure))
            {
                model.addElement(procedure);
                break;
            }
        }
    }
    //handle not-found members (pkg decl vs body differ)
    Iterator<Procedure> ite2 = toBeSorted.iterator();
    while (ite2.hasNext())
    {
        Procedure procedure = ite2.next();
        // Catches procedures with no matching member, for instance when spec and body differ, so
        // every queried target still appears.
        if (!model.contains(procedure))
        {
            model.addElement(procedure);
        }
    }
}

/**
 * Builds the fixed layout: target list and parameter table side by side in the top split, the
 * block editor below, and the file and reset buttons along the bottom edge.
 */
private void jbInit() throws Exception {
  setLayout(m_layMain);
  m_layButtons.setAxis(BoxLayout.X_AXIS);
  m_pnlButtons.setLayout(m_layButtons);
  m_splContent.setOrientation(JSplitPane.VERTICAL_SPLIT);
  m_pnlTarget.setLayout(m_layTarget);
  m_pnlParams.setLayout(m_layParams);
  m_pnlBlock.setLayout(m_layBlock);

  ResourceUtils.resLabel(m_lblTarget, m_lstTarget, RunnerArb.getString("LABEL_TARGET"));
  m_scrTarget.setMinimumSize(new Dimension(150, 100));
  m_lstTarget.setSelectionModel(m_selModel);
  m_lstTarget.setVisibleRowCount(5);

  ResourceUtils.resLabel(m_lblParams, m_tblParams, RunnerArb.getString("LABEL_PARAMS"));
  m_scrBlock.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
  m_scrBlock.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
  // With auto-creation off, the four columns defined below are kept when _targetChanged installs
  // each target's table model.
  m_tblParams.setAutoCreateColumnsFromModel(false);
  // this one terminates editing and commits the value in the model  
  m_tblParams.putClientProperty("terminateEditOnFocusLost",Boolean.TRUE);
  TableColumn col = m_colName;
  col.setModelIndex(0);
  col.setPreferredWidth(220);
  col.setHeaderValue(RunnerArb.getString("HEADER_PARAMETER"));
  m_colMdl.addColumn(col);

  col = m_colType;
  col.setModelIndex(1);
  col.setPreferredWidth(110);
  col.setHeaderValue(RunnerArb.getString("HEADER_DATA_TYPE"));
  m_colMdl.addColumn(col);

  col = m_colMode;
  col.setModelIndex(2);
  col.setPreferredWidth(50);
  col.setHeaderValue(RunnerArb.getString("HEADER_MODE"));
  m_colMdl.addColumn(col);

  col = m_colValue;
  col.setModelIndex(3);
  col.setPreferredWidth(200);
  col.setHeaderValue(RunnerArb.getString("HEADER_VALUE"));
  m_colMdl.addColumn(col);

  m_tblParams.setColumnModel(m_colMdl);

  ResourceUtils.resLabel(m_lblBlock, m_txtBlock, RunnerArb.getString("LABEL_BLOCK"));
  // One target at a time. Adjusting events are ignored below, so _targetChanged runs once per
  // settled selection.
  m_selModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  m_selModel.addListSelectionListener(new ListSelectionListener()
  {
    public void valueChanged(final ListSelectionEvent selevt)
    {
      if (!selevt.getValueIsAdjusting())
        _targetChanged();
    }
  });

  ResourceUtils.resButton(m_btnReset, RunnerArb.getString("LABEL_RESET"));
  ResourceUtils.resButton(m_btnFromFile, RunnerArb.getString("LABEL_FROM_FILE"));

  m_btnReset.addActionListener(new ActionListener()
  {
    public void actionPerformed(final ActionEvent actevt)
    {
      _resetDocument();
    }
  });

  m_btnFromFile.addActionListener(new ActionListener()
  {
    public void actionPerformed(final ActionEvent actevt)
    {
      _loadFromFile();
    }
  });

  ResourceUtils.resButton(m_btnToFile, RunnerArb.getString("LABEL_TO_FILE"));
  m_btnToFile.addActionListener(new ActionListener()
  {
    public void actionPerformed(final ActionEvent actevt)
    {
      _saveToFile();
    }
  });

  m_pnlButtons.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
  this.addHierarchyListener(new HierarchyListener() {
    public void hierarchyChanged(HierarchyEvent hierarchyEvent) {
      // Proportional divider locations only work once the panel has a real size. This runs on the
      // first showing and then removes itself, so later resizes keep the user's dividers.
      if ((hierarchyEvent.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED)!= 0L
          && isShowing()) {
        // set the divider proportions once, when the panel is first shown
        m_splContent.setDividerLocation(0.33);
        m_splTop.setDividerLocation(0.4d);
        removeHierarchyListener(this);
      }
    }
  });

  m_pnlTarget.add(m_lblTarget, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
  m_scrTarget.getViewport().add(m_lstTarget, null);
  m_pnlTarget.add(m_scrTarget, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
  m_splTop.add(m_pnlTarget, JSplitPane.LEFT);
  m_pnlParams.add(m_lblParams, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
  m_scrParams.getViewport().add(m_tblParams, null);
  m_pnlParams.add(m_scrParams, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
  m_splTop.add(m_pnlParams, JSplitPane.RIGHT);
  m_splContent.add(m_splTop, JSplitPane.TOP);
  m_scrBlock.getViewport().add(m_txtBlock, null);
  m_pnlBlock.add(m_lblBlock, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
  m_pnlBlock.add(m_scrBlock, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
  m_splContent.add(m_pnlBlock, JSplitPane.BOTTOM);
  add(m_splContent, BorderLayout.CENTER);
  // The leading glue pushes the three buttons to the right edge of the button row.
  m_pnlButtons.add(m_glue);
  m_pnlButtons.add(m_btnToFile);
  m_pnlButtons.add(m_btnFromFile);
  m_pnlButtons.add(m_btnReset);
  add(m_pnlButtons, BorderLayout.SOUTH);
}

/**
 * Writes the current block text to a user-chosen file, encoded with the IDE's encoding when one is
 * set and the platform default otherwise.
 */
protected void _saveToFile()
{
  URLFileChooser dlg = new URLFileChooser();
  dlg.setSelectionScope(0);
  dlg.setSelectionMode(0);
  dlg.setURLFilter(SqlNode.SQL_FILTER);

  // The write happens only when the chooser returns 0; any other result leaves the file system
  // untouched.
  if (dlg.showSaveDialog(this, RunnerArb.getString("TITLE_TO_FILE")) == 0)
  {
    URL url = dlg.getSelectedURL();
    if (url != null)
    {
      // A name without a suffix gets ".sql", so "test" becomes "test.sql", while "test.txt" is
      // kept as typed.
      if (!ModelUtil.hasLength(URLFileSystem.getSuffix(url)))
        url = URLFactory.newURL(URLFileSystem.getParent(url), URLFileSystem.getFileName(url) + ".sql");
      try
      {
        String s = m_txtBlock.getText();
        String encoding = Ide.getEnvironOptions().getEncoding();
        byte[] buffer = (encoding != null) ? s.getBytes(encoding) : s.getBytes();
        FileUtilities.writeFile(url, buffer);
      }
      catch (IOException e)
      {
        ExceptionHandler.handleException(e);
      }
    }
  }
}

/**
 * Replaces the editor text with a chosen file's contents, decoded like _saveToFile encodes. The
 * table then catches up through the caret listener.
 */
private void _loadFromFile()
{
  URL url = null;
  try
  {
    URLFileChooser dlg = new URLFileChooser();
    dlg.setSelectionScope(2);
    dlg.setSelectionMode(0);
    dlg.setURLFilter(SqlNode.SQL_FILTER);

    if (dlg.showOpenDialog(this, DirOptionsArb.getString(12))
        == 0)
    {
      if ((url = dlg.getSelectedURL()) != null)
      {
        byte[] buffer = FileUtilities.readFile(url);
        String encoding = Ide.getEnvironOptions().getEncoding();
        String s = (encoding != null) ? new String(buffer, encoding) : new String(buffer);
        m_txtBlock.setText(s);
      }
    }
  }
  catch (FileNotFoundException ex)
  {
    // url is assigned inside the try, so the message uses the chosen URL when the read itself
    // fails.
    MessageDialog.error(Ide.getMainWindow(), 
                        RunnerArb.getString("INVALID_FILE_NOT_FOUND") + URLFileSystem.getPlatformPathName(url), 
                        RunnerArb.getString("INVALID_PROGRAM_TITLE"), null);
  }
  catch (Exception ex)
  {
    MessageDialog.error(Ide.getMainWindow(), 
                        ex.getMessage(), 
                        RunnerArb.getString("INVALID_PROGRAM_TITLE"), 
                        null);
    Logger.getLogger(getClass().getName()).log(Level.WARNING,
                                               ex.getStackTrace()[0].toString(),
                                               ex);
  }
}

/**
 * Restores the target's original document, then reruns _targetChanged so the table and block
 * editor reload from the reset state.
 */
private void _resetDocument()
{
    Procedure currTarget = m_lstTarget.getSelectedValue();
    if (currTarget != null)
    {
        currTarget.resetDocument();

        // after resetting we need to refresh our table model and code editor
        _targetChanged();
    }
}

/**
 * Loads the selected target into the table and the block editor. The block comes from this
 * target's temporary file when one is recorded for its key; otherwise a new file is created and
 * filled from generateRunBlock.
 */
private void _targetChanged()
{
    // A single CodeEditor is created lazily and then reused for every target until cleanup closes
    // it.
    if (editor == null){
      editor = new CodeEditor();
    }
    
    ParamTableModel tableModel = null;
      Procedure currTarget = m_lstTarget.getSelectedValue();

    try
    {
        tableModel = currTarget.getTableModel();
    }
    catch (Exception ex)
    {
        Logger.getLogger(getClass().getName()).log(Level.WARNING,
                                                   ex.getStackTrace()[0].toString(),
                                                   ex);
        return;
    }

    // A target without parameters disables the table and its label, but the empty model is still
    // installed so old rows vanish.
    boolean tableEnabled = (tableModel.getRowCount() > 0);
    m_tblParams.setEnabled(tableEnabled);
    m_lblParams.setEnabled(tableEnabled);
    m_tblParams.setModel(tableModel);

    TextBuffer tb = null;
    try
    {
      URL url = null;
      ExtensionRegistry registry = ExtensionRegistry.getExtensionRegistry();
      URL tmpFolder = registry.getSystemDirectory(Product.getProductID());

        String key = getPersistedKey(currTarget);
        
        // Keys come from getPersistedKey, so the same target with the same signature reuses its
        // earlier block during this session.
        URL persistedUrl = persistedBlocks.get(key);
    
        if (anonymousNode == null)
           anonymousNode = new PlSqlNode();

        // First visit: a new "anon_block" .pls temp file in the IDE system directory is recorded
        // under the key and filled with the generated call block.
        if (persistedUrl == null) 
        {
            url = URLFileSystem.createTempFile(anonBlock, ".pls", tmpFolder);
            anonymousNode.setURL(url);
            persistedBlocks.put(key,url); 
            tb = anonymousNode.acquireTextBuffer();
            // The write lock taken here is released in the finally clause below, whichever branch
            // filled the buffer.
            tb.writeLock();
            tb.removeToEnd(0);
            tb.insert(0,currTarget.generateRunBlock());
        }
        else {
          anonymousNode.setURL(persistedUrl);
          tb = anonymousNode.acquireTextBuffer();
          tb.writeLock();
          tb.removeToEnd(0);
          FileInputStream fis = new FileInputStream(URLFileSystem.getPath(persistedUrl));
          try
          {
            tb.insert(0,new InputStreamReader(fis,
                                  Ide.getEnvironOptions().getEncoding()));
          }
          finally
          {
            fis.close();
          }
          // A stored file that reads back empty is refilled from the generated template so the
          // editor never starts blank.
          if (tb.getLength() == 0) 
            tb.insert(0,currTarget.generateRunBlock()); //empty file - something is wrong 
        }
        anonymousNode.releaseTextBuffer();
        
        Context context = new Context(anonymousNode);
        editor.setContext(context);
        ((JDebuggerSingleton)(Object)Debugger.getDebugger()).editorOpened(editor);
    
        // The viewport shows the CodeEditor's pane from now on, and m_txtBlock is reassigned so
        // every other method reads and writes that pane.
        m_scrBlock.getViewport().remove(m_txtBlock);
        m_txtBlock = editor.getFocusedEditorPane();
        
        m_scrBlock.getViewport().add(m_txtBlock, null);
        // The caret listener is added only if the pane does not already have it; otherwise reusing
        // the editor would stack duplicate listeners and repeat refreshes.
        boolean listenerAttached = false;
        CaretListener[] listeners = m_txtBlock.getCaretListeners();
        for (CaretListener lstnr: listeners)
        {
            if (lstnr == this.caretListener)
            {
                listenerAttached = true;
                break;
            }
        }
        if (!listenerAttached)
          m_txtBlock.addCaretListener(this.caretListener);
        
        //now, compare the template with initial parsing and set the true types
        refreshTableModel();
        // Shows the editor's gutter beside the block as the scroll pane's row header.
        m_scrBlock.setRowHeaderView(editor.getGutter());

    }
    catch (Exception ex)
    {
        Logger.getLogger(getClass().getName()).log(Level.WARNING,
                                                   ex.getStackTrace()[0].toString(),
                                                   ex);        
    }
    finally
    {
        if (tb != null)
        {
            tb.writeUnlock();
            tb = null;
        }
    }
}

private CodeEditor editor = null;
/**
 * Each caret movement re-parses the block, keeping the parameter table in step with typing.
 */
private CaretListener caretListener = new CaretListener()
{
    public void caretUpdate(CaretEvent e)
    {
        refreshTableModel();
    }
};
/**
 * One node per panel, repointed by setURL at each target's temporary file and saved by runDialog
 * on acceptance.
 */
private PlSqlNode anonymousNode = null;
/**
 * Static, so blocks typed for a target persist across dialogs for the rest of the IDE session.
 */
private static Map<String, URL> persistedBlocks = new HashMap<String, URL>();
/**
 * Prefix for the temporary block files created in _targetChanged.
 */
public final static String anonBlock = "anon_block";

/**
 * Key is the node URL plus target name plus the hash of " name type" for each parameter. For
 * parameters X NUMBER and Y VARCHAR2, " X NUMBER Y VARCHAR2" is hashed, so overloads with
 * different signatures get separate blocks.
 */
private String getPersistedKey(Procedure current)
{
    ParamTableModel model = null;
    try
    {
        model = current.getTableModel();
    }
    catch (Exception ex)
    {}
    
    StringBuilder pNames = new StringBuilder();
    for (int i=0; i<model.getRowCount();++i)
    {
        Parameter currParam = model.getParameter(i);
        pNames.append(" " + currParam.getParamName()+" " + currParam.getType().getTypeName());
    }
    return m_node.getURL().toString() + current.getName() + pNames.toString().hashCode();
}

/**
 * Validates the whole block against the node's database. On success the target's document is saved
 * and true lets the dialog close; an SQLException is shown and false makes the veto keep it open.
 */
private boolean _commit()
{
  boolean doCommit = false;
  BasicDocument doc = (BasicDocument)m_txtBlock.getDocument();
  TextBuffer tb = doc.getTextBuffer();

  try
  {
    Database db = getDatabase(m_node);
    checkPlSql(db, tb);
      Procedure currTarget = m_lstTarget.getSelectedValue();
      if (currTarget != null)
      {
          currTarget.saveDocument();
      }
    doCommit = true;
  }
  catch (SQLException e)
  {
    SQLErrorDialog.showErrorDialog(this, RunnerArb.getString("ERROR_MSG_TITLE"), e);
  }

  return doCommit;
}

/**
 * Validates the script; throws an SQLException if it does not compile.
 */
private static void checkPlSql(Database db, TextBuffer textBuffer) throws SQLException
{
  // The full buffer text is validated, not only the selection.
  String code = textBuffer.getString(0, textBuffer.getLength());
  Connection conn = db.getConnection();
  if (conn == null)
    throw new SQLException(RunnerArb.getString("ERROR_NO_CONNECTION"));

  // Validation needs exclusive use of the connection; once the lock is held, the unlock in
  // finally runs on every path out of this method.
  if (!Connections.getInstance().lock(conn))
    throw new SQLException(RunnerArb.getString("ERROR_NO_LOCK"));
  try
  {
    ObjectFactory factory = ObjectFactory.getFactory(Connections.getInstance()
                                                       .getConnectionName(conn),
                                                     conn);
    // A missing factory or an unregistered connection type is reported as an SQLException, so
    // _commit shows it like a compile error.
    if (factory == null)
      throw new SQLException(RunnerArb.getString("ERROR_NO_FACTORY"));
      
    String type = factory.getConnectionType();
    // The validator is chosen by the connection type string; the static block registers only
    // "Oracle".
    PlSqlWrapperValidator validator = s_validators.get(type);
    if (validator == null)
      throw new SQLException(RunnerArb.format("ERROR_INVALID_CONN_TYPE", type));
    
    validator.checkPlSql(code, conn);
  }
  finally
  {
    Connections.getInstance().unlock(conn);
  }
}

/**
 * @return The Database object for the DatabaseSourceNode passed.
 */
private static Database getDatabase(DatabaseSourceNode node)
{
  // Uses the node's connection name and falls back to the one encoded in its URL. If opening
  // fails, the error is shown and null is returned.
  javax.swing.Icon icon = null;
  String connection = node.getConnectionName();
  if (connection == null)
  {
    URL url = node.getURL();
    connection = DBURLFormatHelper.getConnectionName(url);
  }
    Database db = null;
    try 
    {
      db = Connections.getInstance().getDatabase(connection, true);
    } 
    catch (DBException sqle)
    {
      MessageDialog.error(Ide.getMainWindow(), 
                          sqle.getMessage(), 
                          null, 
                          icon);
    }

  return db;
}

/** 
 * Generates an anonymous block for locally selected procedure or function
 * @param node - local source
 * @param connection - selected connection from Multiple connection dialog
 * 
 * @return String representing the anonymous block implementation for selected object
*/
public static String generateAnonymousBlock(PlSqlNode node, String connection)
{
  String type = node.getType();
  Procedure currTarget = null;
  try
  {
    TextBuffer textBuffer = node.acquireTextBuffer();
    PlsqlRoot parse = PlsqlParser.parsePlsql(textBuffer);
    URL url = node.getURL();
    if (!DBURLFormatHelper.isDBURL(url))
      url = node.matchingDbUrl();
    
    String schemaName = DBURLFormatHelper.getSchema(url);
    String objName = DBURLFormatHelper.getName(url);
    Database database = Connections.getInstance().getDatabase(connection);
    Connection conn = database.getConnection();
    synchronized (conn)
    {
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            // Unlike init, this path does not pass the query through promoteToDba and takes only
            // the first package subprogram, with no pipelined flag or spec node.
            if ("PACKAGE".equals(type) || "PACKAGE BODY".equals(type))
            {
                pStmt = conn.prepareStatement(QueryWrapper.getQueryWrapper(conn).getQuery(QUERY_COMPILATION_UNIT).getSql());
                pStmt.setString(1, schemaName);
                pStmt.setString(2, objName);
                pStmt.setString(3, "PACKAGE");
                rs = pStmt.executeQuery();
                if (rs.next())
                {
                  String subName = rs.getString(1);
                  int overload = rs.getInt(2);
                  int subprgId = rs.getInt(3);
                  currTarget = new Procedure(schemaName, objName, subName, subprgId, overload, database, parse, textBuffer, false, null);  
                }
            }
            else
            {
                pStmt = conn.prepareStatement(QueryWrapper.getQueryWrapper(conn).getQuery(QUERY_PROCEDURE).getSql());
                pStmt.setString(1, schemaName);
                pStmt.setString(2, objName);
                rs = pStmt.executeQuery();
                if (rs.next())
                {
                  int objectId = rs.getInt(1);
                  boolean isPipelined = false;
                  try
                  {
                    if ("YES".equalsIgnoreCase(rs.getString("pipelined")))
                      isPipelined = true;
                  }
                  catch (Throwable e) 
                  {
                  }
                  currTarget = new Procedure(schemaName, objName, objectId, 
                                                 database, parse, textBuffer, 
                                                 isPipelined, null);
                }
            }
            // No matching row means no target, so the caller gets an empty string instead of a
            // block.
            if (currTarget == null)
              return "";
            return new String(currTarget.generateRunBlock());
        }
        catch (SQLException e)
        {
            // A query failure is printed and control falls through to the final empty-string
            // return.
            System.err.println(e.getMessage());
        }
        finally
        {
          if (rs != null)
            try {rs.close();} catch (Exception ignore) {}
          if (pStmt != null)
            try {pStmt.close();} catch (Exception ignore) {}
        }
    }

  }
  catch (DBException ex) 
  {
      System.err.println(ex.getMessage());
      return "";
  } 
  finally
  {
    // Runs on every exit, including the early returns inside the try, releasing the buffer
    // acquired at the start.
    node.releaseTextBuffer();
  }

  return "";
}

}
