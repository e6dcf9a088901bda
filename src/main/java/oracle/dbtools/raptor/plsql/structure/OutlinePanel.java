/*
 * Shows the structure of the edited PL/SQL source as a Swing JTree, with a toolbar of three symbol
 * menus and a quick-search field, and moves the editor caret to whatever node the user selects.
 * buildNewOutlineTree and stateChanged take the BackgroundParser's root. When that root exists,
 * convert walks it through children, or through legacyChildren when the legacy toggle is off,
 * applying the hide and merge menus. When no root exists, buildTree nests Member objects from a
 * PlsqlStructureParser scan by source range. setModel installs the result on the event thread and
 * then runs collapseExpand. The renderer builds HTML labels from each node's grammar symbols, and
 * symbolIndex with urlAtIndex maps a pointer position to a documentation link.
 */
package oracle.dbtools.raptor.plsql.structure;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.accessibility.AccessibleText;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import oracle.dbtools.raptor.controls.search.AutoCompleter;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.plsql.Item;
import oracle.dbtools.parser.plsql.LazyNode;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.parser.plsql.doc.DocURL;
import oracle.dbtools.parser.plsql.doc.HarvestDoc;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.navigator.plsql.Member;
import oracle.dbtools.raptor.navigator.plsql.PlSqlArguments;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.navigator.plsql.PlsqlStructureParser;
import oracle.dbtools.raptor.newscriptrunner.commands.HiddenParameters;
import oracle.dbtools.raptor.plsql.BackgroundParser;
import oracle.dbtools.raptor.plsql.EquippedWithParser;
import oracle.dbtools.raptor.plsql.Messages;
import oracle.dbtools.raptor.plsql.ParserEventListener;
import oracle.dbtools.raptor.plsql.structure.arbori.ArboriNode;
import oracle.dbtools.raptor.refactor.CaseConverter;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.Resource;
import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.Node;
import oracle.ide.model.TextNode;
import oracle.ide.view.View;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;
import oracle.javatools.icons.OracleIcons;

/**
 * Acts as the tree's selection listener to move the editor caret, and as a ParserEventListener
 * whose stateChanged rebuilds the outline after a parse.
 */
public class OutlinePanel extends JPanel implements TreeSelectionListener, ParserEventListener {

	/** getter for tree */
	public JTree getTree() {
		return tree;
	}

	/** getter for model */
	public DefaultTreeModel getModel() {
		return model;
	}

	/** the tree itself, containing relevant information of one of the nodes */
	JTree tree;
	/**
	 * Replaced on every setModel call; the getter returns the newest model even before the tree
	 * has been switched to it on the event thread.
	 */
	DefaultTreeModel model;
	/** filtering users outline nodes view using different methods */
	private JTextField restrict = new JTextField();
	/**
	 * popup menu of node symbols; nodes containing a symbol whose check box
	 * is not selected are collapsed.
	 */
	NodeMenu collapseMenu;
	/**
	 * popup menu of node symbols; nodes whose symbol check box is not selected
	 * are replaced by their children.
	 */
	NodeMenu hideMenu;
	/**
	 * popup menu of symbol sequences; sibling nodes matching a sequence whose
	 * check box is not selected are merged into one node.
	 */
	NodeMenu mergeMenu;

	/**
	 * Cells are placed left to right, with gridx taken from iteratorIndex; only the restrict field
	 * has horizontal weight, so it takes up the spare width.
	 */
	private JPanel toolbar = new JPanel(new GridBagLayout());

	/** getter for toolbar */
	public JPanel getToolbar() {
		return toolbar;
	}

	/**
	 * Preferred size of a throwaway icon button; only its height is used, as the side of each
	 * square toolbar button.
	 */
	private Dimension size;

