/*
 * Fetches a cloud REST resource for one viewer detail over the named connection's Session and
 * shows it either as a read-only table (TABLE and VTABLE styles) or as a read-only code editor
 * listing the "ddl" values (CODE style). buildUI creates the view for the current style only when
 * none exists yet. setDetails swaps the URI and style without touching the view, and refresh then
 * rebuilds the view if needed and loads the data. Table rows are parsed by RowDataHandler, and
 * once they are loaded, the table's row and column headers are announced to listeners as
 * property-change events. Session errors are logged and shown in an exception dialog on the event
 * thread.
 */
package oracle.dbtools.raptor.oviewer.jsoneditor;

import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.jr.ob.JSON;
import com.fasterxml.jackson.jr.stree.JrsArray;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.ide.net.URIFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.http.JsonObjectHandler;
import oracle.dbtools.http.JsonParserHandler;
import oracle.dbtools.http.Session;
import oracle.dbtools.http.SessionException;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.cloud.connection.CConnections;
import oracle.dbtools.raptor.cloud.navigator.CloudViewerDetail;
import oracle.dbtools.raptor.cloud.navigator.ExceptionDialogRunnable;
import oracle.dbtools.raptor.cloud.navigator.ViewerStyle;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.oviewer.cloud.BasicCloudEditor;
import oracle.dbtools.raptor.phighlight.HighlightEditorPlugin;
import oracle.dbtools.util.Logger;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.EditorProperties;
import oracle.javatools.editor.gutter.Gutter;
import oracle.javatools.editor.gutter.GutterClickListener;
import oracle.javatools.editor.gutter.LineGutterPlugin;
import oracle.javatools.ui.table.GenericTable;

public class JSONComponent {

    private String _uriString;
    private String _conName;
    private ViewerStyle _style;

    /**
     * The current view, either the GenericTable or a BasicEditorPane; it stays null until buildUI
     * runs.
     */
    private JComponent _comp;
    /**
     * Created lazily by getScrollableUI to wrap the code editor; refresh clears it when it
     * rebuilds the editor.
     */
    protected JScrollPane _sp;

    private GenericTable _table;
    /**
     * Replaced with a new model on every table load.
     */
    private DefaultTableModel _model;

	public TableModel getTableModel() {
		return _model;
	}

    
    public JSONComponent(CloudViewerDetail detail, String conName) {
        _uriString = detail.getUriString();
        _conName = conName;
        _style = detail.getStyle();
        buildUI();
    }
    
    public void setDetails(CloudViewerDetail detail) {
        // Only the URI and style change here; the existing view is kept until refresh adapts it.
        _uriString = detail.getUriString();;
        _style = detail.getStyle();
    }

    public String getConName() {
        return _conName;
    }

    public void setConName(String conName) {
        _conName = conName;
    }

    public Component getComp() {
        return _comp;
    }

    JComponent getUI() {
        // buildUI returns at once when a view already exists, so this just hands back the current
        // view.
        buildUI();
        return _comp;
    }

    /**
     * get the ui to display
     * @return the component, wrapped in a scroll pane for the code editor
     */
    JComponent getDisplayUI() {
        buildUI();
        JComponent ui;
        // editor (we want scrollable)
        // Not table as we put it this scroll pane, and GenericTable is already scrollable
        if (!(_comp instanceof BasicEditorPane)) {
            // A table is returned as is, because GenericTable already scrolls.
            ui = _comp;
        } else {
            ui = getScrollableUI();
        }
        return ui;
    }
    
    boolean isScrollable() {
        // False only for the code editor, which this class wraps in its own scroll pane.
        return !(_comp instanceof BasicEditorPane);
    }
    
    JComponent getScrollableUI() {
        // One scroll pane per editor, reused on every call; buildUI already creates it when it
        // installs the line gutter as row header.
        if (_sp == null) {
            _sp = new JScrollPane(_comp);
        }
        return _sp;
    }

    public Component getScrollableLeftMargin() {
        // Only the table has row and column headers to offer; for the editor both methods return
        // null.
        if (_comp instanceof GenericTable) {
            return ((GenericTable) _comp).getRowHeader();
        }
        return null;
    }

