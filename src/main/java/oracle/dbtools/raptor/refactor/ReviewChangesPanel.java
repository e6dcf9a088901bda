/*
 * Swing panel that shows one tab per change, each holding a compare view of a base text against a
 * modified text, with OK and Cancel buttons below. The tabbed pane exists from construction, so
 * addChange may be called before initGUI, as main does.
 */
package oracle.dbtools.raptor.refactor;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import oracle.dbtools.raptor.dbdiff.editor.DiffTextCompareContributor;
import oracle.javatools.compare.CompareFailedException;
import oracle.javatools.compare.CompareModel;
import oracle.javatools.compare.CompareModelFactory;
import oracle.javatools.compare.CompareViewFactory;

public class ReviewChangesPanel extends JPanel {
	
	/**
	 * One tab per addChange call, titled with the change name.
	 */
	private JTabbedPane tabbedPane = new JTabbedPane();
	private JPanel buttons = new JPanel();

	public ReviewChangesPanel() {
		super();
	}

	/**
	 * Demo that opens two sample changes in a frame and exits when the frame is closed.
	 */
	public static void main(String[] args) throws CompareFailedException, IOException {
		ReviewChangesPanel r = new ReviewChangesPanel();
		r.addChange("1", "aaaa\nbbbb", "aaaa\nbbb");
		r.addChange("2", "aaaa\nbbbb", "abaaa\nbbbb");
		r.initGUI();
		JFrame f = new JFrame(oracle.dbtools.raptor.dbdiff.Messages.getString("ReviewChanges"));

		f.getContentPane().setLayout(new BorderLayout());
		f.getContentPane().add( r, BorderLayout.CENTER);

		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.pack();
		f.setVisible(true);

	}

	/**
	 * Builds the layout: tabs fill the centre and the button row sits at the bottom.
	 */
	void initGUI() {
		setLayout(new BorderLayout());
		buttons.add(new JButton("OK"));
		buttons.add(new JButton("Cancel"));
		add(tabbedPane, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Wraps both texts as compare contributors, builds a compare model from them and adds its view
	 * as a new tab.
	 */
	void addChange(String name,  String base, String modified) throws CompareFailedException {
		CompareModel model = CompareModelFactory.createCompareModel(
				new DiffTextCompareContributor(base),
				new DiffTextCompareContributor(modified));

		tabbedPane.addTab(name, CompareViewFactory.createCompareView(model).getGUI());
	}

}
