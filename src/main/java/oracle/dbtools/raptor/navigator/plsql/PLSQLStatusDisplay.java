/*
 * Routes compiler and script-runner messages into the IDE's PL/SQL error log page.
 * registerAsynchronousLogPage, reached directly or through registerdisplay, sets up the log,
 * storage and compiler that error and warning write to, so it has to run before them.
 * unRegisterAsynchronousLogPage completes the log and detaches it.
 */
package oracle.dbtools.raptor.navigator.plsql;

import oracle.dbtools.raptor.CompilerStatusDisplay;
import oracle.dbtools.raptor.newscriptrunner.ScriptCommandListener;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.ide.Ide;
import oracle.ide.log.LogPage;
import oracle.ide.model.Node;
import oracle.ide.model.TextNode;
import oracle.javatools.buffer.TextBuffer;
import oracle.jdeveloper.compiler.IdeLog;
import oracle.jdeveloper.compiler.IdeStorage;

public class PLSQLStatusDisplay implements CompilerStatusDisplay, ScriptCommandListener {
    LogPage logPage = null;
    IdeLog log = null;
    oracle.ide.compiler.Compiler compiler = null;
    IdeStorage ideStorage = null;
    String code = null;
        
    public PLSQLStatusDisplay() {
       }
   @Override
   public void error(int line, int column, int length, String message) {
       if(code!=null){
           line = line + PlSqlNode.offset(code, null) - 1;
       }
       log.error(ideStorage, line, column, length, message);
   }

    @Override
    public void outputLog(String message) {
        // Output is dropped until registration has captured a compiler.
        if(compiler!=null){
            compiler.getOutputLog().log(message);
        }
    }

    @Override
    public void registerAsynchronousLogPage(Node node) {
        // Cleared first so that text from a previous node cannot shift the errors reported for
        // this one.
        code =null;
         compiler = oracle.ide.compiler.Compiler.getCompiler();
         logPage = PlSqlCompilerPage.getErrorLog(); 
         log = new IdeLog();                 
         log.registerAsynchronousLogPage(logPage);
         log.setProject(Ide.getActiveProject()!=null?Ide.getActiveProject():Ide.getDefaultProject());
         log.setWorkspace(Ide.getActiveWorkspace()!=null?Ide.getActiveWorkspace():Ide.getDefaultWorkspace());
         ideStorage = new IdeStorage(node);
         ideStorage.setProperty("PlSqlCompilerPage.URL", node.getURL());
         // Removes earlier messages for this node before new ones arrive.
         log.clear(ideStorage);                         
         // PlSqlNode text is not captured, so errors for such nodes are logged at the line as
         // reported.
         if(node instanceof TextNode && !(node instanceof PlSqlNode)){
             TextNode textnode = (TextNode) node;
             TextBuffer tb = textnode.acquireTextBuffer();            
             code=tb.getString(0, tb.getLength());
             // The buffer is released once its whole text has been copied.
             textnode.releaseTextBuffer();
         }
         
        }

        @Override
        public void unRegisterAsynchronousLogPage() {
            // Does nothing if registration never happened.
            if(log != null) { 
                 log.completed(); 
                 log.unregisterAsynchronousLogPage(logPage);      
               }
        }

    @Override
    public void warning(int line, int column, int length, String message) {
         log.warning(ideStorage, line, column, length, message);
     }

    public void registerdisplay( ScriptRunnerContext ctx) {
        if(ctx.hasNode()){
            registerAsynchronousLogPage((Node) ctx.getNode());
        }
    }

    public void unregisterdisplay() {
        unRegisterAsynchronousLogPage();
    }
}