    public Component getScrollableTopMargin() {
    	if (_comp instanceof GenericTable) {
            return ((GenericTable) _comp).getTableHeader();
        }
        return null;
    }


    
    public void refresh() {
        // For table styles, buildTable returns the existing table and loadTableData gives it a new
        // model. For CODE, a view that is not an editor, for example after the style changed from
        // a table, is discarded together with its scroll pane and rebuilt. Any other style loads
        // nothing.
        if (_style == ViewerStyle.TABLE || _style == ViewerStyle.VTABLE) {
            _comp = buildTable();
            loadTableData();
        } else if (_style == ViewerStyle.CODE) {
            if (!(_comp instanceof BasicEditorPane)) {
                _comp = null;
                _sp = null;
                buildUI();
            }
			((BasicEditorPane) _comp).setEditable(true);
            try {
                // With no session under this name nothing is queried, and the editor keeps its
                // previous text.
                Session connection = CConnections.getInstance().getConnection(_conName,false);
                if (connection != null) {
                    URI uri = new URI(_uriString);
                    // The handler expects the response's "items" to be an array. It writes each
                    // element's "ddl" value as JSON text followed by a newline, so items
                    // [{"ddl":"create x"}] give the line "create x" in quotes, because
                    // JSON.std.asString serializes the node.
                    String text = connection.executeQuery(uri, new JsonObjectHandler<String>() {
                        
                        @Override
                        protected String build(TreeNode record) throws IOException {
                            TreeNode items = record.path("items");
                            StringBuilder buffer = new StringBuilder();
                            Iterator iterator = ((JrsArray) items).elements();
                            while (iterator.hasNext()) {
                                TreeNode row = (TreeNode) iterator.next();
                                buffer.append(JSON.std.asString(row.path("ddl")));
                                buffer.append("\n");
                            }
                            return buffer.toString();
                        }
                
                        
                    });

                    ((BasicEditorPane) _comp).setText(text);
                }
            } catch (SessionException e) {
              Logger.warn(BasicCloudEditor.class, e.getMessage());
              Throwable t = e.getCause();
              // The dialog shows the exception's cause when there is one, otherwise the exception
              // itself.
              if(t == null)
            	  t = e;
              Runnable r = new ExceptionDialogRunnable(DatabaseNavigatorResources.getString("CONNECTION_FILTER_CONNECT_ERROR"), t);
              // On the event thread the dialog runs at once; from any other thread it is posted
              // with invokeLater.
              if (SwingUtilities.isEventDispatchThread()) {
            	  r.run();
            } else {
                try {
                  SwingUtilities.invokeLater(r);
              } catch (Exception e1) {
              }
            } } catch (URISyntaxException e) {
              Logger.warn(BasicCloudEditor.class, e.getMessage());
            }
			((BasicEditorPane) _comp).setEditable(false);
        }
    }


