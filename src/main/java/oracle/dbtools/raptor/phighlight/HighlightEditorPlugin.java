/*
 * Marks PL/SQL problems in an editor pane from two sources and shows them as highlights, overview
 * marks and tooltips. Compile errors come from a USER_ERRORS query run on a SwingWorker at install
 * time and whenever a database-backed node is saved; its done() paints them on the event thread.
 * Each background parse calls stateChanged, which gathers advisory issues (curly quotes, pasted
 * line numbers, syntax errors and, when enabled, semantic analysis on its own thread) into
 * wiggleRanges. renderAdvisorHighlights repaints those unless compile errors are present. The
 * static highlights map ties each pane to its plugin between install and deinstall.
 */
package oracle.dbtools.raptor.phighlight;

import java.awt.Color;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.RecognizedRule;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.LazyNode;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.plsql.BackgroundParser;
import oracle.dbtools.raptor.plsql.ParserEventListener;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.ceditor.keymap.IdeEditorPane;
import oracle.ide.hover.Hover;
import oracle.ide.hover.HoverFlavor;
import oracle.ide.hover.HoverProvider;
import oracle.ide.model.NodeEvent;
import oracle.ide.model.NodeListener;
import oracle.ide.status.editor.StatusEditorPlugin;
import oracle.javatools.db.DBException;
import oracle.javatools.editor.BasicEditorOverview;
import oracle.javatools.editor.BasicEditorOverviewMark;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.highlight.HighlightLayer;
import oracle.javatools.editor.highlight.HighlightStyle;
import oracle.javatools.editor.highlight.HighlightedText;
import oracle.javatools.editor.plugins.EditorPlugin;
import oracle.javatools.ui.infotip.InfoTipStyles;
import oracle.javatools.ui.overview.OverviewStatus;

