/*
 * Supplies code-completion popups for a SQL/PL/SQL editor or worksheet. getInsightData runs on the
 * caller's thread: it starts an InsightThread, then polls until the thread finishes or a wait
 * limit passes, and returns whatever the thread last stored in _lastLookup. The thread asks
 * SqlCompleter for entries at the caret in the background parser's text and maps them to
 * SuggestedItem labels. It publishes the list through refreshSuggestedItemsList, then adds legacy
 * code templates unless the caret is in a comment or string. Other helpers doctor Earley token
 * buffers so they parse, predict expected grammar symbols, and build keyword, snippet,
 * bind-variable and join-condition suggestions. Static limits and caches are shared by every
 * instance.
 */
package oracle.dbtools.raptor.insight;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.app.CompletionList;
import oracle.dbtools.app.SqlCompleter;
import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.db.ChameleonConnection;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.insight.UsersCache;
import oracle.dbtools.parser.Cell;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.Parser;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.IdentifiersDb;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SqlHistory;
import oracle.dbtools.parser.plsql.SuggestedItem;
import oracle.dbtools.parser.plsql.doc.HarvestDoc;
import oracle.dbtools.parser.plsql.doc.Substr;
import oracle.dbtools.raptor.RaptorExtensionConstants;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.Member;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.plsql.BackgroundParser;
import oracle.dbtools.raptor.refactor.MultiFieldEdit;
import oracle.dbtools.raptor.templates.CodeTemplateUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Service;
import oracle.ide.Context;
import oracle.ide.model.Node;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.EditorProperties;
import oracle.javatools.editor.insight.AbstractInsight;
import oracle.javatools.editor.insight.Insight;
import oracle.javatools.editor.insight.InsightData;
import oracle.javatools.editor.insight.InsightProvider;
import oracle.javatools.editor.insight.ListDataItemCellRenderer;
import oracle.javatools.editor.insight.ListInsightData;
import oracle.javatools.editor.insight.ListInsightView;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.util.Log;
import oracle.javatools.util.Pair;

/**
 * PL/SQL Completion Insight.
 * <p/>
 * Instantiate with either an editor context (to complete an open plsql editor) or
 * a connection name (to complete worksheet).  The background parser supplies the text to complete.
 */
public final class CompletionInsight extends AbstractInsight implements InsightProvider {
	/**
	 * When set, prints debug lines such as the screen width and the tokens that fixCode deletes or
	 * inserts.
	 */
	public static boolean trace = false;
	public static boolean timing = false;

	/**
	 * One list view is reused for every lookup; setCellRenderer installs its renderer, row count
	 * and click handler.
	 */
	private DBListInsightView _view = new DBListInsightView();

	/** Most recent lookup result. */
	DBListInsightData _lastLookup;

	/**
	 * Editor node taken from the context; it stays null for worksheet instances.
	 */
	private Node node;
	private String connName = null;
	/**
	 * Caret offset captured by InsightThread at the start of each run.
	 */
	int startCaretPosition;

	/**
	 * Caches the first non-null result. A worksheet sets connName in its constructor; a PlSqlNode
	 * supplies its own connection name or, failing that, the one derived from its URL. Any other
	 * node yields null.
	 */
	private String getConnName() {
		if (connName != null) {
			return connName;
		}
		if (node instanceof PlSqlNode && ((PlSqlNode) node).getConnectionName() != null) {
			connName = ((PlSqlNode) node).getConnectionName();
		} else if (node instanceof PlSqlNode) {
			PlSqlNode pn = (PlSqlNode) node;
			connName = DBURLFormatHelper.getConnectionName(node.getURL());
		}

		return connName;
	}

	/**
	 * Registers the instance in the static list, replaces the given parser with the node's own
	 * parser and collects members. Cache warm-up is started only when the PL/SQL editor completion
	 * setting is on and the node URL is a database URL. Non-PlSqlNode contexts throw
	 * AssertionError after the instance has already been added to instances.
	 */
	public CompletionInsight(Context ctx, BackgroundParser parser) {
		this.parser = parser;
		bindVars = new LinkedList<String>();
		CompletionInsight.instances.add(this);
		node = ctx.getNode();
		if (node instanceof PlSqlNode) {
			this.parser = ((PlSqlNode) node).getParser();
			initMembers((PlSqlNode) node);
			boolean useCompletionPlSql = DBConfig.getInstance().getBoolean("ENABLECOMPLETIONPLSQLEDITOR");
			boolean isDBUrl = DBURLFormatHelper.isDBURL(node.getURL());
			if (useCompletionPlSql && isDBUrl) {
				// Cache filling runs on its own thread so the constructor returns at once; the
				// users cache is always filled, the insight cache only in the two cache modes.
				new Thread() {
					@Override
					public void run() {
						UsersCache.fillIn(getConnName());
						if (InsightableOracleDatabase.mode == InsightableOracleDatabase.Mode.CACHE_UNION ||
								InsightableOracleDatabase.mode == InsightableOracleDatabase.Mode.CACHE_PARALLEL)
							InsightCache.fillIn(getConnName());
					}
				}.start();

			}
			setCellRenderer();
		} else {
			throw new AssertionError("Not PL/SQL editor");
		}
	}

	/**
	 * Source of the text, tokens and parse output used by InsightThread and its template check.
	 */
	BackgroundParser parser = null;

	/**
	 * The bindVars list is kept for suggestedBindVars. Cache warm-up is skipped when worksheet
	 * completion is disabled or the connection name is a raw thin JDBC URL.
	 */
	public CompletionInsight(String connName, BackgroundParser parser, List<String> bindVars) {
		this.parser = parser;
		this.bindVars = bindVars;
		CompletionInsight.instances.add(this);
		isWorksheet = true;
		this.connName = connName;
		boolean enable = DBConfig.getInstance().getBoolean("ENABLECOMPLETIONWORKSHEET");
		boolean isLegacy = connName.startsWith("jdbc:oracle:thin:@");

		if (!isLegacy && enable) {
			new Thread() {
				@Override
				public void run() {
					UsersCache.fillIn(getConnName());
					if (InsightableOracleDatabase.mode == InsightableOracleDatabase.Mode.CACHE_UNION ||
							InsightableOracleDatabase.mode == InsightableOracleDatabase.Mode.CACHE_PARALLEL)
						InsightCache.fillIn(getConnName());
				}
			}.start();
		}
		setCellRenderer();
	}

	/**
	 * Delegates with a fresh, mutable empty list of bind variables.
	 */
	public CompletionInsight(String connName, BackgroundParser parser) {
		this(connName, parser, new LinkedList<String>());
	}

