/*
 * A panel that stacks an ArboriEditor in a scroll pane with an ArboriToolbar above it in the top
 * half of a vertical split, and an empty tabbed pane in the bottom half. On construction it also
 * fetches the outline window's panel as its context.
 */
package oracle.dbtools.raptor.plsql.structure;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class ArboriPanel extends JPanel {
	ArboriEditor code = new ArboriEditor();
	JTabbedPane tabbedPane = new JTabbedPane();
	OutlinePanel context;
	
	public ArboriPanel() {
		super(new BorderLayout());
		
		if(context == null) {
			System.out.println("ArboriPanel(): context == null");
		}
		context = (OutlinePanel) OutlineWindow.getInstance().getGUI();
		JScrollPane codeScroll = new JScrollPane(code);
		codeScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		codeScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		
		JPanel codePanel = new JPanel(new BorderLayout());
		// The toolbar gets this panel so it can reach the editor and the tabs.
		ArboriToolbar arboriToolbar = new ArboriToolbar(this);
		codePanel.add(arboriToolbar, BorderLayout.PAGE_START);
		codePanel.add(codeScroll, BorderLayout.CENTER);
		
		JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, codePanel, tabbedPane); 
		pane.setOneTouchExpandable(true);
		// Extra space is divided equally between the editor and the tabbed pane.
		pane.setResizeWeight(.5);
		
		add(pane, BorderLayout.CENTER);
	}
}
