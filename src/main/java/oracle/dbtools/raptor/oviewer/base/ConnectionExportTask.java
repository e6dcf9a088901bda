/*
 * Generates a browsable set of HTML pages documenting one connection's schema objects in an output
 * directory. The background task copies the bundled static resources, writes nodeTypes.html
 * listing the selected object types, and gives each type its own subdirectory with an index.html
 * listing that type's children. The page for each child is not written here: a request carrying
 * its display models and bind values is queued, and a pool of worker threads takes requests from
 * that queue. Workers and the generating thread share the cancelled flag, the queue and
 * errorCount, which is updated while holding the task's monitor. setFilter, plus any
 * setFilterNames, setGenerateEmptyTypes and setParallelism calls, must come before doWork runs.
 */
package oracle.dbtools.raptor.oviewer.base;

import oracle.dbtools.raptor.oviewer.Messages;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseContainer;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.oviewer.OBResourcesArb;
import oracle.dbtools.raptor.plsql.PLSQLDependencies;
import oracle.dbtools.raptor.plsql.PLSQLDetails;
import oracle.dbtools.raptor.plsql.PLSQLGrants;
import oracle.dbtools.raptor.plsql.PLSQLReferences;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.FileUtils;
import oracle.ide.AddinManager;
import oracle.ide.Ide;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.ExceptionDialog;
import oracle.javatools.dialogs.MessageDialog;

/**
 * The producer thread runs doWork and createNodeTypes, and the HTMLTabFormatterWorker threads
 * consume what it queues; doWork returns only after every started worker has been joined on the
 * normal path.
 */
public class ConnectionExportTask extends DatabaseQueryTask<File> {
    /**
     * Appended to the output directory's absolute path, so the type list always lands at the top
     * level of the export.
     */
    protected static final String NODE_TYPES_HTML = "/nodeTypes.html";
    private File _outputDir;
    protected DBObject _selectedObject;
    private ObjectFactory _factory;
    /**
     * Ordered list of folders to export, filled by setFilter; its order decides the order of the
     * type links and which type index.html opens first.
     */
    private List<DBFolderInstance> m_nodeTypeFilter;
    /**
     * Number of worker threads doWork starts. With 0 no worker is created, so queued detail pages
     * are never written; a negative value makes the Thread array allocation throw.
     */
    private int m_parallellism = 1;
    /**
     * Created anew on each doWork run and unbounded, so put and offer never wait for space.
     */
    private BlockingQueue<HTMLTabFormatterWorkerRequest> requestQ;
    /**
     * When true, a type is listed even if its folder has no children.
     */
    private boolean m_generateEmptyTypes;
    /**
     * Static, so every instance shares the last encoding read by a constructor; it is used both
     * for the meta charset tag and for the file writers.
     */
    private static String m_ideEncoding;
    /**
     * Counts detail pages and folders that failed; both workers and the producer change it, always
     * inside a block synchronized on the task instance.
     */
    private int errorCount;
    /**
     * Set by cancel and read by the generation loops and by the worker loop, which stop at their
     * next check.
     */
    private boolean cancelled;

    /**
     * @param name
     * @param outputDir
     * @param objectToExport root object
     */
    public ConnectionExportTask(String name, File outputDir,
            DBObject objectToExport) {
        super(name, IRaptorTaskRunMode.MODAL_OPTIONAL, false, true, false);
        _outputDir = outputDir;
        _selectedObject = objectToExport;
        cancelled = false;
        m_parallellism = 1;
        // IdeUtil.getIdeEncoding may give null, and UTF-8 is used in that case so the writers
        // always get a charset name.
        m_ideEncoding = IdeUtil.getIdeEncoding();
        if (m_ideEncoding == null) {
            m_ideEncoding = "UTF-8";
        }        
    }

    @Override
    public String getConnectionName() {
        return _selectedObject.getConnectionName();
    }

