/*
 * Abstract editor that shows the result of a subclass-supplied query() for the object behind a
 * PlSqlNode in a single ResultSetTable. open() registers the editor as a node listener and builds
 * a refresh action whose controller refreshes the table. getGUI creates the table lazily. It
 * promotes the query to its DBA form, derives bind values from the bind names in the query, opens
 * the grid modally, and adds refresh and object-action buttons to the top margin. update with a
 * null message drops the table, so the next getGUI rebuilds it and runs the query again.
 */
package oracle.dbtools.raptor.plsql;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.controls.grid.RaptorGridTaskWrapper;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction;
import oracle.dbtools.raptor.editors.AbstractDBEditor;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.RaptorQueryUtils;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.ToggleAction;
import oracle.ide.controls.ToolButton;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.db.DBException;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.util.ModelUtil;

public abstract class InfoPanel extends AbstractDBEditor {
    // Internal JTable Control.
	private ResultSetTable _tbl;
    private IdeAction _refreshAction;
    private IdeAction _toolbarAction;
    /**
     * MasterDetailPanel looks up the same command name, so both refresh actions share this id.
     */
    static final int REFRESH_EDITOR_CMD_ID =
        Ide.findOrCreateCmdID("Refresh_Tbl_Editor");


    public void open() {
        ((PlSqlNode)getContext().getNode()).addListener(this);
        _refreshAction = IdeAction.get(REFRESH_EDITOR_CMD_ID,
                                       null, Messages.getString("Refresh"), null, null, OracleIcons.getIcon("refresh.png"), null, true);

        _refreshAction.addController(new Controller() {


                @Override
                public boolean update(IdeAction ideAction,
                                      Context context) {
                    // Returning false tells the framework that this controller has not set the
                    // action's properties.
                    return false;
                }

                @Override
                public boolean handleEvent(IdeAction ideAction,
                                           Context context) {
                    try {
                        // _tbl is null before the first getGUI and after update(null), and in
                        // those cases the refresh is skipped.
                        if (_tbl != null)
                            _tbl.refresh();
                    } catch (ExecutionException e) {
                        // The first stack frame is used as the log message, with the full
                        // exception attached.
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
                    }
                    return true;
                }
            });
    }

    @Override
    public Component getGUI() {
        // The query setup runs once for each table instance. update(null) clears _tbl to force it
        // to run again.
        if (_tbl == null) {
        	_tbl = new ResultSetTable();  	            
            loadDBData();        		
            String cn = ((PlSqlNode)getContext().getNode()).getConnectionName();
            // Without a connection name the bare table is returned before any query is set, and
            // the toolbar block below is skipped for this call.
            if (cn==null || !ModelUtil.hasLength(cn))
                return _tbl;
            String q = RaptorQueryUtils.promoteToDba(query(), getConnection());
            List<String> binds = scanBinds(q);
            _tbl.setVerticalDisplay(isPivoted());
            
            // Bind values are passed positionally, in the order scanBinds found the names in q.
            _tbl.setQuery(cn, q, binds, (Map) null);
               try {
				_tbl.open(new RaptorGridTaskWrapper(MessageFormat.format(CompileArb.getString("OPENLABEL"),getDisplayName()),IRaptorTaskRunMode.MODAL,true,null,null, null));
			} catch (ExecutionException e) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
			}
            // add the refresh button only once
            if (getFixedTopMargin().getComponentCount()==0){
            	getFixedTopMargin().add((ToggleAction) _refreshAction);
            }
        }
        // The local actions action is created once. Its dropdown button is added only when the
        // object's action menu has at least one item.
        if( _toolbarAction == null ){
        	_toolbarAction = XMLBasedObjectAction.getInstance().getIdeAction().newLocalAction(this);
    		PlSqlNode node = (PlSqlNode)getContext().getNode();
    		DBObject dbos = new DBObject(node.getURL());

    		if( XMLBasedObjectAction.getInstance().getMenu(dbos).getComponentCount() > 0 ){
            	ToolButton button = getFixedTopMargin().add((ToggleAction)_toolbarAction);
            	button.setName(_toolbarAction.getValue("Name").toString());
            	button.setText(Messages.getString("InfoPanel.Actions"));
            	button.setIcon(OracleIcons.getIcon("extras/dropdown.png"));
            	button.setToolTipText(Messages.getString("InfoPanel.AvailableActions"));

            	_toolbarAction.putValue("BUTTON",button);
    		}
        }
        return _tbl;
    }

    /**
     * A token that directly follows a colon is treated as a bind name, and one value is appended
     * for each occurrence. For example, ":OBJECT_OWNER ... :object_name" yields [schema name,
     * object name]. Unrecognised names add nothing.
     */
    private List<String> scanBinds(final String q) {
        List<String> binds = new ArrayList<String>();
        List<LexerToken> scan = LexerToken.parse(q);
        boolean seenColon = false;
        for (LexerToken t : scan) {
                if (seenColon) {
                  if ("OBJECT_OWNER".equalsIgnoreCase(t.content)||"SCHEMA".equalsIgnoreCase(t.content))
                    binds.add(getSchemaName());
                  else if ("OBJECT_NAME".equalsIgnoreCase(t.content))
                    binds.add(getObjectName());
                  else if ("OBJECT_ID".equalsIgnoreCase(t.content)) {
                	String objID = getObjectId();
                	// A missing object id is bound as "-1".
                	if( objID == null ) objID = "-1" ;
                    binds.add(objID);
                  }
                  else if ("OBJECT_TYPE".equalsIgnoreCase(t.content)) {
                    String objectType = getObjectType();
  					// Edition triggers are bound with the plain TRIGGER type.
  					if ("EDITION_TRIGGER".equals(objectType))
  						objectType = "TRIGGER";
                    binds.add(objectType);
                  }
                }
            // seenColon is true only for the token immediately after a colon.
            seenColon = ":".equals(t.content);
        }

        return binds;
    }

    public abstract String query();

    public Component getScrollableTopMargin() {
    	// Valid only after getGUI has created _tbl.
    	return _tbl.getTableHeader();
    }

    @Override
    public void update(Object arg0,
                       UpdateMessage message) {
        // A null message discards the table so that the next getGUI rebuilds it from scratch.
        if (message==null)
            _tbl = null;

    }

    public boolean isPivoted() {
        return false;
    }

	/**
	 * The database version is read through the node's connection name. A DBException becomes an
	 * AssertionError, so callers handle no checked exception.
	 */
	public int dbVersion() {
		String cn = ((PlSqlNode)getContext().getNode()).getConnectionName();
		try {
			return Connections.getInstance().getDatabase(cn, false).getDatabaseVersion();
		} catch (DBException e) {
			throw new AssertionError("Failed to get dbversion");
		}
	}
}
