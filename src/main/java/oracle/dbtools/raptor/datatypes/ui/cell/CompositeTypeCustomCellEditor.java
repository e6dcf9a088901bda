/*
 * Edits structured values as a tree table shown in the base dialog. The inline cell uses a
 * NoEditCellEditor. configure builds a fresh edit panel for the data type, and the four hooks move
 * values between that panel's model and the cell. In the panel, column 1 of each row gets an
 * editor and renderer chosen from the row's data type in column 2. A right-click menu adds,
 * inserts, duplicates or deletes elements of table-typed nodes, with each action enabled from the
 * current selection.
 */
package oracle.dbtools.raptor.datatypes.ui.cell;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.StructureType;
import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.dbtools.raptor.datatypes.ui.DataValueUtils;
import oracle.dbtools.raptor.datatypes.ui.control.JTreeTable;
import oracle.dbtools.raptor.datatypes.ui.model.CompositeTypeTableModel;
import oracle.dbtools.raptor.datatypes.values.NamedDataValue;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.javatools.icons.OracleIcons;

public class CompositeTypeCustomCellEditor
  extends BaseCustomCellEditor
{
    // ---------- inner classes ----------

    protected class CompositeTypeEditPanel
     extends JPanel
    {
        /**
         * The tree table is assigned after the menu items are built, but their listeners only read
         * it when fired, so it is set by then.
         */
        protected JTreeTable treetable;
        protected CompositeTypeTableModel model;
        protected int sqlType;
        protected Object descriptor;
        /**
         * Combined with the model's own flag in isEditable; the menu appears only when both allow
         * editing.
         */
        protected boolean editable;
        protected JPopupMenu popupMenu;
        protected JMenuItem addItem;
        protected JMenuItem deleteItem;
        protected JMenuItem insertItem;
        protected JMenuItem dupItem;

        public CompositeTypeEditPanel( int sqlType, Object descriptor)
        {
            super();

            // The descriptor is cast to DataType here, so callers must pass a DataType even though
            // the parameter is an Object.
            model   = new CompositeTypeTableModel((DataType)descriptor);
            this.sqlType = sqlType;
            this.descriptor = descriptor;
            this.editable = true;
            popupMenu  = new JPopupMenu();
            // The label's mnemonic marker is stripped from the text, and the mnemonic key is
            // passed to the item separately.
            addItem  = new JMenuItem( StringUtils.stripMnemonic(ControlsArb.getString("BUTTON_ADD")), StringUtils.getMnemonicKeyCode(ControlsArb.getString("BUTTON_ADD")));
            addItem.addActionListener( new ActionListener()
                                        { public void actionPerformed( ActionEvent e )
                                          {
                                            // getSelectionPath gives the first selected path; the
                                            // menu enables Add only when exactly one node is
                                            // selected and that node is a table, so the element is
                                            // appended under it.
                                            model.addElement(treetable.getTree().getSelectionPath().getLastPathComponent());
                                          }
                                        });
            popupMenu.add(addItem);
            insertItem  = new JMenuItem( StringUtils.stripMnemonic(ControlsArb.getString("BUTTON_INSERT")), StringUtils.getMnemonicKeyCode(ControlsArb.getString("BUTTON_INSERT")));
            insertItem.addActionListener( new ActionListener()
                                            { public void actionPerformed( ActionEvent e )
                                              { TreePath[] paths = treetable.getTree().getSelectionPaths();
                                                  Object parent =  null;
                                                  List children = new ArrayList();
                                                  for(TreePath path : paths) {
                                                      if (parent == null) {
                                                          // The parent path is non-null here because the menu
                                                          // disables this item when the first selected node
                                                          // has no parent.
                                                          parent =  path.getParentPath().getLastPathComponent();
                                                      }
                                                      children.add(path.getLastPathComponent());
                                                  }
                                                  // parent stays null only when no paths were
                                                  // selected, and then nothing is inserted.
                                                  if (parent!= null) {
                                                    model.insertElements(parent,children);
                                                  }
                                              }
                                            });
            popupMenu.add(insertItem);
            dupItem  = new JMenuItem( StringUtils.stripMnemonic(ControlsArb.getString("BUTTON_DUPLICATE")), StringUtils.getMnemonicKeyCode(ControlsArb.getString("BUTTON_DUPLICATE")));
            dupItem.addActionListener( new ActionListener()
                                          { public void actionPerformed( ActionEvent e )
                                            {TreePath[] paths = treetable.getTree().getSelectionPaths();
                                                Object parent =  null;
                                                List children = new ArrayList();
                                                for(TreePath path : paths) {
                                                    if (parent == null) {
                                                        parent =  path.getParentPath().getLastPathComponent();
                                                    }
                                                children.add(path.getLastPathComponent());
                                                }
                                                if (parent != null) {
                                                    model.dupElements(parent,children);
                                                }
                                            }
                                          });
            popupMenu.add(dupItem);

            deleteItem  = new JMenuItem( StringUtils.stripMnemonic(ControlsArb.getString("BUTTON_DELETE")), StringUtils.getMnemonicKeyCode(ControlsArb.getString("BUTTON_DELETE")));
            deleteItem.addActionListener( new ActionListener()
                                            { public void actionPerformed( ActionEvent e )
                                              { TreePath[] paths = treetable.getTree().getSelectionPaths();
                                                  Object parent =  null;
                                                  List children = new ArrayList();
                                                  for(TreePath path : paths) {
                                                      if (parent == null) {
                                                          parent =  path.getParentPath().getLastPathComponent();
                                                      }
                                                      children.add(path.getLastPathComponent());
                                                  }
                                                  if (parent != null) {
                                                    model.removeElements(parent, children);
                                                  }
                                            }
                                            });
            popupMenu.add(deleteItem);
            // This subclass sizes the viewport to the whole table and picks the editor and
            // renderer for each cell from the row's data type.
            treetable   = new JTreeTable(model) {
                                                    public Dimension getPreferredScrollableViewportSize()
                                                    {
                                                        // The scroll pane's preferred viewport then follows
                                                        // the table's full preferred size instead of a fixed
                                                        // default.
                                                        return getPreferredSize();
                                                    }

                                                    public TableCellEditor getCellEditor(int row, int column)
                                                    {
                                                        // Only the value column gets a type-specific editor.
                                                        // Column 2 holds the row's DataType, and a row with
                                                        // no type falls back to the default editor.
                                                        if (column==1) {
                                                            DataType dt = (DataType)getValueAt(row, 2);
                                                            if (dt != null) {
                                                                // Any structure other than PRIMITIVE counts as
                                                                // structured, which includes TABLE.
                                                                boolean structured = dt.getStructureType() != StructureType.PRIMITIVE;
                                                                List<DataValue> choices = new LinkedList<DataValue>();
                                                                // The row's choices are copied into a new list,
                                                                // which is passed to the editor factory.
                                                                choices.addAll(getChoices(row, column));
                                                                DataValue dv = dt.getDataValue(getValueAt(row, column));
                                                                Properties prop = new Properties();
                                                                // structured values are edited through the popup menu, not the edit button
                                                                prop.setProperty(DISABLE_EDIT_BUTTON,""+structured);
                                                                return DataValueUtils.getTableCellEditor(dv, choices, prop);
                                                            }
                                                        }
                                                        return super.getCellEditor(row, column);
                                                    }

                                                    public TableCellRenderer getCellRenderer(int row, int column)
                                                    {
                                                        // Column 0 keeps the tree renderer supplied by
                                                        // JTreeTable, which draws the hierarchy.
                                                        if (column == 0) {
                                                            return super.getCellRenderer(row, column);
                                                        } else if (column==1) {
                                                            DataType dt = (DataType)getValueAt(row, 2);
                                                            if (dt != null) {
                                                                return DataValueUtils.getTableCellRenderer(dt.getDataValue(getValueAt(row, column)));
                                                            } else {
                                                                // A row without a DataType, and any column after 1,
                                                                // gets a new plain renderer on every call.
                                                                return new DefaultTableCellRenderer();
                                                            }
                                                        } else {
                                                            return new DefaultTableCellRenderer();
                                                        }
                                                    }

                                                    // Builds the drop-down choices for a row, each
                                                    // wrapped with the row name from column 0. The order
                                                    // is the type's value for EMPTY input, then every
                                                    // enumeration value, then the type's null value.
                                                    private List<DataValue> getChoices(int row, int column) {
                                                        DataType dt = (DataType)getValueAt(row, 2);
                                                        String name = (String)getValueAt(row, 0);
                                                        List<DataValue> choices = new LinkedList<DataValue>();
                                                        DataValue v = dt.getDataValue(DataTypesUtil.EMPTY);
                                                        // The EMPTY-derived value is offered only when it
                                                        // exists and is not null.
                                                        if (v != null && !v.isNull() && !choices.contains(v)) {
                                                            choices.add(NamedDataValue.getNamedDataValue(name, v));
                                                        }
                                                        if (dt.isEnumeration()) {
                                                            // The raw cast lets the enumeration list be read as
                                                            // DataValue elements; it fails at use if they are
                                                            // not.
                                                            List<DataValue> options = (List<DataValue>) (List) dt.getEnumerationValues();
                                                            for(DataValue o : options) {
                                                                choices.add(NamedDataValue.getNamedDataValue(name, o));
                                                            }
                                                        }
                                                        DataValue m = dt.getDataValue(null);
                                                        // The null value is added last, unless choices
                                                        // already contains an equal entry.
                                                        if (!choices.contains(m)) {
                                                            choices.add(NamedDataValue.getNamedDataValue(name, m));
                                                        }
                                                        return choices;
                                                    }

                                                    private String getCellRenderer(Object o) {
                                                        if (o!=null && (o instanceof DataValue)) {
                                                            DataValue dv = (DataValue)o;
                                                            if (dv.getDataType().getStructureType() == StructureType.TABLE) {
                                                                List l = dv.getComponents();
                                                                if (l != null) {
                                                                    return "size "+l.size();
                                                                }
                                                            }
                                                        }

                                                        return "";
                                                    }

                                                };
            // The menu is shown from UIUtils' popup-trigger hook.
            treetable.addMouseListener(new UIUtils.MousePopupTriggerListener() {
                                            protected void doPopup(MouseEvent e) {
                                                if (treetable.isEditing()) {
                                                    final int currRow = treetable.getEditingRow();
                                                    final int column  = treetable.getEditingColumn();
                                                    final Rectangle r = treetable.getCellRect(currRow, column, false);
                                                    // stopCellEditing may refuse, for example when the
                                                    // value is invalid; the table then stays in edit
                                                    // mode.
                                                    if (!r.contains(e.getPoint())) { // stop editing when the click is outside the edited cell
                                                        treetable.getCellEditor().stopCellEditing();
                                                    }
                                                }
                                                // This is checked again because the stop above may
                                                // have ended editing or been refused.
                                                if (!treetable.isEditing()) {
                                                    // Right-clicking an unselected row selects only that
                                                    // row. Right-clicking inside an existing
                                                    // multi-selection keeps it, so the menu acts on all
                                                    // selected rows.
                                                    if (!isRowSelected(e)) {selectRow(e);}
                                                    if (CompositeTypeEditPanel.this.isEditable()) {
                                                        TreePath[] paths = treetable.getTree().getSelectionPaths();
                                                        // Add is enabled only for a single selected node of
                                                        // TABLE structure. For example, selecting one table
                                                        // node enables it, while selecting two nodes or one
                                                        // element does not.
                                                        boolean ena0 = paths != null && paths.length==1 && model.getStructureType(paths[0].getLastPathComponent()) == StructureType.TABLE;
                                                        // Delete, Insert and Duplicate start enabled for any
                                                        // non-empty selection and are then narrowed by the
                                                        // parent check below.
                                                        boolean ena1 = paths != null && paths.length > 0;

                                                        // rows can only be changed when all selected rows share the same table parent
                                                        if (ena1) {
                                                            // pp becomes the first selected node's parent path,
                                                            // and every other path is compared to it.
                                                            TreePath pp = null;
                                                            for(TreePath path : paths) {
                                                                TreePath ppTemp = path.getParentPath();
                                                                if (pp == null) {
                                                                    // The first node must have a parent, and that parent
                                                                    // must be a table. For example, selecting the root
                                                                    // or a field of a plain object disables the row
                                                                    // actions.
                                                                    if (ppTemp == null || model.getStructureType(ppTemp.getLastPathComponent()) != StructureType.TABLE) {
                                                                        ena1 = false;
                                                                        break;
                                                                    }
                                                                    pp = ppTemp;
                                                                }
                                                                // Parent paths are compared with !=, by reference.
                                                                // Selecting two elements of one table keeps the
                                                                // actions enabled, while mixing elements of two
                                                                // tables disables them.
                                                                if (ppTemp != pp) {
                                                                    ena1 = false;
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                        addItem.setEnabled(ena0);
                                                        deleteItem.setEnabled(ena1);
                                                        insertItem.setEnabled(ena1);
                                                        dupItem.setEnabled(ena1);
                                                        // The menu appears at the click point only when the
                                                        // panel is editable; otherwise the click only
                                                        // changes the selection.
                                                        popupMenu.show(e.getComponent(), e.getX(), e.getY());
                                                    }
                                                } else {
                                                    // If the edit could not be stopped, only the
                                                    // selection is updated and no menu is shown.
                                                    if (!isRowSelected(e)) {selectRow(e);}
                                                }
                                            }

                                            private int getFocusRow(MouseEvent e) {
                                                Point p = e.getPoint();
                                                // rowAtPoint returns -1 below the last row, and both
                                                // callers ignore a negative row.
                                                return treetable.rowAtPoint(p);
                                            }

                                            private boolean isRowSelected(MouseEvent e) {
                                                int row = getFocusRow(e);
                                                if (row >= 0) {
                                                    return treetable.getSelectionModel().isSelectedIndex(row);
                                                }
                                                return false;
                                            }

                                            private void selectRow(MouseEvent e) {
                                                int row = getFocusRow(e);
                                                if (row >= 0) {
                                                    treetable.getSelectionModel().setSelectionInterval(row, row);
                                                }
                                            }
                                        });

            // Custom icons are set only when the tree uses the default renderer; any other
            // renderer is left as it is.
            TreeCellRenderer tc= treetable.getTree().getCellRenderer();
            if (tc instanceof DefaultTreeCellRenderer) {
                DefaultTreeCellRenderer dtc = (DefaultTreeCellRenderer)tc;
                dtc.setLeafIcon(OracleIcons.getIcon("domain.png"));
                dtc.setOpenIcon(RaptorImagesArb.getIcon("TYPE_FOLDER"));
                dtc.setClosedIcon(RaptorImagesArb.getIcon("TYPE_FOLDER"));
            }

            // Several rows may be selected, even in separate ranges, so one menu action can affect
            // many elements.
            treetable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            // The table fills the whole viewport, so right-clicks below the last row still reach
            // the table's mouse listener.
            treetable.setFillsViewportHeight(true);
            // The editor and renderer overrides test column numbers 0 and 1 by position, so the
            // columns must not be moved.
            treetable.getTableHeader().setReorderingAllowed(false);

            JScrollPane scrollPane;
            scrollPane  = new JScrollPane();
            scrollPane.getViewport().add(treetable);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

            setLayout(new GridBagLayout());
            GridBagConstraints gc   = new GridBagConstraints();
            gc.gridx        = 0;
            gc.gridy        = 0;
            // The scroll pane fills the panel and takes all extra space in both directions.
            gc.fill         = gc.BOTH;
            gc.weightx      = 1;
            gc.weighty      = 1;
            add(scrollPane, gc);

            // resize
            setPreferredSize(new Dimension(320, 240));
        }

        public Object getValue()
        {
            return model.getValue();
        }

        public boolean isEditable()
        {
            // Editing needs both the panel flag, set through setEditable, and the model's own
            // permission.
            return editable && model.isEditable();
        }

        public void setEditable
          ( boolean val
          )
        {
            editable = val;
        }

        public void setValue
          ( Object v
          )
        {
            // The value is loaded at once, but the tree reload runs later on the event queue,
            // after the current event has finished.
            model.setValue(v);
            SwingUtilities.invokeLater(new Runnable() {
                                          public void run() {
                                              reload(model.getRoot());
                                          }
                                        });
        }

        private void ensureRowIsVisible
          ( int row
          )
        {
            if (row >= 0) {
                treetable.scrollRectToVisible(treetable.getCellRect(row, 0, true));
            }
        }

        protected void reload(Object paramNodesObj)
        { model.reloadChildren(paramNodesObj);
        };
    }

    // ---------- constructor & factory methods ----------

    public CompositeTypeCustomCellEditor()
    {
        // The inline part is a NoEditCellEditor; if its component cannot take focus, the base
        // class delegates focus to the edit button.
        super(new NoEditCellEditor());
    }


    public void configure
      ( DataType dt
      )
    {
        // A new panel and model are built on each configure call from the type's default SQL type
        // and the type itself, replacing any earlier panel.
        customEditorComponent = new CompositeTypeEditPanel( dt.getSqlDataType( ValueType.DEFAULT ), dt );
        super.configure(dt);
    }

    // ---------- overrides & implemented interfaces ----------

    protected JComponent getCustomEditorComponent()
    {
        return(customEditorComponent);
    }

    protected JComponent getCustomEditorFocusComponent()
    {
        // The same panel serves as the dialog content and as the component focused when the dialog
        // opens.
        return(customEditorComponent);
    }

    protected void setCustomEditorValue
      ( Object val
      )
    {
        // Loads the value into the model; the tree itself refreshes later on the event queue.
        customEditorComponent.setValue(val);
    }

    protected Object getCustomEditorValue()
    {
        return(customEditorComponent.getValue());
    }

    // ---------- data ----------

    // member data
    protected CompositeTypeEditPanel    customEditorComponent;

}
