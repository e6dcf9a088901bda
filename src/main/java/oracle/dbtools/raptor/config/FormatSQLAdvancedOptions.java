/*
 * A SQL formatting options page that shows the shared CustomFormat options as a tree table of five
 * categories beside a preview editor. onEntry calls loadOptions and then copies each option into
 * its tree item, while onExit commits any open cell edit, writes every item back through
 * displayed2persisted and calls saveOptions. Cell edits, tree selection and model changes refresh
 * the preview only while the preview box is ticked. Detection, import and reset rewrite the
 * options and start a thread that repaints the table while raising the shared counter cnt. On each
 * repaint, a fading gradient covers the value cell of every option that differs from the
 * oldOptions snapshot.
 */
package oracle.dbtools.raptor.config;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableCellEditor;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.app.FormattingPreferences;
import oracle.dbtools.format.SQLFormatterArb;
import oracle.dbtools.format.treetable.CodingStyleTreeBoolean;
import oracle.dbtools.format.treetable.CodingStyleTreeCategory;
import oracle.dbtools.format.treetable.CodingStyleTreeItem;
import oracle.dbtools.format.treetable.CodingStyleTreeList;
import oracle.dbtools.format.treetable.CodingStyleTreeNumber;
import oracle.dbtools.format.treetable.CodingStyleTreeTable;
import oracle.dbtools.format.treetable.CodingStyleTreeTableModel;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.newscriptrunner.commands.HiddenParameters;
import oracle.dbtools.raptor.runner.RunnerArb;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.Ide;
import oracle.ide.net.DefaultURLFilter;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.panels.TraversableContext;

