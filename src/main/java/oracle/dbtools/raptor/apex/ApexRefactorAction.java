/*
 * Builds PL/SQL package text from the long page processes of an APEX application and shows it in a
 * new SQL editor. launch reads the application id and name from the selected object and queues a
 * background task. The task locks the connection, opens an empty editor on the Swing thread, and
 * counts the pages that have more than two long processes. If more than five such pages exist,
 * each of those pages gets its own package, and every other process goes into one package named
 * after the application. Each extracted header is inserted into the editor as it is found. When
 * the task finishes, a listener replaces the editor contents with the specs, the bodies and any
 * error text. The editor pane field is shared by the worker and the Swing callbacks.
 */
package oracle.dbtools.raptor.apex;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.RaptorDBAddin;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.refactor.ProcedureExtractor;
import oracle.dbtools.raptor.refactor.RefactorException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.view.View;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;

public class ApexRefactorAction extends AbstractMenuAction {


    public ApexRefactorAction() {}

    /**
     * Set on the Swing thread and read by both the streaming callback and the finish listener; it
     * stays null if the task returns before opening an editor.
     */
    BasicEditorPane panel = null;

    @Override
    public void launch() {
        final Map binds = new HashMap();
        Object applicationId = getDBObject().getDictionary().get("APPLICATION_ID");
        // Spaces are stripped because the name becomes the package identifier; a missing
        // APPLICATION_NAME throws here, before any task is queued.
        String applicationName = ((String)getDBObject().getDictionary().get("APPLICATION_NAME")).replace(" ", "");
        // This is the only bind, and both queries in the task use it.
        binds.put("APPLICATION_ID",applicationId);
        final String cName = getDBObject().getConnectionName();
        final StringBuilder pkg = new StringBuilder();
        pkg.append("create package "+applicationName+" as \n");
        final StringBuilder body = new StringBuilder();
        body.append("create package body "+applicationName+" as \n");
        // Collects the error lines from the task; the listener prints it after the spec and body
        // text.
        final StringBuilder calls = new StringBuilder();
        RaptorTask<String> raptorTask = new RaptorTask<String>("Refactoring APEX Appication") {
            ResultSet rs = null;

            protected String doWork() {
                // If the lock fails, the task returns before opening an editor, so the finish
                // listener has to open one itself.
                if (!Connections.getInstance().lock(cName)) {
                    calls.append("Error-->Connection "+cName+" is in use\n");
                    return null;
                }
                final Map<String, StringBuilder> pkgs = new HashMap<String, StringBuilder>();
                final Map<String, StringBuilder> bodies = new HashMap<String, StringBuilder>();
                final Map<String, StringBuilder> pkgCalls = new HashMap<String, StringBuilder>();
                try {

                    // invokeAndWait blocks until the pane is assigned, so the header inserts below
                    // have a target.
                    SwingUtilities.invokeAndWait(new Runnable() {

                        @Override
                        public void run() {
                            View view = RaptorDBAddin.getSqlOpener().openNewEditor("", cName);
                            panel = ((BasicEditorPaneContainer)view).getFocusedEditorPane();
                        }});

                    StringBuilder sb ;
                    // Finds pages with more than two processes whose source is longer than 80
                    // characters; for example, a page with three such processes qualifies and one
                    // with two does not. Each qualifying page gets a spec, a body and a call
                    // buffer, keyed by its sanitized name.
                    sb = new StringBuilder("select page_name, count(1) cnt \n" + 
                        "from apex_application_page_proc \n" + 
                        "where application_id = :APPLICATION_ID \n" + 
                        "and LENGTH(process_source) > 80 \n" + 
                        "group by page_name \n" + 
                        "having count(1) > 2 \n");
                    rs = DBUtil.getInstance(cName).executeOracleQuery(sb.toString(), binds);
                    while (rs.next()) {
                        String pagename = sugarcoatName(rs.getString("page_name"));
                        StringBuilder ps = new StringBuilder();
                        ps.append("create package "+pagename+" as \n");
                        pkgs.put(pagename,ps);
                        StringBuilder bs = new StringBuilder();
                        bs.append("create package body "+pagename+" as \n");
                        bodies.put(pagename, bs);
                        pkgCalls.put(pagename,new StringBuilder());
                    }

                } catch (Exception e) {
                    // This path unlocks the connection itself, because the finally block below
                    // only closes the result set.
                    calls.append("Error-->"+e.getMessage());
                    DBUtil.closeResultSet(rs);
                    Connections.getInstance().unlock(cName);
                    return null;
                } finally {
                    DBUtil.closeResultSet(rs);
                }
                // With more than five busy pages, their processes go into one package per page
                boolean groupByPage = pkgs.size()>5?true:false;
                try {
                    // When grouping, sorting by page name first keeps each page's processes
                    // together; in both cases the longest sources come first.
                    StringBuilder firstPass = new StringBuilder("select process_source, process_name, process_id, page_name,page_id  \n" + 
                             "from apex_application_page_proc \n"+
                             "where application_id = :APPLICATION_ID \n" +
                             "and LENGTH(process_source) > 80 \n" +
                             "order by "+(groupByPage ? "page_name,": "")+" LENGTH(process_source) desc \n");
                    rs = DBUtil.getInstance(cName).executeOracleQuery(firstPass.toString(), binds);
                    while (rs.next()) {
                        final String pname = rs.getString("process_name");
                        String pageid = rs.getString("PAGE_ID");
                        Double procId = rs.getDouble("process_id");
                        Clob clob = rs.getClob("process_source");
                        // Reads the whole CLOB into one string; the length is cast to int for
                        // getSubString.
                        String source = clob.getSubString(1L, (int)clob.length());
                        String pageName = sugarcoatName(rs.getString("page_name"));
                        ProcedureExtractor P = new ProcedureExtractor(null);
                        ProcedureExtractor.Pieces pieces = null;
                        try {

                        // A process that cannot be extracted leaves a failure marker in the
                        // application spec and is skipped. A RefactorException message is shown as
                        // it is; other exceptions are prefixed with the process name, and "NPE" is
                        // shown when there is no message.
                        pieces = P.extract(source, pname,applicationName,cName);
                        } catch(RefactorException e) {
                            String m = e.getMessage();
                            pkg.append("\n***Failed to refactor*** \""+m+"\"\n\n"); 
                            continue;
                        } catch(Exception e) {
                            String m = e.getMessage();
                            pkg.append("\n***Failed to refactor*** \""+pname+"->"+(m!= null?m:"NPE")+"\"\n\n"); 
                            continue;
                        }
                        // A page missing from pkgs, because it did not pass the first query, falls
                        // back to the application package even when grouping is on.
                        StringBuilder ps = pkgs.get(pageName);
                        if (groupByPage && ps!=null) {
                            StringBuilder bs = bodies.get(pageName);
                            StringBuilder pkgCall = pkgCalls.get(pageName);
                            append(applicationId, ps, bs, pkgCall, procId, pieces,pname,pageName,(BigDecimal)binds.get("APPLICATION_ID"),pageid);
                        } else {
                            append(applicationId, pkg, body, calls, procId, pieces,pname,pageName,(BigDecimal)binds.get("APPLICATION_ID"),pageid);
                        }

                        final String tmpOutput = pieces.header +"\n\n";
                        SwingUtilities.invokeAndWait(new Runnable() {

                            @Override
                            public void run() {
                                if (panel == null) return;
                                // Collapsing the selection to the caret makes replaceSelection
                                // insert the header at that point without overwriting text.
                                panel.select(panel.getCaretPosition(), panel.getCaretPosition());
                                panel.replaceSelection(tmpOutput);

                            }});

                    }
                    // The application spec and body are closed first, and the page packages are
                    // appended after them. Pages come in HashMap order, not in query order.
                    pkg.append("end "+applicationName+";\n/\n");                                
                    body.append("end "+applicationName+";\n/\n");
                    if (groupByPage) {
                        for (String pagename : pkgs.keySet()) {
                            pkg.append(pkgs.get(pagename));
                            pkg.append("end "+pagename+";\n/\n");
                            body.append(bodies.get(pagename));
                            body.append("end "+pagename+";\n/\n");
                        }

                    }

                } catch (Exception e) {
                    // The error message ends up after the package text in the editor.
                    calls.append("Error-->"+e.getMessage());
                } finally {
                    DBUtil.closeResultSet(rs);
                    // On the normal path the connection is released here.
                    Connections.getInstance().unlock(cName);
                }

                return null;
            }

            // The spec gets each header followed by a semicolon, and the body gets the header plus
            // the body. After that, a block comment in the spec lists the page id, page name,
            // process name and the generated call to paste into the process.
            private void append(Object applicationId, StringBuilder pkg, StringBuilder body, StringBuilder calls, double procId,
                                ProcedureExtractor.Pieces pieces, String pname,String pageName, BigDecimal applicationId2,String PageId) {
                pkg.append(pieces.header+";\n\n"); 
                body.append(pieces.header+pieces.body + "\n\n"); 
                pkg.append("\n/******** SUGGESTED CALL TO PLACE INTO THE PROCESS *******************\n");
                pkg.append("PAGE ID: "+PageId +"\n");
                pkg.append("PAGE NAME: "+pageName +"\n");
                pkg.append("PROCESS NAME: "+pname +"\n\n\n");
                pkg.append(pieces.call);
                pkg.append("********************************************************************/\n\n");
            }

            @Override
            public boolean cancel() {
                // Closing the open result set makes the next read in the running loop throw, so
                // the loop ends through its catch block.
                DBUtil.closeResultSet(rs);
                return false;
            }

        };
        // Runs after the task: everything that was streamed into the editor is replaced by the
        // full spec, body and error text.
        raptorTask.getDescriptor().addListener(new RaptorTaskAdapter() {

            public void taskFinished(RaptorTaskEvent event) {
                try {

                    SwingUtilities.invokeAndWait(new Runnable() {

                        @Override
                        public void run() {
                            // The pane is still null here when the connection lock failed or the
                            // editor never opened.
                            if (panel == null) {
                                View view = RaptorDBAddin.getSqlOpener().openNewEditor("", cName);
                                panel = ((BasicEditorPaneContainer)view).getFocusedEditorPane();
                            }
                            panel.selectAll();
                            panel.replaceSelection(pkg.toString()+"\n\n"+body.toString()+"\n\n"+calls.toString());

                        }});
                } catch (InterruptedException e) {
                    // Failures to update the editor are only printed to standard output.
                    System.out.println(e.getMessage());
                } catch (InvocationTargetException e) {
                    System.out.println(e.getMessage());
                }
            }

        }
        );

        // The task runs in the background, so launch returns at once.
        RaptorTaskManager.getInstance().addTask(raptorTask);
    }

    /**
     * Truncates to 30 characters, then replaces spaces, slashes, hyphens, parentheses and
     * ampersands with underscores. For example, "Edit Customer (Admin)" becomes
     * "Edit_Customer__Admin_". A null name throws.
     */
    private String sugarcoatName(String procName) {
        if (procName.length()>30) {
            procName = procName.substring(0,30);
        }
        
        return procName.replace(" ", "_").replace("/", "_").replace("-", "_").replace("(", "_").replace(")", "_").replace("&", "_");
    }

}
