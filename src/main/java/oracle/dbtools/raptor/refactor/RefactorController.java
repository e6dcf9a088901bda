package oracle.dbtools.raptor.refactor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import oracle.dbtools.app.Obfuscator;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.plsql.BackgroundParser;
import oracle.dbtools.raptor.plsql.EquippedWithParser;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Command;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Node;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.WildcardURLFilter;
import oracle.ide.util.IdeUtil;
import oracle.ide.view.View;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;

public class RefactorController implements Controller {
  private ProcedureExtractor procExtractor = null;
  private Extractor varExtractor = null;
  /**
   * Created on the first surround command and then reused for every later one, so it lives as long
   * as this controller.
   */
  private Surrounder surrounder = null;

  /**
   * Runs the command through the shared CommandProcessor; a nonzero result code, or a thrown
   * exception (whose trace is printed), yields false, and handleEvent passes that back as its own
   * result.
   */
  private boolean submitCommand(Command programReadyToRun) {
    CommandProcessor UndoManager = CommandProcessor.getInstance();
    try {
      if (UndoManager.invoke(programReadyToRun) != 0) {
        return false;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * Returns true for ids handled directly and false for ids that match none of the branches; for
   * extract, rename and inline the result instead reports whether submitCommand succeeded.
   */
  public boolean handleEvent(IdeAction ideAction, Context ctx) {
    int id = ideAction.getCommandId();
    if (RefactorMenu._cmdToggleJoins == id) {
      ToggleJoins.convert(ctx);
      return true;
    }

    if (RefactorMenu._cmdULI == id) {
      CaseConverter.convert(ctx);
      return true;
    }

    // convert all Multi line comments to Single line comments
    if (RefactorMenu._cmdMLC == id) {
      Commenter.convert(ctx);
      return true;
    }

    if (RefactorMenu._cmdEX == id) {
      // the extractor is creating a command. 
      // we submit to IDE controller to get some undo support.
      return submitCommand(new Extractor(ctx));
    }

    if (RefactorMenu._cmdRN == id){
      // the renamer is creating a command. 
      // we submit to IDE controller to get some undo support.
      return submitCommand(new Renamer(ctx)); 
    }
    if (RefactorMenu._cmdOB == id) {
      obfuscate(ctx);
      return true;
    }

    if (RefactorMenu._cmdINL == id){ // Inline
      // the inliner is creating a command. 
      // we submit to IDE controller to get some undo support.
      return submitCommand(new Inliner(ctx));
    }
    
    // All four surround ids share one branch; the id is passed on so Surrounder can tell which
    // construct was chosen.
    if (id == RefactorMenu.cmdFOR || id == RefactorMenu.cmdWHILE || id == RefactorMenu.cmdBLOCK || id == RefactorMenu.cmdIF) {
      if (surrounder == null) surrounder = new Surrounder();
      surrounder.surround(ctx, id);
      return true;
    }

    return false;
  }

  /**
   * Every action is reported as enabled in every context; which items appear is decided by
   * RefactorMenu.
   */
  public boolean update(IdeAction ideAction, Context ctx) {
    return true;
  }

  //
  //  entry point for obfuscation
  //
  private boolean obfuscate(Context ctx) {
    String text = null;
    List tk_stream = null;

    String title;

    Node node = ctx.getNode();
    View view = ctx.getView();
    BasicEditorPane codeEditor = ((BasicEditorPaneContainer) view).getFocusedEditorPane();

    // For a navigator PL/SQL node the plain source is first written to a user-chosen file;
    // cancelling or a failed write abandons the action before any editor text changes.
    if (node instanceof PlSqlNode) {
      tk_stream = ((PlSqlNode) node).getParser().src;
      text = ((PlSqlNode) node).getParser().text;
      if (!save((PlSqlNode) node))
        return false;
    } else if (view instanceof BasicEditorPaneContainer && view instanceof EquippedWithParser) {
      BackgroundParser parser = ((EquippedWithParser) view).getParser();
      tk_stream = parser.src;
      text = parser.text;
    }

    Obfuscator obfuscator = new Obfuscator(null);
    String obfuscated = null;
    try {
      obfuscated = obfuscator.transform(text, tk_stream, null);
    } catch (SyntaxError err) {
      title = err.getTitle();
      MessageDialog.error(Ide.getMainWindow(), err.getMessage(), title, null);
    }
    if (obfuscated == null) {
      MessageDialog.error(Ide.getMainWindow(), "output == null", null, null);
      return false;
    }
    // Selecting from 0 to text.length() and replacing that range swaps the parsed text as a whole;
    // for example, a 500-character source becomes whatever length the transform returned.
    codeEditor.setSelectionStart(0);
    codeEditor.setSelectionEnd(text.length());
    codeEditor.replaceSelection(obfuscated);
    return true;
  }

  /**
   * Offers .pls and .plb filters, pre-fills the object name, and writes the parser text in the IDE
   * encoding; returns false on cancel, or on any write error after showing its message.
   */
  private boolean save(PlSqlNode node) {
    URLFileChooser fc = new URLFileChooser();
    fc.clearChooseableURLFilters();
    String pls = Messages.getString("PlsSrcFile");
    String title = Messages.getString("SaveNonOfuscatedCode");
    fc.addChooseableURLFilter(new WildcardURLFilter("*.pls", false, pls));
    fc.addChooseableURLFilter(new WildcardURLFilter("*.plb", false, pls));

    fc.setFileNameURL(node.getObjectName());
    // Any dialog result other than 0 is treated as a cancel.
    if (fc.showSaveDialog(Ide.getMainWindow(), title) != 0)
      return false;
    String localPath = URLFileSystem.getPlatformPathName(fc.getSelectedURL());
    // Appends .pls only when the file name has no extension. With / as separator, for /tmp/pkg the
    // last '.' index (-1) is not after the last separator (4), so the path becomes /tmp/pkg.pls;
    // /tmp/pkg.plb has '.' at 8 and is kept.
    if (localPath.lastIndexOf('.') <= localPath.lastIndexOf(File.separator)) {
      localPath += ".pls";
    }
    try (FileOutputStream fos = new FileOutputStream(localPath)) {
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      String encoding = IdeUtil.getIdeEncoding();

      OutputStreamWriter oswriter = new OutputStreamWriter(bos, encoding);
      oswriter.write(node.getParser().text);
      // Closing the writer flushes the encoder and the buffer through to fos before true is
      // returned.
      oswriter.close();
      return true;
    } catch (Exception ex) {
      MessageDialog.error(Ide.getMainWindow(), ex.getMessage(), Messages.getString("FailedToSave"), null);
      return false;
    }
  }

}
