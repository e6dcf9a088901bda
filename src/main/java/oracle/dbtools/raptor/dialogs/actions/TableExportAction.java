/*
 * Feeds the export wizard from either a selected database object or a result-grid JTable. An
 * ExtractListModel is built, from the DB object in launch or from the table in launchDlg, and
 * handed to the shared ExportWizMain instance through one of several launch modes. getMenu builds
 * a submenu with one item per registered format type. Choosing an item stores that type through
 * setArgs and opens the grid export for the current table. setTable resets the held state, so a
 * model built for an earlier table is not reused.
 */
package oracle.dbtools.raptor.dialogs.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.controls.grid.IResultSetTableModel;
import oracle.dbtools.raptor.dialogs.Messages;
import oracle.dbtools.raptor.export.wizard.ExportWizMain;
import oracle.dbtools.raptor.format.FormatRegistry;

public class TableExportAction extends AbstractMenuAction implements 
        ActionListener, ChangeListener {

    private JMenu _menu;
    private String _connName;
    private JTable _table;
    /**
     * Static, so it is shared by every instance; clearData resets it to false and
     * isExportInProgress reads it.
     */
    private static boolean isExportInProgress = false;
    /**
     * Passed as-is to every launch method, so any of them called before launch, launchDlg or
     * setListModel hands the wizard null.
     */
    private ExtractListModel _listModel = null;
    private ExportWizMain _exportWiz = null;

    public TableExportAction() {
        super();
    }

    public void clearData() {
        _connName = null;
        _table = null;
        setDBObject(null);
        setContext(null);
        isExportInProgress = false;
    }

    public void launchForDDL() {
        _exportWiz = ExportWizMain.getInstance();
        _exportWiz.launchForDDL(_listModel);
    }

    public void launchForData() {
        _exportWiz = ExportWizMain.getInstance();
        _exportWiz.launchForData(_listModel); 
    }

    public void launchForObjectGrid() {
        _exportWiz = ExportWizMain.getInstance();
        _exportWiz.launchForObjectGrid(_listModel);
    }
    
    public void launchForDataAndDDL() {
        _exportWiz = ExportWizMain.getInstance();
        _exportWiz.launchForDataAndDDL(_listModel);
    }

    @Override
    public void launch() {
        
        /* 
         * Build the list model from the selected DB object.
         */
        _listModel = new ExtractListModel(getDBObject());
        launchForData();
    }

    public void launchForGrid() {
        _exportWiz = ExportWizMain.getInstance();
        _exportWiz.launchForGrid(_listModel); 
    }
    
    public void launchDlg() {
        
        // A model is built only when none is held. The cast requires the table's model to
        // implement IResultSetTableModel, which supplies the connection name; any other model
        // throws ClassCastException. With both fields null, the wizard receives null.
        if (_listModel == null && _table != null) {
            _listModel = new ExtractListModel(_table,
                                              ((IResultSetTableModel)_table.getModel()).getConnectionName());
        }
        _exportWiz = ExportWizMain.getInstance();
        _exportWiz.launchForGrid(_listModel);
    }
    
    @Override
    public void actionPerformed(ActionEvent event) {
        
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        
    }

    /**
     * The JMenu is created only once; its items are rebuilt on every call, one per registered
     * format type.
     */
    public JMenu getMenu() {
        if (_menu==null){
            _menu = new JMenu(Messages.getString("TableExportAction.109"));
        }
        _menu.removeAll();
        // The raw double cast lets the registry's list be read as List<String>; an element that is
        // not a String throws ClassCastException in the loop.
        for (final String t : (List<String>) (List) FormatRegistry.getTypes()) {
             JMenuItem item = new JMenuItem(t);
             // Only the component name carries the trailing "..."; the visible text is the bare
             // type.
             item.setName(t+"...");
             item.addActionListener(new ActionListener() {
                 @Override
            public void actionPerformed(ActionEvent e) {
                     // Each listener captures its own final loop value, so an item always passes
                     // the type it was created for.
                     setArgs(t);
                     launchDlg();
                 };
             });
             _menu.add(item);
         }
        
        return _menu;
    }

    public ExtractListModel getListModel() {
        return _listModel;
    }

    public void setListModel(ExtractListModel listModel) {
        this._listModel = listModel;
    }

    /**
     * Clears the connection name, DB object, context, list model and shared export flag before
     * the new table is stored.
     */
    public void setTable(JTable table) {
        clearData();
        // clearData does not touch the list model, so it is nulled here, making the next launchDlg
        // build a model from the new table.
        _listModel = null;
        _table = table;
    }

    public JTable getTable() {
        return _table;
    }

    public String getConnName() {
        return _connName;
    }

    public static boolean isExportInProgress() {
        return isExportInProgress;
    }

}