    @Override
    public File doWork() {
        // With no output directory nothing is generated; the method only shows an information
        // dialog and returns null.
        if (_outputDir != null) {
            _outputDir.mkdirs();
            try {
                boolean success = true;
                // Lists every entry of the resource package; the raw cast is needed because
                // getFilesInPackage's list is not typed as URL.
                List<URL> resources = (List<URL>) (List) FileUtils
                        .getFilesInPackage(
                                "oracle.dbtools.raptor.oviewer.base.htmlExportResources",
                                getClass().getClassLoader(), "");
                for (URL resource : resources) {
                    // now copy the files to the output dir
                    if (!resource.getFile().endsWith("/")) {
                        // The target name is the text after the last slash, e.g. a resource ending
                        // in "a/b/index.html" is copied as "index.html". Entries ending in "/"
                        // were skipped above.
                        if (!copyResourceFile(
                                _outputDir,
                                resource,
                                resource.getFile().substring(
                                        resource.getFile().lastIndexOf("/") + 1))) {
                            success = false;
                            // copyResourceFile has already put the failure text into the
                            // descriptor message, so this logs that text. The remaining resources
                            // are still copied.
                            Logger.getLogger(this.getClass().getName()).log(
                                    Level.SEVERE, getDescriptor().getMessage());
                        }
                    }
                }
                // create the nodeTypes.html, will call createNodeValues to add
                // more files
                errorCount=0;
                // Workers must be running before createNodeTypes starts, because it queues detail
                // requests as it walks the folders.
                requestQ=new LinkedBlockingQueue<HTMLTabFormatterWorkerRequest>();
                // Each worker gets only the connection name and clones its own connection on first
                // use, so the workers do not share the producer's connection.
                Thread ts[] = new Thread[m_parallellism];
                for (int i=0;i<m_parallellism;i++) {
                    HTMLTabFormatterWorker worker= new HTMLTabFormatterWorker(requestQ, _selectedObject.getConnectionName());
                    Thread t=new Thread(worker);
                    t.start();
                    ts[i]=t;
                }
                // If this throws, the finally block still queues the stop requests, but the join
                // below is skipped; the workers then finish whatever is queued in front of their
                // stop request and exit by themselves.
                try {
                    createNodeTypes(_outputDir);
                } finally {
                    // terminate requests
                    // One TERMINATE request is queued per worker, also when generation fails. The
                    // queue is FIFO, so each one lands behind every PROCESS request already queued.
                    // Each worker consumes exactly one before exiting, which lets the joins below
                    // return once all queued pages are written.
                    for (int i=0;i<m_parallellism;i++) requestQ.offer(new HTMLTabFormatterWorkerRequest());
                }
                try {
                    // Waiting for every worker means errorCount is final and all detail pages are
                    // written before progress is set to 100.
                    for (int i=0;i<m_parallellism;i++) ts[i].join();
                    getDescriptor().setProgress(100); 
                    setProgressbarMsg(OBResourcesArb.getString("DBDOC_GENERATE_COMPLETED"));
                    if (errorCount!=0) {
                        // The "{0}" placeholder is replaced by plain text instead of
                        // MessageFormat, e.g. 3 failures turn "{0}" into "3".
                        final String errorMsg=Messages.getString("ConnectionExportTask.generationError").replace("{0}", Integer.toString(errorCount));
                        Logger.getLogger(this.getClass().getName()).log(
                                Level.WARNING, errorMsg);
                    }
                } catch (InterruptedException e) {
                    throw new ExecutionException(e);
                }
                // A failed resource copy makes the whole run return null even though the pages
                // were generated.
                if (!success) {
                    Logger.getLogger(this.getClass().getName()).log(
                            Level.SEVERE, getDescriptor().getMessage());
                    return null;
                }
            } catch (IOException e) {
                // After an IOException or ExecutionException the run is not treated as failed: it
                // falls through and returns the output directory.
                setProgressbarMsg(e.getMessage());
                Logger.getLogger(this.getClass().getName()).log(
                        Level.WARNING, e.getStackTrace()[0].toString(), e);
            }catch(ExecutionException e) {
                // A CancellationException cause is shown as a cancel message without a log entry;
                // any other cause is shown and logged as a warning.
                if (e.getCause() instanceof CancellationException) {
                    setProgressbarMsg(Messages.getString("ConnectionExportTask.4")); //$NON-NLS-1$
                } else {
                    setProgressbarMsg(e.getMessage());
                    Logger.getLogger(this.getClass().getName()).log(
                            Level.WARNING, e.getStackTrace()[0].toString(), e);
                }
            }
        }
        if (_outputDir == null) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    MessageDialog.information(Ide.getMainWindow(), Messages.getString("ConnectionExportTask.5"), //$NON-NLS-1$
                            Messages.getString("ConnectionExportTask.6"), "f1_dbdoc_html"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            });
        }
        // Reached on success, after a caught exception, and with a null directory, in which case
        // null is returned.
        return _outputDir;
    }

    @Override
    public boolean cancel() {
        // Only raises the flag; it takes effect at the next check in the folder, child and worker
        // loops, and a page already being formatted is finished.
        cancelled=true;
        return true;
    }
    
    /**
     * PROCESS requests carry everything one detail page needs; a TERMINATE request carries no data
     * and only tells one worker to stop.
     */
    static class HTMLTabFormatterWorkerRequest {
        static enum Type {PROCESS, TERMINATE};
        Type type;
        String folderType;
        DBObject dbo;
        List<DisplayModel> models;
        Map<String,Object> bindMap; 
        File newDir;
        HTMLTabFormatterWorkerRequest(String folderType, DBObject dbo, List<DisplayModel> models, Map<String,Object> bindMap, File newDir) {
            type=Type.PROCESS;
            this.folderType = folderType;
            this.dbo = dbo;
            this.models=models;
            this.bindMap=bindMap;
            this.newDir=newDir;            
        }
        HTMLTabFormatterWorkerRequest() {
            type=Type.TERMINATE;
        }
    };
    
    /**
     * Takes requests until it meets a TERMINATE request or sees the cancelled flag. Anything left
     * in the queue after cancellation is dropped.
     */
    class HTMLTabFormatterWorker implements Runnable {
        private BlockingQueue<HTMLTabFormatterWorkerRequest> requestQ;
        private String connectionName;
        /**
         * Null until the first PROCESS request when built from a connection name; requests that
         * follow reuse the same connection.
         */
        private Connection connection;
        
        /**
         * With a supplied connection, connectionName stays null, so run never closes that
         * connection.
         */
        HTMLTabFormatterWorker(BlockingQueue<HTMLTabFormatterWorkerRequest> requestQ, Connection c) {
            this.connection=c; 
            this.requestQ=requestQ;
        }
        
        /**
         * The constructor doWork uses: the worker owns the connection it clones later.
         */
        HTMLTabFormatterWorker(BlockingQueue<HTMLTabFormatterWorkerRequest> requestQ, String connectionName) {
            this.connectionName=connectionName; 
            this.requestQ=requestQ;
        }

        @Override
        public void run() {
            try {
                // The cancelled flag is tested before each take, so a cancelled worker stops
                // without consuming its TERMINATE request.
                while (!cancelled && process(requestQ.take())) {}
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(
                        Level.SEVERE, e.getMessage(), e);                
            } finally {
                // A connection cloned by this worker is closed once the worker stops.
                if (connectionName != null && connection != null) {
                    try {
                        connection.close();
                    } catch (SQLException e) {
                        Logger.getLogger(getClass().getName()).log(
                                Level.WARNING, e.getMessage(), e);
                    }
                }
            }
        }
        /**
         * Returns true to keep the worker looping and false to stop it. A failure on one page is
         * counted and logged but never stops the worker.
         */
        private boolean process(HTMLTabFormatterWorkerRequest hTMLTabFormatterWorkerRequest) {
            switch (hTMLTabFormatterWorkerRequest.type) {
            case PROCESS:
                try {
                    // If cloning throws, the exception is counted for this request and the next
                    // request tries to clone again.
                    if (connection==null) connection=Connections.getInstance().cloneConnection(connectionName);
                    setProgressbarMsg(Messages.getString("ConnectionExportTask.3") //$NON-NLS-1$
                            + hTMLTabFormatterWorkerRequest.folderType
                            + " " + hTMLTabFormatterWorkerRequest.dbo.getObjectName()); //$NON-NLS-1$
                    HTMLTabFormatter f= new HTMLTabFormatter(
                                                         hTMLTabFormatterWorkerRequest.dbo, 
                                                         hTMLTabFormatterWorkerRequest.models, 
                                                         hTMLTabFormatterWorkerRequest.bindMap, 
                                                         hTMLTabFormatterWorkerRequest.newDir);
                    // A false result from HTMLTabFormatter.start counts as one error, just as a
                    // thrown exception does.
                    if (!f.start(connection)) {
                        synchronized (ConnectionExportTask.this) {
                            errorCount++;
                        }
                    }
                } catch (Exception e) {
                    Logger.getLogger(getClass().getName()).log(
                            Level.SEVERE, e.getMessage(), e);
                    synchronized (ConnectionExportTask.this) {
                        errorCount++;
                    }
                }
                // PROCESS always continues, whether the page succeeded or not.
                return true;
            case TERMINATE: 
                return false;
            default: // cannot happen
                return false;
            }
        }
        
    };
    /**
     * Set the progressbar message
     * 
     * @param msg
     */
    protected void setProgressbarMsg(String msg) {
        getDescriptor().setMessage(msg);
    }

    /**
     * Create the html file that holds the nodeTypes list
     * 
     * @param outputDir
     *            to export to
     * @throws IOException
     */
    protected void createNodeTypes(File outputDir) throws IOException, ExecutionException {
        // Walks the filter; for each export name it creates a subdirectory named after the
        // lowercased type and a link to it. Detail requests are queued from inside
        // createNodeValues.
        String name = _selectedObject.getConnectionName();
        Connection conn = _selectedObject.getConnection();
        setProgressbarMsg(OBResourcesArb.getString("DBDOC_GENERATE_OBJ_TYPE"));
        // Kept in a field because createNodeDetails takes the schema name from it when it builds
        // each object URL.
        _factory = ObjectFactory.getFactory(name, conn);
        checkCanProceed();
        // A null factory leaves nodeTypes.html unwritten but does not raise an error.
        if (_factory != null) {
            Writer fw = null;
            StringBuilder sb = new StringBuilder();
            try {

                fw = getFileWriter(outputDir.getAbsolutePath()
                        + NODE_TYPES_HTML);
                // getFileWriter has already shown the error dialog; the IOException then ends
                // generation and is caught in doWork.
                if (fw == null)
                    throw new IOException(outputDir.getAbsolutePath() + NODE_TYPES_HTML);
                fw.write("<html>" + getLineTerminator());
                writeStyleSheetTag(fw, "./");
                fw.write("<body id=\"top_left\">" + getLineTerminator());
                fw.write("<h2>" + escapeHtml(_factory.getSchema()) + "</h2>" + getLineTerminator());
                // Only the first type that produces a listing gets class="current"; types that
                // yield nothing do not use up that slot.
                boolean bIsFirst=false;
                for (DBFolderInstance instance : m_nodeTypeFilter) {
                    if (cancelled) break;
                    // A folder with no registered names gets one entry built from its own type and
                    // label; a registered empty array makes the folder produce nothing.
                    ConnectionExportNames[] cen = filterNameMap.get(instance);
                    if (cen == null) {
                        cen = new ConnectionExportNames[] {new ConnectionExportNames(
                                instance.getType(),
                                getFolderTypeName(instance)) };
                    }

                    for (ConnectionExportNames reverseName : cen) {
                        String file = reverseName.getLabel();
                        String retString = "";
                        String node = reverseName.getType();
                        // write node value list files
                        File newDir = new File(outputDir.getAbsolutePath()
                                + "/" + node.toLowerCase());
                        // mkdir, not mkdirs, is enough because the parent output directory was
                        // created in doWork.
                        newDir.mkdir();
                        // The link is added only when createNodeValues reports the type as
                        // listable, yet the directory and its index.html exist either way.
                        if (createNodeValues(instance, reverseName, newDir)) {
                            if (!bIsFirst) {
                                retString = "<a href=\"javascript:$n('"
                                    + node.toLowerCase() + "')\" id=\""
                                    + node.toLowerCase() + "\" class=\"current\">" + file
                                    + "</a>";
                                bIsFirst = true;
                            } else {
                                retString = "<a href=\"javascript:$n('"
                                    + node.toLowerCase() + "')\" id=\""
                                    + node.toLowerCase() + "\">" + file
                                    + "</a>";                                
                            }
                            sb.append(retString + getLineTerminator());
                        }
                        // Integer division adds the same step for each export name, e.g. 3 folders
                        // add 33 per name. A folder with several names adds that step once per
                        // name, so the total can differ from 100 until doWork sets 100.
                        getDescriptor().makeProgress(100 / m_nodeTypeFilter.size());
                        checkCanProceed();
                    }
                }
            } finally {
                if (fw != null) {
                    // The collected links are written here, so even a run that was cancelled or
                    // threw leaves a closed file with every type reached so far.
                    fw.write(sb.toString() + getLineTerminator() + "</body> </html>");
                    fw.close();
                }
            }
        }
    }

    /**
     * Write the stylesheet tag That points to dbdoc.css.
     * add JavaScript tag
     * 
     * @throws IOException
     */
    protected static void writeStyleSheetTag(Writer fw, String relativePath)
            throws IOException {
        // relativePath points to the shared script and stylesheet: "./" from nodeTypes.html at the
        // top level and "../" from each type's index.html one level down.
        fw.write("<head>" + getLineTerminator());
        // Declares the same charset the writers use, so the browser decodes the bytes the way they
        // were written.
        fw.write("<meta http-equiv=\"content-type\" content=\"text/html; charset="+m_ideEncoding+"\" />" + getLineTerminator());
        fw.write("<script src=\"" + relativePath
                + "dbdoc.js\" type=\"text/javascript\"></script>"
                + getLineTerminator());
        fw.write("<link href=\"" + relativePath
                + "dbdoc.css\" type=\"text/css\" rel=\"stylesheet\">"
                + getLineTerminator());
        fw.write("</head>" + getLineTerminator());
    }

   /**
     * Get file stream matching filename
     * 
     * @param filename
     * @throws IOException
     */
    public static Writer getFileWriter(String filename) throws IOException {

        // Returns null instead of throwing after showing the exception in a dialog; each caller
        // must check for null.
        OutputStreamWriter outStream = null;
        try {
            FileOutputStream fos = new FileOutputStream(filename);
            BufferedOutputStream bos = new BufferedOutputStream(fos);

            outStream =  new OutputStreamWriter(bos,m_ideEncoding);
        } catch (Exception e) {
            // Any failure is caught here, including a bad charset name in m_ideEncoding.
            ExceptionDialog.showExceptionDialog(Ide.getMainWindow(), e);
            return null;
        }
        return outStream;
    }

    /**
     * Write the index.html listing the children of a folder and queue their
     * detail pages.
     * 
     * @param instance
     * @param cen
     * @param newDir1
     * @return whether the type should be listed
     * @throws IOException
     * @throws ExecutionException
     */
    private boolean createNodeValues(DBFolderInstance instance, ConnectionExportNames cen,
            File newDir1) throws IOException, ExecutionException {
        // Writes the type's index.html, links each child in name order and queues that child's
        // detail page. The return value tells createNodeTypes whether to link this type.
        Writer fw = null;
        boolean bRecordExists = false;
        try {
            // A null writer skips the type quietly; the dialog was already shown by getFileWriter.
            fw = getFileWriter(newDir1.getAbsolutePath() + "/" + "index.html");
            if (fw == null)
                return false;

            // write html and style sheet tags and body header
            fw.write("<html>" + getLineTerminator());
            writeStyleSheetTag(fw, "../");

            // write body tag and title
            fw.write("<body id=\"bottom_left\">" + getLineTerminator());
            fw.write("<h2>" + cen.getLabel() + getLineTerminator());
            // The search box sends each typed value to $d_Find from dbdoc.js, along with the id
            // "narrow" of the div that holds the links.
            fw.write("<div id=\"search\"><input type=\"text\" onkeyup=\"$d_Find('narrow',this.value,'a')\"/></div></h2>" 
                    + "<div id=\"narrow\">");
            try {
                List<? extends DBChildInstance> set = instance.listChildren();
                // Sorts the returned list in place by the NAME property, which must be Comparable
                // on every child, or the cast in compare throws.
                Collections.sort(set, new Comparator<DBChildInstance>() {

                    @Override
                    public int compare(DBChildInstance one,
                            DBChildInstance two) {
                        Object o1 = one
                                .getProperty("NAME");
                        Object o2 = two
                                .getProperty("NAME");
                        return ((Comparable)o1).compareTo(o2);
                    }
                });
                for (DBChildInstance record : set) {
                    // bRecordExists becomes true only after the cancel check, so a type cancelled
                    // before its first child counts as empty.
                    if (cancelled) break;
                    bRecordExists = true;
                    Object name = record
                            .getProperty("NAME");
                    // The href uses the double-encoded name while the visible text is
                    // HTML-escaped; the target frame is ObjectDetailsFrame.
                    String bodyStr = "<a href =\"" + getEncodedURLName((String)name) + ".html\""
                                  + " target=\"ObjectDetailsFrame\">" + escapeHtml(name)
                                    + "</a>";
                    fw.write(bodyStr + getLineTerminator());
                    // Only queues the request; the page is written later by a worker.
                    createNodeDetails(cen, record, newDir1);
                    checkCanProceed();
                }

            } catch (SQLException e) {
                setProgressbarMsg(e.getMessage());
                Logger.getLogger(getClass().getName()).log(
                        Level.WARNING, e.getMessage(), e);
                // Here this is the task itself, so this is the same lock the workers use for
                // errorCount.
                synchronized (this) {
                    errorCount++;
                }
            } catch (AbortException e) {
                // An AbortException only updates the progress message and is not counted as an
                // error.
                setProgressbarMsg(e.getMessage());
            }

        } finally {

            if (fw != null) {
                // write footer
                fw.write(getLineTerminator() + "</div></body> </html>");
                fw.close();
            }
        }
        // With m_generateEmptyTypes set, every type whose index.html could be opened is listed,
        // even with no children.
        return m_generateEmptyTypes ? true : bRecordExists;
    }

    /**
     * get the encoded URL
     * @param strIn
     * @return
     */
    public static String getEncodedURLName(String strIn) throws UnsupportedEncodingException {
        // Example: "A*B" is left as "A*B" by URLEncoder, then becomes "A%2AB" and finally
        // "A%252AB", while "X Y" becomes "X+Y" and stays that way because it has no "%".
        StringBuffer retBuffer=new StringBuffer();
        // URLEncoder leaves "*" as is, so encode it too; then every "%" is escaped once more
        retBuffer.append(URLEncoder.encode(strIn, "UTF-8").replace("*", "%2A").replace("%", "%25"));
        return retBuffer.toString();
    }

    private static String escapeHtml(Object value) {
        // String.valueOf turns null into the text "null". Only the five characters below are
        // replaced and everything else is copied as is.
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private String getFolderTypeName(DBFolderInstance fi) {
        // The lowercased type is the default label; a DatabaseContainer descriptor supplies its
        // own label instead.
        String name = fi.getType().toLowerCase();
        if (fi.getDescriptor() instanceof DatabaseContainer) {
            DatabaseContainer dc = (DatabaseContainer) fi.getDescriptor();
            name = dc.getLabel();
        }
        return name;
    }

    /**
     * Queue the detail page generation for one child node.
     * 
     * @param nodeKind
     * @param childInstance
     * @param outputDir
     * @throws IOException
     * @throws ExecutionException
     */
    private void createNodeDetails(ConnectionExportNames nodeKind,
            DBChildInstance childInstance, File outputDir) throws IOException, ExecutionException {

        // Builds a navigator URL for the child, gets its display models and queues a PROCESS
        // request; it writes no file itself.
        String connName = _selectedObject.getConnectionName();
        // A null factory skips this child without counting an error.
        final ObjectFactory fac = ObjectFactory.getFactory(connName,
                _selectedObject.getConnection());
        if (fac == null)
            return;

        // get the details
        ViewerAddin vaddin = (ViewerAddin) AddinManager.getAddinManager()
                .getAddin(ViewerAddin.class);        
        String nodeName=(String)childInstance.getProperty("NAME");
        // url should have name, nodetype, but not dbname
        URL url = DBURLFormatHelper.getURL("sqldev.nav", connName, null,
                _factory.getSchema(), nodeKind.getType());
        // The URL is built first from connection, schema and type, with no database name, and this
        // line adds the object's name as the last part.
        url = DBURLFormatHelper.getURL(url, nodeName);
        DBObject object = new DBObject(url);
        List<DisplayModel> models = vaddin.getModels(object);
        // When the viewer addin has no models for this object, the PL/SQL models are the fallback;
        // a type they do not cover gives an empty list, and then nothing is queued.
        if (models == null || models.size() == 0) {
            models = buildPlSqlModels(object);
        }

        if (models != null && models.size() > 0) {
            for (DisplayModel model : models) {
                // Each model gets the connection name so the worker runs its queries for the right
                // connection.
                model.setConnName(object.getConnectionName());
            }
            try {
                // The queue is unbounded, so put only throws if the producer thread is
                // interrupted, which then becomes an ExecutionException.
                requestQ.put(new HTMLTabFormatterWorkerRequest(
                              nodeKind.getType(), 
                              object, 
                              models, 
                              buildBindMap(object, childInstance), 
                              outputDir));
            } catch (InterruptedException e) {
                throw new ExecutionException(e);
            }
        }
        checkCanProceed();
    }


    private Map<String,Object> buildBindMap(DBObject object, DBChildInstance childInstance) {
        // Values from the object's dictionary win: a child property is added only when its key is
        // missing.
        Map<String,Object> retMap=object.getDictionary();        
        for (String key : childInstance.getPropertyKeys()) {
            if (!retMap.containsKey(key)) retMap.put(key, childInstance.getProperty(key));
        }
        return retMap;
    }

    /**
     * Build the display models for PL/SQL objects
     * 
     * @return List of DisplayModels
     */
    protected List<DisplayModel> buildPlSqlModels(DBObject object) {
        // Creates one DisplayModel per tab for PL/SQL-like objects, picking each query by the
        // database's major version.
        List<DisplayModel> models = new LinkedList<DisplayModel>();
        int v = 9;
        String versionLabel = object.getDBVersion();
        // Takes the text before the first dot, e.g. "11.2.0" gives 11. A label with no dot,
        // starting with a dot, or not numeric keeps 9.
        if (versionLabel != null && versionLabel.indexOf('.') > 0) {
            String s = versionLabel
                    .substring(0, versionLabel.indexOf('.'));
            try {
                v = Integer.parseInt(s);
            } catch (Exception e) {
                v = 9;
            }
        }
        // Packages (any type starting with PACKAGE), procedures and functions also get the Doc
        // tab; triggers and types do not.
        boolean isMethod = object.getObjectType().startsWith("PACKAGE")
                || object.getObjectType().equals("PROCEDURE")
                || object.getObjectType().equals("FUNCTION");
        // For the listed types the models come in this order: Doc when it applies, then Details,
        // Grants, References, Dependencies and Code.
        if (object.getObjectType().startsWith("PACKAGE")
                || object.getObjectType().equals("PROCEDURE")
                || object.getObjectType().equals("FUNCTION")
                || object.getObjectType().equals("TRIGGER")
                || object.getObjectType().equals("TYPE")) {
            if (isMethod)
                addDetail(
                        models,
                        "Doc",
                        false,
                        "Doc",
                        "select text from all_source where name = :OBJECT_NAME\nand owner = '"
                                + object.getSchemaName()
                                + "' and type = '"
                                + object.getObjectType() + "'");
            // Details is the only model marked vertical.
            addDetail(models, null, true, "Details", PLSQLDetails.query(v));
            addDetail(models, null, false, "Grants", PLSQLGrants.query(v));
            addDetail(models, null, false, "References",
                    PLSQLReferences.query(v));
            addDetail(models, null, false, "Dependencies",
                    PLSQLDependencies.query(v));
            addDetail(
                    models,
                    "Code",
                    false,
                    "Code",
                    "select text from all_source where name = :OBJECT_NAME\nand owner = '"
                            + object.getSchemaName() + "' and type = '"
                            + object.getObjectType() + "'");
        }
        return models;
    }

    /**
     * Wraps one SQL string in a Query inside a named DisplayModel and appends it to the list. A
     * null style keeps the model's default, and v marks a vertical layout.
     */
    private void addDetail(List<DisplayModel> models, String style,
            boolean v, String name, String sql) {
        DisplayModel m_model;
        m_model = new DisplayModel();
        m_model.setName(name);
        if (style != null) {
            m_model.setStyle(style);
        }
        if (v) {
            m_model.getExtValues().put("TYPE", "vertical");
        }
        Query q = new Query();
        q.setSql(sql);
        m_model.addQuery(q);
        models.add(m_model);

    }

    private static String getLineTerminator() {
        // Uses the platform line separator, so generated files end lines differently on each
        // operating system.
        return System.getProperty("line.separator");
    }

    private boolean copyFileFromJar(URL url, File outputDir, Object[] template)
            throws IOException {

        // outputDir is the target file here. Either the whole stream is copied byte for byte, or,
        // with a template, each line is formatted.
        outputDir.createNewFile();
        InputStream jarFile = url.openStream();
        FileOutputStream fos = new FileOutputStream(outputDir);
        BufferedInputStream bis = new BufferedInputStream(jarFile);
        // Template lines are decoded and encoded with the default charset, not with m_ideEncoding.
        if (template != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    jarFile));
            String line = null;
            byte[] newline = getLineTerminator().getBytes();
            while ((line = reader.readLine()) != null) {
                // Each line goes through MessageFormat on its own, so "{0}" anywhere in it takes
                // the first template value, and a literal apostrophe in the resource has to be
                // doubled.
                fos.write(MessageFormat.format(line, template).getBytes());
                fos.write(newline);
            }
        } else {
            // Without a template the copy uses 4096-byte reads, so binary resources pass through
            // unchanged.
            byte[] b = new byte[4096];
            int i = 0;
            while ((i = bis.read(b)) != -1) {
                fos.write(b, 0, i);
            }
        }
        fos.close();
        jarFile.close();
        // Returns true or throws; the false result comes from copyResourceFile's catch.
        return true;

    }

    /**
     * Only index.html is formatted as a template, and every other resource is copied unchanged.
     */
    protected boolean copyResourceFile(File outputDir, URL url, String filename) {
        try {
            String[] template = null;
            // index.html needs the lowercase type of the first filtered folder's first export
            // name. That requires setFilter before doWork. Without filter names for that first
            // folder, its own type is used. With an empty filter, {0} becomes "".
            if ("index.html".equals(filename)) {
                // we need the node type for button link
                if(m_nodeTypeFilter.size() > 0) {
                    ConnectionExportNames[] cena = filterNameMap.get(m_nodeTypeFilter.get(0));
                    if(cena == null)
                        template = new String[] { m_nodeTypeFilter.get(0).getType().toLowerCase() };
                    else if(cena.length > 0) 
                        template = new String[] { cena[0].getType().toLowerCase() };
                    else template = new String[] { "" }; 
                }
                else template = new String[] { "" }; 
            }
            // Any earlier file with this name is overwritten.
            return copyFileFromJar(url,
                    new File(outputDir.getAbsolutePath() + "/" + filename),
                    template);
        } catch (IOException e) {
            // The message is later logged by doWork, which then returns null at the end.
            setProgressbarMsg(e.getMessage());
            return false;
        }
    }

    /**
     * Override this method with a different query in subclasses.
     * 
     * @return query
     */
    public String getQuery() {
        // Returns a message string; subclasses can override it to supply a different query.
        return Messages.getString("ConnectionExportTask.2");
    }

    /**
     * Set the node type filter
     * 
     * @param nodeTypeFilter
     *            list of the node types to show
     */
    public void setFilter(DBFolderInstance[] nodeTypeFilter) {
        // Copies the array into a new list, replacing any earlier filter; a null array throws in
        // the loop.
        m_nodeTypeFilter = new ArrayList<DBFolderInstance>();
        for (DBFolderInstance nodeKind : nodeTypeFilter) {
            m_nodeTypeFilter.add(nodeKind);
        }
    }

    /**
     * Optional export names per folder; one folder can map to several names, each with its own
     * subdirectory and link.
     */
    private Map<DBFolderInstance,ConnectionExportNames[]> filterNameMap = new HashMap<DBFolderInstance,ConnectionExportNames[]>();    

    /**
     * set filter names
     * 
     * @param folderInstance
     * @param names
     */
    public void setFilterNames(DBFolderInstance folderInstance,
            ConnectionExportNames[] names) {
        // Calling it again for the same folder replaces its earlier names.
        filterNameMap.put(folderInstance, names);
    }

    /**
     * @param generateEmptyTypes
     */
    public void setGenerateEmptyTypes(boolean generateEmptyTypes) {
        // Read by createNodeValues when it decides whether an empty type is still linked.
        m_generateEmptyTypes = generateEmptyTypes;
    }
    public void setParallelism(int i) {
        // Read only when doWork creates the workers, so changing it during a run has no effect.
        m_parallellism  = i;
    }

}
