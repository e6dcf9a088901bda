/*
 * Preference page for code templates: an editable two-column table of template id and template
 * text, a read-only table of template variables with their descriptions, and an auto-replace
 * checkbox. onEntry reloads templates from CodeTemplateUtil, variable names from
 * TemplateVariableHandler and the checkbox from the TEMPLATES_AUTOREPLACE preference. onExit
 * commits any open cell edit, writes the checkbox back and hands the whole template model to
 * CodeTemplateUtil.save. Template text is edited through SQLCellEditor, whose panel offers an
 * inline text field plus a button that opens a larger editor in a dialog.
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.Document;

import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.templates.CodeTemplateUtil;
import oracle.dbtools.raptor.templates.TemplateVariableHandler;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.gutter.LineGutterPlugin;
import oracle.javatools.editor.plugins.LineHighlightPlugin;
import oracle.javatools.icons.OracleIcons;

public class CodeTemplatePanel extends DefaultTraversablePanel {
  private static final long serialVersionUID = 1L;
  private JTable m_table;
  /**
   * Backing model of the template table. jbInit adds its two columns, and onEntry may replace it
   * with a freshly loaded model, so code must read this field rather than keep an older reference.
   */
  private DefaultTableModel m_model = new DefaultTableModel();
  /**
   * Text field of the current SQLEditorPanel. Each new panel assigns it, so getSQL and setSQL on
   * any panel act on the field created last.
   */
  private JTextField tfTemplate;

  private JCheckBox checkbox_autoreplace = new JCheckBox();
  /**
   * Every cell reports non-editable, so the variables table is display only and is refilled on
   * each onEntry.
   */
  private DefaultTableModel m_var_model = new DefaultTableModel() {
    @Override
    public boolean isCellEditable(int row, int column) {
      return false;
    }
  };
  private JTable m_var_table;

  /**
   * Exceptions from building the layout go to ExceptionHandler rather than being thrown, so the
   * panel is still constructed if jbInit fails part way.
   */
  public CodeTemplatePanel() {
    try {
      jbInit();
    } catch (Exception e) {
      ExceptionHandler.handleException(e);
    }
  }

  /**
   * Appends one row per CodeTemplateRow in list order through addRow; existing rows are kept.
   */
  public void setColumns(List<CodeTemplateRow> sample) {
    for (CodeTemplateRow row : sample) {
      addRow(row.getId(), row.getTemplate());
    }
  }

  private void jbInit() {
    setHelpID("f1_codetemplatepreference_html");
    setLayout(new GridBagLayout());
    JScrollPane scrollPane = new JScrollPane();
    // The template table sits in grid row 1, spanning all three columns and taking spare space.
    // The buttons and checkbox are in row 2, and the variables table is in row 3 below.
    add(scrollPane, new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
        new Insets(10, 5, 0, 0), 0, 0));

    m_table = new JTable(m_model);
    m_model.addColumn(oracle.dbtools.raptor.Messages.getString("CodeTemplatePanel.1")); //$NON-NLS-1$
    m_model.addColumn(oracle.dbtools.raptor.Messages.getString("CodeTemplatePanel.2")); //$NON-NLS-1$

    m_table.setShowGrid(true);

    scrollPane.setViewportView(m_table);

    JButton addButton = new JButton();
    ResourceUtils.resButton(addButton, oracle.dbtools.raptor.Messages.getString("CodeTemplatePanel.3")); //$NON-NLS-1$
    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addRow(null, null);
        // Selects the new last row and its first column so the user starts on the empty id cell;
        // with one existing row, the new row has index 1 and the selection becomes row 1, column
        // 0.
        m_table.setRowSelectionInterval(m_table.getRowCount() - 1, m_table.getRowCount() - 1);

        m_table.setColumnSelectionInterval(0, 0);
      }
    });

    m_table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
      @Override
      public void setValue(Object value) {
        super.setValue(value);
        // The tooltip repeats the full cell text so long templates can be read without widening
        // the column; null cells get no tooltip.
        setToolTipText(value != null ? value.toString() : null);
      }

    });

    add(addButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));

    JButton delButton = new JButton();
    ResourceUtils.resButton(delButton, oracle.dbtools.raptor.Messages.getString("CodeTemplatePanel.4")); //$NON-NLS-1$
    delButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int row = m_table.getSelectedRow();
        int col = m_table.getSelectedColumn();

        // The column is read once, but the row is re-read after each removal, so the loop keeps
        // deleting while the table still reports a selected row. With no selection, getSelectedRow
        // or getSelectedColumn is -1 and nothing is removed.
        while (row > -1 && col > -1) {
          // An active edit is stopped first so the editor is not left attached to a row that is
          // about to disappear.
          if (m_table.isEditing())
            m_table.getCellEditor(row, col).stopCellEditing();
          m_model.removeRow(row);
          row = m_table.getSelectedRow();
        }
      }
    });

    add(delButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
    ResourceUtils.resButton(checkbox_autoreplace, oracle.dbtools.raptor.Messages.getString("CodeTemplatePanel.autoreplace")); //$NON-NLS-1$
    add(checkbox_autoreplace, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
    checkbox_autoreplace.setToolTipText(oracle.dbtools.raptor.Messages.getString("CodeTemplatePanel.autoreplace_tooltip")); //$NON-NLS-1$
    
    JScrollPane scrollPaneVars = new JScrollPane();
    add(scrollPaneVars, new GridBagConstraints(0, 3, 3, 1, 1.0, 1.0, GridBagConstraints.WEST,
        GridBagConstraints.BOTH, new Insets(10, 5, 0, 0), 0, 0));

    // Variable name and description columns, filled in onEntry.
    m_var_table = new JTable(m_var_model);
    m_var_model.addColumn(oracle.dbtools.raptor.Messages.getString("CodeTemplatePanel.5")); //$NON-NLS-1$
    m_var_model.addColumn(oracle.dbtools.raptor.Messages.getString("CodeTemplatePanel.6")); //$NON-NLS-1$

    scrollPaneVars.setViewportView(m_var_table);

    m_var_table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
      @Override
      public void setValue(Object value) {
        super.setValue(value);
        setToolTipText(value.toString());
      }
    });

    m_table.getColumnModel().getColumn(0);

    // Only the template-text column gets the SQL editor; the id column keeps the default text
    // editor. onEntry installs a new SQLCellEditor whenever it swaps the model.
    m_table.getColumnModel().getColumn(1).setCellEditor(new SQLCellEditor());

  }

  /**
   * Adds the row at the end of the current m_model; null id and template give the empty row the
   * Add button uses.
   */
  public void addRow(String id, String template) {
    m_model.addRow(new Object[] { id, template });
    m_model.fireTableDataChanged();
  }

  @Override
  public void onEntry(TraversableContext tc) {
    DBConfig prefs = DBConfig.getInstance(tc);
    Map<String, String> templateMap = CodeTemplateUtil.loadFiles();

    // Builds a replacement model from the loaded map, with one row per entry in the map's key
    // iteration order.
    DefaultTableModel model = new DefaultTableModel(new String[] { oracle.dbtools.raptor.Messages.getString("CodeTemplatePanel.7"),
        oracle.dbtools.raptor.Messages.getString("CodeTemplatePanel.8") }, 0); //$NON-NLS-1$ //$NON-NLS-2$
    for (String s : templateMap.keySet()) {
      model.addRow(new Object[] { s, templateMap.get(s) });
    }
    // The loaded model replaces the current one only when its first column header equals the
    // localized string for key CodeTemplatePanel.9; otherwise the table keeps its previous model
    // and rows. Setting a new model rebuilds the column model, so the column 1 editor must be
    // installed again.
    if (model.getColumnName(0).equals(oracle.dbtools.raptor.Messages.getString("CodeTemplatePanel.9"))) { //$NON-NLS-1$
      m_table.setModel(m_model = model);
      m_table.updateUI();
      m_table.getColumnModel().getColumn(1).setCellEditor(new SQLCellEditor());
    }

    // do the vars
    m_var_model.setRowCount(0);
    // The handler key set is cast through a raw Set to read it as strings. Each name is paired
    // with its handler's description after the earlier rows are cleared, so repeated entries do
    // not duplicate variables.
    for (String var : (Set<String>) (Set) TemplateVariableHandler.getHandlers().keySet()) {
      m_var_model.addRow(new Object[] { var, TemplateVariableHandler.getHandler(var).getDescription() });
    }
    Boolean autoinsert = prefs.getBoolean("TEMPLATES_AUTOREPLACE"); //$NON-NLS-1$
    checkbox_autoreplace.setSelected(autoinsert);
    m_var_table.updateUI();
  }

  public void onExit(TraversableContext tc) throws TraversalException {
    DBConfig prefs = DBConfig.getInstance(tc);
    // Stops any edit in progress so text still in the editor reaches the model before saving;
    // without this, the last typed template change would not be saved.
    if (m_table.getCellEditor() != null)
      m_table.getCellEditor().stopCellEditing();
    prefs.putBoolean("TEMPLATES_AUTOREPLACE", checkbox_autoreplace.isSelected()); //$NON-NLS-1$
    CodeTemplateUtil.save(m_model);
  }

  /**
   * Cell editor for the template-text column. One SQLEditorPanel is created per editor and reused
   * for every cell it edits.
   */
  class SQLCellEditor extends AbstractCellEditor implements TableCellEditor {

    private static final long serialVersionUID = -5548409927660575961L;
    private SQLEditorPanel component;

    public SQLCellEditor() {
      component = new SQLEditorPanel();

    }

    /**
     * Loads the cell value, which must be a String or null, into the shared panel before returning
     * it as the editing component.
     */
    public Component getTableCellEditorComponent(JTable jtable, Object obj, boolean flag, int i, int j) {
      component.setSQL((String) obj);
      return component;
    }

    public SQLEditorPanel getComponent() {
      return component;
    }

    /**
     * The committed value is whatever the text field holds when editing stops.
     */
    public Object getCellEditorValue() {
      return component.getSQL();
    }

  }

  /**
   * Editor component with the text field in the center and an edit button on the east edge.
   */
  private class SQLEditorPanel extends JPanel {
    private SQLEditorPanel() {
      jbInit();

    }

    private void jbInit() {
      setLayout(new BorderLayout());
      tfTemplate = new JTextField();
      tfTemplate.setEditable(true);
      Document doc = tfTemplate.getDocument();
      if (doc != null) {
        // Turning off newline filtering keeps line breaks in the field's document, so multi-line
        // templates set through setSQL or returned from the dialog are not collapsed into one
        // line.
        doc.putProperty("filterNewlines", Boolean.FALSE); //$NON-NLS-1$
        tfTemplate.setText(""); //$NON-NLS-1$
      }
      add(tfTemplate, BorderLayout.CENTER);
      JButton btn = new JButton(OracleIcons.getIcon("edit.png")); //$NON-NLS-1$
      add(btn, BorderLayout.EAST);
      btn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Builds a full IDE editor pane seeded with the field's current text, with current-line
          // highlighting and a line-number gutter shown as the scroll pane's row header.
          BasicEditorPane textField = EditorFactory.createIdeEditorPane();
          textField.setDocument(new BasicDocument("template.plsql")); //$NON-NLS-1$

          textField.setText(tfTemplate.getText());
          textField.installPlugin(new LineHighlightPlugin());
          LineGutterPlugin gutterPlugin = new LineGutterPlugin();
          textField.installPlugin(gutterPlugin);
          JScrollPane scrollPane = new JScrollPane(textField, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
              ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
          // Set the row header view to be the LineGutterPlugin
          scrollPane.setRowHeaderView(gutterPlugin);
          JPanel owner = new JPanel(new BorderLayout());
          owner.add(scrollPane, BorderLayout.CENTER);
          owner.setPreferredSize(new Dimension(200, 200));
          UIUtils.showPanelAsDialog(owner, oracle.dbtools.raptor.Messages.getString("CodeTemplatePanel.13"), null, 16); //$NON-NLS-1$
          // Copies the editor text back into the field once showPanelAsDialog returns. Its result
          // is not checked, so the text is taken back however the dialog closed.
          setSQL(textField.getText());
        }
      });
    }

    public String getSQL() {

      return tfTemplate.getText();
    }

    /**
     * Sets the text and tooltip together, so hovering shows the whole template.
     */
    public void setSQL(String sql) {

      tfTemplate.setText(sql);
      tfTemplate.setToolTipText(sql);
    }

  }

}
