/*
 * Supplies code folding for Arbori editor panes: the plugin acts as its own provider, builds an
 * ArboriFoldingModel tied to the pane's background parser, and offers a margin popup menu. Text
 * edits reach the model through insertUpdate and removeUpdate, which shift existing block offsets
 * until the parser reports a new tree and the model rebuilds. The menu actions only change
 * expansion flags on the current block tree and then call the model's no-argument reload to show
 * them.
 */
package oracle.dbtools.raptor.plsql.structure.arbori;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.raptor.plsql.Messages;
import oracle.dbtools.raptor.plsql.folding.TypedFoldingBlock;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.folding.AbstractCodeFoldingPlugin;
import oracle.javatools.editor.folding.CodeFoldingMargin;
import oracle.javatools.editor.folding.CodeFoldingModel;
import oracle.javatools.editor.folding.CodeFoldingProvider;
import oracle.javatools.icons.OracleIcons;

public class ArboriFoldingPlugin
  extends AbstractCodeFoldingPlugin
  implements CodeFoldingProvider
{
  /**
   * Returning this makes the plugin itself serve createModel, getPopupMenu and the update
   * callbacks.
   */
  protected CodeFoldingProvider createProvider()
  {
    return this;
  }

  public CodeFoldingModel createModel(BasicEditorPane source)
  { 
    BasicDocument doc = (BasicDocument)source.getDocument();
    // The cast requires the pane to be using ArboriLanguageSupport; the model subscribes to that
    // support's parser for rebuilt trees.
    ArboriLanguageSupport arboriSupport = (ArboriLanguageSupport)source.getLanguageSupport();
    
    return new ArboriFoldingModel(doc, arboriSupport.parser);
  }

  public JPopupMenu getPopupMenu()
  {
    return generateMenu((ArboriFoldingModel)getModel());
  }
  
  public static JPopupMenu generateMenu(final ArboriFoldingModel model)
  {
    JPopupMenu popupMenu = new JPopupMenu();
    
    // This action and the next act only on blocks whose parse node contains "rule", which are the
    // blocks walkParseTree builds; comment blocks have no node and are left alone.
    JMenuItem menuItem = new JMenuItem(Messages.getString("PlSqlFoldingPlugin.3"), OracleIcons.getIcon("expandall.png"));
    popupMenu.add(menuItem);
    menuItem.addActionListener(new ActionListener()
          {
            @Override
            public void actionPerformed(ActionEvent e)
            {
              TypedFoldingBlock fb = (TypedFoldingBlock)model.getRoot();

              for (TypedFoldingBlock sub : fb.descendants())
              {
                // If rule block then expand node
                ParseNode src = sub.src;
                if ((src != null) && (src.contains("rule")))
                  sub.setExpanded(true);
              }

              // This is the inherited reload the model also calls after rebuilding, so the changed
              // expansion flags reach the display.
              model.reload();
            }
          });    
    
    menuItem = new JMenuItem(Messages.getString("PlSqlFoldingPlugin.4"), OracleIcons.getIcon("collapseall.png"));
    popupMenu.add(menuItem);
    menuItem.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        TypedFoldingBlock root = (TypedFoldingBlock)model.getRoot();

        for (TypedFoldingBlock sub : root.descendants())
        {
          // A block ending exactly at the root's end, such as [120,500) under a root of [0,500),
          // keeps its current state.
          if (sub.getEndOffset() == root.getEndOffset())
          {
            // Document end
            continue;
          }
          
          // If rule block then collapse node
          ParseNode src = sub.src;
          if ((src != null) && (src.contains("rule")))
            sub.setExpanded(false);
        }
        
        model.reload();
      }
    });
    
    // Comment blocks are recognized by a null parse node, which is how foldComments creates them;
    // both comment actions also skip blocks ending at the document end.
    menuItem = new JMenuItem(Messages.getString("PlSqlFoldingPlugin.ExpandComments"), OracleIcons.getIcon("expandall.png"));
    popupMenu.add(menuItem);
    menuItem.addActionListener(new ActionListener()
          {
            @Override
            public void actionPerformed(ActionEvent e)
            {
              TypedFoldingBlock root = (TypedFoldingBlock)model.getRoot();

              for (TypedFoldingBlock sub : root.descendants())
              {
                if (sub.getEndOffset() == root.getEndOffset())
                {
                  // Document end
                  continue;
                }

                // If comment
                if (sub.src == null)
                  sub.setExpanded(true);
              }

              model.reload();
            }
          });    
    
    menuItem = new JMenuItem(Messages.getString("PlSqlFoldingPlugin.CollapseComments"), OracleIcons.getIcon("collapseall.png"));
    popupMenu.add(menuItem);
    menuItem.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        TypedFoldingBlock root = (TypedFoldingBlock)model.getRoot();

        for (TypedFoldingBlock sub : root.descendants())
        {
          if (sub.getEndOffset() == root.getEndOffset())
          {
            // Document end
            continue;
          }

          // If comment
          if (sub.src == null)
            sub.setExpanded(false);
        }
        
        model.reload();
      }
    }); 

    return popupMenu;
  }

  /**
   * ArboriTextPane puts this margin in its scroll pane's row header.
   */
  public CodeFoldingMargin getCodeFoldingMargin()
  {
    return getMargin();
  }

  /**
   * The inserted length becomes a positive shift, so inserting 5 characters at offset 10 moves
   * every block offset at or beyond 10 up by 5.
   */
  public void insertUpdate(CodeFoldingModel model, int offset, int length)
  {
    ((ArboriFoldingModel)model).reload(offset, length);
  }

  /**
   * A removal passes a negative shift: deleting 5 characters at offset 10 moves later offsets back
   * by 5, keeps block ends from going below 10, and drops child blocks that start in [10,15).
   */
  public void removeUpdate(CodeFoldingModel model, int offset, int length)
  {
    ((ArboriFoldingModel)model).reload(offset, -length);
  }
}
