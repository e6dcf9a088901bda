/*
 * Lets a wizard page move the columns read from an import file between an available list and an
 * ordered chosen list. It uses a Shuttle with a plain picker on the left and a reorderable picker
 * on the right. onEntry reads the shared ImportProperties from the traversal context, decides what
 * each side starts with, and adds the data preview component at the bottom. onExit writes both
 * lists back and marks a LoadField for loading when its source column name is among the chosen
 * ones. List changes re-enable the wizard buttons, with the second flag true only while the chosen
 * list is non-empty.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import oracle.bali.ewt.shuttle.ListPicker;
import oracle.bali.ewt.shuttle.ReorderableListPicker;
import oracle.bali.ewt.shuttle.Shuttle;
import oracle.bali.ewt.shuttle.ShuttleEvent;
import oracle.bali.ewt.shuttle.ShuttleListener;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class ColumnShuttlePanel extends DefaultTraversablePanel {

    /**
     * File columns read on the latest onEntry; they fill the chosen side when no earlier selection
     * exists.
     */
    private Column[] columns;
    private static final long serialVersionUID = 1491043340600879948L;
    private static final String HTMLCONTENT = "text/html";
    private DefaultListModel fromModel;
    private DefaultListModel toModel;
    private JList fromList;
    private JList toList;
    private ListPicker fromPicker;
    private ReorderableListPicker toPicker;
    private JPanel _shuttlePanel = new JPanel();
    private DataPreviewGizmo _dataGizmo;
    private TraversableContext m_ctx;
    /**
     * Set at the end of the first onEntry, so the no-selection branch clears the second button
     * flag only on later entries.
     */
    private boolean m_init = false;
    private ImportProperties _iProps;
    
    /**
     * Renderers are set after createShuttle because that method is what creates both lists.
     */
    public ColumnShuttlePanel() {
        super();
        setLayout(new BorderLayout());
        add(createInstructions(), BorderLayout.NORTH);
        add(createShuttle(), BorderLayout.CENTER);
        fromList.setCellRenderer(new SourceColumnRenderer());
        toList.setCellRenderer(new SourceColumnRenderer());
    }
    
    private JTextPane createInstructions() {
        JTextPane tp = new JTextPane();
        tp.setText(DataImportArb.getString("SHUTTLE_INFO"));
        tp.setEditable(false);
        tp.setOpaque(false); 
        tp.setRequestFocusEnabled(false);
        tp.setFocusable(false);
        return tp;
    }

    /**
     * Shows the panel alone in a frame; with no onEntry call the chosen list is still empty when
     * getSelected runs, so the loop prints nothing.
     */
    public static void main(String[] args) {
        ColumnShuttlePanel p = new ColumnShuttlePanel();
        JFrame j = new JFrame("ColumnShuttle");
        j.setLayout(new GridBagLayout());
        j.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        j.getContentPane().setLayout(new GridLayout(1, 1));
        j.getContentPane().add(p);
        j.setSize(p.getPreferredSize());
        j.setLocationRelativeTo(null);
        j.setVisible(true);
        Column[] cols = p.getSelected();
        if (cols != null) {
            for (int i = 0; i < cols.length; i++) {
                System.out.println(cols[i]);
            }
        }
    }

    private Shuttle createShuttle() {
        Shuttle s = new Shuttle();

        fromModel = new DefaultListModel();
        toModel = new DefaultListModel();

        fromList = new JList();
        toList = new JList();
        // This listener and fixButtons both read m_ctx, so they rely on onEntry having run before
        // any selection or shuttle event.
        toList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (toModel.size() <= 0) {
                    m_ctx.getWizardCallbacks().wizardEnableButtons(true, false, false);
                }
                else {
                    m_ctx.getWizardCallbacks().wizardEnableButtons(true, true, false);
                }
            }
        });
        
        fromPicker = new ListPicker(fromList);
        toPicker = new ReorderableListPicker(toList);

        s.setToPicker(toPicker);
        s.setFromPicker(fromPicker);

        fromList.setModel(fromModel);
        toList.setModel(toModel);

        s.addShuttleListener(new ShuttleListener() {
            public void shuttleItemsMoved(ShuttleEvent shuttleEvent) {
                fixButtons();
            }

            public void shuttleItemsRemoved(ShuttleEvent shuttleEvent) {
                fixButtons();
            }

            public void shuttleItemsReordered(ShuttleEvent shuttleEvent) {
                fixButtons();
            }
        });

        s.add(new JLabel(DataImportArb.getString("SHUTTLE_AVAIL_COLUMNS")), "FromHeader");
        s.add(new JLabel(DataImportArb.getString("SHUTTLE_CHOSEN_COLUMNS")), "ToHeader");

        return s;
    }
    
    /**
     * The second flag follows the chosen list size: size 0 gives (true, false, false), size 3
     * gives (true, true, false).
     */
    private void fixButtons() {
        if (toModel.size() <= 0) {
            m_ctx.getWizardCallbacks().wizardEnableButtons(true, false, false);
        }
        else {
            m_ctx.getWizardCallbacks().wizardEnableButtons(true, true, false);
        }
    }

    /**
     * Clears both sides and refills them in array order; a null array leaves that side empty, so
     * populateShuttle(null, cols) puts every column on the chosen side.
     */
    public void populateShuttle(Column[] fromSide, Column[] toSide) {
        fromModel.removeAllElements();
        toModel.removeAllElements();

        if (fromSide != null) {
            for (int i = 0; i < fromSide.length; i++) {
                fromModel.add(i, fromSide[i]);
            }
        }

        if (toSide != null) {
            for (int i = 0; i < toSide.length; i++) {
                toModel.add(i, toSide[i]);
            }
        }
    }

    /**
     * Copies the chosen list in its current display order, including any reordering; returns an
     * empty array, not null, when nothing is chosen.
     */
    public Column[] getSelected() {
        Column[] columns = new Column[toModel.getSize()];
        for (int i = 0; i < toModel.getSize(); i++) {
            columns[i] = (Column)toModel.get(i);
        }
        return columns;
    }

    /**
     * Copies whatever remains on the available side, in display order.
     */
    public Column[] getSelectableColumns() {
        Column[] columns = new Column[fromModel.getSize()];
        for (int i = 0; i < fromModel.getSize(); i++) {
            columns[i] = (Column)fromModel.get(i);
        }
        return columns;
    }

    /**
     * Three start states. Returning with direction 2 and a saved selection restores both saved
     * lists unchanged. Any other entry with a saved selection rebuilds the chosen side from the
     * current LoadFile. With no saved selection, every file column starts on the chosen side and
     * nothing is available.
     */
    public void onEntry(TraversableContext ctx) {
        m_ctx = ctx;
        _iProps = (ImportProperties)m_ctx.get("IMPORT_PROPERTIES");
        
        m_ctx.getWizardCallbacks().wizardEnableButtons(true, true, false);
        ((Integer)_iProps.get(ImportKeys.LOAD_METHOD)).intValue();
        columns = (Column[]) _iProps.get(ImportKeys.FILE_COLUMNS);
        Column[] selCols = (Column[]) _iProps.get(ImportKeys.SELECTED_COLUMNS);

        if ((ctx.getDirection() == 2) && (selCols != null) && (selCols.length > 0)) {
            populateShuttle((Column[]) _iProps.get(ImportKeys.SELECTABLE_COLUMNS), selCols);
            m_ctx.getWizardCallbacks().wizardEnableButtons(true, true, false);
        }
        else if ((selCols != null) && (selCols.length > 0)) {
            // Saved columns are looked up by source column name so the chosen side holds the
            // LoadFile's current Column objects; names with no field are dropped. For saved names
            // A, B, C where the file has only A and C, the chosen side gets A's and C's columns in
            // that order.
            ArrayList<Column> cols = new ArrayList<Column>();
            LoadFile f = (LoadFile)_iProps.get(ImportKeys.LOAD_FILE);
            for (Column c : selCols) {
                LoadField field = f.getFieldByName(c.getSourceColumnName());
                if (field != null) {
                    cols.add(field.getColumn());
                }
            }
            Column[] colsToPrefill = new Column[cols.size()];
            for (int i = 0; i < cols.size(); i++) {
                colsToPrefill[i] = cols.get(i);
            }
            populateShuttle((Column[]) _iProps.get(ImportKeys.SELECTABLE_COLUMNS), colsToPrefill);
            m_ctx.getWizardCallbacks().wizardEnableButtons(true, true, false);
        }
        else {
            populateShuttle(null, columns);
            // Only later entries with no saved selection clear the second flag; on the first entry
            // the (true, true, false) state set above stays.
            if ((m_init) && (selCols == null)) {
                m_ctx.getWizardCallbacks().wizardEnableButtons(true, false, false);
            }
        }

        // The preview component comes from the shared properties and is placed in the south slot
        // on every entry.
        _dataGizmo = (DataPreviewGizmo) _iProps.get(ImportKeys.GIZMO);
        _dataGizmo.setPreferredSize(new Dimension(150,100));
        _dataGizmo.setSize(_dataGizmo.getPreferredSize());
        m_init = true;

        add(_dataGizmo, BorderLayout.SOUTH);
    }

    /**
     * SELECTED_COLUMNS must be stored before the loop, because isSelected reads it back from the
     * properties rather than from the list model.
     */
    public void onExit(TraversableContext traversableContext) throws TraversalException {
        _iProps = (ImportProperties) traversableContext.get("IMPORT_PROPERTIES");
        _iProps.put(ImportKeys.SELECTED_COLUMNS, getSelected());
        _iProps.put(ImportKeys.SELECTABLE_COLUMNS, getSelectableColumns());

        LoadFile loadFile = (LoadFile) _iProps.get(ImportKeys.LOAD_FILE);
        for (LoadField f : (List<LoadField>) (List) loadFile.getFields()) {
            f.isLoad(isSelected(f));
        }
    }
    
    /**
     * Matches by source column name, not by object identity, so a field counts as selected when
     * any chosen column has the same source name.
     */
    private boolean isSelected(LoadField f) {
        Column[] selCols = (Column[]) _iProps.get(ImportKeys.SELECTED_COLUMNS);
        Column c = f.getColumn();
        for (Column col : selCols) {
            if (c.getSourceColumnName().equals(col.getSourceColumnName())) {
                return true;
            }
        }
        return false;
    }
}
