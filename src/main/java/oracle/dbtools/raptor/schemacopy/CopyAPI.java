/*
 * Copies database objects and table rows from a source connection's schema to a target connection,
 * and can also preview the copy as a numbered list of steps. A caller sets the scope with
 * initObjectFilters and then starts copyWithDialog, which runs doCopy as a cancellable background
 * task. That task opens a log, collects objects (the selected ones, or every schema object in a
 * fixed type order), and drops, truncates or appends according to _type. It then runs each
 * object's DDL and moves table data on the target. When the task finishes, the tree callback is
 * refreshed, the log opens in an editor, and the selection is reset. getSummary walks the same
 * object lists without touching the target.
 */
package oracle.dbtools.raptor.schemacopy;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.ddl.DDLGenerator;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.dialogs.schemacopy.DatabaseCopyArb;
import oracle.dbtools.raptor.export.data.DataMover;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.databasecopy.wizard.CopyWizArb;
import oracle.dbtools.raptor.scriptrunner.utils.ScriptUtils;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.config.EnvironOptions;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.Element;
import oracle.ide.model.TextNode;
import oracle.ide.net.URLFactory;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;

public class CopyAPI
  {

    /**
     * Character encoding for the log writer, taken from the IDE setting when the object is built.
     */
    private String encoding = IdeUtil.getIdeEncoding();
    private Context context;
    /**
     * Full path of the current log file, rebuilt by each openLog call.
     */
    private String copyLogName;
    /**
     * _fromConn supplies object lists, DDL and constraint lists, and every drop, create, truncate
     * and data load runs on _toConn.
     */
    private Connection _fromConn, _toConn;
    /**
     * Registered name of the source connection, looked up once in the constructor; the truncate
     * constraint query in doCopy locks and queries through this name rather than through the
     * Connection.
     */
    private String fromName=null;
    /**
     * Set by cancel() or by the task's cancel, cleared at the start of doCopy, and polled by
     * checkCancelled between steps.
     */
    private boolean _cancel = false;
    /**
     * Kept synchronized with getType so a value set from another thread is seen, though doCopy and
     * getSummary read _type directly.
     */
    public synchronized void setType(String type)  {
      _type = type;
    }

    public synchronized String getType()
    {
      return _type;
    }



    /**
     * One of the COPYAPI_* constants; it picks drop, truncate, append or stop for objects that
     * already exist in the target.
     */
    private String _type = null;
    /**
     * Set only by openLog; the finish listener opens this file in an editor unless logging is
     * suppressed.
     */
    private File _file; // copy log file
    private OutputStream fout;
    private BufferedOutputStream bout;
    /**
     * Top of the writer chain FileOutputStream, BufferedOutputStream, OutputStreamWriter. It stays
     * null when logging is suppressed, so every log helper checks for null first.
     */
    private OutputStreamWriter _out; // copy log window output stream

    /**
     * Handle on the running task, kept so setProg can post progress text; setProg does nothing
     * before the first copyWithDialog.
     */
    private RaptorTask<Void> _task;
    /**
     * Set by initObjectFilters; when true, openLog creates no file and the finish listener opens
     * no editor.
     */
    private boolean _suppressLogging;

    /**
     * The source connection's name is resolved here, once, for the later lock and query calls.
     */
    public CopyAPI( Connection fromConn, Connection toConn, String type )
      {
        _type = type;
        _fromConn = fromConn;
        fromName=Connections.getInstance().getConnectionName(_fromConn);
        _toConn = toConn;
      }

    /**
     * Builds a fresh map on every call. Insertion order is the order doCopy and getSummary visit
     * types: DATA sits after TABLE and before CONSTRAINT, INDEX, REFCONSTRAINT and TRIGGER, and
     * VIEW and the PL/SQL types come after the materialized views. Each key is passed to
     * getSchemaObjects together with its "Oracle#" value.
     */
    private static synchronized LinkedHashMap<String, String> getOrderedTypes()
      {
        LinkedHashMap<String, String> orderedTypes = new LinkedHashMap<String, String>();
        orderedTypes.put( "DATABASE_LINK", "Oracle#DATABASE_LINK");
        orderedTypes.put( "SEQUENCE", "Oracle#SEQUENCE" );
        orderedTypes.put( "TYPE", "Oracle#TYPE" );
        orderedTypes.put( "TABLE", "Oracle#TABLE" );
        orderedTypes.put( "DATA", "Oracle#DATA" );
        orderedTypes.put( "CONSTRAINT", "Oracle#CONSTRAINT" );
        orderedTypes.put( "INDEX", "Oracle#INDEX" );
    orderedTypes.put( "REFCONSTRAINT", "Oracle#REFCONSTRAINT" );
        orderedTypes.put( "TRIGGER", "Oracle#TRIGGER" );
        orderedTypes.put( "MATERIALIZED VIEW", "Oracle#MATERIALIZED_VIEW" );
        orderedTypes.put( "MATERIALIZED VIEW LOG", "Oracle#MATERIALIZED_VIEW_LOG" );
        orderedTypes.put( "VIEW", "Oracle#VIEW" );
        orderedTypes.put( "FUNCTION", "Oracle#FUNCTION" );
        orderedTypes.put( "PACKAGE", "Oracle#PACKAGE" );
        orderedTypes.put( "PACKAGE BODY", "Oracle#PACKAGE_BODY" );
        orderedTypes.put( "PROCEDURE", "Oracle#PROCEDURE" );
        orderedTypes.put( "SYNONYM", "Oracle#SYNONYM" );
        orderedTypes.put( "QUEUE TABLE", "Oracle#QUEUE_TABLE" );
        orderedTypes.put( "QUEUE", "Oracle#QUEUE" );
        
        return orderedTypes;
      }

    /**
     * Types listed for dropping in DROP mode when no selection is set. TABLE comes first and is
     * dropped with cascade constraints by dropDBObject, and TYPE comes last. DATA and the
     * constraint, index and trigger types are absent from this list.
     */
    private static synchronized LinkedHashMap<String,String> getDropTypes()
      {

        LinkedHashMap<String, String> dropTypes = new LinkedHashMap<String, String>();
        dropTypes.put( "TABLE", "Oracle#TABLE" );
        dropTypes.put( "SYNONYM", "Oracle#SYNONYM" );
        dropTypes.put( "DATABASE_LINK", "Oracle#DATABASE_LINK");
        dropTypes.put( "SEQUENCE", "Oracle#SEQUENCE" );
        dropTypes.put( "MATERIALIZED VIEW", "Oracle#MATERIALIZED_VIEW" );
        dropTypes.put( "MATERIALIZED VIEW LOG", "Oracle#MATERIALIZED_VIEW_LOG" );
        dropTypes.put( "VIEW", "Oracle#VIEW" );
        dropTypes.put( "FUNCTION", "Oracle#FUNCTION" );
        dropTypes.put( "PACKAGE", "Oracle#PACKAGE" );
        dropTypes.put( "PROCEDURE", "Oracle#PROCEDURE" );
        dropTypes.put( "QUEUE", "Oracle#QUEUE" );
        dropTypes.put( "QUEUE TABLE", "Oracle#QUEUE_TABLE" );
        dropTypes.put( "TYPE", "Oracle#TYPE" );
        
        return dropTypes;
      }
    /**
     * Cached line terminator, computed on the first getTerm call and reused for the object's whole
     * life.
     */
    private String _EOL = null;
    /**
     * Maps the IDE line terminator option to a string: 1 gives CRLF, 2 gives LF, 3 gives CR, and
     * any other value, or running outside the IDE, gives the JVM line.separator.
     */
    private String getTerm()
    {
      if (_EOL == null) {
      if (Ide.isRunning()) {
        EnvironOptions options = (EnvironOptions) Ide.getSettings().getData("environment-options");  //$NON-NLS-1$
        final int il = options.getLineTerminator();

        if (il == 1)
          _EOL="\r\n"; //$NON-NLS-1$
        else if (il == 3)
          _EOL="\r"; //$NON-NLS-1$
        else if (il == 2)
          _EOL="\n"; //$NON-NLS-1$
        else
          _EOL=System.getProperty("line.separator"); //$NON-NLS-1$
      }
      else
        _EOL=System.getProperty("line.separator"); //$NON-NLS-1$
      }
      return _EOL;
    }
    
    /**
     * run the copy in the background and refresh the given callback when done
     */
    synchronized public void copyWithDialog(IAutoRefresh i){
      _treeRefreshCallback=i;
      copyWithDialog();
    }
    /**
     * Wraps doCopy in a modal-optional RaptorTask and hands it to the task manager; the call
     * returns at once and the copy runs on the task's thread.
     */
    public void copyWithDialog()
      {

        RaptorTask<Void> doAsync = new RaptorTask<Void>( DatabaseCopyArb.getString("COPY_START"), true, IRaptorTaskRunMode.MODAL_OPTIONAL ) {
          // Holds the worker thread only while doWork runs, so cancel can tell whether there is
          // anything to interrupt.
          volatile Thread m_execThread;
          public Void doWork()
            {
              m_execThread = Thread.currentThread();
              try
                {
                  // Calls before and after doCopy let the task framework stop a paused or
                  // cancelled task; such a stop arrives as ExecutionException below.
                  checkCanProceed();
                  CopyAPI.this.doCopy();
                  checkCanProceed();
                }
              catch ( ExecutionException ee )
                {

                  // On a framework-level cancel, the selection and refresh callback are cleared
                  // here, because the finish listener may not find them otherwise.
                  getDescriptor().setMessage( "Query Cancelled" );
                  initObjectFilters(null, false );
                  _treeRefreshCallback=null;
                }
              finally
                {
                  m_execThread = null;
                }
              return null;
            }

            // Returns false when doWork has not started or has ended. Otherwise it interrupts the
            // running statement through DBUtil and sets _cancel, so the next checkCancelled in
            // doCopy throws and ends the copy.
            public boolean cancel() {
              Thread execThread = m_execThread;
              if ( execThread != null ) {
                DBUtil.cancelExecution( execThread );
                CopyAPI.this._cancel = true;
                return true;
              }
              else
                return false;
            }
        };

        // Cancel is allowed and pause is not; doCopy has no point where it could wait and resume.
        doAsync.setCancellable( true );
        doAsync.setPausable( false );

        // The listener runs after the task ends by any path, including cancellation.
        doAsync.getDescriptor().addListener( new RaptorTaskAdapter() {

          public void taskFinished( RaptorTaskEvent rte )
            {
              // Moved onto the Swing event thread because it refreshes UI and opens an editor.
              SwingUtilities.invokeLater( new Runnable() {
                public void run()
                    {
                      // The refresh callback is null unless copyWithDialog(IAutoRefresh) set it
                      // for this run.
                      if (   _treeRefreshCallback!=null)     
                        _treeRefreshCallback.refresh();
                      try
                        {

                          // When logging is suppressed, _file was never created for this run, so
                          // opening an editor is skipped.
                          if ( !_suppressLogging ) {
                            TextNode node = new TextNode( URLFactory.newFileURL( _file ) );
                            context = Context.newIdeContext( node );
                            OpenEditorOptions options = new OpenEditorOptions( context );
                            options.setFlags( 1 );
                            EditorManager.getEditorManager().openEditor( options );
                          }
                        }
                      catch ( Exception e )
                        {
                          // Any failure to open the log editor is only logged, so the finally
                          // block still clears the callback and the selection.
                          Logger.getLogger( getClass().getName() ).log( Level.WARNING, e.getStackTrace()[0].toString(), e );
                        }
                      finally{       
                        _treeRefreshCallback=null;     
                        initObjectFilters( null, false );
                      }
                    }
              } );
            }
        } );

        // Stored before addTask so setProg can post messages as soon as doCopy starts.
        _task = doAsync;

        RaptorTaskManager.getInstance().addTask( doAsync );

      }
    
    /**
     * Posts progress text to the task dialog; does nothing if no task was started, for example
     * when doCopy is called directly.
     */
    private void setProg(String str){
      if (_task!=null)
      _task.getDescriptor().setMessage(str);
    }
    /**
     * Selected objects for the next doCopy; an empty list means the whole source schema is copied.
     */
    private ArrayList<DBObject> _dndObjectList = new ArrayList<DBObject>();
    /**
     * 
     * @param dbobjects - objects to copy - if null all from connection
     * @param suppressLogging - true to not pop up and edit the log
     */
    synchronized public void initObjectFilters( ArrayList<DatabaseNode> dbobjects , boolean suppressLogging)
      {
        _dndObjectList.clear();
        _suppressLogging=suppressLogging;
        if ( dbobjects != null )
          {
            for ( DatabaseNode node : dbobjects )
              {
                DBObject dbobj = null;
                if ( node instanceof ObjectNode )
                  dbobj = new DBObject( (Element)((ObjectNode)node).getData() );
                else if ( node instanceof PlSqlNode )
                  dbobj = new DBObject( (Element)((PlSqlNode)node).getData() );
                if ( dbobj != null )
                  _dndObjectList.add( dbobj );
              }
          }
      }
    
    /**
     * Runs the whole copy on the calling thread. It opens the log, builds the object list, handles
     * objects already in the target according to _type, then issues create DDL, truncates and data
     * moves on _toConn in list order. A cancel anywhere inside the outer try raises
     * InterruptedException, which is logged as a cancellation. Every exit, including the early
     * returns, passes through the finally that closes the log.
     */
    public void doCopy()
      {      
        List<BasicDBObject> objAL = null;
        DDLGenerator ddlg = DDLGenerator.getInstance();
        LinkedHashMap<String, String> orderedTypes = getOrderedTypes();
        
        // True only in append mode with a selection; it makes the create loop skip every non-DATA
        // object, so only rows are added.
        boolean dropDataFilex = false;
        ArrayList<String> disable = null, enable = null;
        List<BasicDBObject> dataList = new ArrayList<BasicDBObject>();
        DataMover dmove = null;
        ResultSet rs = null;
        String ddl = null;

        // Reset at the start so a cancel left over from an earlier run does not stop this one.
        _cancel = false;
        openLog();
        try{
        try
          {
            setProg( DatabaseCopyArb.getString("COPY_GEN") );
            // Selection path: only the chosen objects are copied, and each selected table gets an
            // extra DATA entry.
            if ( _dndObjectList != null && !_dndObjectList.isEmpty() )
              {

                // copy only the selected objects, plus the data of selected tables
                objAL = new ArrayList<BasicDBObject>( _dndObjectList );
                for ( BasicDBObject obj : objAL )
                  {
                    checkCancelled();                    
                    if ( "TABLE".equals( obj.getObjectType() ) )                    
                      {                       
                        // Builds a navigator URL of the form connection/schema/DATA/table. The
                        // DBObject made from it is a DATA entry, which the create loop passes to
                        // DataMover.
                        URL url=DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", Connections.getInstance().getConnectionName(_fromConn), null, obj.getSchemaName(),"DATA"),obj.getObjectName());
                        dataList.add(new DBObject(url));                       
                      }
                  }
                // DATA entries go after all selected objects, so their tables are created before
                // rows are moved.
                objAL.addAll(dataList);
                // Only objects that already exist in the target by type, owner and name come back
                // here, and only they trigger the prompt.
                List<BasicDBObject> dup = buildDropListForGetTypes(_toConn,objAL);
                // here all the object that exists in copy destination

                if ( dup != null && !dup.isEmpty())
                  {
                    // if destination include any tables, then display dialog with table options
                    boolean useTypeOptions = isTableType( dup );
                    // Confirm dialog with user
                    DropConfirmationPrompter.getUserActionForDuplicate( this, useTypeOptions );
                    // _type is read after the prompt call, so its value at that point picks the
                    // action. DROP removes just the duplicates, append rows keeps them and loads
                    // data only, and NONE stops the copy.
                    if ( _type.equals( COPYAPI_DROP ) )
                      {
                        dropDBObject( dup );
                      }
                    else if ( _type.equals( CopyAPI.COPYAPI_APPEND_ROWS ) )
                      {
                        dropDataFilex = true;
                      }
                    else if ( _type.equals( CopyAPI.COPYAPI_NONE ) )
                      {
                        // Returns before any DDL runs; the outer finally still closes the log.
                        return;
                      }
                  }
              }
            else
              {
                // Full-schema path: every object the source user owns, gathered type by type in
                // getOrderedTypes order.
                objAL = new ArrayList<BasicDBObject>();
                try
                  {

                    // The schema owner is the source connection's login user, so only that user's
                    // own objects are copied.
                    String schemaUser = _fromConn.getMetaData().getUserName();
                    ArrayList<BasicDBObject> dbobs = null;
                    Iterator<Map.Entry< String, String>> it = orderedTypes.entrySet().iterator();
                    Map.Entry<String, String> entry = null;
                    while ( it.hasNext() )
                      {
                        checkCancelled();
                        entry = it.next();
                        String k = entry.getKey();
                        String v = entry.getValue();
                        // A null result for a type is skipped, so a type with no objects adds
                        // nothing.
                        dbobs = ddlg.getSchemaObjects( _fromConn, schemaUser, k, v );
                        if ( dbobs != null )
                          {
                            for ( BasicDBObject dbo : dbobs )
                              {
                                checkCancelled();
                                objAL.add( dbo );
                              }
                          }
                      }

                  }
                catch ( SQLException e)
                  {
                    // A listing failure ends the copy before anything is dropped or created; the
                    // finally still closes the log.
                    lineError();
                    log( CopyPanelArb.getString("ERROR") + getTerm() + e.getMessage() + getTerm() );
                    return;
                  }

                // In full-schema DROP mode, every object of the drop types found in the source
                // schema is dropped by name on the target before the creates run.
                if ( _type.equals( COPYAPI_DROP ) )
                  {
                    // Unlike the listing above, a failure here is logged and the copy goes on,
                    // dropping whatever was collected before the error.
                    LinkedHashMap<String, String> dropTypes = getDropTypes();
                    List<BasicDBObject> dropObjects = new ArrayList<BasicDBObject>();
                    try
                      {

                        String schemaUser = _fromConn.getMetaData().getUserName();
                        ArrayList<BasicDBObject> dtc = null;
                        Iterator<Map.Entry< String, String>> it = dropTypes.entrySet().iterator();
                        Map.Entry<String, String> entry = null;
                        while ( it.hasNext() )
                          {
                            checkCancelled();
                            entry = it.next();
                            String k = entry.getKey();
                            String v = entry.getValue();
                            dtc = ddlg.getSchemaObjects( _fromConn, schemaUser, k, v );
                            if ( dtc != null )
                              {
                                for ( BasicDBObject dbo : dtc )
                                  {
                                    checkCancelled();
                                    dropObjects.add( dbo );
                                  }
                              }

                          }

                      }
                    catch ( SQLException ex )
                      {
                          lineError();
                          log( CopyPanelArb.getString("ERROR") + getTerm() + ex.getMessage() + getTerm() );
                      }
                    dropDBObject( dropObjects );
                  }
              } // end else not dndlist

            // for table truncate, and copy data
            ddl = null;
            // Paired lists: index i of enable re-enables the constraint that index i of disable
            // turns off, which the cancel path relies on.
            disable = new ArrayList<String>();
            enable = new ArrayList<String>();
            dmove = null;
            // Truncate mode: foreign keys are disabled first so truncating referenced tables is
            // not blocked, and they are re-enabled after the data loads.
            if ( _type.equals( CopyAPI.COPYAPI_TRUNC ) )
              {                

            	// collect the foreign key constraints to disable before truncating
            	// and enable afterwards, limited to the selected objects if any
            	String sql="";
            	// With a selection, the foreign-key query is limited to the names in objAL, which
            	// include the DATA entries; a repeated name does not change the IN match.
            	if( _dndObjectList!=null && !_dndObjectList.isEmpty() ){
            		StringBuilder bsql = null;
            		  String qrymeat=null;
            		
            		for( BasicDBObject obj : objAL )
                   {
                       checkCancelled();

                       if(bsql == null){                    	
                        bsql = new StringBuilder(" (") ;
                    }                    	
                    bsql.append("'");
                    String objName = obj.getObjectName();
                    // Single quotes are doubled so a name stays one SQL literal; O'X becomes
                    // 'O''X'.
                    bsql.append(objName == null ? null : objName.replace("'", "''"));
                    bsql.append("'");                	 
                    bsql.append(", ");
                   } 
                   

            	   if(bsql != null){
            		   qrymeat = bsql.toString(); 	
            		   // Cuts the trailing ", " and closes the list: for EMP and DEPT the buffer "
            		   // ('EMP', 'DEPT', " becomes " ('EMP', 'DEPT')".
            		   qrymeat = bsql.substring(0, bsql.lastIndexOf(", ")) + ")";
            	   }
            	// Reads user_constraints of the connecting user, and constraint_type 'R' selects
            	// foreign keys only.
            	sql = "select table_name,constraint_name from user_constraints where constraint_type = 'R' AND table_name IN " + qrymeat;	
            		}
           	else
           		sql = "select table_name,constraint_name from user_constraints where constraint_type = 'R'";	
            	    	
                // The query runs on the source connection under its lock. If the lock is not
                // granted, no constraints are collected and the truncate goes ahead without
                // disabling any.
                if ( Connections.getInstance().lock( fromName ) )
                  {
                	// The constraint names come from the source schema, but the disable and enable
                	// statements built from them run on the target.
                	rs=DBUtil.getInstance(fromName).executeQuery( sql,Collections.emptyList());                  
                    try
                      {
                        if ( rs != null )
                          {                         
                            while ( rs.next() )
                              {                                
                                checkCancelled();
                                // Table and constraint names are double-quoted so mixed-case names
                                // are kept exactly.
                                disable.add( "alter table \"" + rs.getString( 1 ) + "\" disable constraint \"" + rs.getString( 2 ) + "\"" );
                                enable.add( "alter table \"" + rs.getString( 1 ) + "\" enable constraint \"" + rs.getString( 2 ) + "\"" );
                              }
                            
                          }
                      }
                    catch ( SQLException e )
                      {
                        lineError();
                        log( CopyPanelArb.getString("ERROR") + getTerm() + e.getMessage()+ getTerm());
                        return;
                      }
                    finally
                      {
                        DBUtil.closeResultSet( rs );
                        Connections.getInstance().unlock( fromName );
                      }
                  }
                // Each disable statement runs on the target with its result logged; a failed
                // statement is logged and the loop continues.
                for ( String cmd : disable )
                  {
                    try
                      {
                        // If a cancel arrives before disable i, the first i enables are run,
                        // undoing only what was already disabled: with three constraints and a
                        // cancel before the third, indexOf gives 2 and the first two are
                        // re-enabled.
                        checkCancelled();
                      }
                    catch ( InterruptedException ie )
                      {
                        // on cancel, the constraints already disabled still need to be enabled
                        for ( String en : enable.subList( 0, disable.indexOf( cmd ) ) )
                          {
                            setProg( DatabaseCopyArb.getString("ENABLE_CONST") );
                            log( en + getTerm());
                            log( ScriptUtils.runSqlReturnResult( en, _toConn ) );
                          }
                        lineError();
                        throw ie;
                      }
                    setProg( DatabaseCopyArb.getString("DISABLE_CONST") );
                    lineStart();
                    log( cmd + getTerm());
                    log( ScriptUtils.runSqlReturnResult( cmd, _toConn ) );
                    lineEnd();
                  }

              } // if copy truncate - end

            // Objects created if necessary, tables truncated if necessary, and
            // contraints disabled if necessary
            for ( BasicDBObject bdbo : objAL )
              {
                // A cancel between objects in truncate mode re-enables every collected constraint
                // before rethrowing, so the target is not left with keys turned off.
                try
                    {
                       checkCancelled();
                    }
                catch ( InterruptedException ie )
                    {
                      // on cancel, the contraints still need to be enabled
                      if ( _type.equals( CopyAPI.COPYAPI_TRUNC ) )
                          {
                            for ( String cmd : enable )
                              {
                                setProg( DatabaseCopyArb.getString("ENABLE_CONST") );
                                log( cmd + getTerm());
                                log( ScriptUtils.runSqlReturnResult( cmd, _toConn ) );
                              }
                          }
                          lineError();
                          throw ie;
                    }

                // Each entry takes one of three branches. DATA rows are moved. Objects already
                // present are skipped: every non-DATA object in append mode, and tables and
                // constraints in truncate mode. Anything else is created from generated DDL.
                if ( bdbo.getObjectType().equals( "DATA" ) )
                    {
                      setProg( DatabaseCopyArb.getString("MOVING_DATA") + " " + bdbo.getObjectName() );
                      // A new DataMover per table writes into the same log writer, so its output
                      // is interleaved with the DDL log.
                      dmove = new DataMover( _fromConn, _toConn );
                      dmove.setLogFile(_out);
                      lineStart();
                      log( CopyPanelArb.getString("MOVING_DATA_MESSAGE") + bdbo.getObjectName() + getTerm() );
                      lineEnd();
                      // The second argument is passed as true for every table; DataMover's
                      // handling of it is not visible here.
                      dmove.move( bdbo, true );
                  }
                  else if ( ( ( dropDataFilex ) || ( _type.equals( CopyAPI.COPYAPI_TRUNC ) ) )
                                              && ( !_type.equals( CopyAPI.COPYAPI_TRUNC ) || ( bdbo.getObjectType().equals( "TABLE" )
                                              || bdbo.getObjectType().equals( "REFCONSTRAINT" ) || bdbo.getObjectType().equals(
                                                                "CONSTRAINT" ) ) ) )
                      {
                        // do nothing already created
                      }
                  else
                  {
                    try
                    {
                      setProg( DatabaseCopyArb.getString("CREATING_OBJ") + " " + bdbo.getObjectName() );
                      // The DDL is produced from the source object, and any failure in this block
                      // is logged for that object only, so the loop moves on to the next one.
                      ddl = ddlg.getCopyDDL( bdbo );
                      // set define off stops the script runner from reading ampersands in the DDL
                      // as substitution variables.
                      ddl="set define off;\n"+ddl;
                      String rawDdl = ddl;
                      // Strips the quoted owner prefix so objects are created in the target user's
                      // schema; for schema HR, "HR"."EMP" becomes "EMP". Pattern.quote keeps the
                      // quotes and dot from being read as regex syntax.
                      ddl = ddl.replaceAll( Pattern.quote( "\"" + bdbo.getSchemaName() + "\"." ), "" );
                      // For queue types the text is rebuilt from rawDdl, the version before the
                      // line above, and only the owner prefix inside quoted strings is removed:
                      // 'HR.MYQ' becomes 'MYQ'.
                      if ( bdbo.getObjectType().equals( "QUEUE TABLE" ) || bdbo.getObjectType().equals( "QUEUE" ) )
                        ddl = rawDdl.replaceAll( Pattern.quote( "'" + bdbo.getSchemaName() + "." ), "'" );
                      // Empty generated DDL is neither logged nor run.
                      if ( !ddl.equals( "" ) )
                        {
                          lineStart();
                          log( ddl + getTerm() );
                          log( ScriptUtils.runSqlReturnResult( ddl, _toConn ) );
                          lineEnd();
                        }
                      }
                    catch ( Exception e )
                      {
                        // The message records the object name and the exception text; no other
                        // step is taken for this object.
                        log( CopyPanelArb.getString("ERROR") + getTerm() + bdbo.getObjectName() + getTerm() + e.getMessage()+ getTerm());
                      }
                  }

                // Truncate Tables
                if ( _type.equals( CopyAPI.COPYAPI_TRUNC ) && ( bdbo.getObjectType().equals( "TABLE" ) ) )
                  {
                    // Each table is truncated right after its branch above and before its DATA
                    // entry, which comes later in objAL, so new rows are not removed.
                    setProg( DatabaseCopyArb.getString("TRUNC_OBJ") + " " + bdbo.getObjectName() );
                    ddl = "  truncate " + bdbo.getObjectType() + " \"" + bdbo.getObjectName() + "\"";
                    lineStart();
                    log( ddl + getTerm() );
                    log( ScriptUtils.runSqlReturnResult( ddl, _toConn ) );
                    lineEnd();
                  }
              } // end for

            // Reached only when no cancel occurred; the cancel paths run their own enables.
            if ( _type.equals( CopyAPI.COPYAPI_TRUNC ) )
              {
                for ( String cmd : enable )
                  {
                   setProg( DatabaseCopyArb.getString("ENABLE_CONST"));
                   lineStart();
                   log( cmd + getTerm());
                   log( ScriptUtils.runSqlReturnResult( cmd, _toConn ) );
                   lineEnd();
                  }
              } 

          }
        catch ( InterruptedException e )
            {
              // A cancel is recorded in the log and not rethrown, so the task ends normally and
              // its finish listener still runs.
              log(CopyPanelArb.getString("COPY_CANCELED") + getTerm());
              lineEnd();
            }
        } finally{
          // The log is closed on every exit, including the returns in the listing and NONE
          // branches, so it is flushed before the editor opens it.
          closeLog();
        }

    }

    /**
     * True as soon as one TABLE is found, and false for a null or empty list; it tells the prompt
     * whether to show the table options.
     */
    private boolean isTableType( List<BasicDBObject> dup )
      {
        boolean table = false;
        if ( dup != null )
          {
            for ( BasicDBObject dbobj : dup )
              {
                if ( "TABLE".equals( dbobj.getObjectType() ) )
                  {
                    table = true;
                    break;
                  }
              }
          }
        else
          table = false;
        return table;
      }
    /**
     * Values that _type can take; doCopy and getSummary compare them with equals.
     */
    public static final String COPYAPI_APPEND_ROWS = "Append Rows";
    public static final String COPYAPI_DROP = "DROP";
    public static final String COPYAPI_TRUNC = "TRUNC";
    public static final String COPYAPI_NONE = "NONE";

    /**
     * get those objects that already exist with the same name in the destination.
     * @param connection connection whose user owns the objects to look up
     * @param priv objects to check
     * @return the objects found in the destination
     */
    private List<BasicDBObject> buildDropListForGetTypes( Connection connection, List<BasicDBObject> priv ) 
      {
        // The map is reused and overwritten for each object, so the bind values always belong to
        // the current one.
        List<BasicDBObject> ret = new ArrayList<BasicDBObject>();
        Map<String, String> map=new HashMap<String, String>(); 
        try{
            if ( priv != null && !priv.isEmpty())
              {
                // The lookup SQL comes from the exists_sql entry of ObjectSql.xml, resolved for
                // the target connection.
                String sql=getQuery(_toConn, EXISTS_SQL);
                for ( BasicDBObject dbobj : priv )
                  {
                    // The type, owner and name bind values come from the map; owner is the login
                    // user of the connection passed in.
                    map.put("TYPE", dbobj.getObjectType());//for ddl getXml is now a map
                    map.put("OWNER", connection.getMetaData().getUserName());
                    map.put("OBJECT_NAME", dbobj.getObjectName());                    
                    // The query returns one column, and the value "x" means an object with that
                    // type, owner and name exists in the target.
                    String db = DBUtil.getInstance(_toConn).executeOracleReturnOneCol(sql,map);           
                    if ( "x".equals(db))
                        ret.add( dbobj );
                  }
              }
          }
          catch(Exception xx){
            // Any failure is logged and the objects found so far are returned, so a failed lookup
            // can leave duplicates undetected.
            Logger.getLogger( getClass().getName() ).log( Level.WARNING, xx.getStackTrace()[0].toString(), xx );
          }
        return ret;
      }

    /**
     * Name of the query in ObjectSql.xml that buildDropListForGetTypes runs.
     */
    protected static final String EXISTS_SQL="exists_sql";
    /**
     * Fetches the named query from the given XML resource, resolved for the given connection.
     */
    private Query getQueryFromFile( Connection connectionName, String name, MetaResource file )
      {
        return QueryXMLSupport.getQueryXMLSupport( file ).getQuery( name, connectionName );
      }  

        
    /**
     * Loads ObjectSql.xml through this class's class loader.
     */
    private MetaResource getDefaultQueryFile()
      {
        return new MetaResource( getClass().getClassLoader(), "/oracle/dbtools/raptor/ddl/oracle/ObjectSql.xml" );
      }
    
    /**
     * Returns the SQL text of a named query from ObjectSql.xml.
     */
    private final String getQuery( Connection connectionName, String name )
      {
        return getQueryFromFile( connectionName, name, getDefaultQueryFile() ).getSql();      
      }
 
    /**
     * Set by copyWithDialog(IAutoRefresh) and cleared when the task finishes or is cancelled.
     */
    private IAutoRefresh _treeRefreshCallback;
    
    /**
     * Builds one drop statement per object, runs it on the target, and logs the statement and its
     * result. A failed drop is only logged, while a cancel stops the loop at the next object.
     */
    private void dropDBObject( List<BasicDBObject> dup ) throws InterruptedException
      {
        String cmd = null;

        for ( BasicDBObject dbobj : dup )
          {
            checkCancelled();
            // A materialized view log is dropped with ON and the master table's name, taken here
            // from the object's name.
            if ( dbobj.getObjectType().equals( "MATERIALIZED VIEW LOG" ) )
              {
                cmd = "  DROP " + dbobj.getObjectType() + " on \"" + dbobj.getObjectName() + "\";";
              }
            else if ( dbobj.getObjectType().equals( "TABLE" ) )
              {
                // cascade constraints lets a table go even when foreign keys in other tables still
                // point at it.
                cmd = "  DROP " + dbobj.getObjectType() + " \"" + dbobj.getObjectName() + "\" cascade constraints;";
              }
            else if ( dbobj.getObjectType().equals( "QUEUE" ) )
              {
                // Queues and queue tables are dropped through DBMS_AQADM PL/SQL blocks, because
                // they are not removed with a plain DROP.
                cmd = "begin" + getTerm() + "DBMS_AQADM.DROP_QUEUE(queue_name=>'" + dbobj.getObjectName() + "', auto_commit=>TRUE);" + getTerm() + "end;";
              }
            else if ( dbobj.getObjectType().equals( "QUEUE TABLE" ) )
              {
                cmd = "begin" + getTerm() + "DBMS_AQADM.DROP_QUEUE_TABLE(queue_table=>'" + dbobj.getObjectName() + "', force=>TRUE);"
                                  + getTerm() + "end;";
              }
            else
              {
                // Every other type uses the generic form, for example DROP VIEW "V";.
                cmd = "  DROP " + dbobj.getObjectType() + " \"" + dbobj.getObjectName() + "\";";
              }

            setProg(DatabaseCopyArb.getString("DROP_OBJ") + " " + dbobj.getObjectName());                 
            lineStart();
            log( cmd + getTerm());
            // runSqlReturnResult returns text that is written to the log.
            log( ScriptUtils.runSqlReturnResult( cmd, _toConn ) );
            lineEnd();
          }
      }

    // summary steps
    int _step = 0;
    /**
     * Pre-increments, so keys run "1", "2", "3" and so on in the order steps are added.
     */
    private String getStep()
      {
        _step++;
        return Integer.toString( _step );
      }


    /**
     * Called at the start of getSummary so each preview numbers its steps from 1.
     */
    private void clearStep()
      {
        _step = 0;
      }
    /**
     * get list of steps that will be used in doCopy
     * @return steps
     */
    public LinkedHashMap<String, String> getSummary()
      {
        // Builds a read-only preview with keys "1", "2" and so on, in doCopy's order: drops,
        // foreign-key disables, per-object actions, then enables. It always lists the whole source
        // schema and ignores the selection. If the source lock is not granted, the map comes back
        // empty.
        clearStep();
        LinkedHashMap<String, String> ret = new LinkedHashMap<String, String>();
        // get ordered types for copy
        LinkedHashMap<String, String> orderedTypes = getOrderedTypes();
        LinkedList<String> disables = new LinkedList<String>();
        LinkedList<String> enables = new LinkedList<String>();
        // get everything from the source schema that will need to copy     
        ArrayList<BasicDBObject> objAL = new ArrayList<BasicDBObject>();

        // Locks by Connection object, whereas doCopy's truncate query locks by connection name.
        if ( Connections.getInstance().lock( _fromConn ) )
          {
            try
              {
                // collect the source schema objects of each type
                try
                  {

                    String schemaUser = _fromConn.getMetaData().getUserName();
                    DDLGenerator ddlg = DDLGenerator.getInstance();
                    ArrayList<BasicDBObject> dbobs = null;
                    Iterator<Map.Entry<String, String>> it = orderedTypes.entrySet().iterator();
                    Map.Entry<String, String> entry = null;
                    String k = null;
                    String v = null;
                    while ( it.hasNext() )
                      {
                        entry = it.next();
                        k = entry.getKey();
                        v = entry.getValue();
                        dbobs = ddlg.getSchemaObjects( _fromConn, schemaUser, k, v );
                        if ( dbobs != null )
                          {
                            for ( BasicDBObject dbo : dbobs )
                              {
                                objAL.add( dbo );
                              }
                          }
                      }

                  }
                catch ( SQLException e )
                  {
                    // A listing error is sent to the log writer, which is null unless a log is
                    // open, and the preview goes on with what was collected.
                    log(CopyPanelArb.getString("ERROR") + getTerm() + e.getMessage() + getTerm());
                  }

                // objects that will be dropped
                if ( _type.equals( COPYAPI_DROP ) )
                  {
                    // Mirrors doCopy's full-schema drop step: every source object of the drop
                    // types is listed as a DROP step.
                    LinkedHashMap<String, String> dropTypes = getDropTypes();
                    List<BasicDBObject> dropObjects = new ArrayList<BasicDBObject>();
                    try
                      {

                        String schemaUser = _fromConn.getMetaData().getUserName();
                        DDLGenerator ddlg = DDLGenerator.getInstance();
                        ArrayList<BasicDBObject> dtc = null;
                        Iterator<Map.Entry<String, String>> it = dropTypes.entrySet().iterator();
                        Map.Entry<String, String> entry = null;
                        String k = null;
                        String v = null;
                        while ( it.hasNext() )
                          {

                            entry = it.next();
                            k = entry.getKey();
                            v = entry.getValue();
                            dtc = ddlg.getSchemaObjects( _fromConn, schemaUser, k, v );
                            if ( dtc != null )
                              {
                                for ( BasicDBObject dbo : dtc )
                                  {
                                    dropObjects.add( dbo );
                                  }
                              }

                          }

                      }
                    catch ( SQLException e )
                      {
                        log( CopyPanelArb.getString("ERROR")  + getTerm() + e.getMessage() + getTerm() );
                      }
                    // Drop steps are numbered before the constraint and create steps, matching the
                    // run order.
                    for ( BasicDBObject dbobj : dropObjects )
                      {
                        ret.put( getStep(), " DROP " + dbobj.getObjectType() + " " + dbobj.getObjectName() );
                      }
                  }

                // foreign key constraints to disable and enable around the truncate
                if ( _type.equals( COPYAPI_TRUNC ) )
                  {
                    // Unlike doCopy, the query is not limited to selected tables.
                    String sql = "select table_name,constraint_name from user_constraints where constraint_type = 'R'";
                    ResultSet rs = DBUtil.getInstance( fromName ).executeQuery( sql,Collections.emptyList() );

                    try
                      {
                        if ( rs != null )
                          {
                            while ( rs.next() )
                              {
                                // Preview text only; the statements actually run are built
                                // separately in doCopy.
                                disables.add( "DISABLE constraint \"" + rs.getString( 2 ) + "\" on Table \"" + rs.getString( 1 ) + "\"" );
                                enables.add( "ENABLE constraint \"" + rs.getString( 2 ) + "\" on Table \"" + rs.getString( 1 ) + "\"" );
                              }
                          }
                      }
                    catch ( SQLException e )
                      {
                          log(CopyPanelArb.getString("ERROR") + getTerm() + e.getMessage() + getTerm());
                      }
                    finally
                      {
                        DBUtil.closeResultSet( rs );
                      }
                  }
              }
            finally
              {
                // Released before the steps are numbered, because that part needs no database
                // access.
                Connections.getInstance().unlock( _fromConn );
              }
            // add disable list fist to ddl
            for ( String cmd : disables )
              {
                // Disable steps come first, which in doCopy happens before any create or truncate.
                ret.put( getStep(), cmd );
              }
            // Same three-way choice as doCopy, except the append-mode skip does not apply, so in
            // append mode every object shows as CREATE.
            for ( BasicDBObject bdbo : objAL )
              {
                // A DATA entry is listed as a data move, using the wizard's message text.
                if ( bdbo.getObjectType().equals( "DATA" ) )
                  {
                    ret.put( getStep(), CopyWizArb.getString("MOVE_DATA_MESSAGE") + bdbo.getObjectName() );
                  }
                else if ( _type.equals( COPYAPI_TRUNC )
                                                          && ( !_type.equals( COPYAPI_TRUNC ) || ( bdbo.getObjectType().equals( "TABLE" )
                                                              || bdbo.getObjectType().equals( "REFCONSTRAINT" ) || bdbo.getObjectType()
                                                                .equals( "CONSTRAINT" ) ) ) )
                  {
                    // Within the truncate branch, only tables get a step; constraints and ref
                    // constraints are skipped without a step.
                    if ( _type.equals( COPYAPI_TRUNC ) && ( bdbo.getObjectType().equals( "TABLE" ) ) )
                      {
                        ret.put( getStep(), "TRUNCATE " + bdbo.getObjectName() );
                      }
                  }
                else
                  {
                    // Every object not skipped shows as CREATE, with its type and name.
                    ret.put( getStep(), "CREATE " + bdbo.getObjectType() + " " + bdbo.getObjectName() );
                  }
              }
            // Enable steps come last, matching doCopy.
            if ( _type.equals( COPYAPI_TRUNC ) )
              {
                for ( String cmd : enables )
                  {
                    ret.put( getStep(), cmd );
                  }

              }

          }

        // Keys are step numbers as strings, and the LinkedHashMap keeps the order the steps were
        // added.
        return ret;
      }

      
    /**
     * cancel copy
     */
    public void cancel()
      {
        // Only sets the flag, so the copy stops at its next checkCancelled; a statement already
        // running on the database finishes first.
        _cancel = true;
      }

    /**
     * Creates a new log in the user settings directory, named SchemaCopy plus a
     * month.day.year-hour.minute.second stamp plus .log. Nothing is created when logging is
     * suppressed.
     */
    private void openLog()
      {
        if ( !_suppressLogging )
          {
            try
              {
                SimpleDateFormat formatter = new SimpleDateFormat( "MM.dd.yyyy-HH.mm.ss" );
                StringBuilder buf = new StringBuilder( formatter.format( new Date() ) );              
                // The name is built by plain concatenation, so the settings directory string must
                // end with a separator for the file to land inside it.
                copyLogName=Ide.getUserSettingsDirectory() + "SchemaCopy." + buf + ".log";                
                // Create file
                _file = new File( copyLogName );
                // Each run gets its own file because the timestamp is part of the name.
                fout = new FileOutputStream( _file.getPath() );
                bout = new BufferedOutputStream( fout );                
                _out = new OutputStreamWriter( bout,encoding );
              }
            catch ( IOException ioex )
              {
                // On failure the user is told and the copy continues; the log helpers write
                // nothing while _out is null.
                MessageDialog.information( Ide.getMainWindow(), "Could Not Create File", _file.getPath(), null );
              }
          }
      }


    /**
     * Writes the resource-bundle marker that opens each logged step; IO errors are ignored so
     * logging can never stop a copy.
     */
    private void lineStart()
      {
            try
                {
                  if (_out != null)
                      _out.write( Messages.getString("CopyAPI.169") + getTerm() );
                }
              catch ( IOException usel )
                {
                  // nothing
                }
      }

    /**
     * Writes the closing marker after a step's statement and result.
     */
    private void lineEnd()
      {
            try
              {
                 if (_out != null)
                  _out.write( Messages.getString("CopyAPI.170") + getTerm() );
              }
            catch ( IOException usel )
              {
                   // nothing
              }
      }

    /**
     * Writes the error marker before failure details; doCopy calls it just before rethrowing a
     * cancel.
     */
    private void lineError()
      {
          try
              {
                if (_out != null)
                    _out.write( Messages.getString("CopyAPI.171") + getTerm() );
              }
          catch ( IOException usel )
              {
                  // nothing
              }
      }

    /**
     * Appends msg plus the line terminator; does nothing when no log is open.
     */
    private void log(String msg)
      {
            try
              {
                if (_out != null)
                    _out.write( msg + getTerm() );
              }
            catch ( IOException usel )
              {
                  // nothing
              }
      }


    /**
     * Flushing before close pushes buffered text through both wrapped streams to the file.
     */
    private void closeLog()
      {
            try
              {
                if (_out != null)
                  { 
                  // The flush and close both go through the writer, so the buffered and file
                  // streams are closed with it.
                  _out.flush();                 
                  _out.close();              
                  } 
              }
            catch ( IOException usel )
              {
                // nothing
              }
      }


    /**
     * Throws when the thread was interrupted or _cancel is set. doCopy catches the exception at
     * its outer level, running constraint re-enables on the way out where needed.
     */
    private void checkCancelled() throws InterruptedException
      {

        // Thread.interrupted clears the thread's interrupt flag, so an interrupt is reported here
        // once, while _cancel keeps reporting until the next doCopy resets it.
        if ( Thread.interrupted() || _cancel )
            {
                throw new InterruptedException();
            }
      }

  }
