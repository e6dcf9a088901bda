/*
 * Shows the rows returned by a cloud object's remote URI in a table. Each refresh finds the node
 * from the editor context, or from the first selection when the context has none. It skips the
 * work when that node still shows the same object, unless a refresh was requested. Otherwise it
 * installs a fresh table model, looks up a session by the object's connection name, runs the query
 * and fills columns and rows. The panel around the table is built lazily and rebuilt after
 * cleanUp.
 */
package oracle.dbtools.raptor.oviewer.cloud;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

import oracle.dbtools.http.Session;
import oracle.dbtools.http.SessionException;
import oracle.dbtools.raptor.cloud.connection.CConnections;
import oracle.dbtools.raptor.cloud.navigator.CloudObject;
import oracle.dbtools.raptor.navigator.IViewerNode;
import oracle.dbtools.raptor.oviewer.base.AsynchronousViewerEditor;
import oracle.dbtools.raptor.oviewer.jsoneditor.RowDataHandler;
import oracle.ide.Context;
import oracle.ide.model.Node;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.ui.table.GenericTable;

public class BasicCloudEditor extends AsynchronousViewerEditor { 


    private JPanel _gui = null;
       
    GenericTable _table;

    private CloudObject _current;
    private DefaultTableModel _model;
    
    public BasicCloudEditor() {
      super();
    }

    @Override
    public void update(Object arg0, UpdateMessage arg1) {
      // Every observer message triggers a refresh that is not forced, so it does nothing while the
      // object is unchanged.
      refreshDetails(false);
    }
    
    private void refreshDetails(boolean refreshRequest) {
      try {
        
        Context ctx = _context;
        Node n = ctx.getNode();
        if (n == null) {
          n = ((Node) ctx.getSelection()[0]);
        }

        // This compares references, so only the same CloudObject instance is skipped.
        if (!refreshRequest && _current != null && _current == (CloudObject) ((IViewerNode) (n)).getDBObject().getElement()) {
          return;
        }          

        CloudObject co = null;
        if (n instanceof IViewerNode) {
          co = (CloudObject) ((IViewerNode)n).getDBObject().getElement();
          _current = co;
        }
        if (_table == null) {
          _table = new GenericTable();
          _model = new DefaultTableModel();
          _table.setModel(_model);
        } else {
          // A new model on every refresh ensures that columns from the previous object do not
          // remain.
          _model = new DefaultTableModel();
          _table.setModel(_model);
        }
        
        String connectionID = co.getConnectionName();
        Session session = CConnections.getInstance().getConnection(connectionID, false);        
        // Without a session, the table stays empty.
        if (session != null) {
          List<RowDataHandler.Row> rows = session.executeQuery(co.getRemoteURI().toString(), RowDataHandler.getHandler());
          if (rows.size() > 0) {

            // Column headers come from the first row only; an empty result leaves the model with
            // no columns.
            for (RowDataHandler.Column c : rows.get(0).getColumns()) {
              _model.addColumn(c.getName());
            }            
            
            for (RowDataHandler.Row r : rows) {
              _model.addRow(r.getData());
            }
            
            _model.fireTableDataChanged();
          }
        }
      } catch (SessionException e) {
        e.printStackTrace();
      }
    }


    @Override
    protected JComponent createViewerUI() {
        if (_gui == null) {
            if (_table == null) {
              _table = new GenericTable();
              _model = new DefaultTableModel();
              _table.setModel(_model);
            }
            _gui = new JPanel();
            _gui.setLayout(new BorderLayout());
            _gui.add(_table, BorderLayout.CENTER);
        }
        refreshDetails(false);
        return _gui;
    }


    @Override
    protected void updateContent(boolean refreshRequest) {
      refreshDetails(refreshRequest);
    }


    @Override
    protected void cleanUp() {
      
      // Only the panel is dropped; the next createViewerUI rebuilds it around the existing table.
      _gui = null;
      
    }


    @Override
    public Object getPrintable() {

       return _gui;
    }
}