public class  FormatSQLAdvancedOptions extends FormatSQLOptionsPanel
implements  ChangeListener,
  TreeSelectionListener {
  public static final String VARNAME = "varname";
  private CodingStyleTreeTableModel m_model;
  private CodingStyleTreeTable m_treeTable;
  /**
   * The panel itself is the action listener for these three buttons, and importExportProfile tells
   * them apart by comparing the event source with each field.
   */
  final JButton importJB = new JButton(StringUtils.stripMnemonic(Messages.getString("FormatSQLAdvancedOptions.import")));;
  final JButton exportJB = new JButton(StringUtils.stripMnemonic(Messages.getString("FormatSQLAdvancedOptions.export")));;
  final JButton resetJB = new JButton(StringUtils.stripMnemonic(RunnerArb.getString("LABEL_RESET")));;
  /**
   * Display labels for the four choices of the bracket-spacing list item added in whiteSpace.
   */
  private static String[] parenthesisSpacing = new String[]{ Messages.getString("FormatSQLAdvancedOptions.default"),Messages.getString("FormatSQLAdvancedOptions.inside") 
                                                            , Messages.getString("FormatSQLAdvancedOptions.outside") ,Messages.getString("FormatSQLAdvancedOptions.noSpace")};
  /**
   * cnt counts animation steps from 0 up past iterations. It is volatile because the animator
   * thread writes it while paint reads it on the event thread. animator holds the latest animation
   * thread, so an older thread can see it was replaced and stop.
   */
  final int iterations = 100;
  volatile int cnt;
  private Thread animator;
  public FormatSQLAdvancedOptions()
  {
    cnt = 0;
    setHelpID("f1_idedidesetsqlformat_html");
    m_model = createModel();
    m_model.addChangeListener(this);
    // Anonymous subclass that writes each edited cell straight into the options and overlays the
    // change highlight after normal painting.
    m_treeTable = new CodingStyleTreeTable(m_model) {
        public void cellChangedCallback(int row, int column, Object aValue)
        { if( !preview.isSelected())return;
          // The row is mapped to its item through the tree path, because the table row and the
          // tree row are the same.
          CodingStyleTreeItem item = (CodingStyleTreeItem)m_treeTable.getTree().getPathForRow(row).getLastPathComponent();
          saveSettingsToItem(item, aValue);
          updatePreview();
        }
        @Override
        public void paint(Graphics g) {
          super.paint(g);
          // Highlighting only draws during an animation, with 0 < cnt < 100; before the first
          // animation and after the last step the table paints normally.
          if (cnt ==0 || cnt>=iterations)
            return;
          for (int i = 0; i < m_treeTable.getRowCount(); i++) {
            CodingStyleTreeItem item = (CodingStyleTreeItem)m_treeTable.getTree().getPathForRow(i).getLastPathComponent();
            if (isChanged(item.getPropertyName())) {
            // Column 1 is the value column, so only the value cell is tinted and the label stays
            // plain.
            Rectangle cellRect = getCellRect(i, 1, false);
            float alpha = .8f;
            AlphaComposite ac = 
              AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha-(alpha/iterations)*cnt+0.1f);
            Graphics2D g2d = (Graphics2D)g;
            g2d.setComposite(ac);
            g2d.setPaint(new GradientPaint(cellRect.x, cellRect.y, Color.GREEN,
                                     cellRect.x+cellRect.width, cellRect.y+cellRect.height, Color.GRAY));
            g2d.fillRect(cellRect.x, cellRect.y, cellRect.width, cellRect.height);
          }}
        }
      };
    JTree tree = m_treeTable.getTree();
    m_model.setTree(tree);
    tree.addTreeSelectionListener(this);
    // Rows are expanded from the bottom up because expanding a lower row leaves the indices of the
    // rows above it unchanged, while expanding row 0 first would push the other targets down.
    tree.expandRow(3);
    tree.expandRow(2);
    tree.expandRow(1);
    tree.expandRow(0);
    // Starting with the first row selected means the tree already has a selection when the panel
    // first opens.
    tree.setSelectionPath(tree.getPathForRow(0));

    
    JPanel buttons = new JPanel(new GridBagLayout());
    importJB.addActionListener(this);
    buttons.add(importJB);
    exportJB.addActionListener(this);
    buttons.add(Box.createHorizontalStrut(50));
    buttons.add(exportJB);
    resetJB.addActionListener(this);
    buttons.add(Box.createHorizontalStrut(50));
    buttons.add(resetJB); 
    
    JPanel treePanel = new JPanel(new BorderLayout());
    treePanel.add(buttons,BorderLayout.PAGE_END);
    JScrollPane systemsScrollPane = new JScrollPane(m_treeTable);
    systemsScrollPane.setMinimumSize(new Dimension(300, 300));
    // The scroll pane and its viewport take the table background, so empty space below the rows
    // matches the table.
    Color treeBackgroundColor = m_treeTable.getBackground();
    systemsScrollPane.setBackground(treeBackgroundColor);
    systemsScrollPane.getViewport().setBackground(treeBackgroundColor);
    treePanel.add(systemsScrollPane, BorderLayout.CENTER);
    
    JPanel editorPanel = new JPanel(new BorderLayout());
    editorPanel.add(editorChoosePreviewDetectPanel,BorderLayout.PAGE_START);
    editorPanel.add(new JScrollPane(editor),BorderLayout.CENTER);
    JSplitPane pane = new JSplitPane();
    pane.setLeftComponent(treePanel);
    pane.setRightComponent(editorPanel);
    setLayout(new BorderLayout());
    add(pane,BorderLayout.CENTER);
    
    // The inherited key listener is removed and replaced by one that also handles option
    // detection. Otherwise both listeners would react to the same keys.
    editor.removeKeyListener(editorKeyListener);
    editor.addKeyListener(new KeyListener() {
    public void keyTyped(KeyEvent e) {
    }
    public void keyPressed(KeyEvent e) {
    }
    public void keyReleased(KeyEvent e) {
      if(detect.isSelected())
      { // if detect is selected then 0x16 paste detection...
        // Detection runs only on Ctrl+V (the control character 0x16) or Enter, so it does not fire
        // on every typed key.
        if( (e.isControlDown() && e.getKeyChar()==0x16) ||  e.getKeyChar()=='\n')
        {//only guess if meaningful...
          String detectSQL = editor.getText();
          List<LexerToken> tokens = LexerToken.parse(detectSQL);
          // With fewer than five lexer tokens there is too little text to guess from, and the
          // options stay as they are.
          if(tokens.size()<5)
          {
            return;
          }
          FormattingPreferences.debug = "true".equals(HiddenParameters.parameters.get("debugFormatPreferences"));
          // This snapshot of the options before guessing is what isChanged compares against, so
          // the cells the guess changed get highlighted.
          oldOptions = new HashMap<String, Object>();
          oldOptions.putAll (CustomFormat.getInstance().options);;
          try {
            FormattingPreferences guessed = new FormattingPreferences();
            // The guesser works on the shared CustomFormat instance, and its resulting option map
            // is then applied back through setOptions.
            guessed.format = CustomFormat.getInstance();
            guessed.invokeAllGuessMethods(detectSQL);
            CustomFormat.getInstance().setOptions(guessed.format.options);
            System.out.println(CustomFormat.getInstance().options.get("identSpaces").toString());
            // The tree is reloaded from the guessed options with animation, so the changed cells
            // flash. Any exception during guessing is only printed, and the old options remain.
            refreshTree(true);
          } catch (Exception e1) {
            e1.printStackTrace();
          }
        }
      }
      else
      {
        // Without detection, a paste or Enter refreshes the preview directly, whether or not the
        // preview box is ticked.
        if(e.isControlDown() && e.getKeyChar()==0x16)
        {
         updatePreview();
        }
        if(e.getKeyChar()=='\n')
        {
          updatePreview();
        }
    }  
  }});
  }
  /**
   * This map is empty until the first detection, so isChanged reports no changes before then.
   */
  public  Map<String, Object> oldOptions = new HashMap<String, Object>();
  /**
   * Values are compared by toString, so the Integer 4 and the String "4" count as equal. If either
   * side is null, the option is never reported as changed.
   */
  private boolean isChanged(String propertyName) {
    Object oldValue = oldOptions.get(propertyName);
    Object newValue = CustomFormat.getInstance().options.get(propertyName);
    return oldValue!=null&&newValue!=null&&!oldValue.toString().equals(newValue.toString());
  }
  /**
   * Builds the root category and its five child categories in display order. The tree rows, and so
   * the rows expanded in the constructor, follow this order.
   */
  private CodingStyleTreeTableModel createModel()
  {
    CodingStyleTreeTableModel treeModel = new CodingStyleTreeTableModel(null);
    CodingStyleTreeCategory rootCategory =
      new CodingStyleTreeCategory(treeModel, SQLFormatterArb.getString("CodingStyleTreeDisplayPanel_ROOT"),
                                  "f1_idedidesetsqlformat_html", getSample());
    treeModel.setRoot(rootCategory);
    rootCategory.addChild(general(treeModel));
    rootCategory.addChild(alignment(treeModel));

    rootCategory.addChild(indentation(treeModel));
    rootCategory.addChild(linebreaks(treeModel));
    rootCategory.addChild(whiteSpace(treeModel));
    return treeModel;
  }
  private CodingStyleTreeCategory general(CodingStyleTreeTableModel treeModel) {
   final String sample = getSample();
     CodingStyleTreeCategory generalCategory =
        new CodingStyleTreeCategory(treeModel, Messages.getString("FormatSQLAdvancedOptions.general"),
                                    "f1_idedidesetsqlformat_html", sample);
   
     // The first argument names the option. Its property name later serves as the key into
     // CustomFormat options when loading and saving.
     generalCategory.addChild(new CodingStyleTreeList(CustomFormat.getInstance().kwCase, 
                                                      Messages.getString("FormatSQLOptionsPanel.kwCase"), sample,
                                                                                                                                     caseConversion));
     generalCategory.addChild(new CodingStyleTreeList(CustomFormat.getInstance().idCase, 
                                                      Messages.getString("FormatSQLOptionsPanel.idCase"),  sample, caseConversion));

     generalCategory.addChild(new CodingStyleTreeList(CustomFormat.getInstance().singleLineComments, 
                                                      Messages.getString("FormatSQLAdvancedOptions.singleLineComments"), sample,
                                                                                                                                     singleLineCommentsOptions));
    return generalCategory;
  }
  
  private CodingStyleTreeCategory alignment(CodingStyleTreeTableModel treeModel)
    {
   final String sample = getSample();
      CodingStyleTreeCategory compsCategory =
        new CodingStyleTreeCategory(treeModel, SQLFormatterArb.getString("CodingStyleTreeDisplayPanel_ALIGNMENT"),
                                    "f1_idedidesetsqlformat_html", sample);
      compsCategory.addChild(new CodingStyleTreeBoolean( CustomFormat.getInstance().alignTabColAliases, 
        Messages.getString("FormatSQLAdvancedOptions.alignTabColAliases"),  sample));
      compsCategory.addChild(new CodingStyleTreeBoolean(CustomFormat.getInstance().alignTypeDecl, 
                                                        Messages.getString("FormatSQLAdvancedOptions.alignTypeDecl"), sample));
      compsCategory.addChild(new CodingStyleTreeBoolean(CustomFormat.getInstance().alignNamedArgs, 
                                                        Messages.getString("FormatSQLAdvancedOptions.alignNamedArgs"), sample));
      compsCategory.addChild(new CodingStyleTreeBoolean(CustomFormat.getInstance().alignAssignments, 
                                                        Messages.getString("FormatSQLAdvancedOptions.alignAssignments"), sample));
      compsCategory.addChild(new CodingStyleTreeBoolean(CustomFormat.getInstance().alignEquality, 
                                                        Messages.getString("FormatSQLAdvancedOptions.alignEquality"), sample));
      compsCategory.addChild(new CodingStyleTreeBoolean(CustomFormat.getInstance().alignRight, 
                                                        Messages.getString("FormatSQLAdvancedOptions.alignKeywords"), sample));

    return compsCategory;
  }
  
  private CodingStyleTreeCategory indentation(CodingStyleTreeTableModel treeModel) {
    final String sample = getSample();
      CodingStyleTreeCategory bordersCategory =
        new CodingStyleTreeCategory(treeModel,
                                   SQLFormatterArb.getString("CodingStyleTreeDisplayPanel_INDENTATION"),
                                    "f1_idedidesetsqlformat_html", sample);
      // The number editor limits the indent width to between 1 and 40 spaces.
      bordersCategory.addChild(new CodingStyleTreeNumber(CustomFormat.getInstance().identSpaces, 
                                                         Messages.getString("FormatSQLOptionsPanel.indentSpaces"), sample, 1, 40));
      bordersCategory.addChild(new CodingStyleTreeList(CustomFormat.getInstance().useTab, 
                                                       Messages.getString("FormatSQLAdvancedOptions.useTab"), sample, tabSpacesItems));

    return bordersCategory;
  }
  
  private CodingStyleTreeCategory linebreaks(CodingStyleTreeTableModel treeModel) {
   final String sample = getSample();
      CodingStyleTreeCategory linebreaksCategory =
        new CodingStyleTreeCategory(treeModel,
                                    SQLFormatterArb.getString("CodingStyleTreeDisplayPanel_LINE_BREAKS"),
                                    "f1_idedidesetsqlformat_html", sample);
  
      linebreaksCategory.addChild(new CodingStyleTreeList(CustomFormat.getInstance().breaksComma, 
                                                          Messages.getString("FormatSQLAdvancedOptions.onComma"), sample ,  beforeAfterCommaItems));
      // Commas per line may be set from 1 to 100.
      linebreaksCategory.addChild(new CodingStyleTreeNumber(CustomFormat.getInstance().commasPerLine, 
                                                            Messages.getString("FormatSQLAdvancedOptions.commasPerLine"), sample, 1, 100));
      linebreaksCategory.addChild(new CodingStyleTreeList(CustomFormat.getInstance().breaksConcat, 
                                                          Messages.getString("FormatSQLAdvancedOptions.onConcat"), sample, beforeAfterConcatItems ));
      linebreaksCategory.addChild(new CodingStyleTreeList(CustomFormat.getInstance().breaksAroundLogicalConjunctions, 
                                                          Messages.getString("FormatSQLAdvancedOptions.breaksAroundLogicalConjunctions"), sample, afterLogicalConnectorItems ));
      linebreaksCategory.addChild(new CodingStyleTreeBoolean(CustomFormat.getInstance().breakAnsiiJoin, 
                                                          Messages.getString("FormatSQLAdvancedOptions.breakOnAnsiiJoins"), sample ));

      linebreaksCategory.addChild(new CodingStyleTreeBoolean(CustomFormat.getInstance().breakParenCondition, 
                                                          Messages.getString("FormatSQLAdvancedOptions.breakParenCondition"), sample));
      linebreaksCategory.addChild(new CodingStyleTreeBoolean(CustomFormat.getInstance().breakOnSubqueries, 
                                                          Messages.getString("FormatSQLAdvancedOptions.breakOnSubqueries"), sample));
      // The maximum line length may range from 60 to 10000 characters.
      linebreaksCategory.addChild(new CodingStyleTreeNumber(CustomFormat.getInstance().maxCharLineSize, 
                                                            Messages.getString("FormatSQLAdvancedOptions.maxCharLineSize"), sample, 60, 10000));
      linebreaksCategory.addChild(new CodingStyleTreeBoolean(CustomFormat.getInstance().forceLinebreaksBeforeComment, 
                                                             Messages.getString("FormatSQLAdvancedOptions.forceLinebreaksBeforeComment"), sample));

      linebreaksCategory.addChild(new CodingStyleTreeList(CustomFormat.getInstance().extraLinesAfterSignificantStatements, 
                                                             Messages.getString("FormatSQLAdvancedOptions.extraLinesAfterSignificantStatements"), sample, isolateStatementsItems ));

    // This label is a fixed literal and is not looked up in a message bundle like the other
    // labels.
    linebreaksCategory.addChild(new CodingStyleTreeBoolean(CustomFormat.getInstance().breaksAfterSelect, 
                                                             "SELECT/FROM/WHERE", sample ));
       linebreaksCategory.addChild(new CodingStyleTreeList(CustomFormat.getInstance().flowControl, 
                                                           Messages.getString("FormatSQLAdvancedOptions.flowControl"), sample , flowControl));

    return linebreaksCategory;
  }
  
  private CodingStyleTreeCategory whiteSpace(CodingStyleTreeTableModel treeModel) {
    final String sample = getSample();
      CodingStyleTreeCategory dateFormatsCategory =
        new CodingStyleTreeCategory(treeModel,
                                    SQLFormatterArb.getString("CodingStyleTreeDisplayPanel_WHITE_SPACE_2"),
                                    "f1_idedidesetsqlformat_html", sample);

      dateFormatsCategory.addChild(new CodingStyleTreeBoolean(CustomFormat.getInstance().spaceAroundOperators, 
                                                              Messages.getString("FormatSQLAdvancedOptions.spaceAroundOperators"), sample));
      dateFormatsCategory.addChild(new CodingStyleTreeBoolean(CustomFormat.getInstance().spaceAfterCommas, 
                                                              Messages.getString("FormatSQLAdvancedOptions.spaceAfterCommas"), sample));
      dateFormatsCategory.addChild(new CodingStyleTreeList(CustomFormat.getInstance().spaceAroundBrackets, 
                                                              Messages.getString("FormatSQLAdvancedOptions.spaceAroundBrackets"), sample, parenthesisSpacing ));

    return dateFormatsCategory;
  }


  /**
   * Fired by the tree table model when items change, and redraws the preview when preview is on.
   */
  public void stateChanged(ChangeEvent e) {
    if( !preview.isSelected())return;
    updatePreview();
  }


  /**
   * Selecting another node also redraws the preview, so the sample is shown again for the current
   * selection.
   */
  public void valueChanged(TreeSelectionEvent e) {
    if( !preview.isSelected())return;
    updatePreview();
  }

  /**
   * loadOptions must run before refreshTree, so the tree shows the stored values. No animation
   * runs here because the values did not change on screen.
   */
  public void onEntry(TraversableContext tc) {
    loadOptions();
    refreshTree(false);
    if (preview.isSelected())
      updatePreview();
  }
    
  /**
   * Copies the current options into every tree item. When animate is set, it also starts a thread
   * that sleeps 100 ms, schedules a repaint on the event thread and raises cnt, for about 101
   * steps or roughly ten seconds.
   */
  private void refreshTree(boolean animate) {
    loadSettingsFromCategory((CodingStyleTreeCategory)m_model.getRoot());
    if (animate) {
    new Thread() {
        public void run() {
          
    
        // A new animation claims the animator field and resets cnt under the panel lock, so
        // restarting the fade begins again from full opacity.
        synchronized (FormatSQLAdvancedOptions.this) { animator = this; cnt = 0; }
      while (cnt<=iterations) {
        try {
          // An interrupted sleep is swallowed, and the loop carries on with the repaint and the
          // count.
          sleep(100);

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              m_treeTable.repaint();
            }
        });
        } catch (InterruptedException e) {
        } 
        // A thread that has been replaced by a newer animation returns here, so only one thread
        // advances cnt.
        synchronized (FormatSQLAdvancedOptions.this) { if (animator != this) return; cnt++; }
      }
      }
    }.start();
    }
  }
  /**
   * Initialize the tree table items from the persisted value for each option.
   *
   * @param category the node in the tree whose attributes/options should be mapped from 
   *                 their persisted value to their corresponding tree table object.
   */
  private void loadSettingsFromCategory(CodingStyleTreeCategory category) {
    // Collects every child index, including those of subcategories, so a single itemsChanged call
    // after the loop covers the whole category.
    int[] indices = new int[category.getChildCount()];
    for (int i = 0; i < category.getChildCount(); i++) {
      indices[i] = i;
      CodingStyleTreeItem item = category.getChild(i);
      if (item instanceof CodingStyleTreeCategory) {
        loadSettingsFromCategory((CodingStyleTreeCategory)item);
        continue;
      }
      String key = item.getPropertyName();
      // Items whose key is not in the options keep their current value. A failed conversion is
      // logged, and the remaining items still load.
      if (CustomFormat.getInstance().options.containsKey(key)) {
          try {
            item.setValue(persisted2displayed(key));
          } catch (Exception e) {
            System.err.println("Error setting "+key+":  "+e.getMessage());
          }
      }
    }
    m_model.itemsChanged(category, indices);
  }

  /**
   * An open cell editor is stopped first, so the value being typed reaches its item before the
   * items are saved. Otherwise that edit would be lost.
   */
  public void onExit(TraversableContext tc) {
    TableCellEditor cellEditor = m_treeTable.getCellEditor();
    if (cellEditor != null)
      cellEditor.stopCellEditing();
    CodingStyleTreeCategory rootCat = (CodingStyleTreeCategory)m_model.getRoot();
    saveSettingsToCategory(rootCat);
    saveOptions();
  }

  /**
   * Update the corresponding persisted value for each option starting from the supplied category
   * attribute in the tree table, and recurse into sub-categories.
   *
   * @param category the node in the tree whose attributes/options should be mapped from 
   *                 their tree table object to their corresponding persisted value.
   */
  private void saveSettingsToCategory(CodingStyleTreeCategory category) {
    for (int i = 0; i < category.getChildCount(); i++) {
      CodingStyleTreeItem item = category.getChild(i);
      if (item instanceof CodingStyleTreeCategory) {
        saveSettingsToCategory((CodingStyleTreeCategory)item);
      } else {
        // Passing null makes saveSettingsToItem read the value the item already holds.
        saveSettingsToItem(item,null);
      }
    }
  }

  /**
   * When aValue is null, it is read from the item; otherwise the item is set to aValue first. List
   * items hold an Integer index that is mapped through getValues(), so index 2 persists the third
   * value. Keys missing from the options are skipped, and conversion errors are logged without
   * being thrown.
   */
  private void saveSettingsToItem(CodingStyleTreeItem item,Object aValue) {
    String key = item.getPropertyName();
    if (CustomFormat.getInstance().options.containsKey(key)) {
      try {
        if (aValue == null)
          aValue = item.getValue();
        else
          item.setValue(aValue);
        if (item instanceof CodingStyleTreeList)
          aValue = ((CodingStyleTreeList)item).getValues()[((Integer) aValue).intValue()];
        displayed2persisted(key,aValue);
      } catch (Exception e) {
        System.err.println("Error persisting "+key+":  "+e.getMessage());
      }
    }
  }

  public void actionPerformed(ActionEvent event) {
    // The superclass handles its own controls first; the source is then checked against the reset,
    // import and export buttons.
    super.actionPerformed(event);
    importExportProfile(event.getSource());
  }
  
  private URL lastImportExportURL() {
    DBConfig config = DBConfig.getInstance() ;
    try {
      String lastUrl =  config.getString("FORMAT_PROFILE_URL");
      // The stored text "N/A" means no profile location has been recorded yet. A malformed stored
      // URL is also treated as none.
      return "N/A".equals(lastUrl)?null:new URL(lastUrl);
    } catch (MalformedURLException e) {
      e.printStackTrace();
      return null;
    }
    
  }
  private void importExportProfile(Object source) {
    // Reset restores the default options and animates the tree, so the cells that changed flash.
    // No file dialog is shown.
    if (source == resetJB) {
      CustomFormat.getInstance().setDefaultOptions();
      refreshTree(true);
      if (preview.isSelected())
        updatePreview();
      return;
    }
    // The chooser offers an XML profile filter and an all-files filter, with the XML filter
    // preselected.
    URLFileChooser chooser = new URLFileChooser();
    chooser.clearChooseableURLFilters();
    DefaultURLFilter filter = new DefaultURLFilter(SQLFormatterArb.getString("PROFILE_FILTER_NAME"), ".xml");
    chooser.addChooseableURLFilter(filter);
    chooser.addChooseableURLFilter(URLFileChooser.ALL_FILES_FILTER);
    chooser.setURLFilter(filter);
    // The dialog opens at the last profile location, falls back to the user home directory, and
    // otherwise uses the chooser's own default.
    if (lastImportExportURL()!=null)
    {
      chooser.setSelectedURL(lastImportExportURL());
    } else {
    URL home = getUserHomeDirectory();
    if (home != null)
      chooser.setSelectedURL(home);
    }
    int ret = -1;
    if (source == importJB)
      ret = chooser.showOpenDialog(this, SQLFormatterArb.getString("IMPORT_PROFILE_TITLE"));
    else
      ret = chooser.showSaveDialog(this, SQLFormatterArb.getString("EXPORT_PROFILE_TITLE"));
    // The chosen URL is used only when the dialog returns 0.
    if (ret == 0) {
      URL selectedUrl = chooser.getSelectedURL();
      if (source == importJB) {
        importOptions(selectedUrl);
        refreshTree(true);
        if (preview.isSelected())
          updatePreview();
      } else
        if (checkExistingFile(selectedUrl))
          exportOptions(selectedUrl);
        // The location is remembered after any accepted dialog, import or export, so the next
        // dialog starts there.
        DBConfig.getInstance().putString("FORMAT_PROFILE_URL",selectedUrl.toString());
    }
  }

  private URL getUserHomeDirectory() {
    // Returns the user home directory as a directory URL, or null when it does not exist, so the
    // caller keeps the chooser default.
    URL url = URLFactory.newDirURL(Ide.getTrueUserHomeDirectory());
    if (URLFileSystem.exists(url))
      return url;
    return null;
  }

  /**
   * Returns true at once for a new file. For an existing file, it returns true only if the user
   * chooses OK in the overwrite dialog; Cancel or closing the dialog returns false.
   */
  private boolean checkExistingFile(URL url) {
    if (URLFileSystem.exists(url)) {
      String msg = SQLFormatterArb.format("EXPORT_OVERWRITE_WARNING_MESSAGE", 
                                          new Object[] { URLFileSystem.getPlatformPathName(url) });
      String title = SQLFormatterArb.getString("EXPORT_OVERWRITE_WARNING_TITLE");
      return JOptionPane.showConfirmDialog(Ide.getMainWindow(), msg, 
                                           title, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
    }
    return true;
  }

}
