/*
 * Edits a three-column table and moves its contents to and from ExternalEditorConfig as a map
 * keyed by the second column. On entry, the config's map is turned into a fresh table model by
 * mapToModel. On exit, the current model is flattened back by modelToMap and stored. Each map
 * value is a flat list that alternates first-column and third-column strings, one pair per row.
 * The third column is edited through URLCellEditor, whose FileSelector pairs a text field with a
 * browse button that opens a file dialog over this panel.
 */
package oracle.dbtools.raptor.config;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * External Editor panel 
 * allows the user to associate external tools
 * to various IDE file types
 *
 */
public class ExternalEditorPanel extends DefaultTraversablePanel
{
  /**
   * Its model is replaced on every onEntry, so settings made on the old model's columns do not
   * carry over.
   */
  private JTable _table;
  /**
   * Starts empty and gets its three columns in init; onEntry swaps in a model built by mapToModel,
   * and onExit reads whichever model is current.
   */
  private DefaultTableModel _model = new DefaultTableModel();
  /**
   * Parent for each FileSelector's file dialog; init sets it to this panel before the first
   * URLCellEditor is built.
   */
  private Component _comp;
  public ExternalEditorPanel()
  {
    super();
    init();
  }
  
  /**
   * Adds one two-cell row per ExtColumn, in list order, leaving the third cell empty; these rows
   * are dropped when onEntry replaces the model.
   */
  public ExternalEditorPanel(List<ExtColumn> columns)
  {
    super();
    init();
    for (ExtColumn extColumn : columns) {
        addRow(extColumn.getType(), extColumn.getName());
    }
  }

  /**
   * Appends rows the same way as the list constructor without clearing rows already present.
   */
  public void setColumns(List<ExtColumn> columns) {
      for (ExtColumn extColumn : columns) {
          addRow(extColumn.getType(), extColumn.getName());
      }
  }
  
  /**
   * Groups rows by the second column; for example, rows (a, sql, x) and (b, sql, y) give {sql=[a,
   * x, b, y]}, so rows sharing a key keep their order inside one list. A null key becomes the
   * HashMap null key, and any non-String cell fails the casts with ClassCastException.
   */
  private Map<String,List<String>> modelToMap(DefaultTableModel model){
      Map<String, List<String>> ret = new HashMap<String, List<String>>();
      for (int i = 0; i < model.getRowCount(); i++) {
          String url = (String) model.getValueAt(i, 0);
          String ext = (String) model.getValueAt(i, 1);
          String reg = (String) model.getValueAt(i, 2);
          // The list is created the first time a key is seen, so later rows with the same key
          // append to it.
          List<String> l = ret.get(ext);
          if(l==null){
              l = new ArrayList<String>();
              ret.put(ext,l);
          }
          l.add(url);
          l.add(reg);
      }
      return ret;
  }
  /**
   * Rebuilds rows from the pairs modelToMap writes, two list entries per row as (first, key,
   * second). For [a, x, b], the first two entries give (a, key, x), and the leftover b gives (b,
   * key, null). Keys come out in HashMap iteration order, not in the order they were entered.
   */
  private DefaultTableModel mapToModel(Map<String,List<String>> map){
      DefaultTableModel model = new DefaultTableModel();
      model.addColumn(oracle.dbtools.raptor.Messages.getString("ExternalEditor.0")); //$NON-NLS-1$
      model.addColumn(oracle.dbtools.raptor.Messages.getString("ExternalEditor.1")); //$NON-NLS-1$
      model.addColumn(oracle.dbtools.raptor.Messages.getString("ExternalEditor.2")); //$NON-NLS-1$
      // Reused for every key; a pair is only emitted once both slots are filled for the current
      // key, so values left from an earlier key are never written.
      String[] vals = new String[2];      
      for(String key:map.keySet()){
          int i = 0;
          for(String val:map.get(key)){
              vals[i] = val;
              i++;
              if(i == 2){
                  model.addRow(new Object[]{vals[0],key, vals[1]});
                  i = 0;
              }
          }
          // An odd-length list leaves one value, which becomes a row with a null third cell.
          if(i > 0){
              model.addRow(new Object[]{vals[0],key, null});
          }
      }
      return model;
  }
  /**
   * setModel makes JTable rebuild its columns from the new model, which drops the editor installed
   * in init, so column 2 gets a new URLCellEditor afterwards.
   */
  @Override
  public void onEntry(TraversableContext context)
  {
    _model = mapToModel(ExternalEditorConfig.getInstance(context).getAllElements()); 
   
    _table.setModel(_model);
    _table.updateUI();
    _table.getColumnModel().getColumn(2).setCellEditor(new URLCellEditor());
  }
  