public class HighlightEditorPlugin implements EditorPlugin, TooltipMessage,
		ParserEventListener, HoverProvider {
	private Logger logger = Logger.getLogger(HighlightEditorPlugin.class
			.getName());

	private BasicEditorPane _editorPane;

	private NodeListener _nodeListener;

	private HighlightLayer _highlightLayer;

	/**
	 * Compile errors from the last USER_ERRORS query; written on the worker thread and read by
	 * done(), tooltips and advisor rendering, where a non-empty array suppresses advisories.
	 */
	private Issue[] _errors;

	/**
	 * Connection name handed to semantic analysis; refreshed from the node before each analysis
	 * thread starts.
	 */
	private String connection;

	/**
	 * When set, its overview is used for advisory marks instead of the code editor's.
	 */
	private EditorOverview worksheetGUI;

	public HighlightEditorPlugin() {
	}

	/**
	 * Used when the plugin is made for a pane directly: it registers as hover provider and records
	 * the pane in highlights, but attaches no node or parser listeners.
	 */
	public HighlightEditorPlugin(BasicEditorPane pane, String connection,
			EditorOverview worksheetGUI) {
		this._editorPane = pane;
		((IdeEditorPane) _editorPane).getMultiHoverProvider()
				.registerProvider(this);
		this.connection = connection;
		this.worksheetGUI = worksheetGUI;
		highlights.put(pane, this);
	}

	public BasicEditorPane getEditorPane() {
		return _editorPane;
	}

	@Override
	public String getToolTipText(int movePos) {
		if (_errors != null && 0 < _errors.length) {
			for (int i = 0; i < _errors.length; i++) {
				Issue issue = _errors[i];
				if (issue.isInHighlight(movePos)) {
					String[] msgs = issue.msg.split("\n");
					String msg = msgs[0];
					if (msgs.length > 1) {
						msg += "...";
					}
					return msg;
				}
			}
		} else {
			for (Issue issue : wiggleRanges) {
				if (issue.from <= movePos && movePos < issue.to) {
					if (!issue.isFixable()) {
						return issue.msg;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Registry of the plugin on each pane; install and the three-argument constructor add entries,
	 * deinstall removes them.
	 */
	public static Map<BasicEditorPane, HighlightEditorPlugin> highlights = new HashMap<>();

	public void install(final BasicEditorPane pane) {
		this._editorPane = pane;
		final PlSqlNode node = getNode();
		if (null != node) {
			// On save the errors are reloaded only when the parser has text and the node's URL is
			// a database URL, as they are read from the stored object.
			_nodeListener = new NodeListener() {
				@Override
				public void nodeSaved(NodeEvent event) {
					if (node.getParser().text == null) {
						return;
					}
					if (DBURLFormatHelper.isDBURL(node.getURL())) {
						updateHighlight();
					}
				}
			};
			node.addNodeListener(_nodeListener);
			updateHighlight();
			// Registering as parser listener makes every background parse call stateChanged.
			node.getParser().addParserEventListener(this);
		}
		((IdeEditorPane) _editorPane).getMultiHoverProvider()
				.registerProvider(this);
		deinstallStatusEditorPlugin();
		highlights.put(pane, this);
	}

	public void deinstall(BasicEditorPane pane) {
		PlSqlNode node = getNode();
		if (null != node) {
			node.removeNodeListener(_nodeListener);
			node.getParser().removeParserEventListener(this);
		}
		// Dropping the layer lets a later install create a new one through getHighlightLayer.
		_highlightLayer = null;
		_editorPane = null;
		highlights.remove(pane);
	}

	public void propertyChange(PropertyChangeEvent event) {
	}

	protected PlSqlNode getNode() {
		// Returns null when the pane has no IDE context; a context whose node is not a PlSqlNode
		// makes the cast throw.
		Context ctx = (Context) _editorPane
				.getProperty("editor-ide-context");
		PlSqlNode node = null;
		if (ctx != null) {
			node = (PlSqlNode) ctx.getNode();
		}
		return node;
	}

	/**
	 * Created lazily and cached; null while no pane is attached, which callers treat as nothing to
	 * paint.
	 */
	public HighlightLayer getHighlightLayer() {

		// Get or create the highlight layer
		if (_highlightLayer == null) {
			if (_editorPane != null) {
				_highlightLayer = _editorPane.createHighlightLayer();
			}
		}
		return _highlightLayer;
	}

	/**
	 * Removes the status editor plugins from the pane's private plugin list.
	 */
	private void deinstallStatusEditorPlugin() {
		Object a;
		try {
			// pluginList is private in BasicEditorPane, so it is read by reflection; any failure
			// is only printed to standard error.
			Field f = BasicEditorPane.class.getDeclaredField("pluginList");
			f.setAccessible(true);
			ArrayList aList = (ArrayList) f.get(_editorPane);

			// Now go through and deinstall the status plugins
			for (int i = 0; i < aList.size(); i++) {
				a = aList.get(i);
				if (a instanceof StatusEditorPlugin) {
					_editorPane.deinstallPlugin((EditorPlugin) a);
				}
			}
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}

	}

	/**
	 * Overview mark categories; each is cleared as a group with removeMarks before being refilled.
	 */
	final String plsErrors = "audit-errors";

	final String plsWarnings = "audit-warnings";

	public final static String advisorErrorWarnings = "advisor-error-warnings";

	final String bookmarks = "Bookmark";

	/**
	 * The query runs off the event thread in doInBackground; done() runs on the event thread,
	 * replaces all compile-error highlights and marks, then asks for advisories to be redrawn,
	 * which renderAdvisorHighlights skips while errors exist.
	 */
	public void updateHighlight() {
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

			@Override
			public Void doInBackground() {

				_errors = getErrors();
				return null;
			}

			@Override
			public void done() {

				HighlightLayer layer = getHighlightLayer();
				if (layer == null) {
					return;
				}
				// Remove the old highlights
				layer.removeAllHighlights();
				HighlightStyle errorStyle = HighlightAddin
						.getErrorHighlightStyle();
				HighlightStyle warningStyle = HighlightAddin
						.getWarningHighlightStyle();
				BasicEditorOverview overview = CodeEditor.getCodeEditor(
						_editorPane).getOverview();
				overview.removeMarks(plsErrors);
				overview.removeMarks(plsWarnings);
				overview.removeMarks(advisorErrorWarnings);
				// An empty document has no line to anchor marks, so the old marks stay cleared and
				// nothing is added.
				int lineCount = _editorPane.getLineCount();
				if (lineCount == 0) {
					return;
				}

				// Add the highlights for each error
				for (int i = 0; i < _errors.length; i++) {
					HighlightStyle hl = errorStyle;
					String mark = plsErrors;
					Issue issue = _errors[i];
					int line = issue.line;
					Color overviewColor = OverviewStatus.ERROR;

					if (line < 0) {
						line = 0;
					} else if (line >= lineCount) {
						line = lineCount - 1;
					}
					String msg = issue.msg;
					if (!issue.isError()) {
						hl = warningStyle;
						mark = plsWarnings;
						overviewColor = OverviewStatus.WARNING;
					}

					try {
						int lineMax = _editorPane.getLineCount();
						if (lineMax < line) {
							String error = "Could not highlight: #lines = "
									+ lineMax + ", line=" + line;
							logger.log(Level.SEVERE, error);

							return;
						}

						int lineStartOffset = _editorPane
								.getLineStartOffset(line);
						int lineEndOffset = _editorPane.getLineEndOffset(
								line);
						int start;
						int end;
						// PLS-00103 gets a one-character highlight at the reported column and a
						// zero-width issue range; other errors run from the column to one before
						// the line end offset. Example: line start 100, offset 4 gives 104..105
						// for PLS-00103.
						if (msg.startsWith("PLS-00103:")) {
							start = lineStartOffset + issue.offset;
							_editorPane.getLineFromOffset(start);
							end = start + 1;
							layer.addHighlight(hl, start, end);
							issue.setHighlights(start, start);
							BasicEditorOverviewMark item = new BasicEditorOverviewMark(
									_editorPane, start, start, 2.0F,
									overviewColor);
							overview.addMark(item, mark);
						} else {
							start = lineStartOffset + issue.offset;
							end = lineEndOffset - 1;
							layer.addHighlight(hl, start, end);
							issue.setHighlights(start, end);
							BasicEditorOverviewMark item = new BasicEditorOverviewMark(
									_editorPane, start, start, 2.0F,
									overviewColor);
							overview.addMark(item, mark);
						}
					} catch (Exception e) {
						logger.log(Level.WARNING, e.getMessage(), e);
					}
				}
				// Error colour when any compile error exists, otherwise OK; the advisor pass may
				// recolour it afterwards.
				OverviewStatus status = overview.getStatus();
				if (status != null) {
					if (0 < _errors.length) {
						status.setColor(OverviewStatus.ERROR);
					} else {
						status.setColor(OverviewStatus.OK);
					}
				}

				// With a null parser the advisor pass draws the current wiggleRanges as they are.
				renderAdvisorHighlights(null);

			}
		};

		worker.execute();

	}

	/**
	 * Runs on the SwingWorker thread. A missing type, connection name, lock or result set gives an
	 * empty array; SQL failures are logged and DB failures ignored, returning the rows read so
	 * far. The lock is released in finally only if it was taken.
	 */
	private Issue[] getErrors() {

		List<Issue> errors = new ArrayList<Issue>();
		// Object type used to look up the errors
		PlSqlNode sqlNode = getNode();
		String sql = DBURLFormatHelper.getBaseType(sqlNode.getURL());
		if (sql == null)
			return new Issue[0];
		String con = sqlNode.getConnectionName();
		if (con == null) {
			return new Issue[0];
		}
		ResultSet resultSet = null;
		boolean locked = false;
		try {
			Connection conn = Connections.getInstance().getConnection(con);

			List<String> params = new ArrayList<String>();
			params.add(sql);
			params.add(sqlNode.getSrcName());
			// Give up if the connection cannot be locked
			if (!Connections.getInstance().lock(con)) {
				return new Issue[0];
			}
			locked = true;

			DBUtil dbUtil = DBUtil.getInstance(con);
			resultSet = dbUtil.executeQuery(getErrorReportQuery(conn), params);
			if (resultSet == null) {
				return new Issue[0];
			}
			// Four columns means the newer query's ATTRIBUTE is present; with three, every row
			// counts as an error.
			boolean isVA12 = resultSet.getMetaData().getColumnCount() == 4;
			while (resultSet.next()) {
				if (sqlNode.getParser().text == null) {
					return new Issue[0];
				}
				int line = resultSet.getInt(1);
				if (0 == line) {
					line = 1;
				}
				line -= 1; // USER_ERRORS lines are 1-based
				line = line + sqlNode.offset(sql);

				int column = resultSet.getInt(2);
				if (0 == column) {
					column = 1;
				}
				column -= 1; // zero-based column

				String string = resultSet.getString(3);
				boolean isError = isVA12 ? "ERROR"
						.equals(resultSet.getString(4)) : true;
				errors.add(new Issue(line, column, string, isError));
			}
		} catch (SQLException sqle) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
					sqle.getStackTrace()[0].toString(), sqle);
		} catch (DBException dbe) {
			// nothing to show to user
		} finally {
			if (locked) {
				Connections.getInstance().unlock(con);
			}
			DBUtil.closeResultSet(resultSet);
		}

		return errors.toArray(new Issue[errors.size()]);
	}

	/**
	 * Major versions above 9 also select ATTRIBUTE to tell errors from warnings.
	 */
	private String getErrorReportQuery(Connection conn) throws SQLException {
		if (conn.getMetaData().getDatabaseMajorVersion() > 9) {
			return "SELECT LINE,POSITION,TEXT,ATTRIBUTE FROM USER_ERRORS WHERE TYPE=? AND NAME=? ";
		} else {
			return "SELECT LINE,POSITION,TEXT FROM USER_ERRORS WHERE TYPE=? AND NAME=? ";
		}
	}

	/**
	 * Highlights painted for the current advisories, kept so the next render removes exactly
	 * these.
	 */
	private List<HighlightedText> wiggleHighlights = new LinkedList<HighlightedText>();

	/**
	 * Advisory issues in Issue's natural order; each assignment installs a new set.
	 */
	private Set<Issue> wiggleRanges = new TreeSet<Issue>();

	public void setWiggleRanges(List<Issue> missingCtes) {
		wiggleRanges = new TreeSet<Issue>();
		wiggleRanges.addAll(missingCtes);
	}

	@Override
	public void stateChanged(final BackgroundParser parser) {

		List<LexerToken> src = parser.src;
		if (null == src) {
			return;
		}
		if (!(50000 * 4 > src.size())) {
			return;
		}
		final int caret = _editorPane.getCaretPosition();
		LexerToken.scanner2parserOffset(src, caret);

		// A fresh set on each parse, filled here and published before the semantic-analysis thread
		// starts; that thread fills a copy, which replaces it on the event thread.
		final Set<Issue> advised = new TreeSet<Issue>();
		LazyNode root = parser.output;

		// Looks for pasted line numbers: the first padding, tried widest first, that is followed
		// by '2' past position 0. Example: "1 select\n  2 from\n  3 dual" matches "\n  ".
		String firePrefix = verifyPadding(parser.text, "\n  ");
		if (null == firePrefix) {
			firePrefix = verifyPadding(parser.text, "\n\r  ");
		}
		if (null == firePrefix) {
			firePrefix = verifyPadding(parser.text, "\n ");
		}
		if (null == firePrefix) {
			firePrefix = verifyPadding(parser.text, "\n\r ");
		}
		if (null == firePrefix) {
			firePrefix = verifyPadding(parser.text, "\n");
		}
		if (null == firePrefix) {
			firePrefix = verifyPadding(parser.text, "\n\r");
		}
		if (null != firePrefix) {
			int in2 = parser.text.indexOf(firePrefix + '2');
			int in3 = parser.text.indexOf(firePrefix + '3');
			// Advice is added only when markers for both 2 and 3 appear, pointing at the '2'; any
			// found padding disables parse-based advice by clearing root.
			if (0 < in2 && 0 < in3) {
				advised.add(new NuisanceLineNumsAdvice(firePrefix.length()
						+ in2, firePrefix));
			}
			root = null;
		}

		int nasties = 0;
		if (null == parser.src) {
			for (int i = 0; null != parser.text && i < parser.text.length(); ++i) {
				char c = parser.text.charAt(i);
				if ('\u0590' <= c && c <= '\u06FF') {
					// Hebrew or Arabic text: skip the parse-based advice
					root = null;
					break;
				} else if (c == '\u201c' // turn smart quotes to ascii
						|| c == '\u201d' || c == '\u2018' || c == '\u2019') {
					advised.add(new AsciiAdvice(i, c));
					if (100 < nasties++) {
						break;
					}
				}
			}
		} else
		for (LexerToken t : parser.src) {
			if ((t.type == Token.DQUOTED_STRING)
					|| (t.type == Token.QUOTED_STRING)
					|| (t.type == Token.COMMENT)
					|| (t.type == Token.LINE_COMMENT)) {
				continue;
			}

			for (int i = 0; i < t.content.length(); ++i) {
				char c = t.content.charAt(i);
				int docOffset = t.begin + i;
				if ('\u0590' <= c && c <= '\u06FF') {
					// Hebrew or Arabic text: skip the parse-based advice
					root = null;
					break;
				} else if (c == '\u201c' // turn smart quotes to ascii
						|| c == '\u201d' || c == '\u2018' || c == '\u2019') {
					advised.add(new AsciiAdvice(docOffset, c));
					if (100 < nasties++) {
						break;
					}
				}
			}
		}

		if (null != root) {
			LazyNode n = null;
			// Tries the listed top-level rules against the existing parse matrix; null means the
			// text is accepted.
			SyntaxError se = SyntaxError
					.checkSyntax(
							parser.text,
							new String[] { "sql_statements", "subprg_body",
									"select",
									"insert",
									"update",
									"delete",
							"merge", },
							parser.src, SqlEarley.partialRecognizer(),
							parser.matrix);
			if (null != se) {
				boolean unlabeledStatement = false;
				// The error is suppressed only when one of the ten best partial rules is a plain
				// SQL statement and the matrix spans all tokens.
				for (RecognizedRule rr : (List<RecognizedRule>) (List) se
						.topNrules(10, true)) {
					if (rr.toString().startsWith(
							"unlabeled_nonblock_stmt: sql_stmt")) {
						unlabeledStatement = true;
					}
				}

				if ((parser.matrix.lastY() < parser.src.size())) {
					unlabeledStatement = false;
				}

				if (!unlabeledStatement) {
					this.markErrors(se, parser, 0, advised);
				}
			}
			if (((null == n) || (n.isDML(null)))) {
				// Semantic analysis needs at most 20,000 tokens and the SEMANTICANALYSISINFOTIP
				// setting on.
				if (parser.src.size() <= 20000) {
					if (DBConfig.getInstance().getBoolean(
							"SEMANTICANALYSISINFOTIP")) {

						final PlSqlNode sqlNode = getNode();
						if (sqlNode != null) {
							connection = sqlNode.getConnectionName();
						}
						wiggleRanges = advised;
						(new Thread() {
							@Override
							public void run() {
								DBConfig conf = DBConfig.getInstance();
								// Waits 100 ms plus DELAYCOMPLETION; if another analysis thread is
								// running this one returns, so at most one runs per plugin at a
								// time.
								int backoff = 100 + conf
										.getInt("DELAYCOMPLETION");
								try {
									Thread.sleep(backoff);
								} catch (InterruptedException e) {
								}
								synchronized (HighlightEditorPlugin.this) {
									if (null != latestActiveAdvisor) {
										return;
									}
									latestActiveAdvisor = this;
								}
								// Works on a copy so the published advised set is left as it is.
								final Set<Issue> ranges = new TreeSet<Issue>(advised);
								try {
									SemanticAnalysis.doIt(parser.src, parser.text,
											parser.root, 0, caret, ranges,
											connection);
								} finally {
									latestActiveAdvisor = null;
								}
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										// Results replace wiggleRanges only if no newer parse has
										// published its own set meanwhile.
										if (wiggleRanges == advised) {
											wiggleRanges = ranges;
										}
										renderAdvisorHighlights(parser);
									}
								});
							}
						}).start();
					}
				}
			}
		}
		// The quick advisories are published and drawn now; the analysis results arrive later.
		wiggleRanges = advised;
		renderAdvisorHighlights(parser);
	}

	/**
	 * Set by the running analysis thread and cleared when it ends; non-null makes new threads
	 * return.
	 */
	private volatile Thread latestActiveAdvisor = null;

	/**
	 * Repaints on the event thread and does nothing while compile errors exist. Otherwise removes
	 * previous advisory highlights and marks, draws one per issue, and sets the status magenta if
	 * any issue is an error, orange otherwise, leaving it unchanged when there are none.
	 */
	public void renderAdvisorHighlights(BackgroundParser parser) {
		// Add the highlights for each warning
		Runnable r = new Runnable() {
			@Override
			public synchronized void run() {
				if (null != _errors) {
					if (0 < _errors.length) { // no advisories while there are
												// compile errors
						return;
					}
				}
				HighlightLayer layer = getHighlightLayer();
				if (layer == null) {
					return;
				}
				BasicEditorOverview overview = null;
				CodeEditor ce = CodeEditor.getCodeEditor(_editorPane);

				if (null != ce) {
					overview = ce.getOverview();
				}
				// A worksheet overview, when given, takes precedence over the code editor's.
				if (null != worksheetGUI) {
					overview = worksheetGUI.getEditorOverview();
				}
				if (null != overview) {
					overview.removeMarks(advisorErrorWarnings);
				}

				for (HighlightedText h : wiggleHighlights) {
					layer.removeHighlight(h);
				}
				wiggleHighlights.clear();

				Color c = OverviewStatus.OK;
				for (Issue wa : wiggleRanges) {
					wiggleHighlights.add(layer.addHighlight(
							wa.getHighlightStyle(), wa.from, wa.to));

					Color hilite = Color.ORANGE;
					if (wa.isError()) {
						hilite = Color.MAGENTA;
					}
					if (c != Color.MAGENTA) {
						c = hilite;
					}
					if (null != overview) {

						BasicEditorOverviewMark item = new BasicEditorOverviewMark(
								_editorPane, wa.from, wa.from, 2.0F, hilite);
						overview.addMark(item, advisorErrorWarnings);
					}

				}

				// setup overview
				if ((null != overview) && (0 < wiggleRanges.size())) {
					OverviewStatus status = overview.getStatus();
					if (status != null) {
						status.setColor(c);
					}
				}
			}
		};
		SwingUtilities.invokeLater(r);

	}

	/**
	 * Returns padding when padding plus '2' occurs past the first character, else null; text must
	 * be non-null.
	 */
	private static String verifyPadding(String text, String padding) {
		return (0 < text.indexOf(padding + '2')) ? padding : null;
	}

	/**
	 * Starts at the error end, three characters wide or as wide as a sole quoted suggestion,
	 * capped at text length; then snaps to the first token ending after that point. Ranges shorter
	 * than three widen one character left unless at 0, e.g. token 10..12 gives 9..12.
	 */
	private void markErrors(final SyntaxError se,
			final BackgroundParser parser, int charOffset, Set<Issue> issues) {
		int from = charOffset + se.end;
		int to = from + 3;
		if (se.getSuggestions().length == 1
				&& se.getSuggestions()[0].charAt(0) == '\'') {
			to = from + se.getSuggestions()[0].length();
		}
		if (parser.text.length() < to) {
			to = parser.text.length();
		}

		for (LexerToken t : parser.src) {
			if (t.end > from) {
				from = t.begin;
				to = t.end;
				break;
			}
		}

		if ((to < from + 3) && (0 < from)) {
			from--;
		}

		issues.add(new SyntaxAdvice(from, to, se));
	}

	@Override
	public Hover hover(final JComponent ec, Point location,
			List<HoverFlavor> flavors) {
		Hover hoverTip = new AdvisoryHoverBuilder(ec, location, flavors,
				_editorPane, wiggleRanges, InfoTipStyles.CODE).getHover();

		if (null != hoverTip) {
			hoverTip.showHover();
		}

		return hoverTip;
	}
}