	public void setCellRenderer() {
		// custom list item cell renderer to show the plsql doc snippet icon
		ListDataItemCellRenderer renderer = new ListDataItemCellRenderer() {

			@Override
			public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// Only SuggestedItem values get the editor font, a tooltip and their own icon;
				// keywords are also painted blue.
				if (value instanceof SuggestedItem) {
					JLabel renderer = (JLabel) c;
					SuggestedItem si = (SuggestedItem) value;
					Font font = EditorProperties.getProperties().getFontHelper().getFont(0);

					renderer.setFont(font);
					renderer.setToolTipText(si.getName());
					renderer.setIcon(si.getIcon());

					if ("KEYWORD".equals(si.getType())) {
						renderer.setForeground(Color.BLUE);
					}
					// A doc snippet is drawn as a panel holding a library-icon button followed by
					// the label. The label's icon is cleared so only the button shows an icon, and
					// the panel replaces the label as the rendered component.
					if (si.isDocSnippet()) {
						JPanel pane = new JPanel();
						pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
						JButton iconButton = new JButton(OracleIcons.getIcon("library.png"));
						iconButton.setBorder(BorderFactory.createRaisedBevelBorder());
						iconButton.setSize(new Dimension(si.getIcon().getIconWidth(), si.getIcon().getIconHeight()));
						iconButton.setEnabled(true);
						pane.setToolTipText(si.getName());
						pane.add(iconButton);

						renderer.setIcon(null);
						pane.add(renderer);
						return pane;
					}
				}
				return c;
			}

			// Limits the trace output below to the first size query.
			boolean printOnce = true;

			// width is a quarter of the screen, at least 250
			@Override
			public Dimension getPreferredSize() {
				Dimension dim1 = super.getPreferredSize();

				Toolkit toolkit = Toolkit.getDefaultToolkit();
				Dimension dim2 = toolkit.getScreenSize();
				if (CompletionInsight.trace && printOnce) {
					System.out.println("dim.width=" + dim2.width);
					printOnce = false;
				}
				// A quarter of the screen width, never below 250: a 1920-pixel screen gives 480,
				// and an 800-pixel screen gives 200, which is raised to 250. The height comes from
				// the default renderer.
				int maxWidth = dim2.width / 4;
				maxWidth = (maxWidth < 250) ? 250 : maxWidth;
				return new Dimension(maxWidth, dim1.height);
			}
		};
		_view.setCellRenderer(renderer);
		// Half the screen height divided by one row (icon height plus 4), clamped to 15..45 rows.
		// For example, a 1080-pixel height with 16-pixel icons gives 540 / 20 = 27 rows.
		int maxRows = Math.max(Toolkit.getDefaultToolkit().getScreenSize().height / 2 / (OracleIcons.getIcon("table.png").getIconHeight() + 4), 15);
		maxRows = Math.min(maxRows, 45);
		_view.setVisibleRowCount(maxRows);
		_view.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				super.mouseClicked(event);
				if (event.getSource() instanceof ListInsightView) {
					ListInsightView view = (ListInsightView) event.getSource();
					// a click on the doc icon at the left edge opens the documentation
					if (event.getX() <= (view.getX() + 16)) {
						SuggestedItem si = (SuggestedItem) view.getSelectedValue();
						if (si.isDocSnippet()) {
							try {
								Desktop.getDesktop().browse(new URI(si.doc.getPublicURL()));
							} catch (Exception e) {
								Log.error("Failed to go to URL, " + e.getMessage());
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Standalone functions and procedures add no members. A body also adds the members of its
	 * spec, located by building a navigator URL from the body's connection, schema and the first
	 * word of its base type (for example "PACKAGE BODY" gives "PACKAGE"). The base type must
	 * contain a space, since indexOf would return -1 and substring would throw.
	 */
	private void initMembers(PlSqlNode node) {
		if ("FUNCTION".equalsIgnoreCase(node.getSrcType()) || "PROCEDURE".equalsIgnoreCase(node.getSrcType())) {
			return;
		}
		node.addMembersTo(members);
		if (node.isBody()) {
			URL url = node.getURL();
			String type = DBURLFormatHelper.getBaseType(url);
			String typeOnly = type.substring(0, type.indexOf(' '));
			URL dd = DBURLFormatHelper.getURL("sqldev.nav", DBURLFormatHelper.getConnectionName(url), "", DBURLFormatHelper.getSchema(url), typeOnly);
			URL spec = DBURLFormatHelper.getURL(dd, DBURLFormatHelper.getName(url));
			PlSqlNode
					.find(spec)
					.addMembersTo(members);
		}
	}

	/**
	 * The class serves as its own provider, so the framework queries this object for data.
	 */
	protected InsightProvider createInsightProvider() {
		return this;
	}

	/**
	 * In the standalone application, the popup delay and auto-popup flag are reapplied from
	 * DBConfig on every keystroke, so setting changes take effect on the next character.
	 * Multi-field edit mode turns auto-popup off, and isWorksheet chooses which setting governs.
	 */
	@Override
	public void characterTyped(BasicEditorPane editorPane, int offset, char c) {
		DBConfig config = DBConfig.getInstance();
		if (RaptorExtensionConstants.isStandAlone()) {
			if (MultiFieldEdit.inEditMode) {
				editorPane.putBooleanProperty("completion-enable-autopopup", false);
			} else if (!isWorksheet) {
				editorPane.putIntegerProperty("completion-popup-delay", config.getInt("DELAYCOMPLETION"));
				editorPane.putBooleanProperty("completion-enable-autopopup", config.getBoolean("ENABLECOMPLETIONPLSQLEDITOR"));
			} else {
				editorPane.putIntegerProperty("completion-popup-delay", config.getInt("DELAYCOMPLETION"));
				editorPane.putBooleanProperty("completion-enable-autopopup", config.getBoolean("ENABLECOMPLETIONWORKSHEET"));
			}
		}
		super.characterTyped(editorPane, offset, c);
	}

	/**
	 * Never completes a unique match automatically; the list is always shown.
	 */
	protected boolean isAutomaticPartialComplete(InsightData data) {
		return false;
	}

	// token before cursor
	LexerToken prior = null;
	/**
	 * Set by InsightThread from the completer's prefix token. It gives the prefix length and
	 * highlight of each item, filters templates, and makes fixCode delete the identifier at the
	 * cursor.
	 */
	String identifierPrefix = "";
	// alias or schema qualifying the prefix
	private String alias = "";

	/**
	 * With alias "e" and prefix "NA" this returns "e.NA"; with no alias it returns the bare
	 * prefix.
	 */
	String getAliacedPrefix() {
		if (alias.length() == 0) { // no alias for table or members of package
			return identifierPrefix;
		} else {
			// member of alias
			return alias + "." + identifierPrefix;
		}
	}

	/**
	 * Read by selectDefault so that auto-invoked popups start with nothing selected.
	 */
	boolean wasAutoInvoked;
	/**
	 * Every instance created by either constructor is appended here.
	 */
	static List<CompletionInsight> instances = new LinkedList<CompletionInsight>();

	/**
	 * Records the typed character so getInsightData can pick a short wait; every character except
	 * ';' triggers insight.
	 */
	public boolean isInsightTriggerChar(char c) {
		typedChar = c;
		return c!=';';
	}

	@Override
	public void showInsight(boolean autoInvoke) {
		wasAutoInvoked = autoInvoke;
		super.showInsight(autoInvoke);
	}

	/**
	 * Set from the system property in the static initializer; when positive it replaces the wait
	 * for explicit invocations only.
	 */
	static int timeout;
	/**
	 * Milliseconds getInsightData keeps polling the worker before cancelling it.
	 */
	long wait = 500L;
	private InsightThread worker = null;
	/**
	 * Static, so only the first typed-trigger lookup across all instances gets the longer 2000 ms
	 * wait.
	 */
	private static boolean firstInvocation = true;

	/**
	 * Returns null for isTimesTen connections and while an earlier worker is still alive, so
	 * lookups never overlap. _lastLookup is cleared first so a result from an earlier lookup is
	 * never returned.
	 */
	public InsightData getInsightData(BasicEditorPane editorPane) {
		if (Connections.getInstance().isTimesTen(getConnName())) {
			return null;
		}
		_lastLookup = null;
		if (worker != null && worker.isAlive()) {
			return null;
		}
		worker = new InsightThread("InsightThread");
		worker.start();
		long start = System.currentTimeMillis();
		// Explicit invocation (no typed char) waits 5000 ms and typing waits 750 ms. The first
		// typed lookup is raised to 2000 ms, raiselimit forces 15000 ms, and a positive timeout
		// then overrides explicit waits; this order decides which value wins.
		wait = typedChar == '\0' ? 5000L : 750L;
		if (firstInvocation && wait < 2000L) {
			wait = 2000L;
			firstInvocation = false;
		}
		if (raiselimit) {
			wait = 15000L;
		}
		if (0 < timeout && typedChar == '\0') {
			wait = timeout;
		}
		while (worker.isAlive()) {
			// Sleeps in 10 ms steps while elapsed time is within wait. Past the limit the worker
			// is cancelled, and any list the worker already published (for example, completer
			// items without templates) is still returned.
			if (wait >= System.currentTimeMillis() - start) {
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {
					// keep waiting
				}
				continue;
			}
			oracle.dbtools.raptor.utils.Log.log("Cancelled insight worker after waiting "
					+ (System.currentTimeMillis() - start) + " ms");
			DBUtil.cancelExecution(worker);
			break;
		}
		// Resetting here makes the next call count as explicit unless isInsightTriggerChar runs
		// first.
		typedChar = '\0';
		return _lastLookup;
	}

    /**
     * No incremental narrowing: returns null instead of filtering the previous data.
     */
    public InsightData updateInsightData(BasicEditorPane editorPane, InsightData vec) {
		return null;
    }

	/**
	 * Filled by initMembers from the node and, for bodies, from the matching spec.
	 */
	List<Member> members = new LinkedList<Member>();

	@Override
	public ListInsightView getInsightView() {
		return _view;
	}

	/**
	 * Besides the standard list behaviour, records in selectionOrder the order in which indexes
	 * became selected.
	 */
	private final class DBListInsightView extends ListInsightView {
		DBListInsightView() {
			ListSelectionModel selectionModel = getSelectionModel();
			selectionModel.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					int firstChange = e.getFirstIndex();
					if (selectionModel.isSelectionEmpty()) {
						selectionOrder.clear();
					} else {
						int lowestLeadIndex = selectionModel.getMinSelectionIndex();
						int upperLeadIndex = selectionModel.getMaxSelectionIndex();
						for (int i = lowestLeadIndex; i <= upperLeadIndex; i++) {
							if (selectionModel.isSelectedIndex(i)) {
								if (!selectionOrder.contains(i)) {
									selectionOrder.add(i);
								}
							} else {
								// Boxing makes List.remove(Object) remove the value i rather than
								// the element at position i.
								selectionOrder.remove(new Integer(i));
							}
						}
					}

				}
			});
		}

		protected ListModel getListModel(ListInsightData data) {
			return data.getListModel();
		}

		@Override
		public void selectDefault() {
			// the auto-invoked list view has no default selection
			if (!wasAutoInvoked) {
				super.selectDefault();
			}
		}

		@Override
		public boolean complete(Insight insight) {
			int selectedIndex = getSelectedIndex();
			ListModel lm = this.getModel();
			if (selectedIndex < 0 || selectedIndex >= lm.getSize()) {
				// nothing selected to complete with
				return false;
			}
			return super.complete(insight);
		}
	}

	/**
	 * Returns true for an empty collection as well.
	 */
	private boolean isKeywordsOnly(Collection<SuggestedItem> items) {
		for (SuggestedItem suggestedItem : items) {
			if (!"KEYWORD".equals(suggestedItem.getType())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Last trigger character typed, or '\0' when the popup was invoked explicitly.
	 */
	private char typedChar = '\0';

	/**
	 * Suggest the names & types of the arguments to a procedure call.
	 *
	 * @param m        Earley matrix for src
	 * @param earley   SQL grammar parser
	 * @param docs     set of known function/procedure names
	 * @param procName name of function/procedure to call
	 * @param ix       cursor index in src
	 */
	private void suggestCallArguments(String head, String singletons, String procName, ArrayList<LexerToken> src, int ix, SqlEarley earley, Matrix m, Set<String> docs, InsightableOracleDatabase db) {
		// Acts only when procName is in docs. It checks start positions from up to 10 tokens
		// before the cursor (ix = 4 scans 0..3), testing cells that end at the cursor and one
		// token before it, and stops at the first match.
		if (docs.contains(procName)) {
			for (int i = ix - 10 > 0 ? ix - 10 : 0; i < ix; i++) {
				Cell c = m.get(i, ix);
				if (c != null && foundMatchedRule(head, singletons, src, earley, db, i, c)) {
					return;
				}
				Cell cell = m.get(i, ix - 1);
				if (cell != null && foundMatchedRule(head, singletons, src, earley, db, i, cell)) {
					return;
				}
			}
		}
	}

	/**
	 * Matches a rule whose head symbol is named head and whose first right-hand symbol is named
	 * singletons. The name is read from token i, with qualifiers taken from dots at i+1 and i+3:
	 * "a.b.c" gives package B and name C. Running past the end of src is caught. With no
	 * qualifier, the package is the token after the first BODY keyword, or null if there is none.
	 */
	private boolean foundMatchedRule(String head, String singletons, ArrayList<LexerToken> src, SqlEarley earley, InsightableOracleDatabase db, int i, Cell c) {
		for (int j = 0; j < c.size(); j++) {
			int rule = c.getRule(j);
			if (head.equals(earley.allSymbols[earley.rules[rule].head]) && singletons.equals(earley.allSymbols[earley.rules[rule].rhs[0]])) {
				// found the call
				String name = src.get(i).content.toUpperCase();
				String pkg = null;
				String dot = src.get(i + 1).content;
				try {
					if (".".equals(dot)) {
						pkg = name;
						name = src.get(i + 2).content.toUpperCase();
					}
					dot = src.get(i + 3).content;
					if (".".equals(dot)) {
						pkg = name;
						name = src.get(i + 4).content.toUpperCase();
					}
				} catch (IndexOutOfBoundsException ioob) {
					// ignore, missing token
				}
				if (pkg == null) {
					boolean docBody = false;
					// no qualifier, so take the package named after BODY
					for (LexerToken tok : src) {
						if ("BODY".equalsIgnoreCase(tok.content)) {
							docBody = true;
						} else if (docBody) {
							pkg = tok.content.toUpperCase();
							break;
						}
					}
				}
				db.prepareArgumentsProc(pkg, name);
				return true;
			}
		}
		return false;
	}

	/**
	 * Static and shared by all instances; each InsightThread run resets it to the min or max. At
	 * the min, legacyTemplates stops at three items plus "...".
	 */
	public static final int minTSuggestions = 3;
	public static final int maxTSuggestions = 20;
	public static int tSuggestions = minTSuggestions;

	/**
	 * Also reset per run; at the min, addTemplates appends "..." after exactly three snippets.
	 */
	public static final int minSuggestions = 3;
	public static final int maxSuggestions = 20;
	public static int suggestions = minSuggestions;

	/**
	 * raiselimit extends the wait to 15 s; the other three are one-shot and are cleared by the
	 * next InsightThread run.
	 */
	boolean raiselimit = false;
	boolean raiseHlimit = false;
	boolean raiseSlimit = false;
	boolean raiseTlimit = false;

	/**
	 * Doctors the token buffer at the cursor so that it parses.
	 *
	 * @param s           token buffer, probably doctored
	 * @param ix          cursor index in token buffer
	 * @param earley      grammar parser
	 * @param m           Earley parsing matrix
	 * @param suggestions symbols expected at the cursor
	 * @param cell        top cell of the parse
	 */
	private Matrix fixCode(ArrayList<LexerToken> s, int ix, SqlEarley earley, Matrix m, Set<String> suggestions, Cell cell) {
		// While a prefix is being typed, its identifier token is removed and the buffer reparsed,
		// so the cursor position looks empty to the grammar. Tokens are then inserted until the
		// whole buffer parses: at most two rounds, the second guided by a fresh prediction. The
		// list s is changed in place and the latest matrix is returned.
		if (identifierPrefix.length() > 0) {
			if (s.size() <= ix) {
				return m;
			}
			if (trace) System.out.println("deleted an identifier");
			s.remove(ix);
			m = new Matrix(earley);
			earley.parse(s, m);
			cell = m.get(0, s.size());
		}
		if (!isLegitimate(cell)) {
			int size0 = s.size();
			fixCode(s, ix, suggestions);
			m = new Matrix(earley);
			earley.parse(s, m);
			Cell cel = m.get(0, s.size());
			if (!isLegitimate(cel)) {
				int size1 = s.size();
				// The cursor is shifted by the number of inserted tokens; if the first round added
				// "du$mY = du$mY", size1 - size0 is 3 and prediction runs at ix + 3.
				Set<Long> suggestions2 = predict(ix + (size1 - size0), earley, m);
				Set<String> tmp = new TreeSet<String>();
				for (long sx : suggestions2) {
					// Service.lX extracts the symbol half of each packed pair returned by predict.
					tmp.add(SqlEarley.getInstance().allSymbols[Service.lX(sx)]);
				}
				fixCode(s, ix + (size1 - size0), tmp);
				m = new Matrix(earley);
				earley.parse(s, m);
			}
		}
		return m;
	}

	/**
	 * Picks one repair, in priority order: ";" if a semicolon is expected. Otherwise ")" if the
	 * prior token is "(" or the buffer ends with an identifier and ")" is expected. Otherwise
	 * "du$mY = du$mY" for a condition or update-set clause, "= du$mY" when "=" is expected, and a
	 * lone dummy identifier as the last resort. The inserted tokens carry negative offsets.
	 */
	private void fixCode(ArrayList<LexerToken> s, int ix, Set<String> suggestions1) {
		LexerToken dunmy = new LexerToken("du$mY", -2, -1, Token.IDENTIFIER);
		LexerToken eq = new LexerToken("=", -2, -1, Token.OPERATION);
		LexerToken pren = new LexerToken(")", -2, -1, Token.OPERATION);
		LexerToken semi = new LexerToken(";", -2, -1, Token.OPERATION);
		if (suggestions1.contains("';'")) {
			insertTokens(s, ix, semi);
		} else if (prior != null && (
				("(".equals(prior.content))
						|| (
						(s.size() > 0) && (s.get(s.size() - 1).type == Token.IDENTIFIER)
				)
		) && (suggestions1.contains("')'"))
		) {
			insertTokens(s, ix, pren);
		} else {
			for (String st : suggestions1) {
				if (st.equals("condition") || st.startsWith("update_set_clause")) {
					insertTokens(s, ix, dunmy, eq, dunmy);
					return;
				} else if (st.equals("'='")) {
					insertTokens(s, ix, eq, dunmy);
					return;
				}
			}
			insertTokens(s, ix, dunmy);
			// The caller's set is changed in place so later steps see an identifier as expected.
			suggestions1.add("identifier");
		}
	}


	/**
	 * Tokens keep their argument order at consecutive positions: ix = 5 with (dummy, =, dummy)
	 * places them at 5, 6 and 7.
	 */
	private void insertTokens(ArrayList<LexerToken> s, int ix, LexerToken... toks) {
		int inc = 0;
		for (LexerToken tok : toks) {
			s.add(ix + inc, tok);
			if (trace) System.out.println("inserted " + tok.content);
			inc++;
		}
	}

	/**
	 * Classpath folder holding the insight.prg program.
	 */
	static final String path = "/oracle/dbtools/raptor/insight/";
	/**
	 * Compiled once on first use and shared by all instances.
	 */
	static SqlProgram programInstance = null;

	public void semanticAnalysis(String statement) throws Exception {
		// Fresh maps are created for each statement, so they hold only this run's results;
		// iter_tables and iter_columns add to them.
		iterTables = new HashMap<String, List<String>>();
		iterColumns = new HashMap<String, List<String>>();
		if (programInstance == null) {
			programInstance = new SqlProgram(Service.readFile(CompletionInsight.class, path + "insight.prg"));
		}
		programInstance.run(statement, null, this);
	}

	Map<String, List<String>> iterTables = new HashMap<String, List<String>>();
	Map<String, List<String>> iterColumns = new HashMap<String, List<String>>();

	/**
	 * For text containing RECORD, takes the part between the first '(' and the last ')' and splits
	 * it on commas. Each "name type" pair maps the name to its upper-cased type; pieces without a
	 * space are skipped. Returns an empty map when RECORD or either parenthesis is missing.
	 */
	private Map<String, String> parseRecord(String view) {
		Map<String, String> result = new HashMap<String, String>();
		int ix1 = view.indexOf("RECORD");
		if (ix1 < 0) return result;
		ix1 = view.indexOf('(');
		if (ix1 < 0) return result;
		int ix = view.lastIndexOf(')');
		if (ix < 0) return result;
		StringTokenizer st = new StringTokenizer(view.substring(ix1 + 1, ix - 1), ",");
		while (st.hasMoreTokens()) {
			String pair = st.nextToken().trim();
			int sp = pair.indexOf(' ');
			if (sp < 0) continue;
			String col = pair.substring(0, sp);
			String typ = pair.substring(sp + 1).toUpperCase().trim();
			result.put(col, typ);
		}
		return result;
	}

	/**
	 * A cell is legitimate when one of its items is complete (position equals rule length);
	 * applied to cell (0, size), this means the whole buffer parses. Null gives false.
	 */
	private boolean isLegitimate(Cell cel) {
		int symbol;
		Parser.Tuple rule;
		if (cel == null) return false;
		for (int i = 0; i < cel.size(); i++) {
			int ruleNo = cel.getRule(i);
			symbol = cel.getPosition(i);
			rule = SqlEarley.getInstance().rules[ruleNo];
			if (symbol == rule.rhs.length) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every item in cells ending at ix that is not yet complete contributes its next expected
	 * symbol, packed with its non-auxiliary head by Service.lPair. decl_id items count only when
	 * their rule starts with identifier.
	 */
	public static Set<Long> predict(int ix, SqlEarley earley, Matrix m) {
		Set<Long> result = new HashSet<Long>();
		for (int i = 0; i <= ix; i++) {
			Cell cell = m.get(i, ix);
			if (cell != null) {
				for (int j = 0; j < cell.size(); j++) {
					int ruleNo = cell.getRule(j);
					int sr = cell.getPosition(j);
					if (sr < earley.rules[ruleNo].rhs.length) {
						int head = earley.rules[ruleNo].head;
						if (head != SqlEarley.getInstance().decl_id || earley.rules[ruleNo].rhs[0] == SqlEarley.getInstance().identifier) {
							result.add(Service.lPair(earley.rules[ruleNo].rhs[sr], nonAuxHead(head)));
						}
					}
				}
			}
		}
		return result;
	}

	// head of the first rule using the auxiliary symbol
	private static int nonAuxHead(int head) {
		SqlEarley s = SqlEarley.getInstance();
		if (s.allSymbols[head].indexOf('[') == -1) return head;
		for (Parser.Tuple r : s.rules) {
			for (int r1 : r.rhs) {
				if (r1 == head) {
					return r.head;
				}
			}
		}
		return head;
	}

	/**
	 * Copies each item with its prefix length and doc into an array and publishes a new
	 * DBListInsightData in _lastLookup, which getInsightData returns. Tests stop before the view
	 * is touched. Multiple selection is enabled when there is more than one column or more than
	 * one table or view.
	 */
	private void refreshSuggestedItemsList(Collection<SuggestedItem> suggestedItems) {
		SuggestedItem[] n = new SuggestedItem[suggestedItems.size()];
		int ii = 0;
		int columnCount = 0;
		int tableCount = 0;
		for (SuggestedItem sis : suggestedItems) {
			int spaces = 0;
			String tag = sis.getName();
			n[ii] = new SuggestedItem(sis, sis.getPrefixLength());
			n[ii++].doc = sis.doc;
			if ("COLUMN".equalsIgnoreCase(sis.getType())) {
				columnCount++;
			} else if ("TABLE".equalsIgnoreCase(sis.getType()) ||
					"VIEW".equalsIgnoreCase(sis.getType())) {
				tableCount++;
			}
		}

		_lastLookup = new DBListInsightData(this);
		_lastLookup.setData(n);
		if (InsightTest.isTest) return;
		if (columnCount > 1 || tableCount > 1) {
			_view.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		} else {
			_view.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		_view.setData(_lastLookup);
		_view.revalidate();
	}

	/**
	 * Adds the keyword when the prefix is a case-insensitive start of "SELECT * FROM": "sel"
	 * matches, "from" does not, and an empty prefix always matches.
	 */
	private void addSelectFrom(Collection<SuggestedItem> suggestions, String prefix) {
		if (!"SELECT * FROM".startsWith(prefix.toUpperCase())) {
			return;
		}
		SuggestedItem si = new SuggestedItem("KEYWORD", "", "SELECT * FROM");
		if (!suggestions.contains(si)) suggestions.add(si);
	}


	/**
	 * Each key node and its mapped node become texts built by joining token contents without
	 * spaces, so "scott . emp" becomes "scott.emp". Keys are sorted, and keys with the same text
	 * overwrite each other.
	 */
	private Map<String, String> mapString2String(List<LexerToken> src, Map<ParseNode, ParseNode> map) {
		Map<String, String> map1 = new TreeMap<String, String>();
		for (ParseNode plNode : map.keySet()) {
			StringBuffer sb = new StringBuffer();
			for (int i = plNode.from; i < plNode.to; i++) {
				LexerToken tok = src.get(i);
				sb.append(tok.content);
			}
			StringBuffer sb1 = new StringBuffer();
			plNode = map.get(plNode);
			for (int i = plNode.from; i < plNode.to; i++) {
				LexerToken tok = src.get(i);
				sb1.append(tok.content);
			}
			map1.put(sb.toString(), sb1.toString());
		}
		return map1;
	}

	/**
	 * Grammar terminals are named in quotes, so the prefix is matched after a leading quote
	 * (case-sensitively) and the quotes are stripped. Some names are always dropped, punctuation
	 * is dropped when more than 3 remain, and more than 5 remaining keywords yield an empty set.
	 */
	private Set<SuggestedItem> suggestedKeywords(Set<String> suggestions, String prefix) {
		Set<SuggestedItem> snippets = new TreeSet<SuggestedItem>();
		String prefix1 = '\'' + prefix;
		for (String st0 : suggestions) {
			if (st0.startsWith(prefix1) && !st0.startsWith("xml")) {
				SuggestedItem tmp = new SuggestedItem("KEYWORD", null, st0.substring(1, st0.length() - 1));
				if (!snippets.contains(tmp)) {
					snippets.add(tmp);
				}
			}
		}
		SuggestedItem[] rebels = new SuggestedItem[]{
				new SuggestedItem("KEYWORD", null, "SQL"),
				new SuggestedItem("KEYWORD", null, "NEXTVAL"),
				new SuggestedItem("KEYWORD", null, "CURRVAL"),
				new SuggestedItem("KEYWORD", null, "*"),
		};
		for (SuggestedItem rebel : rebels)
			snippets.remove(rebel);
		if (snippets.size() > 3) {
			rebels = new SuggestedItem[]{
					new SuggestedItem("KEYWORD", null, "%"),
					new SuggestedItem("KEYWORD", null, "("),
					new SuggestedItem("KEYWORD", null, "."),
					new SuggestedItem("KEYWORD", null, ":"),
					new SuggestedItem("KEYWORD", null, ";"),
					new SuggestedItem("KEYWORD", null, "@"),
			};
			for (SuggestedItem rebel : rebels) {
				snippets.remove(rebel);
			}
		}
		if (snippets.size() > 5) {
			snippets.clear();
		}
		return snippets;
	}

	/**
	 * Gather a list of snippets appropriate to the context.
	 *
	 * @param pattern        expected symbols at the cursor
	 * @param prefix         of the word being composed
	 * @param lastIdentifier identifier at the cursor
	 * @param m              parse matrix to derive rules from current symbol
	 * @param index          position of the current token
	 */
	private Set<SuggestedItem> suggestedSnippets(Set<Long> pattern, String prefix, LexerToken lastIdentifier, Matrix m, int index) {
		// An empty prefix yields nothing. Doc templates, history templates and legacy templates
		// are merged into a sorted set; errors from the first and third sources are logged and
		// skipped. SELECT * FROM is added when a table reference or subquery is expected.
		Set<SuggestedItem> snippets = new TreeSet<SuggestedItem>();
		if (prefix.length() == 0) {
			return snippets;
		}
		try {
			List<SuggestedItem> suggestions = addTemplates(pattern, prefix, lastIdentifier, m, index - 1);
			snippets.addAll(suggestions);
		} catch (Error e) {
			Log.error("Failed to add templates: " + e.getMessage());
		}

		List<SuggestedItem> suggestions = SqlHistory.addTemplates(pattern, prefix, lastIdentifier, m, index - 1);
		snippets.addAll(suggestions);

		try {
			suggestions = legacyTemplates(prefix);
			snippets.addAll(suggestions);
		} catch (Error e) {
			Log.error("Failed to init legacy templates; OK if running InsightTest");
		}

		for (long p : pattern)
			if (Service.lX(p) == IdentifiersDb.instance.table_reference || Service.lX(p) == IdentifiersDb.instance.subquery) {
				addSelectFrom(snippets, prefix);
				break;
			}
		return snippets;
	}

	/**
	 * Bind-variable names offered by suggestedBindVars; supplied by the constructors.
	 */
	final List<String> bindVars;

	/**
	 * A template qualifies when its key or its text starts with the tag, ignoring case; null or
	 * empty templates are skipped. Variables are replaced through computeVariable with a null
	 * context, and a value that is null or unchanged leaves the variable as written.
	 */
	private List<SuggestedItem> legacyTemplates(String tag) {
		Map cellModel = CodeTemplateUtil.getModel();
		List<SuggestedItem> suggestions = new LinkedList<SuggestedItem>();
		for (Object key : cellModel.keySet()) {
			String template = (String) cellModel.get(key);
			if (template == null || template.length() == 0) {
				continue;
			}
			if ((key.toString().toUpperCase().startsWith(tag.toUpperCase())) ||
					(template.toUpperCase().startsWith(tag.toUpperCase()))) {
				StringBuffer parsed = new StringBuffer(template);
				// substitute template variables; an escaped one loses its backslash
				Matcher matcher = CodeTemplateUtil._tmpVariablePattern.matcher(template);
				int varIndex = 0;
				while (matcher.find()) {
					final String match = matcher.group();
					varIndex = parsed.indexOf(match, varIndex);
					if (varIndex < 0) break;
					// A variable preceded by a backslash is kept literally, and only the backslash
					// is removed.
					if (varIndex > 0 && parsed.charAt(varIndex - 1) == '\\') {
						parsed.deleteCharAt(varIndex - 1);
					} else {
						final String key1 = match;
						final String val = CodeTemplateUtil.computeVariable(null, key1);
						if (val != null && !val.equals(key1)) {
							parsed.replace(varIndex, varIndex + match.length(), val);
							varIndex += val.length();
						}
					}
				}

				String newT = parsed.toString();

				SuggestedItem si = new SuggestedItem("TEMPLATE", null, newT);
				si.setPrefixLength(tag.length());
				// The cap is checked before adding, so at the minimum a fourth match produces
				// "..." instead: four matches give three templates plus "...".
				if (suggestions.size() == minTSuggestions && tSuggestions == minTSuggestions) {
					suggestions.add(new SuggestedItem("TEMPLATE", null, "..."));
					return suggestions;
				}
				suggestions.add(si);
			}
		}
		return suggestions;
	}

	/**
	 * Offers bind variables only when an identifier is expected and a bind_var node starts at
	 * popstart, filtered by case-insensitive prefix.
	 */
	private Set<SuggestedItem> suggestedBindVars(int popstart, ParseNode theResult, Set<String> suggestions, String prefix) {
		Set<SuggestedItem> result = new TreeSet<SuggestedItem>();
		if (!suggestions.contains("identifier")) {
			return result;
		}
		ParseNode node = theResult.descendant(popstart, popstart, IdentifiersDb.instance.bind_var);
		if (node == null) return result;
		for (String bmp : bindVars) {
			if (bmp.toUpperCase().startsWith(prefix.toUpperCase())) {
				result.add(new SuggestedItem("TEMPLATE", null, bmp));
			}
		}
		return result;
	}

	/**
	 * @param ix       index in statement of cursor
	 * @param src      list of tokens in the statement
	 * @param filtered tokens after filtering out spaces and comments
	 * @return index in filtered of current token, -1 inside a comment or string, -2 inside a quoted name containing FROM or WHERE
	 */
	static int filterOutComments(int ix, List<LexerToken> src, List<LexerToken> filtered) {
		// A token with a negative end counts as reaching the caret. The caret at the end of a line
		// comment counts as inside it, and an identifier ending exactly at the caret counts as
		// current. For "select a" with the caret at 8, token a (7..8) is current and index 1 is
		// returned. i counts only kept tokens, so the result indexes filtered.
		int result = -1;
		int i = 0;
		for (LexerToken tok : src) {
			if (tok.begin < ix && (ix < tok.end || tok.end < 0) &&
					(tok.type == Token.COMMENT ||
							tok.type == Token.LINE_COMMENT ||
							tok.type == Token.QUOTED_STRING)) {
				return -1;
			}
			if (ix == tok.end && tok.type == Token.LINE_COMMENT) {
				return -1;
			}
			if (((tok.begin <= ix && ix < tok.end) || (ix == tok.end && tok.type == Token.IDENTIFIER)) && result == -1) {
				result = i;
			}
			if (tok.type == Token.DQUOTED_STRING && tok.begin < ix && ix <= tok.end) {
				if (tok.content.toUpperCase().contains("FROM") || tok.content.toUpperCase().contains("WHERE")) {
					return -2;
				} else if (result == -1) {
					result = i;
				}
			}
			if (tok.type != Token.WS &&
					tok.type != Token.COMMENT &&
					tok.type != Token.LINE_COMMENT) {
				filtered.add(tok);
				i++;
			}
		}
		if (result == -1) {
			result = filtered.size();
		}
		return result;
	}

	/**
	 * True only for worksheet instances; it chooses which setting controls auto-popup.
	 */
	boolean isWorksheet = false;

	/**
	 * @return suggested doc comment tail, or null
	 */
	static String suggestPlsqlDoc(String text, int end, List<LexerToken> src) {
		for (LexerToken tok : src) {
			if (tok.begin <= end && (end < tok.end || tok.end < 0)) {
				// found the token at end of text
				if (tok.type == Token.LINE_COMMENT ||
						tok.type == Token.QUOTED_STRING) {
					return null;
				}
				int beg = tok.begin + 2;
				int ix1 = text.indexOf('(', beg);
				if (ix1 < 0) return null;
				int ix2 = text.indexOf(')', beg);
				if (ix2 < 0) return null;
				String prefix = text.substring(beg, ix1);
				if (60 < prefix.length()) return null;
				boolean isFun = prefix.toLowerCase().contains("function");
				boolean isProc = prefix.toLowerCase().contains("procedure");
				if (!isFun && !isProc) return null;
				String middle = text.substring(ix1 + 1, ix2).replace("\n", "").replace("\r", "");
				StringTokenizer st = new StringTokenizer(middle, ",");
				String suggestion = "";
				while (st.hasMoreTokens()) {
					suggestion += "\n    @param " + st.nextToken().trim();
				}
				if (isFun) {
					suggestion += "\n    @return ";
				}
				suggestion = "\n    " + suggestion + "\n    */";
				return suggestion;
			}
		}
		return null;
	}

	/**
	 * For table reference, cartesian product or aliased DML nodes: a leaf or three-child node
	 * pairs with itself. With two children, the child containing a query or DML table expression
	 * becomes the second element and the other child the first. Any other shape gives null.
	 */
	public static Pair<ParseNode, ParseNode> findTableAlias(ParseNode plNode) {
		ParseNode table = null;
		ParseNode alias = null;
		Pair<ParseNode, ParseNode> result = null;

		if (plNode.contains(IdentifiersDb.instance.table_reference) || plNode.contains(IdentifiersDb.instance.cartesian_product) ||
				plNode.contains(IdentifiersDb.instance.aliased_dml_table_expression_clause)) {
			if (plNode.children().size() == 0 || plNode.children().size() == 3) {
				result = new Pair<ParseNode, ParseNode>(plNode, plNode);
			} else if (plNode.children().size() == 2) {
				for (ParseNode p1 : plNode.children()) {
					if (p1.contains(IdentifiersDb.instance.query_table_expression) || p1.contains(IdentifiersDb.instance.dml_table_expression_clause)) {
						alias = p1;
					} else {
						table = p1;
					}
				}
				if (table != null && alias != null) {
					result = new Pair<ParseNode, ParseNode>(table, alias);
				}
			}
		}
		return result;
	}

	/**
	 * Tokens at offset 0 or below are skipped, including inserted dummies. For a parameter or
	 * object declaration, the type is kept only if it contains CHAR or is INTEGER, NUMBER, DATE,
	 * TIMESTAMP or BOOLEAN: VARCHAR2 stays, CLOB becomes USER DEFINED. For a subprogram spec, the
	 * keyword before the name gives FUNCTION or PROCEDURE.
	 */
	private SuggestedItem createDatabaseDataItem(List<LexerToken> s, ParseNode plNode, ParseNode definingToken) {
		String decltag = "USER DEFINED";
		LexerToken tok = s.get(definingToken.from);
		if (tok.begin > 0) {
			ParseNode parent = definingToken.parent(); // parent of id
			if (parent == null) {
				return new SuggestedItem(decltag, null, tok.content);
			} else if (parent.contains(IdentifiersDb.instance.prm_spec) || parent.contains(IdentifiersDb.instance.object_d)) {
				for (ParseNode p1 : parent.children()) {
					if (p1.contains(IdentifiersDb.instance.object_d_rhs) || p1.contains(IdentifiersDb.instance.unconstrained_type) || p1.contains(IdentifiersDb.instance.unconstrained_type_wo_datetime)) {
						LexerToken dataToken = s.get(p1.from);
						decltag = dataToken.content.toUpperCase();
						if (decltag.indexOf("CHAR") < 0 && !"INTEGER".equals(decltag)
								&& !"NUMBER".equals(decltag)
								&& !"DATE".equals(decltag)
								&& !"TIMESTAMP".equals(decltag)
								&& !"BOOLEAN".equals(decltag)) {
							decltag = "USER DEFINED";
						}
						return new SuggestedItem(decltag, null, tok.content);
					}
				}
			}
			if (parent.contains(IdentifiersDb.instance.subprg_spec)) {
				LexerToken nxt = s.get(definingToken.from-1);
				if ("function".equalsIgnoreCase(nxt.content)) {
					return new SuggestedItem("FUNCTION", null, tok.content);
				} else if ("procedure".equalsIgnoreCase(nxt.content)) {
					return new SuggestedItem("PROCEDURE", null, tok.content);
				}
			}
		}
		return null;
	}

	/**
	 * Maintained by the view's selection listener.
	 */
	List<Integer> selectionOrder = new LinkedList<Integer>();

	/**
	 * Both names must contain a dot, since the qualifier before it is looked up through
	 * db.getTable. Equal column parts match. Otherwise, if d resolves to DEPT, "d.DEPT" matches
	 * "e.DEPT_ID" because the first column starts with its table name and the second equals it
	 * plus _ID. Columns sharing five characters with their own table and both ending in _ID or
	 * _NAME also match.
	 */
	private  boolean colNamesMatch(String col1, String col2, InsightableOracleDatabase db) {
		int dot1 = col1.indexOf('.');
		int dot2 = col2.indexOf('.');
		// col name up cased
		String col1a = col1.substring(dot1 + 1).toUpperCase();
		String col2a = col2.substring(dot2 + 1).toUpperCase();
		if (col1a == null) return false;
		if (col1a.equals(col2a)) return true;
		// table name, not alias, up cased
		String col1t = db.getTable(col1.substring(0, dot1)).toUpperCase();
		String col2t = db.getTable(col2.substring(0, dot2)).toUpperCase();
		if (
				(col1a.startsWith(col1t) && col2a.equals(col1a + "_ID")) ||
						(col1a.startsWith(col1t) && col2a.equals(col1a + "_NAME")) ||
						(col2a.startsWith(col2t) && col1a.equals(col2a + "_ID")) ||
						(col2a.startsWith(col2t) && col1a.equals(col2a + "_NAME")) ||
						(tabColNamesMatch(col1a, col1t) && col1a.endsWith("_ID") && tabColNamesMatch(col2a, col2t) && col2a.endsWith("_ID")) ||
						(tabColNamesMatch(col1a, col1t) && col1a.endsWith("_NAME") && tabColNamesMatch(col2a, col2t) && col2a.endsWith("_NAME"))
				) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Slides a window the length of SUBSTR over the table name; table EMPLOYEES and column
	 * EMPLOY_ID match on "EMPLO". Names shorter than the window never match.
	 */
	private  boolean tabColNamesMatch(String colName, String tabName) {
		final String SUBSTR = "#####";
		final int len = SUBSTR.length();
		if (tabName.length() < len) return false;
		if (colName.length() < len) return false;
		for (int i = 0; i <= tabName.length() - len; i++) {
			final String tabSubStr = tabName.substring(i, i + len);
			if (colName.contains(tabSubStr)) return true;
		}
		return false;
	}

	/**
	 * Pairs qualified COLUMN items of equal column type, the first not DATE. compareTo > 0 means
	 * each pair is emitted in only one order. The counter is checked after adding, so at most 51
	 * conditions are returned.
	 */
	private  List<SuggestedItem> joinConditions(Set<SuggestedItem> addedItems, InsightableOracleDatabase db) {
		int lim = 0;
		List<SuggestedItem> result = new LinkedList<SuggestedItem>();
		for (SuggestedItem t1 : addedItems) {
			String col1 = t1.getName();
			if (col1.indexOf('.') > 0 && "COLUMN".equals(t1.getType()) && !"DATE".equals(t1.columnType)) {
				for (SuggestedItem t2 : addedItems) {
					String col2 = t2.getName();
					if (col2.indexOf('.') > 0 && t1.compareTo(t2) > 0 &&
							"COLUMN".equals(t1.getType()) && t2.columnType.equals(t1.columnType) &&
							colNamesMatch(col1, col2, db)) {
						SuggestedItem t3 = new SuggestedItem("EQUIJOIN CONDITION", null, col1 + " = " + col2);
						result.add(t3);
						lim++;
						if (lim > 50) {
							return result;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Matches doc templates against the expected symbols and prefix. After an identifier, it also
	 * matches against the prediction at index, keyed by that identifier. Exactly three results at
	 * the minimum limit get a trailing "...".
	 */
	public static List<SuggestedItem> addTemplates(Set<Long> pattern, String prefix, LexerToken lastIdentifier, Matrix m, int index) {
		HashSet found = new HashSet();
		Substr.listSuggestions(pattern, prefix, null, HarvestDoc.getTemplates(), found, suggestions);
		if (lastIdentifier != null && lastIdentifier.type == Token.IDENTIFIER) {
			Substr.listSuggestions(predict(index, SqlEarley.getInstance(), m), lastIdentifier.content, prefix.toLowerCase(),
					HarvestDoc.getTemplates(), found, suggestions);
		}
		List<SuggestedItem> result = SuggestedItem.addSuggestions(found, "SNIPPET");
		if (result.size() == minSuggestions && suggestions == minSuggestions) {
			result.add(new SuggestedItem("SNIPPET", null, "..."));
		}
		return result;
	}

	static {
		// Only a String property value is parsed; a malformed number is printed and timeout stays
		// 0.
		try {
			Object value = System.getProperties().get("sqldev.insight.timeout");
			if (value != null) {
				if (value instanceof String) {
					timeout = Integer.parseInt((String) value);
				}
				System.out.println("pr.getProperty(\"sqldev.insight.timeout\")=" + timeout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One run per getInsightData call; the caller may cancel it through DBUtil.cancelExecution
	 * when the wait expires.
	 */
	class InsightThread extends Thread {
		public InsightThread(String name) {
			super(name);
		}

		@Override
		public void run() {
			startCaretPosition = getCaretPosition();
			try {
				{   // set the appropriate suggestion maxima
					// Each raise flag applies to a single run and is cleared once used.
					if (raiseSlimit) {
						CompletionInsight.suggestions = CompletionInsight.maxSuggestions;
						raiseSlimit = false;
					} else {
						CompletionInsight.suggestions = CompletionInsight.minSuggestions;
					}
					if (raiseHlimit) {
						SqlHistory.suggestions = 20;
						raiseHlimit = false;
					} else {
						SqlHistory.suggestions = 3;
					}
					if (raiseTlimit) { // t as in template
						CompletionInsight.tSuggestions = CompletionInsight.maxTSuggestions;
						raiseTlimit = false;
					} else {
						CompletionInsight.tSuggestions = CompletionInsight.minTSuggestions;
					}
				}

				Collection<SuggestedItem> suggestedItems = new LinkedList<SuggestedItem>();
				// Suggestions come from SqlCompleter over the connection for getConnName and the
				// parser's full text at the caret.
				java.sql.Connection connection = ChameleonConnection.getConnection(getConnName());
				SqlCompleter sc = new SqlCompleter(connection);
				CompletionList result = sc.complete(parser.text, startCaretPosition);
				identifierPrefix = "";
				if (result.prefix != null) {
					identifierPrefix = result.prefix.content;
				}

				// Types not listed keep the label "N/A"; partially recognized syntax entries are
				// dropped.
				for (CompletionItem item : result.entries) {
					String type = "N/A";
					if (item.type == CompletionItem.Type.JAVA_PACKAGE ||
							item.type == CompletionItem.Type.PACKAGE ||
							item.type == CompletionItem.Type.JAVA_CLASS) {
						type = "PACKAGE";
					} else if (item.type == CompletionItem.Type.JAVA_METHOD ||
							item.type == CompletionItem.Type.FUNCTION) {
						type = "FUNCTION";
					} else if (item.type == CompletionItem.Type.PROCEDURE) {
						type = "PROCEDURE";
					} else if (item.type == CompletionItem.Type.ARGUMENT) {
						type = "ARGUMENT";
					} else if (item.type == CompletionItem.Type.CONDITION) {
						type = "EQUIJOIN CONDITION";
					} else if (item.type == CompletionItem.Type.COLUMN) {
						type = "COLUMN";
					} else if (item.type == CompletionItem.Type.TABLE) {
						type = "TABLE";
					} else if (item.type == CompletionItem.Type.VIEW) {
						type = "VIEW";
					} else if (item.type == CompletionItem.Type.KEYWORD) {
						type = "KEYWORD";
					} else if (item.type == CompletionItem.Type.USER) {
						type = "SCHEMA";
					} else if (item.type == CompletionItem.Type.SEQUENCE) {
						type = "SEQUENCE";
					} else if (item.type == CompletionItem.Type.SYNONYM) {
						type = "SYNONYM";
					} else if (item.type == CompletionItem.Type.PARTIALLY_RECOGNIZED_SYNTAX) {
						// skip
						continue;
					}
					SuggestedItem si = new SuggestedItem(type, null, item.entry, identifierPrefix.length());
					si.highlight = identifierPrefix;
					suggestedItems.add(si);
				}
				// Publishing before templates are added means a cancelled run still leaves the
				// completer's items in _lastLookup.
				refreshSuggestedItemsList(suggestedItems);

				boolean hasTemplates = true;
				if (parser != null && parser.src != null && parser.output != null && parser.text != null) {
					// Buffers of 10000 or more tokens stop here with no templates.
					if (10000 <= parser.src.size()) {
						return;
					}
					// no templates inside comments and strings
					for (LexerToken t: parser.allSrc) {
						// A caret inside or at either edge of a comment or string disables
						// templates. If any parser field is null the scan is skipped and templates
						// stay enabled.
						if (t.begin <= startCaretPosition && startCaretPosition <= t.end &&
								(t.type == Token.LINE_COMMENT ||
										t.type == Token.COMMENT ||
										t.type == Token.QUOTED_STRING)) {
							hasTemplates = false;
							break;
						}
					}
				}
				if (hasTemplates) {
					suggestedItems.addAll(legacyTemplates(identifierPrefix));
				}
				// Republishes the same collection, now holding the completer items followed by the
				// templates.
				refreshSuggestedItemsList(suggestedItems);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends the bound table text under the bound iterator name, creating the list on first use;
	 * duplicates are kept in order of arrival.
	 */
	void iter_tables(Parsed plnode, Map<String, ParseNode> bindings) {
		String table_name = bindings.get("table").content(plnode.getSrc());
		String iter_name = bindings.get("iter").content(plnode.getSrc());
		List<String> tables = iterTables.get(iter_name);
		if (tables == null) {
			tables = new LinkedList<String>();
			iterTables.put(iter_name, tables);
		}
		tables.add(table_name);
	}

	/**
	 * Same as iter_tables, but collects column texts per iterator in iterColumns.
	 */
	void iter_columns(Parsed plnode, Map<String, ParseNode> bindings) {
		String col_name = bindings.get("col").content(plnode.getSrc());
		String iter_name = bindings.get("iter").content(plnode.getSrc());
		List<String> cols = iterColumns.get(iter_name);
		if (cols == null) {
			cols = new LinkedList<String>();
			iterColumns.put(iter_name, cols);
		}
		cols.add(col_name);
	}
}
