/*
 * Connects the editor's folding framework to the PL/SQL parser of a navigator node. The plugin
 * serves as its own provider, builds a PlSqlFoldingModel bound to the node's BackgroundParser,
 * forwards text inserts and removals to the model as offset shifts, and supplies a context menu.
 * Each of the six menu actions walks every descendant of the current root, picks blocks by the
 * parse node they carry (procedure, statement, or none for comments), sets their expanded state
 * and reloads the model.
 */
package oracle.dbtools.raptor.plsql.folding;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.plsql.LazyNode;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.plsql.BackgroundParser;
import oracle.dbtools.raptor.plsql.Messages;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.folding.AbstractCodeFoldingPlugin;
import oracle.javatools.editor.folding.CodeFoldingModel;
import oracle.javatools.editor.folding.CodeFoldingProvider;
import oracle.javatools.icons.OracleIcons;

public class PlSqlFoldingPlugin extends AbstractCodeFoldingPlugin implements CodeFoldingProvider {
    
    /**
     * Taken from the node once; every model this plugin creates listens to this same parser.
     */
    BackgroundParser parser;
    PlSqlNode node;
    public PlSqlFoldingPlugin(PlSqlNode node) {
        parser = node.getParser();
        this.node = node;
    }
    protected CodeFoldingProvider createProvider() {
      return this;
    }
    
    public CodeFoldingModel createModel(BasicEditorPane editorPane) {
      BasicDocument document = (BasicDocument)editorPane.getDocument();
      return new PlSqlFoldingModel(document, parser);
    }
    
    public JPopupMenu getPopupMenu() {
      return generateMenu((PlSqlFoldingModel)getModel(), parser.output);
    }

    /**
     * output is captured when the menu is built, so the statement actions test blocks against that
     * parse result even if a newer parse has since replaced it.
     */
    public static JPopupMenu generateMenu(final PlSqlFoldingModel model, final LazyNode output) {
      // create popup menu with expand/collapse options for procedures, statements and comments
      JPopupMenu popupMenu = new JPopupMenu();

      // This suffix is added to the two procedure labels only.
      String prefix = Messages.getString("PlSqlFoldingPlugin.0"); 

      JMenuItem expandProcs = new JMenuItem(Messages.getString("PlSqlFoldingPlugin.1")+prefix, OracleIcons.getIcon("expandall.png")); 
      popupMenu.add(expandProcs);
      expandProcs.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              TypedFoldingBlock root = (TypedFoldingBlock)model.getRoot();
              // descendants also returns the root, so expand actions reach it too if it passes the
              // filter.
              for (TypedFoldingBlock tfd : root.descendants()) {
                ParseNode src = tfd.src;
                if (src != null && src instanceof LazyNode && ((LazyNode)src).isProcedure())
                  tfd.setExpanded(true);
              }
              model.reload();
          }
      });

      JMenuItem collapseProcs = new JMenuItem(Messages.getString("PlSqlFoldingPlugin.2")+prefix, OracleIcons.getIcon("collapseall.png")); 
      popupMenu.add(collapseProcs);
      collapseProcs.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              TypedFoldingBlock root = (TypedFoldingBlock)model.getRoot();
              for (TypedFoldingBlock tfd : root.descendants()) {
                // Skips every block ending where the root ends, the root itself and any block
                // running to the end of the text, so that text is never collapsed.
                if (tfd.getEndOffset() == root.getEndOffset())
                  continue;
                ParseNode src = tfd.src;
                if (src != null && src instanceof LazyNode && ((LazyNode)src).isProcedure())
                  tfd.setExpanded(false);
              }
              model.reload();
          }
      });
      
      // Statements
      JMenuItem expandStmts = new JMenuItem(Messages.getString("PlSqlFoldingPlugin.3"), OracleIcons.getIcon("expandall.png")); 
      popupMenu.add(expandStmts);
      expandStmts.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              TypedFoldingBlock root = (TypedFoldingBlock)model.getRoot();
              for (TypedFoldingBlock tfd : root.descendants()) {
                ParseNode src = tfd.src;
                if (src != null && src instanceof LazyNode && ((LazyNode)src).isStmt(output))
                  tfd.setExpanded(true);
              }
              model.reload();
          }
      });

      JMenuItem collapseStmts = new JMenuItem(Messages.getString("PlSqlFoldingPlugin.4"), OracleIcons.getIcon("collapseall.png")); 
      popupMenu.add(collapseStmts);
      collapseStmts.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              TypedFoldingBlock root = (TypedFoldingBlock)model.getRoot();
              for (TypedFoldingBlock tfd : root.descendants()) {
                if (tfd.getEndOffset() == root.getEndOffset())
                  continue;
                ParseNode src = tfd.src;
                if (src != null && src instanceof LazyNode && ((LazyNode)src).isStmt(output))
                  tfd.setExpanded(false);
              }
              model.reload();
          }
      });

      // Comments
      JMenuItem expandComments = new JMenuItem(Messages.getString("PlSqlFoldingPlugin.ExpandComments"), OracleIcons.getIcon("expandall.png")); 
      popupMenu.add(expandComments);
      expandComments.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              TypedFoldingBlock root = (TypedFoldingBlock)model.getRoot();
              for (TypedFoldingBlock tfd : root.descendants()) {
                // Comment blocks are the ones without a parse node; the root also has none and is
                // excluded by identity here.
                if (tfd == root)
                  continue;
                if (tfd.src != null)
                 continue;
                tfd.setExpanded(true);
              }
              model.reload();
          }
      });

      JMenuItem collapseComments = new JMenuItem(Messages.getString("PlSqlFoldingPlugin.CollapseComments"), OracleIcons.getIcon("collapseall.png")); 
      popupMenu.add(collapseComments);
      collapseComments.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              TypedFoldingBlock root = (TypedFoldingBlock)model.getRoot();
              for (TypedFoldingBlock tfd : root.descendants()) {
                // Unlike the expand action, this skips by end offset, so a comment running to the
                // end of the text also stays expanded.
                if (tfd.getEndOffset() == root.getEndOffset())
                  continue;
                if (tfd.src != null)
                  continue;
                tfd.setExpanded(false);
              }
              model.reload();
          }
      });

      return popupMenu;
    }

    /**
     * A removal becomes a negative delta, which also drops child blocks that started inside the
     * removed range.
     */
    public void removeUpdate(CodeFoldingModel codeFoldingModel, int offset, int length) {
      PlSqlFoldingModel model = (PlSqlFoldingModel)codeFoldingModel;
      // handle the text removed: length characters at offset
      model.reload(offset, -length);
    }

    public void insertUpdate(CodeFoldingModel codeFoldingModel, int offset, int length) {
      PlSqlFoldingModel model = (PlSqlFoldingModel)codeFoldingModel;
      // An insertion moves every offset at or after offset forward by length.
      model.reload(offset, length);
    }
}