	/**
	 * Created and attached only once, so repeated calls to buildTable do not add duplicate
	 * listeners to the table.
	 */
	MouseListener dblClick;
    private JComponent buildTable() {
        if (_table == null) {
            _table = new GenericTable();
        }
        if (dblClick == null){
            dblClick =  new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Only a double click with the left button opens the cell popup.
                    if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1){
                        popupCurrentCell(e.getPoint());
                    }
                }
            };
            _table.addMouseListener(dblClick);
        }
        // These settings are applied again on every call, including reuse of an existing table.
        _table.setColumnSelectorAvailable(false);
        _table.setColumnSelectionAllowed(false);
        _table.setAutoResizeMode(GenericTable.AUTO_RESIZE_ALL_COLUMNS);
        return _table;
    }

    private void loadTableData() {

		//  allow create of model without refresh data and columns
        _model = new DefaultTableModel()
        {
			private static final long serialVersionUID = 1L;

				@Override
				public boolean isCellEditable(int rowIndex, int mColIndex)
                {
                    return false;
                }
        };
        // The model is installed before the query, so a failed, empty or connectionless load
        // leaves an empty table.
        _table.setModel(_model);

        try {
            Session connection = CConnections.getInstance().getConnection(_conName,false);
            if (connection != null) {
                URI uri = URIFactory.newURI(_uriString);
                // The style picks the parse: TABLE gives one row per item, VTABLE gives Name and
                // Value rows per field.
                JsonParserHandler<List<RowDataHandler.Row>> tableRowHandler = RowDataHandler.getHandler(_style);
                List<RowDataHandler.Row> records = connection.executeQuery(uri, tableRowHandler);
                int rowCount = records.size();
                if (rowCount > 0) {
                    // Columns are ordered by first appearance across all rows. Rows {a,b} and
                    // {b,c} give columns a, b, c, and getData fills missing cells with "", giving
                    // a, b, "" and "", b, c.
                    ArrayList<String> colheads = new ArrayList<String>();
                    for (RowDataHandler.Row row : records) {
                        for (RowDataHandler.Column col : row.getColumns()) {
                            if (!colheads.contains(col.getName())) {
                                colheads.add(col.getName());
                                _model.addColumn(col.getName());
                            }
                        }
    
                    }
                    for (RowDataHandler.Row row : records) {
                        Vector rowData = row.getData(colheads);
                        _model.addRow(rowData);
                    }
                    _model.fireTableDataChanged();
					// Posted to the event thread after the model change; because the old value is
					// null, PropertyChangeSupport fires even when the header objects are
					// unchanged.
					SwingUtilities.invokeLater(() -> {
						JSONComponent.this.firePropertyChangeEvent("scrollable_left_margin", null, _table.getRowHeader());
						JSONComponent.this.firePropertyChangeEvent("scrollable_top_margin", null,	_table.getTableHeader());
					});
                }
            }
        } catch (SessionException e) {
			Logger.warn(BasicCloudEditor.class, e.getMessage());
			Throwable t = e.getCause();
			if(t == null)
				t = e;
			Runnable r = new ExceptionDialogRunnable(DatabaseNavigatorResources.getString("CONNECTION_FILTER_CONNECT_ERROR"), t);
			if (SwingUtilities.isEventDispatchThread()) {
				r.run();
            } else {
                try {
                  SwingUtilities.invokeLater(r);
              } catch (Exception e1) {
              }
            }
         }

      }


	/**
	 * Popup a resizable text area to show cell contents
	 * 
	 * @param point
	 */
	private void popupCurrentCell(Point point) {
		// The cell under the click point is used; a null value is shown as empty text.
		int row = _table.rowAtPoint(point);
		int col = _table.columnAtPoint(point);
		Object val = _table.getValueAt(row, col);
		String title = _table.getColumnName(col);

		JTextArea text = new JTextArea();
		text.setText(val == null ? "" : val.toString());
		text.setEditable(false);
		JScrollPane scroll = new JScrollPane(text);
		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.add(scroll, BorderLayout.CENTER);
		// The dialog is parented on the table and titled with the column name; its text area is
		// read-only and resizable.
		JEWTDialog dialog = OnePageWizardDialogFactory.createJEWTDialog(_table, listPanel, null, title, 2);
		dialog.setMinimumSize(new Dimension(300, 120));
		WizardLauncher.runDialog(dialog);
	}
    
    
    private void buildUI() {
        // Returns at once when a view already exists; to change the kind of view, a caller must
        // clear _comp first, as refresh does.
        if (_comp != null)
            return;
        if (_style == ViewerStyle.TABLE || _style == ViewerStyle.VTABLE) {
            // The table is only built here; its data arrives in refresh.
            _comp = buildTable();
        } else if (_style == ViewerStyle.CODE) {
            // The code view is an IDE editor pane with a line gutter and a highlighting plugin,
            // starting empty and read-only on a white background.
            BasicEditorPane ep = EditorFactory.createIdeEditorPane();
            _comp = ep;
            ep.setText("");
            ep.setDocument(new BasicDocument("foo.plsql"));
            LineGutterPlugin lineGutterPlugin = new LineGutterPlugin();
            HighlightEditorPlugin editorPlugin = new HighlightEditorPlugin();
            ep.installPlugin(lineGutterPlugin);
            ep.installPlugin(editorPlugin);
            ((BasicEditorPane) _comp).setText("");
            ((BasicEditorPane) _comp).setEditable(false);

			((BasicEditorPane) _comp).setBackground(Color.WHITE);

            ((JScrollPane)getScrollableUI()).setRowHeaderView(lineGutterPlugin);
            // The context menu has one item, which toggles line numbers.
            final JPopupMenu _gridCtxMenu = new JPopupMenu(Messages.getString("DisplayCodeEditor.3"));//$NON-NLS-1$
            JMenuItem lineNumbers = new JMenuItem(Messages.getString("DisplayCodeEditor.4"));
            _gridCtxMenu.add(lineNumbers);
            lineNumbers.addActionListener(new ActionListener() {
			    @Override
			    public void actionPerformed(ActionEvent e) {
		            EditorProperties eprops = EditorProperties.getProperties();
		            // Flips the boolean "show-line-numbers" in the editor properties returned by
		            // EditorProperties.getProperties().
		            eprops.putBooleanProperty("show-line-numbers", !eprops.getBooleanProperty("show-line-numbers"));
			    }
            });
            // Clicking any gutter line opens the menu at the click position.
            lineGutterPlugin.addGutterClickListener(new GutterClickListener() {
				public void lineClicked(final Gutter gutter, final int lineNumber, final MouseEvent e) {
					final Gutter g = gutter;
					g.hashCode();
					_gridCtxMenu.show(lineGutterPlugin, e.getX(), e.getY());
				}
            });
            ((JScrollPane)getScrollableUI()).getRowHeader().addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(final MouseEvent e) {
                    // A middle or right button press on the row header also opens the menu.
                    if ((e.getModifiers() & InputEvent.BUTTON2_MASK) != 0 || (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
                    {
                        _gridCtxMenu.show(lineGutterPlugin, e.getX(), e.getY());
                    }
                }
            });


        }
    }
    
    /**
     * Listener registry; JSONBasedEditor subscribes here to receive the margin events.
     */
    private final PropertyChangeSupport _listenerList = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        _listenerList.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        _listenerList.removePropertyChangeListener(listener);
    }

    protected final void firePropertyChangeEvent(final String propertyName, final Object oldValue, final Object newValue) {
        _listenerList.firePropertyChange(propertyName, oldValue, newValue);
    }
}
