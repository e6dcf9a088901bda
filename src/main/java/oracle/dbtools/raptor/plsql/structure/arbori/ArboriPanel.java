/*
 * Lays out an Arbori editing panel: a vertical split with the toolbar and code pane on top and a
 * tabbed pane below, which is left empty here and exposed as a public field.
 */
package oracle.dbtools.raptor.plsql.structure.arbori;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import oracle.dbtools.raptor.plsql.structure.ArboriToolbar;
import oracle.javatools.buffer.TextBuffer;

public class ArboriPanel extends JPanel
{
  public ArboriTextPane code = null;
  
  public JTabbedPane tabbedPane = new JTabbedPane();
  
  public ArboriPanel(ArboriEditor delegate, TextBuffer buffer)
  {
    super(new BorderLayout());
    
    code = new ArboriTextPane(delegate, buffer);
    
    JPanel toolbar = new JPanel(new BorderLayout());
    toolbar.add(new ArboriToolbar(this), BorderLayout.PAGE_START);
    toolbar.add(code, BorderLayout.CENTER);
    
    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, toolbar, tabbedPane);
    splitPane.setOneTouchExpandable(true);
    // A resize weight of 0.5 shares extra height equally between the top and bottom halves.
    splitPane.setResizeWeight(0.5);

    add(splitPane, BorderLayout.CENTER);
  }
}