	/** Creates a new OutlinePanel instance. */
	public OutlinePanel() {
		super(new GridBagLayout());

		JButton buttoncustom = new JButton(RaptorImagesArb.getIcon("ARBORI"));
		size = buttoncustom.getPreferredSize();

		model = new DefaultTreeModel(new DefaultMutableTreeNode());
		tree = new JTree(model);
		// Single selection lets valueChanged treat the selection as at most one row.
		tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(this);

		NodeRenderer renderer = new NodeRenderer();
		tree.setCellRenderer(renderer);

		// Without this registration the per-cell tooltips set by NodeRenderer would not be shown.
		ToolTipManager.sharedInstance().registerComponent(tree);
		tree.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				Point p = e.getPoint();
				int selRow = tree.getRowForLocation(p.x, p.y);
				if (selRow != -1) {
					TreePath selPath = tree.getPathForRow(selRow);
					// Rows that do not hold a ParseNode return here and keep the current cursor; a
					// ParseNode row gets the hand cursor only when the symbol under the pointer
					// has a documentation URL, otherwise the default cursor.
					if (!(((DefaultMutableTreeNode) selPath
							.getLastPathComponent()).getUserObject() instanceof ParseNode)) {
						return;
					}
					ParseNode n = (ParseNode) ((DefaultMutableTreeNode) selPath
							.getLastPathComponent()).getUserObject();
					int i = symbolIndex(e);
					String tooltip = urlAtIndex(i, n);
					if (tooltip != null) {
						tree.setCursor(new Cursor(Cursor.HAND_CURSOR));
						return;
					}
				}
				tree.setCursor(Cursor.getDefaultCursor());
			}
		});
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only clicks with a count other than two reach the link lookup; a linked symbol
				// under the pointer is opened in the system browser.
				if (e.getClickCount() == 2) {
					return;
				}
				Point p = e.getPoint();
				int selRow = tree.getRowForLocation(p.x, p.y);
				if (selRow < 0) {
					return;
				}
				TreePath selPath = tree.getPathForRow(selRow);
				if (selPath == null) {
					return;
				}
				if (!(((DefaultMutableTreeNode) selPath.getLastPathComponent())
						.getUserObject() instanceof ParseNode)) {
					return;
				}
				ParseNode n = (ParseNode) ((DefaultMutableTreeNode) selPath
						.getLastPathComponent()).getUserObject();
				int i = symbolIndex(e);
				String tooltip = urlAtIndex(i, n);
				if (tooltip != null) {
					try {
						// Desktop.browse can throw when browsing is unsupported or the URI is bad;
						// the exception is only printed.
						Desktop.getDesktop().browse(new URI(tooltip));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		});

		// default menu is to collapse record fields, type definitions,
		// parameter lists, procedure and function definitions, select blocks,
		// statements
		Map<String, Boolean> defaultCollapsed = new TreeMap<String, Boolean>();
		String[] toCollapse = {
			"exception_handlers_opt",
			"field_list", // subtype, record and object fields
			"ty_def",
			"parm_list_opt",
			"pragma",
			"prm_spec",
			"fml_part",
			"select",
			"seq_of_stmts",
			"constrained_type" };
		// An unselected entry means collapseExpand collapses rows containing that symbol, so every
		// listed symbol starts collapsed.
		for (String s : toCollapse) {
			defaultCollapsed.put(s, false);
		}
		// Overrides the false set in the loop, so select rows stay expanded by default.
		defaultCollapsed.put("select", true);
		// Collapsing changes no tree shape, so refresh only re-applies collapse states to the
		// current rows.
		this.collapseMenu = new NodeMenu(defaultCollapsed) {
			@Override
			void refresh() {
				collapseExpand();
			}
		};

		Map<String, Boolean> defaultHidden = new TreeMap<String, Boolean>();
		String[] toHide = { "object_d_rhs", "default_expr_opt", "select_list",
				"stmt_list_opt", "parm_list_opt",
				"sql_statements", "field_list" };
		for (String s : toHide) {
			defaultHidden.put(s, false);
		}
		// field_list and parm_list_opt are switched to selected, so children() keeps those nodes
		// instead of replacing them by their children.
		defaultHidden.put("field_list", true);
		defaultHidden.put("parm_list_opt", true);
		// A put on an existing TreeMap key replaces its value, so the repeated false entries
		// change nothing; the two declaration item list keys are new.
		defaultHidden.put("basic_decl_item_list", false);
		defaultHidden.put("later_decl_item_list", false);
		defaultHidden.put("stmt_list_opt", false);
		defaultHidden.put("sql_statements", false);
		defaultHidden.put("object_d_rhs", false);
		defaultHidden.put("default_expr_opt", false);
		defaultHidden.put("select_list", false);
		// Keys containing spaces are symbol sequences: matchNodes finds a run of sibling nodes
		// matching an unselected one, and children() then drops every child inside that run.
		defaultHidden.put("'CREATE' 'OR' 'REPLACE'", false);
		defaultHidden.put("is_or_as 'BEGIN' seq_of_stmts 'END' decl_id ';'",
				false);
		defaultHidden.put(
				"is_or_as decl_list 'BEGIN' seq_of_stmts 'END' decl_id ';'",
				false);
		defaultHidden.put("is_or_as 'BEGIN' seq_of_stmts 'END' ';'", false);
		defaultHidden.put("is_or_as decl_list 'BEGIN' seq_of_stmts 'END' ';'",
				false);
		defaultHidden
				.put("is_or_as 'BEGIN' seq_of_stmts exception_handlers_opt 'END' decl_id ';'",
						false);
		defaultHidden
				.put("is_or_as decl_list 'BEGIN' seq_of_stmts exception_handlers_opt 'END' decl_id ';'",
						false);
		defaultHidden.put(
				"is_or_as 'BEGIN' seq_of_stmts exception_handlers_opt 'END' ';'",
				false);
		defaultHidden
				.put("is_or_as decl_list 'BEGIN' seq_of_stmts exception_handlers_opt 'END' ';'",
						false);
		// Hiding changes the tree's shape, so refresh rebuilds the whole model from the parser
		// root; it does nothing before a parse tree exists.
		this.hideMenu = new NodeMenu(defaultHidden) {
			@Override
			void refresh() {
				if (bkgrParser.root != null) {
					setModel(convert(bkgrParser.root));
				}
			}
		};

		Map<String, Boolean> defaultMerged = new TreeMap<String, Boolean>();
		// All start unselected, so matching sibling runs are merged into one MergedNode by
		// default; notSelectedSequences skips keys without a space, so only sequences act here.
		String[] toMerge = { "object_d ';'", "'PROCEDURE' decl_id",
				"'PROCEDURE' decl_id fml_part",
				"'FUNCTION' decl_id 'RETURN' prm_spec_unconstrained_type",
				"'FUNCTION' decl_id fml_part 'RETURN' prm_spec_unconstrained_type",
				"ty_d ';'" };
		for (String s : toMerge) {
			defaultMerged.put(s, false);
		}
		this.mergeMenu = new NodeMenu(defaultMerged) {
			@Override
			void refresh() {
				if (bkgrParser.root != null) {
					setModel(convert(bkgrParser.root));
				}
			}
		};

		JButton collapse = new JButton((Icon) UIManager.get("Tree.expandedIcon"));
		JButton hide = new JButton(OracleIcons.getIcon("filter.png"));
		JButton merge = new JButton(RaptorImagesArb.getIcon("MERGE"));

		// Toggling rebuilds the outline through stateChanged with the panel's current parser; the
		// three menu buttons are handed to the toggle as its dependents.
		JToggleButton legacyButton = new LegacyToggleButton(new JComponent[] { collapse, hide, merge }) {
			@Override
			void stateChanged() {
				OutlinePanel.this.stateChanged(bkgrParser);
			}
		};

		legacyButton.setPreferredSize(new Dimension((int) size.getHeight(), (int) size
				.getHeight()));
		// Next free grid column in the toolbar; each add post-increments it.
		int iteratorIndex = 0;
		toolbar.add(legacyButton, new GridBagConstraints(iteratorIndex++, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));

		collapse.setPreferredSize(new Dimension((int) size.getHeight(), (int) size
				.getHeight()));
		collapse.setToolTipText(Messages.getString("OutlinePanel.CollapseNodes"));
		collapse.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				collapseMenu.show(collapse, collapse.getX(), collapse.getY() + collapse.getHeight());
			}
		});
		toolbar.add(collapse, new GridBagConstraints(iteratorIndex++, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));

		hide.setPreferredSize(new Dimension((int) size.getHeight(), (int) size
				.getHeight()));
		hide.setToolTipText(Messages.getString("OutlinePanel.HideNodes"));
		hide.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				hideMenu.show(hide, hide.getX(), hide.getY() + hide.getHeight());
			}
		});
		toolbar.add(hide, new GridBagConstraints(iteratorIndex++, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));

		merge.setPreferredSize(new Dimension((int) size.getHeight(), (int) size
				.getHeight()));
		merge.setToolTipText(Messages.getString("OutlinePanel.MergeNodes"));
		merge.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				mergeMenu.show(merge, merge.getX(), merge.getY() + merge.getHeight());
			}
		});
		toolbar.add(merge, new GridBagConstraints(iteratorIndex++, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));

		toolbar.add(Box.createRigidArea(new Dimension(20, 0)),
				new GridBagConstraints(iteratorIndex++, 0, 1, 1, 0, 0,
						GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0),
						0, 0));

		restrict.getAccessibleContext().setAccessibleName(
				Messages.getString("OutlinePanel.Restrict"));
		restrict.setToolTipText(Messages.getString("OutlinePanel.QuickSearch"));
		// Collapsing and re-expanding the root row makes the visible rows be laid out and rendered
		// again, so the highlight follows the new filter text.
		restrict.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if ("arbori".equals(restrict.getText())) {
					openArboriEditor();
				} else {
					tree.collapseRow(0);
					tree.expandRow(0);
				}
			}
		});
		toolbar.add(restrict,
				new GridBagConstraints(iteratorIndex++, 0, 1, 1, 1, 0,
						GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0),
						10, 0));

		// Suggestions are collected in a TreeSet, so duplicates from the three sources collapse
		// into one sorted entry.
		new AutoCompleter(restrict) {
			@Override
			protected boolean updateListData() {
				String txt = textComp.getText();
				Set<String> r = new TreeSet<String>();
				// Grammar symbol names are offered only while the legacy toggle is on and enabled;
				// this match is a case-sensitive prefix test, and skipSymbol removes quoted
				// keywords and names with [ or # after the first character.
				if (!LegacyToggleButton.isOff()
						&& LegacyToggleButton.instance.isEnabled()) {
					for (String stringsIt : SqlEarley.getInstance().allSymbols) {
						if (stringsIt == null) {
							continue;
						}
						if (skipSymbol(stringsIt)) {
							continue;
						}
						if (stringsIt.startsWith(txt)) {
							r.add(stringsIt);
						}
					}
				}
				// Labels of the legacy view are offered too, taking the startToken text after its
				// first space, e.g. procedure get_x gives get_x; this match ignores case.
				if (bkgrParser != null && bkgrParser.root != null) {
					for (ParseNode parseNodeIt : legacyChildren(bkgrParser.root)) {
						String name = ((LazyNode) parseNodeIt).startToken;
						int i = name.indexOf(' ');
						if (i < 0) {
							continue;
						}
						name = name.substring(i + 1);
						if (!name.toUpperCase().startsWith(txt.toUpperCase())) {
							continue;
						}
						r.add(name);
					}
				}
				// With the toolbar disabled the rows hold Member objects; the scan returns at the
				// first row that is not a Member, such as a root holding an empty string, leaving
				// the list data unchanged.
				if (!LegacyToggleButton.instance.isEnabled()) {
					for (int i = 0; i < tree.getRowCount(); i++) {
						TreePath selectionPath = tree.getPathForRow(i);
						if (!(((DefaultMutableTreeNode) selectionPath
								.getLastPathComponent()).getUserObject() instanceof Member)) {
							return true;
						}
						Member m = (Member) ((DefaultMutableTreeNode) selectionPath
								.getLastPathComponent()).getUserObject();
						if (!m.name.toUpperCase().startsWith(
								txt.toUpperCase())) {
							continue;
						}
						r.add(m.name);
					}
				}
				list.setListData(r.toArray(new String[] {}));
				return true;
			}

			@Override
			protected void acceptedListItem(String selected) {
				// A null choice or an entry of three dots inserts nothing.
				if (selected == null || "...".equals(selected.toString())) {
					return;
				}
				// Only the part of the choice beyond the typed length is inserted at the caret,
				// e.g. typed sel with choice select_list inserts ect_list.
				int sl = textComp.getText().length();
				try {
					textComp.getDocument().insertString(
							textComp.getCaretPosition(),
							selected.toString().substring(sl), null);
				} catch (BadLocationException e1) {
					e1.printStackTrace();
				}
				tree.collapseRow(0);
				tree.expandRow(0);
			}

		};

		toolbar.add(Box.createRigidArea(new Dimension(20, 0)),
				new GridBagConstraints(iteratorIndex++, 0, 1, 1, 0, 0,
						GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0),
						0, 0));

		add(toolbar, new GridBagConstraints(0, 0, 1, 1, 1, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 10, 0));
		// The tree's scroll pane takes all spare width and height below the toolbar.
		add(new JScrollPane(tree), new GridBagConstraints(0, 1, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(1, 1, 0, 0), 0, 0));
		// A right press opens the context menu built for the row under the pointer; getPopupMenu
		// returns null for empty space or non-ParseNode rows, and then nothing is shown.
		MouseAdapter listener = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					JPopupMenu pop = getPopupMenu(e.getX(), e.getY());
					if (pop != null) {
						pop.show(e.getComponent(), e.getX(), e.getY());
					}
				}
			}
		};
		tree.addMouseListener(listener);

	}

	/**
	 * For each symbol of the clicked node that is not skipped and not yet in a menu, an entry adds
	 * it to the collapse or the hide menu; three expand and collapse actions follow.
	 */
	private JPopupMenu getPopupMenu(int x, int y) {
		JPopupMenu r = new JPopupMenu();
		TreePath selPath = tree.getPathForLocation(x, y);
		if (selPath == null) {
			return null;
		}
		final DefaultMutableTreeNode dn = (DefaultMutableTreeNode) selPath
				.getLastPathComponent();
		if (!(dn.getUserObject() instanceof ParseNode)) {
			return null;
		}
		final ParseNode n = (ParseNode) dn.getUserObject();
		// content() holds indexes into allSymbols; -1 entries carry no symbol and are skipped.
		for (int symbolsIt : n.content()) {
			if (symbolsIt == -1) {
				continue;
			}
			final String symbol = SqlEarley.getInstance().allSymbols[symbolsIt];
			if (skipSymbol(symbol)) {
				continue;
			}
			if (collapseMenu.allItems.containsKey(symbol)) {
				continue;
			}
			final String text = "<html>"
					+ Messages.getString("OutlinePanel.Add")
					+ " <font color=gray>" + symbol + "</font> "
					+ Messages.getString("OutlinePanel.ToCollapsedList");
			final JMenuItem item = new JMenuItem(text);
			r.add(item);
			item.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Collapse states are re-applied right after the entry is added, without
					// rebuilding the model.
					collapseMenu.newItem(symbol, true);
					collapseExpand();
				}
			});
		}
		for (int symbolsIt : n.content()) {
			if (symbolsIt == -1) {
				continue;
			}
			final String symbol = SqlEarley.getInstance().allSymbols[symbolsIt];
			if (skipSymbol(symbol)) {
				continue;
			}
			if (hideMenu.allItems.containsKey(symbol)) {
				continue;
			}
			final String text = "<html>"
					+ Messages.getString("OutlinePanel.Add")
					+ " <font color=gray>" + symbol + "</font> "
					+ Messages.getString("OutlinePanel.ToHiddenList");
			final JMenuItem item = new JMenuItem(text);
			r.add(item);
			item.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					hideMenu.newItem(symbol, false);
				}
			});
		}
		final String text = Messages.getString("OutlinePanel.ExpandBranch");
		final JMenuItem item = new JMenuItem(text);
		r.add(item);
		item.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Expands every visible row whose token range lies inside the clicked node's
				// range; getRowCount is read on each pass, so rows exposed by an expansion are
				// reached later in the same loop and the whole branch opens.
				for (int i = 0; i < tree.getRowCount(); i++) {
					TreePath subSelPath = tree.getPathForRow(i);
					ParseNode m = (ParseNode) ((DefaultMutableTreeNode) subSelPath
							.getLastPathComponent()).getUserObject();
					if (n.from <= m.from && m.to <= n.to) {
						tree.expandRow(i);
					}
				}
			}
		});
		final String text2 = Messages
				.getString("OutlinePanel.ExpandChildren");
		final JMenuItem item2 = new JMenuItem(text2);
		r.add(item2);
		item2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Only direct children are expanded, each located by its current row.
				for (int c = 0; c < dn.getChildCount(); c++) {
					DefaultMutableTreeNode q = (DefaultMutableTreeNode) dn
							.getChildAt(c);
					TreePath p = new TreePath(q.getPath());
					int i = tree.getRowForPath(p);
					tree.expandRow(i);
				}
			}
		});
		final String text3 = Messages
				.getString("OutlinePanel.CollapseChildren");
		final JMenuItem item3 = new JMenuItem(text3);
		r.add(item3);
		item3.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				for (int c = 0; c < dn.getChildCount(); c++) {
					DefaultMutableTreeNode q = (DefaultMutableTreeNode) dn
							.getChildAt(c);
					TreePath p = new TreePath(q.getPath());
					int i = tree.getRowForPath(p);
					tree.collapseRow(i);
				}
			}
		});
		return r;
	}

	/**
	 * True for names with [ or # after the first character, for any name containing a quote, and
	 * for cartesian_product, e.g. 'SELECT' is skipped while select_list is not; skipped names
	 * appear in no menu or gray label.
	 */
	private boolean skipSymbol(String stringsIt) {
		if (0 < stringsIt.indexOf('[')) {
			return true;
		}
		if (0 < stringsIt.indexOf('#')) {
			return true;
		}
		if (0 <= stringsIt.indexOf('\'')) {
			return true;
		}
		if ("cartesian_product".equals(stringsIt)) {
			return true;
		}
		return false;
	}

	/** activate editor and set caret to selected function */
	@Override
	public void valueChanged(TreeSelectionEvent arg0) {
		// Selections made while a frame naming .LocationListener is on the call stack do not move
		// the editor.
		if (firedFromLocationListener()) {
			return;
		}
		if (tree.getSelectionPath() == null) {
			return;
		}
		// With anything other than one selected row, current keeps the previous choice; the
		// renderer also reads current.
		int[] rows = tree.getSelectionRows();
		if (rows.length == 1) {
			TreePath selectionPath = tree.getPathForRow(rows[0]);
			current = ((DefaultMutableTreeNode) selectionPath
					.getLastPathComponent()).getUserObject();
		}
		if (current instanceof Member) {
			final Member member = (Member) current;
			if (editor != null) {
				editor.activate();
				BasicEditorPane pane = null;
				if (editor instanceof BasicEditorPaneContainer) {
					pane = ((BasicEditorPaneContainer) editor)
							.getFocusedEditorPane();
				}
				// For a Member, name-length characters are selected from its code offset; a null
				// name just places the caret.
				gotoOffset(member.codeOffset,
						member.name != null ? member.name.length() : 0, pane);
			}
			return;
		}
		if (!(current instanceof ParseNode)) {
			return;
		}
		ParseNode n = (ParseNode) current;
		// Token indexes from and to, with to exclusive, become character offsets, e.g. tokens 3 to
		// 5 select from the begin of token 3 to the end of token 4.
		int a = bkgrParser.src.get(n.from).begin;
		int b = bkgrParser.src.get(n.to - 1).end;
		// Selecting a parentless node re-runs the syntax check; with no error nothing moves,
		// otherwise one character at the error's end is selected.
		if (n.parent() == null) {
			String[] startIds = { "sql_statements", "subprg_body" };
			SyntaxError err = SyntaxError.checkSyntax(bkgrParser.text,
					startIds, bkgrParser.src, SqlEarley.getInstance(),
					bkgrParser.matrix);
			if (err == null) {
				return;
			}
			a = err.end;
			b = a + 1;
		}
		if (editor != null) {
			editor.activate();
			BasicEditorPane pane = null;
			if (editor instanceof BasicEditorPaneContainer) {
				pane = ((BasicEditorPaneContainer) editor)
						.getFocusedEditorPane();
			}
			gotoOffset(a, b - a, pane);
		}
	}

	private boolean firedFromLocationListener() {
		// Walks the whole current stack on every selection; any frame whose text contains
		// .LocationListener counts.
		StackTraceElement[] elems = Thread.currentThread().getStackTrace();
		for (StackTraceElement stackTraceElementIt : elems) {
			if (stackTraceElementIt.toString().contains(".LocationListener")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * uses doc cursor position to go to the start and selects length chars
	 */
	private boolean gotoOffset(int offset, int length, BasicEditorPane pane) {
		// Clamps the range to 0..document length, e.g. offset 120 with length 10 in a
		// 125-character document selects 120..125 and returns false; pane must not be null, as it
		// is dereferenced here.
		int docLength = ((BasicDocument) pane.getDocument()).getLength();
		int start = Math.max(0, Math.min(offset, docLength));
		int end = Math.max(start, Math.min(start + length, docLength));
		pane.setCaretPositionCenter(start);
		if (start != end) {
			pane.moveCaretPositionCenter(end);
		}
		// True only when no clamping was needed; the callers here ignore the result.
		if (offset == start && length == end - start) {
			return true;
		}
		return false;
	}

	/**
	 * refreshes the tree content, given an editor whose modified text should
	 * generate a new outline model
	 */
	public void refresh(Editor editor2) {
		// The hidden parameter arboriEditor set to true opens an Arbori editor on every refresh,
		// before the outline is rebuilt.
		if ("true".equalsIgnoreCase((String) HiddenParameters.parameters
				.get("arboriEditor"))) {
			openArboriEditor();
		}
		buildNewOutlineTree(editor2);
	}

	/**
	 * Creates an empty temp file in the user temp folder, marked for deletion at exit, and opens
	 * an editor on it later on the event thread; any failure is logged.
	 */
	private void openArboriEditor() {
		try {
			File temp = File.createTempFile("temp_worksheet", ".arbori",
					Resource.RAPTOR_USER_TEMP);
			temp.deleteOnExit();
			final Context ctx = Context.newIdeContext(new ArboriNode(temp
					.toURL()));
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					OpenEditorOptions o = new OpenEditorOptions(ctx);
					EditorManager.getEditorManager().openEditor(o);
				}
			});
		} catch (Exception e) {
			Logger.severe(OutlinePanel.class, e);
		}
	}

	private Editor editor = null;

	/** getter for editor */
	public Editor getEditor() {
		return editor;
	}

	/**
	 * Parser of the view shown now, set by buildNewOutlineTree and stateChanged; the renderer,
	 * hideMenu, mergeMenu and the toggle all read it.
	 */
	BackgroundParser bkgrParser = null;
	static final String kwColor = "#882244";

	/**
	 * opens this outline panel
	 */
	public void buildNewOutlineTree(View editor) {
		buildNewOutlineTree(editor, false);
	}

	/**
	 * opens this outline panel
	 */
	public void buildNewOutlineTree(View editor, boolean reload) {
		// The same view without reload leaves the tree alone; reload forces a rebuild.
		if (this.editor == editor && !reload) {
			return;
		}
		if (editor instanceof Editor) {
			this.editor = (Editor) editor;
		} else {
			this.editor = null;
		}
		// editor must not be null; its context node decides which parser path builds the outline.
		Node content = editor.getContext().getNode();
		DefaultMutableTreeNode dn = new DefaultMutableTreeNode();
		// PL/SQL nodes use the parser held by the node; plain text nodes need a view that carries
		// its own parser, and a view without one clears editor and returns.
		if (content instanceof PlSqlNode) {
			PlSqlNode pmn = (PlSqlNode) content;
			this.bkgrParser = pmn.getParser();
			this.bkgrParser.replaceOutlineListener(this);
			ParseNode newRoot = this.bkgrParser.root;
			// With a parse tree the toolbar state is reconciled and the tree is converted; without
			// one the toolbar actions are disabled and a token-level structure scan yields Member
			// nodes instead.
			if (newRoot != null) {
				dn = convert(newRoot);
				LegacyToggleButton.instance.reconcileStateWithDependents();
			} else {
				LegacyToggleButton.disableToolbarActions();
				PlsqlStructureParser plsqlStructureParser = new PlsqlStructureParser();
				// With no tokens yet the method returns before setModel, so the previous tree
				// stays shown while editor already refers to the new view.
				if (bkgrParser.src == null) {
					return; // not yet parsed
				}
				plsqlStructureParser.parse(this.bkgrParser.src,
						PlSqlArguments.getSort());

				Item item = this.bkgrParser.parseNameTypeOwner(null);

				// The root is a Member from the object's name and type, or an empty string when
				// parseNameTypeOwner finds none.
				dn = buildTree(new DefaultMutableTreeNode(
						item == null ? ""
								: new Member(item.objName, item.objType, 0, 1,
										item.objType + " " + item.objName)),
						plsqlStructureParser.children);
			}
		} else if (content instanceof TextNode
				&& editor instanceof EquippedWithParser) {
			this.bkgrParser = ((EquippedWithParser) editor).getParser();
			if (this.bkgrParser == null) {
				this.editor = null;
				return;
			}
			this.bkgrParser.replaceOutlineListener(this);
			ParseNode newRoot = this.bkgrParser.root;
			if (newRoot != null) {
				dn = convert(newRoot);
				LegacyToggleButton.instance.reconcileStateWithDependents();
			} else {
				LegacyToggleButton.disableToolbarActions();
				PlsqlStructureParser plsqlStructureParser = new PlsqlStructureParser();
				if (this.bkgrParser.src == null) {
					return; // not yet parsed
				}
				plsqlStructureParser.parse(this.bkgrParser.src,
						PlSqlArguments.getSort());
				Item item = this.bkgrParser.parseNameTypeOwner(null);
				dn = buildTree(new DefaultMutableTreeNode(
						item == null ? ""
								: new Member(item.objName, item.objType, 0, 1,
										item.objType + " " + item.objName)),
						plsqlStructureParser.children);
			}
		}
		// Any other kind of node falls through with an empty root node.
		setModel(dn);
	}

	/** parse node down to simple leafs */
	private DefaultMutableTreeNode convert(ParseNode parseNode) {
		// ignoreMarkers is a static ParseNode switch; each call sets it before its children set is
		// computed, so a finished recursive call clearing it does not affect the next sibling, and
		// it is empty once the outermost call returns.
		ParseNode.ignoreMarkers = "[";
		DefaultMutableTreeNode dn = new DefaultMutableTreeNode(parseNode);
		for (ParseNode parseNodeIt : children(parseNode)) {
			dn.add(convert(parseNodeIt));
		}
		ParseNode.ignoreMarkers = "";
		return dn;
	}

	/**
	 * Picks the child set: the legacy view when the toggle is off, the unchanged children of an
	 * already merged node, otherwise the children filtered through the hide and merge menus.
	 */
	private Set<ParseNode> children(ParseNode parseNode) {
		if (LegacyToggleButton.isOff()) {
			return legacyChildren(parseNode);
		}
		if (parseNode instanceof MergedNode) {
			// merged nodes should not be merged...
			return parseNode.children();
		}
		// TreeSet orders the result by ParseNode's own ordering and drops nodes it compares as
		// equal.
		Set<ParseNode> r = new TreeSet<ParseNode>();
		// A hide-menu match takes precedence: when it finds a run, the merge-menu match is ignored
		// for this node.
		MergedNode mergedNode2break = matchNodes(parseNode, hideMenu);
		MergedNode mergedNode = matchNodes(parseNode, mergeMenu);
		for (ParseNode parseNodeIt : parseNode.children()) {
			int[] content = parseNodeIt.content();

			if (mergedNode2break != null) {
				// Every child inside the hidden run, including the one at its start, is dropped.
				if (mergedNode2break.from == parseNodeIt.from) {
					continue;
				} else if (mergedNode2break.from < parseNodeIt.from
						&& parseNodeIt.to <= mergedNode2break.to) {
					continue;
				}
			} else if (mergedNode != null) {
				// With a merge run, its first child is replaced by the MergedNode and the rest of
				// the run is dropped.
				if (mergedNode.from == parseNodeIt.from) {
					r.add(mergedNode);
					continue;
				} else if (mergedNode.from < parseNodeIt.from
						&& parseNodeIt.to <= mergedNode.to) {
					continue;
				}
			}

			// A child whose content lists more than one symbol is kept as it is; only
			// single-symbol children are checked against the hide menu.
			if (1 < content.length) {
				r.add(parseNodeIt);
				continue;
			}
			String stringIt = SqlEarley.getInstance().allSymbols[content[0]];
			JCheckBoxMenuItem subitem = hideMenu.allItems.get(stringIt);
			if (subitem == null) {
				r.add(parseNodeIt);
				continue;
			}
			// Symbols missing from the hide menu or selected in it are kept; an unselected entry
			// replaces the node by its own filtered children, recursively, e.g. an unselected
			// select_list node gives way to its children.
			if (subitem.isSelected()) {
				r.add(parseNodeIt);
				continue;
			}
			r.addAll(children(parseNodeIt));
		}
		return r;
	}

	/**
	 * Builds the legacy view: declarations inside packages, and subprogram specs outside
	 * declaration items, become LazyNode entries labeled with their leading source text, their
	 * parameters become LazyNode children, and following declaration lists are hung under them.
	 */
	private Set<ParseNode> legacyChildren(ParseNode parseNode) {
		if (parseNode instanceof LazyNode) {
			return parseNode.children();
		}
		Set<ParseNode> r = new TreeSet<ParseNode>();
		LazyNode gnew = null;
		for (ParseNode parseNodeIt : parseNode.children()) {
			// Because && binds tighter than ||, this reads as a basic_decl_item inside a package,
			// or a subprg_spec whose parent does not contain basic_decl_item.
			if (parseNodeIt.contains("basic_decl_item")
					&& isPkgDecl(parseNode) || parseNodeIt.contains("subprg_spec")
					&& !parseNode.contains("basic_decl_item")) {
				// The label is the text of the first two tokens, e.g. procedure get_x; a
				// declaration item uses its whole text instead.
				String text = this.bkgrParser.text.substring(
						this.bkgrParser.src.get(parseNodeIt.from).begin,
						this.bkgrParser.src.get(parseNodeIt.from + 1).end);
				if (parseNodeIt.contains("basic_decl_item")) {
					text = this.bkgrParser.text.substring(
							this.bkgrParser.src.get(parseNodeIt.from).begin,
							this.bkgrParser.src.get(parseNodeIt.to - 1).end);
				}
				// Text from the first ( onwards, and from index by onwards, is cut, e.g. type t is
				// table of number index by pls_integer keeps only the part before index by.
				if (0 < text.indexOf('(')) {
					text = text.substring(0, text.indexOf('('));
				}
				int idx = text.toLowerCase().indexOf("index by");
				if (0 < idx) {
					text = text.substring(0, idx);
				}
				final ParseNode n2 = parseNodeIt;
				// The entry's icon is chosen from the text of the node's first token.
				gnew = new LazyNode(parseNodeIt.from, text, this.bkgrParser.src) {
					@Override
					public Icon getIcon() {
						return Member.getIcon(
								OutlinePanel.this.bkgrParser.src.get(n2.from).content,
								false);
					}
				};
				gnew.to = parseNodeIt.to;
				gnew.parent = parseNode;
				r.add(gnew);
				// Each descendant containing prm_spec becomes a parameter child labeled with its
				// full text; its icon uses the first token of its last unconstrained_type child.
				for (ParseNode parseNode1 : (List<ParseNode>) (List) parseNodeIt.descendants()) {
					if (parseNode1.contains("prm_spec")) {
						String text2 = this.bkgrParser.text.substring(
								this.bkgrParser.src.get(parseNode1.from).begin,
								this.bkgrParser.src.get(parseNode1.to - 1).end);
						final ParseNode n3 = parseNode1;
						LazyNode ld = new LazyNode(parseNode1.from, text2,
								this.bkgrParser.src) {
							@Override
							public Icon getIcon() {
								String jtype = null;
								for (ParseNode o : n3.children()) {
									if (o.contains("unconstrained_type")) {
										jtype = OutlinePanel.this.bkgrParser.src
												.get(o.from).content;
									}
								}
								return Member.getIcon(jtype, false);
							}
						};
						ld.to = parseNode1.to;
						ld.parent = gnew;
						gnew.addTopLevel(ld);
					}
				}
			}
			// gnew keeps the last LazyNode made in this loop, so the LazyNode entries of a later
			// decl_list sibling are moved under it.
			if (gnew != null && parseNodeIt.contains("decl_list")) {
				for (ParseNode parseNode2 : legacyChildren(parseNodeIt)) {
					if (parseNode2 instanceof LazyNode) {
						parseNode2.parent = gnew;
						gnew.addTopLevel(parseNode2);
					}
				}
			}
			// Statement sequences, and declaration lists outside packages, are not descended into
			// here; every other child has its legacy entries lifted into this level.
			if (parseNodeIt.contains("seq_of_stmts")
					|| parseNodeIt.contains("basic_decl_item_list")
					&& !isPkgDecl(parseNode) || parseNodeIt.contains("decl_list")
					&& !isPkgDecl(parseNode)) {

			} else {
				r.addAll(legacyChildren(parseNodeIt));
			}
		}
		return r;
	}

	/**
	 * Checks this node and then its parents in turn; the first node that contains a package symbol
	 * gives true, one with a subprogram symbol gives false, and the package test comes first on
	 * the same node.
	 */
	private boolean isPkgDecl(ParseNode parseNode) {
		if (parseNode.contains("pkg_body")) {
			return true;
		}
		if (parseNode.contains("pkg_spec")) {
			return true;
		}
		if (parseNode.contains("subprg_body")) {
			return false;
		}
		if (parseNode.contains("subprg_spec")) {
			return false;
		}
		ParseNode parent = parseNode.parent;
		if (parent != null) {
			return isPkgDecl(parent);
		}
		return false;
	}

	/**
	 * Turns each unselected key that contains a space into an array of symbol indexes, e.g. ty_d
	 * ';' gives two indexes.
	 */
	private List<int[]> notSelectedSequences(NodeMenu menu) {
		List<int[]> r = new LinkedList<int[]>();
		for (String symbol : menu.allItems.keySet()) {
			if (menu.allItems.get(symbol).isSelected()) {
				continue;
			}
			if (symbol.indexOf(' ') < 0) {
				continue;
			}
			List<Integer> rr = new LinkedList<Integer>();
			StringTokenizer st = new StringTokenizer(symbol, " ");
			while (st.hasMoreTokens()) {
				String s = st.nextToken();
				rr.add(SqlEarley.getInstance().symbolIndexes.get(s));
			}
			r.add(rr.stream().mapToInt(i -> i).toArray());
		}
		return r;
	}

	/**
	 * Scans the children left to right, keeping for each sequence how many leading symbols have
	 * matched; a child advances a sequence when any symbol in its content equals the next expected
	 * one, and a miss resets it to zero.
	 */
	private MergedNode matchNodes(ParseNode parseNode, NodeMenu menu) {
		List<int[]> sequences //
		= notSelectedSequences(menu);
		int[] offsets = new int[sequences.size()];
		for (int i = 0; i < offsets.length; i++) {
			offsets[i] = 0;
		}
		int ss = -1;
		for (ParseNode parseNodeIt : parseNode.children()) {
			ss++;
			int[] content = parseNodeIt.content();
			for (int i = 0; i < offsets.length; i++) {
				boolean ok = false;
				for (int j : content) {
					if (j == sequences.get(i)[offsets[i]]) {
						offsets[i]++;
						ok = true;
						// The first sequence to complete wins, e.g. 'PROCEDURE' decl_id completing
						// at child 3 builds the MergedNode with 2 and 4, the last child plus one
						// minus the length and the last child plus one.
						if (offsets[i] == sequences.get(i).length) {
							return new MergedNode(parseNode, ss + 1
									- sequences.get(i).length, ss + 1,
									this.bkgrParser.src);
						}
						break;
					}
				}
				if (!ok) {
					offsets[i] = 0;
				}
			}
		}
		return null;
	}

	void collapseExpand() {
		// Rows are visited top to bottom while their count changes, so rows exposed by an
		// expansion are handled in the same pass; the loop stops at the first non-ParseNode row
		// and any exception is silently dropped.
		try {
			// skip 0 = root
			for (int i = 1; i < tree.getRowCount(); i++) {
				TreePath selPath = tree.getPathForRow(i);
				if (!(((DefaultMutableTreeNode) selPath.getLastPathComponent())
						.getUserObject() instanceof ParseNode)) {
					break;
				}
				ParseNode n = (ParseNode) ((DefaultMutableTreeNode) selPath
						.getLastPathComponent()).getUserObject();
				boolean close = false;
				// A row collapses when any of its non-skipped symbols has an unselected entry in
				// the collapse menu; LazyNode and MergedNode rows collapse regardless.
				for (int j : n.content()) {
					if (j == -1) {
						continue;
					}
					String s = SqlEarley.getInstance().allSymbols[j];
					if (skipSymbol(s)) {
						continue;
					}
					JCheckBoxMenuItem item = collapseMenu.allItems.get(s);
					if (item == null || item.isSelected()) {
						continue;
					}
					close = true;
					break;
				}
				if (n instanceof LazyNode) {
					close = true;
				} else if (n instanceof MergedNode) {
					close = true;
				}
				if (close) {
					tree.collapseRow(i);
				} else {
					tree.expandRow(i);
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * The model is stored at once but installed in the tree later on the event thread, where
	 * collapseExpand then applies collapse states to the new rows; no Swing component is touched
	 * outside invokeLater.
	 */
	public void setModel(DefaultMutableTreeNode dn) {
		model = new DefaultTreeModel(dn);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				tree.setModel(model);
				collapseExpand();
			}
		});
	}

	/**
	 * Last user object picked in the tree, a Member or a ParseNode; the renderer paints the Member
	 * identical to it as selected.
	 */
	Object current = null;

	/**
	 * Builds HTML labels: a Member shows its name with a filter highlight, and a ParseNode shows
	 * its keywords in dark red bold, other symbols gray or as documentation links, plus any
	 * LazyNode or MergedNode text.
	 */
	class NodeRenderer extends DefaultTreeCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
					row, hasFocus);
			if (!(value instanceof DefaultMutableTreeNode)) {
				return this;
			}
			DefaultMutableTreeNode dn = (DefaultMutableTreeNode) value;
			Object o = dn.getUserObject();
			if (o instanceof Member) {
				return getTreeCellRendererComponent4Member(tree, value, sel,
						expanded, leaf, row, hasFocus, (Member) o);
			}

			// Any other user object, such as the empty-string root, is drawn in red with a red
			// icon and a fixed tooltip.
			if (!(o instanceof ParseNode)) {
				setForeground(Color.red);
				setIcon(RaptorImagesArb.getIcon("RED"));
				if (o == null) {
					return this;
				}
				setText(o.toString());
				setToolTipText("!(o instanceof ParseNode)");
				return this;
			}
			ParseNode n = (ParseNode) o;
			setIcon((Icon) n.getIcon());
			// A parentless node with topLevel set is drawn as the syntax error entry; its tooltip
			// re-runs the syntax check to show the detailed message.
			if (n.parent() == null && n.topLevel != null) {
				setForeground(Color.red);
				setIcon(RaptorImagesArb.getIcon("RED"));
				setText(Messages.getString("OutlinePanel.SyntaxError"));
				String[] startIds = { "sql_statements", "subprg_body" };
				setToolTipText("<html><pre>"
						+ SyntaxError.checkSyntax(bkgrParser.text, startIds,
								bkgrParser.src, SqlEarley.getInstance(),
								bkgrParser.matrix).getDetailedMessage());
				return this;
			}
			setForeground(Color.black);
			final StringBuilder text = new StringBuilder();
			String prefix = "<html>";
			// Skips the token lookup when the node's start lies past the current token list.
			if (bkgrParser.src != null && n.from < bkgrParser.src.size()) {
				LexerToken ti = bkgrParser.src.get(n.from);
				// A single-token node gets a prefix showing that token, lowercased for LOWER and
				// UPPER_KW_LOWER_ID and uppercased otherwise.
				if (n.from + 1 == n.to) {
					// no uppercase keywords
					if (CaseConverter.getState() == CaseConverter.CASE.LOWER
							|| CaseConverter.getState() == CaseConverter.CASE.UPPER_KW_LOWER_ID) {
						prefix = "<html><font color=#000000>"
								+ ti.content.toLowerCase() + "</font> ";
					} else {
						prefix = "<html><font color=#000000>"
								+ ti.content.toUpperCase() + "</font> ";
					}
				}
				for (int j : n.content()) {
					if (j == -1) {
						continue;
					}
					String s = SqlEarley.getInstance().allSymbols[j];
					if (s.charAt(0) != '\'') {
						continue;
					}
					// The two checks together cover every case state, so any keyword symbol in the
					// content resets the prefix to plain html; extractContent then shows the
					// keyword itself.
					if (CaseConverter.getState() != CaseConverter.CASE.UPPER
							&& CaseConverter.getState() != CaseConverter.CASE.UPPER_KW
							&& CaseConverter.getState() != CaseConverter.CASE.UPPER_KW_LOWER_ID) {
						prefix = "<html>";
					}
					if (CaseConverter.getState() != CaseConverter.CASE.LOWER
							&& CaseConverter.getState() != CaseConverter.CASE.LOWER_KW_UPPER_ID) {
						prefix = "<html>";
					}
				}
				extractContent(n, text);
			}
			// Splits startToken at its first space into a bold dark red word and a black rest,
			// which gets a green background only when the filter equals the whole rest, ignoring
			// case, e.g. procedure get_x with filter GET_X.
			if (n instanceof LazyNode) {
				String m0 = ((LazyNode) n).startToken;
				int m = m0.indexOf(' ');
				if (m < 0) {
					m = 0;
				}
				String pre = ((LazyNode) n).startToken;
				int idx = pre.toUpperCase().indexOf(
						restrict.getText().toUpperCase());
				String green = " ";
				if (idx == m + 1
						&& idx + restrict.getText().length() == pre.length()) {
					green = " bgcolor=#bbffbb";
				}
				text.append("<html><font color=#882244><b>"
						+ m0.substring(0, m)
						+ "</b></font> <font color=#000000 " + green + ">"
						+ m0.substring(m + 1) + "");
			}
			if (n instanceof MergedNode) {
				text.append(((MergedNode) n).htmlLabel(restrict.getText()));
			}
			// A label shorter than the opening font tag that holds no LazyNode or MergedNode text
			// gets a gray icon, e.g. a node whose symbols are all skipped.
			if (text.length() < "<font color=#000000>".length() && //
					!(n instanceof LazyNode) && //
					!(n instanceof MergedNode)) {
				setIcon(RaptorImagesArb.getIcon("GRAY"));
			}
			// convertValueToText returns the string's own text, so the HTML passes through
			// unchanged.
			setText(tree
					.convertValueToText(prefix + text.toString(), sel,
							expanded, leaf, row, hasFocus));
			setToolTipText(n.toString());
			return this;
		}

		private Component getTreeCellRendererComponent4Member(JTree tree,
				Object value, boolean sel, boolean expanded, boolean leaf,
				int row, boolean hasFocus, Member member) {
			// Gives the Member last picked the selected look even when the tree's own selection
			// differs.
			if (member == current) {
				sel = true;
			}
			setIcon(member.getIcon());
			setToolTipText(member.getTooltip());
			String name = member.name;
			if (member.type != null
					&& member.type.contains("BODY")) {
				name += " Body";
			}
			String filterCritera = restrict.getText();
			// A prefix match that ignores case gets a green background on the matched characters,
			// e.g. name EMP_PKG with filter emp highlights EMP.
			if (name.toUpperCase().startsWith(filterCritera.toUpperCase())
					&& 0 < filterCritera.length()) {
				int n = filterCritera.length();
				name = "<html><font bgcolor=#bbffbb>" + name.substring(0, n)
						+ "</font> <font color=#000000>" + name.substring(n)
						+ "";
			}
			setText(tree.convertValueToText(name, sel, expanded, leaf, row,
					hasFocus));
			return this;
		}
	}

	/**
	 * Appends one HTML fragment per symbol of the node, each followed by a space: quoted keyword
	 * symbols show the node's first token with < and > escaped, and other non-skipped symbols show
	 * their name in gray or as a link to their documentation URL.
	 */
	public void extractContent(ParseNode n, final StringBuilder text) {
		LexerToken ti = bkgrParser.src.get(n.from);
		for (int j : n.content()) {
			if (j == -1) {
				continue;
			}
			String s = SqlEarley.getInstance().allSymbols[j];
			String insert = null, open = null;
			if (s.charAt(0) == '\'') {
				String subString = ti.content
						.replace("<", "&lt;")
						.replace(">", "&gt;");
				// The second check overrides the first: the token is lowercased only for LOWER and
				// LOWER_KW_UPPER_ID and uppercased for every other case state.
				if (CaseConverter.getState() != CaseConverter.CASE.UPPER
						&& CaseConverter.getState() != CaseConverter.CASE.UPPER_KW
						&& CaseConverter.getState() != CaseConverter.CASE.UPPER_KW_LOWER_ID) {
					insert = "<font color=#882244><b>"
							+ subString.toLowerCase()
							+ "</font></b>";
					open = "<font color=#882244><b>";
				}
				if (CaseConverter.getState() != CaseConverter.CASE.LOWER
						&& CaseConverter.getState() != CaseConverter.CASE.LOWER_KW_UPPER_ID) {
					insert = "<font color=#882244><b>"
							+ subString.toUpperCase()
							+ "</font></b>";
					open = "<font color=#882244><b>";
				}

			}
			if (insert == null && !skipSymbol(s)) {
				insert = "<font color=#aaaaaa>" + s + "</font>";
				open = "<font color=#aaaaaa>";
				if (HarvestDoc.getRailroads().containsKey(j)) {
					DocURL docurl = HarvestDoc.getRailroads().get(j);
					final String url = docurl.getPublicURL();
					insert = "<a href=\"" + url + "\">" + s + "</a>";
					open = "<a href=\"" + url + "\">";
				}
			}
			if (insert == null) {
				continue;
			}
			String searchString = restrict.getText();

			// Looks for the filter followed by < after the opening tag; the highlight is added
			// only when the match sits right after that tag and the filter equals the symbol name,
			// e.g. filter select_list on the symbol select_list.
			int idx = insert.toUpperCase().indexOf(
					searchString.toUpperCase() + "<", open.length());
			if (idx == open.length() && searchString.equals(s)) {
				insert = insert.substring(0, idx)
						+ "<font bgcolor=#bbffbb>"
						+ insert.substring(idx, idx + searchString.length())
						+ "</font>"
						+ insert.substring(idx + searchString.length());
			}

			text.append(insert).append(' ');
		}
	}

	@Override
	public void stateChanged(BackgroundParser bkgrParser) {
		if (!OutlineWindow.getInstance().isVisible()) {
			return; // do nothing if not visible
		}
		this.bkgrParser = bkgrParser;
		// Without a parse tree, a token-level structure scan gives the Member outline; with no
		// tokens at all the old tree stays.
		if (bkgrParser.root == null) {
			PlsqlStructureParser plsqlStructureParser = new PlsqlStructureParser();
			if (bkgrParser.src == null) {
				return; // not yet parsed
			}
			plsqlStructureParser.parse(this.bkgrParser.src,
					PlSqlArguments.getSort());
			Item item = bkgrParser.parseNameTypeOwner(null);
			setModel(buildTree(
					new DefaultMutableTreeNode(item == null ? ""
							: new Member(item.objName, item.objType, 0, 1,
									item.objType + " " + item.objName)),
					plsqlStructureParser.children));
			return;
		}
		setModel(convert(bkgrParser.root));
	}

	/**
	 * Nests members by source range. Each member goes under a member whose from..to range encloses
	 * its own, or under root when none does. A candidate replaces the current choice when the
	 * current choice's range encloses its range.
	 */
	private DefaultMutableTreeNode buildTree(DefaultMutableTreeNode root,
			Set<Member> children) {
		List<DefaultMutableTreeNode> flat = new LinkedList<DefaultMutableTreeNode>();
		for (Member m : children) {
			flat.add(new DefaultMutableTreeNode(m));
		}
		// For each node, the others are scanned for an encloser; here wellm holds the node being
		// placed and uim the candidate.
		for (DefaultMutableTreeNode ui : flat) {
			DefaultMutableTreeNode smallest = null;
			for (DefaultMutableTreeNode well : flat) {
				if (well == ui) {
					continue;
				}
				Member wellm = (Member) ui.getUserObject();
				Member uim = (Member) well
						.getUserObject();
				if (!(uim.from <= wellm.from && wellm.to <= uim.to)) {
					continue;
				}
				// uim is super tree node for wellm
				if (smallest == null) {
					smallest = well;
				} else {
					// check if this is a smaller overlap
					Member smallm = (Member) smallest.getUserObject();
					// A closer encloser replaces the current choice, e.g. a member 10..20 with
					// enclosers 0..100 and 5..50 ends under 5..50.
					if (smallm.from <= uim.from && uim.to <= smallm.to) {
						smallest = well;
					}
				}
			}
			// Each node is added exactly once, under root or under its chosen encloser; the
			// pairwise scan grows with the square of the member count.
			if (smallest == null) {
				root.add(ui);
			} else {
				smallest.add(ui);
			}
		}
		// eliminate silly merge root member
		DefaultMutableTreeNode whatjava = root;
		// When a root Member has one child with the same name ignoring case, that child is
		// returned as the new root, e.g. EMP_PKG wrapping an only child emp_pkg.
		if (root.getChildCount() != 1 || !(root.getUserObject() instanceof Member)) {
			// skip this
		} else {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) root
					.getChildAt(0);
			Member m = (Member) root.getUserObject();
			Member n2 = (Member) child.getUserObject();
			if (m.name.toLowerCase().equals(n2.name.toLowerCase())) {
				whatjava = child;
			}
		}
		return whatjava;
	}

	/**
	 * Renders the row's label again to measure it through AccessibleText and estimate which label
	 * run lies under the pointer; returns -1 for empty space, no renderer, or a non-label
	 * component.
	 */
	private int symbolIndex(MouseEvent e) {
		Point p = e.getPoint();
		int selRow = tree.getRowForLocation(p.x, p.y);
		TreeCellRenderer r = tree.getCellRenderer();
		if (selRow == -1 || r == null) {
			return -1;
		}
		TreePath selPath = tree.getPathForRow(selRow);
		DefaultMutableTreeNode value = (DefaultMutableTreeNode) selPath.getLastPathComponent();
		Component rendererComponent = r.getTreeCellRendererComponent(tree, value, tree.isRowSelected(selRow), tree
				.isExpanded(selRow), tree.getModel().isLeaf(value), selRow, true);
		if (!(rendererComponent instanceof JLabel)) {
			return -1;
		}
		Rectangle pathBounds = tree.getPathBounds(selPath);
		JLabel renderer = (JLabel) rendererComponent;
		AccessibleText accessibleText = renderer.getAccessibleContext().getAccessibleText();
		int sc = -1; // symbol count
		int wc = 0; // width count
		int pw = 0; // previous width
		// Characters with almost no height are skipped; a character at x 0 starts a new run and
		// adds the previous character's x to the running width, and once the pointer's x in the
		// cell falls below that width the run before is returned.
		for (int i = 0; i < accessibleText.getCharCount(); i++) {
			if (accessibleText.getCharacterBounds(i).getHeight() < 0.1) {
				continue;
			}
			double x = accessibleText.getCharacterBounds(i).getX();
			if (x == 0) { // reach new symbol
				wc += pw;
				sc++;
			}
			if (p.x - pathBounds.x < wc) {
				return sc - 1;
			}
			pw = (int) x;
		}
		return sc;
	}

	/**
	 * Counts only non-keyword, non-skipped symbols, the ones extractContent shows gray or linked;
	 * returns the public URL of the symbol at symbolIndex when it has a documentation entry, else
	 * null, and a negative index matches nothing.
	 */
	private String urlAtIndex(int symbolIndex, ParseNode n) {
		int l = -1;
		for (int j : n.content()) {
			if (j == -1) {
				continue;
			}
			String s = SqlEarley.getInstance().allSymbols[j];
			if (skipSymbol(s)) {
				continue;
			}
			if (s.charAt(0) == '\'') {
				continue;
			}
			l++;
			if (l == symbolIndex) {
				if (!HarvestDoc.getRailroads().containsKey(j)) {
					return null;
				}
				DocURL docurl = HarvestDoc.getRailroads().get(j);
				return docurl.getPublicURL();
			}
		}
		return null;
	}

	public void expandTreeNode(DefaultMutableTreeNode treeNode) {
		ParseNode n = (ParseNode) treeNode.getUserObject();
	}
}