  /**
   * Ends any edit in progress so the value still held by the cell editor lands in the model before
   * the model is converted and stored.
   */
  @Override
  public void onExit(TraversableContext context) throws TraversalException
  {
    if (_table.getCellEditor()!=null)
      _table.getCellEditor().stopCellEditing();
    ExternalEditorConfig.getInstance(context).putAllElements(modelToMap(_model));
  }

  /**
   * Puts a description label on grid row 0 and the scrolling table on row 1, which takes all extra
   * space.
   */
  public void init()
  {
    this.setHelpID("f1_idedidesetexternaleditor_html");  //$NON-NLS-1$
    setLayout(new GridBagLayout());

    JLabel label = new JLabel();
    label.setText(PreferencesArb.getString("EXTEDITOR_DES"));
    add(label,
        new GridBagConstraints(0, 0, 2, 1, 0.0d, 0.0d,
                                          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    JScrollPane sPan = new JScrollPane();
    add( sPan, 
        new GridBagConstraints(0, 1, 2, 1, 1.0d, 1.0d,
      		                        GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 5, 0, 0), 0, 0));

    // The table is built on the still-empty model; the three columns added next reach it through
    // the model's structure-change events.
    _table = new JTable(_model);
    _model.addColumn(oracle.dbtools.raptor.Messages.getString("ExternalEditor.3")); //$NON-NLS-1$
    _model.addColumn(oracle.dbtools.raptor.Messages.getString("ExternalEditor.4")); //$NON-NLS-1$
    _model.addColumn(oracle.dbtools.raptor.Messages.getString("ExternalEditor.5")); //$NON-NLS-1$

    sPan.setViewportView(_table);

    // Column index 2 only exists because three columns were just added.
    TableColumn column = _table.getColumnModel().getColumn(2);
    // Must run before new URLCellEditor(), whose field initializer builds a FileSelector with
    // _comp as its dialog parent.
    _comp = this;
    column.setCellEditor(new URLCellEditor());
  } 
    
  /**
   * Puts name in column 0 and type in column 1, leaving column 2 null.
   */
  public void addRow(String type, String name)
  {
    _model.addRow( new Object[]{name, type} );
    _model.fireTableDataChanged();
  }

  public void addRow(String name, String type, String url)
  {
    _model.addRow( new Object[]{name, type, url} );
    _model.fireTableDataChanged();
  }
  
  /**
   * One FileSelector serves every row this editor instance edits.
   */
  public class URLCellEditor extends AbstractCellEditor implements TableCellEditor
  {
    JComponent component = new FileSelector(_comp);

    /**
     * Loads the cell value into the selector before handing it to the table; the cast requires the
     * cell to hold a String or null.
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
      ((FileSelector)component).setFileName((String)value);
      return component;
    }

    /**
     * Returns the field text, typed or picked through the dialog; the table stores it in the cell
     * when editing stops.
     */
    @Override
    public Object getCellEditorValue()
    {
      return ((FileSelector)component).getFileName();
    }
  }

  /**
   * Builds one ExtColumn per row from the first two cells, in row order; the third column is not
   * included.
   */
  public List<ExtColumn> getColumns() {
      ExtColumn s = null;

      List<ExtColumn> l = new ArrayList<ExtColumn>();

      for (int i = 0; i < _table.getRowCount(); i++) {
          s =
                  new ExtColumn((String)_table.getModel().getValueAt(i, 0),
                                (String)_table.getModel().getValueAt(i, 1));
          l.add(s);
      }

      return l;
  }
  
  public class FileSelector extends JPanel implements ActionListener
    {
      private static final long serialVersionUID = 1L;
      private JTextField _fileName;
      private Component _parent;
      private JButton _browse;
      private String _defaultName = ""; //$NON-NLS-1$
      private String _encoding;

      public FileSelector(Component parent)
      {
          super();
          _parent = parent;
          setLayout(new BorderLayout());

          // The field's text is the value the cell editor reads back.
          _fileName = new JTextField( _defaultName );
          add(_fileName, BorderLayout.CENTER);

          _browse =
              new JButton(StringUtils.stripMnemonic(oracle.dbtools.raptor.Messages.getString("FileSelector.1"))); //$NON-NLS-1$
          // The label text has its mnemonic marker stripped, while the key code comes from a
          // second message.
          _browse.setMnemonic(StringUtils.getMnemonicKeyCode(oracle.dbtools.raptor.Messages.getString("FileSelector.2"))); //$NON-NLS-1$
          _browse.addActionListener(this);
          add(_browse, BorderLayout.EAST);

          // Widens the natural size of field plus button by 150 pixels while keeping its height,
          // and uses the result as the size, preferred size and maximum size.
          int w = Double.valueOf(getPreferredSize().getWidth()).intValue();
          Dimension d = new Dimension(w+150, Double.valueOf(getPreferredSize().getHeight()).intValue());
          setSize(d);
          setPreferredSize(d);
          setMaximumSize(d);
      }

      /**
       * Chooses the dialog's starting file from the current text. Empty text starts at the user's
       * home directory, and text containing the platform separator is used as a path. A bare name
       * is resolved inside the EXPORTDIR directory from DBConfig, so with '/' as separator,
       * tool.exe becomes EXPORTDIR + /tool.exe.
       */
      public void prompt()
      {
          // Create the dialog
          URLFileChooser fileDialog = new URLFileChooser();
          fileDialog.setPathContext("EXPORTDIR"); //$NON-NLS-1$

          String originalFile = _fileName.getText();
          DBConfig config = DBConfig.getInstance();
          String eDir = config.getString("EXPORTDIR") + File.separator; //$NON-NLS-1$
          String defaultFolder = System.getProperty("user.home");
          if( originalFile.equals("") ) //$NON-NLS-1$
          {
              try
              {
                  File folder = new File( defaultFolder );
                  fileDialog.setSelectedFile( folder );
              }
              catch (Exception e)
              {
                  File f = new File(defaultFolder);
                  fileDialog.setSelectedFile( f );
              }
          }
          else
          {
              if ( originalFile.lastIndexOf(File.separator) > -1 ) {
                  fileDialog.setSelectedFile( new File(originalFile));
              } else {
                  File f= new File(config.getString( "EXPORTDIR" ) + File.separator + originalFile); //$NON-NLS-1$
                  fileDialog.setSelectedFile( f );
              }
          }
          
          int i = fileDialog.showSaveDialog(_parent, oracle.dbtools.raptor.Messages.getString("FileSelector.2")); //$NON-NLS-1$
          // Only an approved choice changes the field, and it receives the full path of the chosen
          // file; cancelling keeps the previous text.
          if( i == JFileChooser.APPROVE_OPTION )
          {
              String result = fileDialog.getSelectedFile().toString();
              int finalIx = result.substring(result.lastIndexOf(File.separator)).lastIndexOf("."); //$NON-NLS-1$
              if (finalIx>-1) {
                  result = fileDialog.getSelectedFile().toString();
                  _fileName.setText(result);
              } else {
               // no suffix
                    result = fileDialog.getSelectedFile().toString();
                    _fileName.setText(result);
              }
          }
      }
  
   /**
    * Called by URLCellEditor with the cell value, which may be null.
    */
   public void setFileName(String s){
    _fileName.setText(s);
   }
   
   public String getFileName() {
       return _fileName.getText();
   }

   public String getEncoding() {
       return _encoding;
   }
    /**
     * Registered on the browse button in the constructor; each click opens the dialog.
     */
    @Override
      public void actionPerformed(ActionEvent event)
      {
        prompt();
      }
    }
}
