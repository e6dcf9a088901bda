/*
 * Builds the breadcrumb list for a caret position from the background parser's tokens (src) and
 * parse tree (output). update walks from the innermost tree node covering the caret up to the
 * root, makes a crumb from each node's first token and prepends it, so index 0 is the outermost
 * structure. Rebuilds and rank lookups synchronize on the crumb list, and listeners hear of
 * changes only through fireBreadcrumbsUpdated.
 */
package oracle.dbtools.raptor.plsql.breadcrumbs;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.plsql.LazyNode;
import oracle.dbtools.raptor.plsql.BackgroundParser;
import oracle.dbtools.raptor.plsql.ParserEventListener;
import oracle.javatools.buffer.ExpiredTextBufferException;
import oracle.javatools.ui.breadcrumbs.Breadcrumb;
import oracle.javatools.ui.breadcrumbs.BreadcrumbsModel;
import oracle.javatools.ui.breadcrumbs.BreadcrumbsModelListener;

public class PlSqlBreadcrumbsModel implements BreadcrumbsModel, ParserEventListener{
	private final List<BreadcrumbsModelListener> m_listeners = new LinkedList<BreadcrumbsModelListener>();

	private final ArrayList<Breadcrumb> m_crumbs = new ArrayList<Breadcrumb>();

	private BackgroundParser parser = null;

	public PlSqlBreadcrumbsModel(BackgroundParser parser) {
		this.parser = parser;
	}

	@Override
	public int getBreadcrumbCount() {
		return m_crumbs.size();
	}

	@Override
	public Breadcrumb getBreadcrumb(int rank) {
		synchronized (m_crumbs) {
			if (rank < getBreadcrumbCount())
				return m_crumbs.get(rank);
			else
				return null;
		}
	}

	@Override
	public void addBreadcrumbsModelListener(BreadcrumbsModelListener listener) {
		if (!m_listeners.contains(listener))
			m_listeners.add(listener);
	}

	@Override
	public void removeBreadcrumbsModelListener(BreadcrumbsModelListener listener) {
		if (m_listeners.contains(listener))
			m_listeners.remove(listener);
	}

	@Override
	public boolean hasChildren(Breadcrumb crumb) {
		return ((PlSqlBreadcrumb) crumb).canHavePopupItems();
	}

	

	/**
	 * Constructs the list of nested structure leading to pos
	 * 
	 * @param pos caret offset
	 * @return false if the crumbs could not be built, true otherwise
	 */
	public boolean update(int pos) {
		synchronized (m_crumbs) {
			m_crumbs.clear();
			// Tree nodes span token indexes, so the caret's character offset is converted to a
			// token index before the tree is searched.
			int charPos = LexerToken.char2lex(parser.src, pos);
			try {
				if (parser.src == null || parser.src.isEmpty()) {
					return true;
				}
				if (parser.output == null) {
					return true;
				}
				for (LazyNode node = leafAtPos(parser.output, charPos); node !=null; node = parent(
						parser.output, node)) {
					int begin = node.from;
					String crumb = parser.src.get(begin).content;
					String aftercrumb = "";
					leafAtPos(node, node.from);
					// Units, procedures, IF and FOR get the next token appended, so the tokens
					// procedure p give the crumb procedure with trailing text " p".
					if ((node.isCompilationUnit() || node.isProcedure() || "if".equalsIgnoreCase(crumb)
							|| "for".equalsIgnoreCase(crumb)) && begin + 1 < parser.src.size()) {
						aftercrumb = " " + parser.src.get(begin + 1).content;
					}
					// A following BODY token joins the crumb: the tokens package body pkg yield
					// "package BODY" with trailing text " pkg".
					if (begin + 2 < parser.src.size()
							&& "body".equalsIgnoreCase(parser.src.get(begin + 1).content)) {
						crumb += " BODY";
						aftercrumb = " " + parser.src.get(begin + 2).content;
					}
					// CREATE prefixes, AS sections and a LOOP whose enclosing node starts with FOR
					// produce no crumb; in the last case the FOR crumb already covers the loop.
					if ("create".equalsIgnoreCase(crumb) || node.isAs() || isForLoop(parser.output, node)) {
						continue;
					}
					// The crumb stores the character offset of the node's first token, which
					// becomes the caret target when it is clicked.
					PlSqlBreadcrumb breadCrumb = new PlSqlBreadcrumb(crumb, aftercrumb,
							parser.src.get(begin).begin, "tooltip");
					m_crumbs.add(0, breadCrumb);
				}
				return true;
			} catch ( IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			catch ( ExpiredTextBufferException e) {
				m_crumbs.clear();
			}
			return false;
		}
	}

	/*
	 * FOR i IN expr1 .. expr2 LOOP --> is this a for loop?
	 */
	private boolean isForLoop(LazyNode root, LazyNode loop) {
		if (!"loop".equalsIgnoreCase(loop.startToken))
			return false;
		else {
			LazyNode forTree = (LazyNode)parser.output.parent(loop.from, loop.to);
			if (forTree == null)
				return false;
			if ("for".equalsIgnoreCase(forTree.startToken)) {
				return true;
			} else
				return false;
		}
	}

	@Override
	public void dispose() {
		m_crumbs.clear();
	}

	void fireBreadcrumbsUpdated() {
		for (BreadcrumbsModelListener l : m_listeners)
			l.breadcrumbsUpdated();
	}

	@Override
	public void stateChanged(BackgroundParser parser) {

	}
	/**
	 * @param root tree
	 * @param target node
	 * @return parent node containing target as a child, null if target is unreachable
	 */
	public static LazyNode parent( LazyNode root, LazyNode target ) {
		// Only LazyNode children are searched, and the first child of another type ends the scan.
		// The method descends into the child whose span contains the target's span and returns
		// that result, even when it is null.
		for ( ParseNode n : root.shallowChildren() ) {
			if ( !(n instanceof LazyNode) ) break;
			if ( n == target ) return root;
			if ( n.from <= target.from && target.to <= n.to ) return parent((LazyNode)n, target);
		}
		return null;
	}
	/**
	 * @param pos position where to find an innermost leaf in a tree
	 * @return innermost leaf of a tree covering pos
	 */
	public static LazyNode leafAtPos( LazyNode node, int pos ) {
		for ( ParseNode n : node.shallowChildren() ) {
			if ( !(n instanceof LazyNode) ) break;
			// Spans are half-open: with children [0,5) and [5,9), position 5 enters the second
			// child. When no child covers pos, the node itself is returned.
			if ( n.from <= pos && pos < n.to ) return leafAtPos((LazyNode)n, pos);
		}
		return node;
	}
}
