/*
 * Holds one named SQL formatting profile as a view over a HashStructure. The profile name is
 * stored directly in that structure, while every formatting option is read and written through a
 * SQLSourcePreferences built over the same structure and addressed by the NUM_ indices of
 * SQLPreferences. A ChangeListener attached to the structure turns value-change events into an
 * optionsChanged call on each registered CodingStyleSQLOptionsListener. copyTo mutes that
 * forwarding on the target while the structure is copied, then sends one notification. exportTo
 * and importFrom move the whole structure to and from a URL through HashStructureIO with a fixed
 * namespace and root tag, and format hands the profile and input text to a new SQLDevFormatter.
 */
package oracle.dbtools.proformatter.treePreferences;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.dbtools.proformatter.SQLDevFormatter;
import oracle.dbtools.proformatter.treePreferences.style.CodingStyleSQLOptions;
import oracle.dbtools.proformatter.treePreferences.style.CodingStyleSQLOptionsListener;
import oracle.ide.marshal.xml.HashStructureIO;
import oracle.ide.xml.XMLUtil;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.StructureChangeEvent;
import oracle.javatools.data.StructureChangeListener;
import oracle.javatools.marshal.TransientMarker;
import oracle.javatools.util.Copyable;

/**
 * Implementing SQLPreferences lets the accessors below name the NUM_ indices and PREFERENCES_keys
 * without qualification, and copyTo serves the Copyable contract.
 */
public class CodingStyleSQLProfile extends HashStructureAdapter implements
		CodingStyleSQLOptions, Copyable, SQLPreferences {

	// Key used in the settings data
	public static final String DATA_KEY = "ProProfile";

	/** Namespace for data tagging */
	private static final String NAMESPACE_URI = XMLUtil
			.toNamespaceURI("coding-style-SQL-profile");

	/** root tag for data */
	private static final String ROOT_TAG = "profile";

	/** Profile name */
	private static final String NAME = "profile.name"; //$NON-NLS-1$

	/** Source SQL preferences container. */
	private SQLSourcePreferences preferences;
	/** Modified flag */
	private boolean modified;
	/** Disable the sending of events. */
	private boolean disableEvents;
	/** Listeners thread safe. */
	private final CopyOnWriteArrayList<CodingStyleSQLOptionsListener> listeners =  new CopyOnWriteArrayList<CodingStyleSQLOptionsListener>();

	/**
	 * String forms of the option names; the accessors in this class address each option by its
	 * NUM_ index from SQLPreferences rather than by these strings.
	 */
	public static final String USE_TAB = "useTab";
	public static final String UPPERCASE = "uppercase";
	public static final String TARGET_SQL = "targetSql";
	public static final String FORCE_DIFFERENCE = "forceDifference";
	public static final String SUPPRESS_COMMENT = "suppressComment";
	public static final String SQL_SOURCE_ENCLOSED = "sqlSourceEnclosed";
	public static final String SQL_SOURCE_ESCAPE = "sqlSourceEscape";
	public static final String SOURCE_SQL = "sourceSql";
	public static final String SMALL_SQL = "smallSql";
	public static final String REPLACE_COMMENT = "replaceComment";
	public static final String QUOTE_CHAR = "quoteChar";
	public static final String NUM_SPACES = "numSpaces";
	public static final String NUM_COMMAS = "numCommas";
	public static final String BRACKET_SPACING = "bracketSpacing";
	public static final String BRACKET_SPACING_AND_OR_WHEN = "bracketSpacingAndOrWhen";
	public static final String COMMA_SPACING = "commaSpacing";
	public static final String OPERATOR_SPACING = "operatorSpacing";
	public static final String LINE_WIDTH = "lineWidth";
	public static final String LINE_NUM = "lineNum";
	public static final String BREAK_SELECT_BRACKET = "breakSelectBracket";
	public static final String BREAK_SCHEMA = "breakSchema";
	public static final String BREAK_KEYWORD = "breakKeyword";
	public static final String BREAK_JOIN = "breakJoin";
	public static final String BREAK_CASE_WHEN = "breakCaseWhen";
	public static final String BREAK_CASE_THEN = "breakCaseThen";
	public static final String BREAK_CASE_ELSE = "breakCaseElse";
	public static final String BREAK_CASE = "breakCase";
	public static final String BREAK_CASE_AND_OR = "breakCaseAndOr";
	public static final String BREAK_BEFORE_COMMENT = "breakBeforeComment";
	public static final String BREAK_BEFORE_CONCAT = "breakBeforeConcat";
	public static final String BREAK_BEFORE_COMMA = "breakBeforeComma";
	public static final String BREAK_BEFORE_AND = "breakBeforeAnd";
	public static final String BREAK_AFTER_CONCAT = "breakAfterConcat";
	public static final String BREAK_AFTER_COMMA = "breakAfterComma";
	public static final String BREAK_AFTER_AND = "breakAfterAnd";
	public static final String DBL_INDENT = "dblIndent";
	public static final String COLORED = "colored";
	public static final String INDENT_AND = "indentAnd";
	public static final String ALIGN_OPERATOR = "alignOperator";
	public static final String ALIGN_KEYWORD = "alignKeyword";
	public static final String ALIGN_EQUAL = "alignEqual";
	public static final String ALIGN_DECL = "alignDecl";
	public static final String ALIGN_CONCAT = "alignConcat";
	public static final String ALIGN_COMMENT = "alignComment";
	public static final String ALIGN_COMMA = "alignComma";
	public static final String ALIGN_AS = "alignAs";
	public static final String SQLSOURCE_COPIED = "sqlsourceCopied";
	public static final String MORE_NEWLINES = "moreNewlines";
	public static final String PRESERVE_NEWLINES = "preserveNewlines";
	public static final String KEY = "oracle.dbtools.proformatter.treePreferences.CodingStyleSQLProfile";

	public CodingStyleSQLProfile() {
		// Delegates to the structure constructor with a new HashStructure, so this profile is the
		// only holder of its data.
		this(HashStructure.newInstance());
	}

	/**
	 * Create an coding style SQL profile.
	 * @param hash backing structure
	 */

	public CodingStyleSQLProfile(HashStructure hash) {
		// The adapter keeps this structure as _hash, and the SQLSourcePreferences and the
		// ChangeListener created next are bound to the same instance, so exportTo, copyTo and the
		// name accessors work on the very data the option accessors use.
		super(hash);
		// Initialize given structure
		preferences = new SQLSourcePreferences(hash);
		// Listen for changes
		hash.addStructureChangeListener(new ChangeListener());
	}

	public void addCodingStyleOptionsListener(CodingStyleSQLOptionsListener listener) {
		if (listener != null) {
			// Null is ignored, and addIfAbsent keeps a listener from being registered twice, so a
			// registered listener gets one optionsChanged call per notification.
			listeners.addIfAbsent(listener);
		}
	}

	public void removeCodingStyleOptionsListener( CodingStyleSQLOptionsListener listener) {
		if (listener != null) {
			// Removing a listener that was never added does nothing; a removal during a
			// notification does not disturb it, because fireOptionsChanged walks its own snapshot
			// array.
			listeners.remove(listener);
		}
	}

	/**
	 * Export profile to the given URL.
	 * 
	 * @param url URL to store the profile, never null.
	 * @throws IOException if the profiles cannot be saved specifies the problem.
	 */
	public void exportTo(final URL url) throws IOException {
		// The namespace and root tag must match those in importFrom so a saved profile can be read
		// back; the whole backing structure is written, including the name and the nested member
		// order.
		final HashStructureIO io = new HashStructureIO(NAMESPACE_URI, ROOT_TAG);
		io.save(url, _hash);
	}

	/**
	 * Import profile from a given URL.
	 * 
	 * @param url where the profile is stored, never null.
	 * @return the profile imported from the given URL, never null.
	 * @throws IOException if the profiles cannot be loaded, specifies the problem.
	 */
	public static CodingStyleSQLProfile importFrom(final URL url)
			throws IOException {
		final HashStructureIO io = new HashStructureIO(NAMESPACE_URI, ROOT_TAG);
		// The loaded root is cast to HashStructure and wrapped by the normal constructor, so the
		// imported profile gets its own SQLSourcePreferences and change listener; a root of
		// another type fails the cast with ClassCastException.
		return new CodingStyleSQLProfile((HashStructure) io.load(url));
	}

	/**
	 * Return the modified status.
	 * 
	 * @return true if the profile has been modified, false otherwise.
	 */
	public boolean isModified()
			throws TransientMarker {
		// Held only in this object, not in the backing structure, so exportTo does not write it
		// and setting an option does not change it; only setModified does.
		return modified;
	}

	/**
	 * Sets the modified status.
	 * 
	 * @param modified Modified status.
	 */
	public void setModified(final boolean modified) {
		this.modified = modified;
	}

	public boolean isDirty()
			throws TransientMarker {
		// Unlike isModified, this reads the dirty mark kept by the backing structure itself, which
		// setDirty changes through markDirty.
		return _hash.isDirty();
	}

	public void setDirty(final boolean dirty) {
		_hash.markDirty(dirty);
	}

	/**
	 * Return the SQL source preferences instance, which is connected to the data of this profile
	 * instance.
	 * 
	 * @return the SQL source preferences.
	 */
	public SQLSourcePreferences getSourcePreferences() {
		return preferences;
	}

	/**
	 * Return the name of this profile.
	 * 
	 * @return profile name.
	 */
	public String getName() {
		// The name sits directly in the backing structure under profile.name, beside the options,
		// so exportTo saves it with them.
		return _hash.getString(NAME);
	}

	/**
	 * Set the name of this profile.
	 * 
	 * @param name new profile name.
	 */
	public void setName(final String name) {
		// Writing into the backing structure may raise a value-change event, which the
		// ChangeListener forwards to the options listeners.
		_hash.putString(NAME, name, true);
	}

	/**
	 * Each accessor pair below passes one NUM_ index to the shared preferences, using getBoolean
	 * or getInt to match the type of that index's entry in PREFERENCES_defaults; here index 0
	 * pairs key useTab with default FALSE.
	 */
	public boolean getUseTab() {
		return preferences.getBoolean(NUM_USE_TAB);
	}

	public void setUseTab(boolean value) {
		preferences.setBoolean(NUM_USE_TAB, value);
	}

	/**
	 * Index 1 pairs key uppercase with an Integer default of 0.
	 */
	public int getUppercase() {
		return preferences.getInt(NUM_UPPERCASE);
	}

	public void setUppercase(int value) {
		preferences.setInt(NUM_UPPERCASE, value);
	}

	public int getTargetSql() {
		return preferences.getInt(NUM_TARGET_SQL);
	}

	public void setTargetSql(int value) {
		preferences.setInt(NUM_TARGET_SQL, value);
	}

	public boolean getForceDifference() {
		return preferences.getBoolean(NUM_FORCE_DIFFERENCE);
	}

	public void setForceDifference(boolean value) {
		preferences.setBoolean(NUM_FORCE_DIFFERENCE, value);
	}

	public boolean getSuppressComment() {
		return preferences.getBoolean(NUM_SUPPRESS_COMMENT);
	}

	public void setSuppressComment(boolean value) {
		preferences.setBoolean(NUM_SUPPRESS_COMMENT, value);
	}

	public int getSqlSourceEnclosed() {
		return preferences.getInt(NUM_SQL_SOURCE_ENCLOSED);
	}

	public void setSqlSourceEnclosed(int value) {
		preferences.setInt(NUM_SQL_SOURCE_ENCLOSED, value);
	}
	
	public int getSqlSourceEscape() {
		return preferences.getInt(NUM_SQL_SOURCE_ESCAPE);
	}

	public void setSqlSourceEscape(int value) {
		preferences.setInt(NUM_SQL_SOURCE_ESCAPE, value);
	}

	public int getSourceSql() {
		return preferences.getInt(NUM_SOURCE_SQL);
	}

	public void setSourceSql(int value) {
		preferences.setInt(NUM_SOURCE_SQL, value);
	}

	/**
	 * Index 7 pairs key smallSql with default 20.
	 */
	public int getSmallSql() {
		return preferences.getInt(NUM_SMALL_SQL);
	}

	public void setSmallSql(int value) {
		preferences.setInt(NUM_SMALL_SQL, value);
	}

	public boolean getReplaceComment() {
		return preferences.getBoolean(NUM_REPLACE_COMMENT);
	}

	public void setReplaceComment(boolean value) {
		preferences.setBoolean(NUM_REPLACE_COMMENT, value);
	}
	
	public int getQuoteChar() {
		return preferences.getInt(NUM_QUOTE_CHAR);
	}

	public void setQuoteChar(int value) {
		preferences.setInt(NUM_QUOTE_CHAR, value);
	}

	public int getNumSpaces() {
		return preferences.getInt(NUM_NUM_SPACES);
	}

	public void setNumSpaces(int value) {
		preferences.setInt(NUM_NUM_SPACES, value);
	}

	public int getNumCommas() {
		return preferences.getInt(NUM_NUM_COMMAS);
	}

	public void setNumCommas(int value) {
		preferences.setInt(NUM_NUM_COMMAS, value);
	}

	public int getBracketSpacing() {
		return preferences.getInt(NUM_BRACKET_SPACING);
	}

	public void setBracketSpacing(int value) {
		preferences.setInt(NUM_BRACKET_SPACING, value);
	}

	public boolean getBracketSpacingAndOrWhen() {
		return preferences.getBoolean(NUM_BRACKET_SPACING_AND_OR_WHEN);
	}

	public void setBracketSpacingAndOrWhen(boolean value) {
		preferences.setBoolean(NUM_BRACKET_SPACING_AND_OR_WHEN, value);
	}

	public int getCommaSpacing() {
		return preferences.getInt(NUM_COMMA_SPACING);
	}

	public void setCommaSpacing(int value) {
		preferences.setInt(NUM_COMMA_SPACING, value);
	}

	public int getOperatorSpacing() {
		return preferences.getInt(NUM_OPERATOR_SPACING);
	}

	public void setOperatorSpacing(int value) {
		preferences.setInt(NUM_OPERATOR_SPACING, value);
	}

	/**
	 * Index 14 pairs key lineWidth with an Integer default of 80.
	 */
	public int getLineWidth() {
		return preferences.getInt(NUM_LINE_WIDTH);
	}

	public void setLineWidth(int value) {
		preferences.setInt(NUM_LINE_WIDTH, value);
	}

	/**
	 * Index 15 pairs key lineNum with default 10.
	 */
	public int getLineNum() {
		return preferences.getInt(NUM_LINE_NUM);
	}

	public void setLineNum(int value) {
		preferences.setInt(NUM_LINE_NUM, value);
	}

	public boolean getBreakSelectBracket() {
		return preferences.getBoolean(NUM_BREAK_SELECT_BRACKET);
	}

	public void setBreakSelectBracket(boolean value) {
		preferences.setBoolean(NUM_BREAK_SELECT_BRACKET, value);
	}

	/**
	 * Index 17 is read as an int with default 0, unlike the boolean break options around it.
	 */
	public int getBreakSchema() {
		return preferences.getInt(NUM_BREAK_SCHEMA);
	}

	public void setBreakSchema(int value) {
		preferences.setInt(NUM_BREAK_SCHEMA, value);
	}

	public boolean getBreakKeyword() {
		return preferences.getBoolean(NUM_BREAK_KEYWORD);
	}

	public void setBreakKeyword(boolean value) {
		preferences.setBoolean(NUM_BREAK_KEYWORD, value);
	}

	public boolean getBreakJoin() {
		return preferences.getBoolean(NUM_BREAK_JOIN);
	}

	public void setBreakJoin(boolean value) {
		preferences.setBoolean(NUM_BREAK_JOIN, value);
	}

	public boolean getBreakCaseWhen() {
		return preferences.getBoolean(NUM_BREAK_CASE_WHEN);
	}

	public void setBreakCaseWhen(boolean value) {
		preferences.setBoolean(NUM_BREAK_CASE_WHEN, value);
	}

	public boolean getBreakCaseThen() {
		return preferences.getBoolean(NUM_BREAK_CASE_THEN);
	}

	public void setBreakCaseThen(boolean value) {
		preferences.setBoolean(NUM_BREAK_CASE_THEN, value);
	}

	public boolean getBreakCaseElse() {
		return preferences.getBoolean(NUM_BREAK_CASE_ELSE);
	}

	public void setBreakCaseElse(boolean value) {
		preferences.setBoolean(NUM_BREAK_CASE_ELSE, value);
	}

	public boolean getBreakCase() {
		return preferences.getBoolean(NUM_BREAK_CASE);
	}

	public void setBreakCase(boolean value) {
		preferences.setBoolean(NUM_BREAK_CASE, value);
	}

	public boolean getBreakCaseAndOr() {
		return preferences.getBoolean(NUM_BREAK_CASE_AND_OR);
	}

	public void setBreakCaseAndOr(boolean value) {
		preferences.setBoolean(NUM_BREAK_CASE_AND_OR, value);
	}

	public boolean getBreakBeforeComment() {
		return preferences.getBoolean(NUM_BREAK_BEFORE_COMMENT);
	}

	public void setBreakBeforeComment(boolean value) {
		preferences.setBoolean(NUM_BREAK_BEFORE_COMMENT, value);
	}

	public boolean getBreakBeforeConcat() {
		return preferences.getBoolean(NUM_BREAK_BEFORE_CONCAT);
	}

	public void setBreakBeforeConcat(boolean value) {
		preferences.setBoolean(NUM_BREAK_BEFORE_CONCAT, value);
	}

	public boolean getBreakBeforeComma() {
		return preferences.getBoolean(NUM_BREAK_BEFORE_COMMA);
	}

	public void setBreakBeforeComma(boolean value) {
		preferences.setBoolean(NUM_BREAK_BEFORE_COMMA, value);
	}

	public boolean getBreakBeforeAnd() {
		return preferences.getBoolean(NUM_BREAK_BEFORE_AND);
	}

	public void setBreakBeforeAnd(boolean value) {
		preferences.setBoolean(NUM_BREAK_BEFORE_AND, value);
	}

	public boolean getBreakAfterConcat() {
		return preferences.getBoolean(NUM_BREAK_AFTER_CONCAT);
	}

	public void setBreakAfterConcat(boolean value) {
		preferences.setBoolean(NUM_BREAK_AFTER_CONCAT, value);
	}

	public boolean getBreakAfterComma() {
		return preferences.getBoolean(NUM_BREAK_AFTER_COMMA);
	}

	public void setBreakAfterComma(boolean value) {
		preferences.setBoolean(NUM_BREAK_AFTER_COMMA, value);
	}

	public boolean getBreakAfterAnd() {
		return preferences.getBoolean(NUM_BREAK_AFTER_AND);
	}

	public void setBreakAfterAnd(boolean value) {
		preferences.setBoolean(NUM_BREAK_AFTER_AND, value);
	}

	public boolean getDblIndent() {
		return preferences.getBoolean(NUM_DBL_INDENT);
	}

	public void setDblIndent(boolean value) {
		preferences.setBoolean(NUM_DBL_INDENT, value);
	}

	public boolean getColored() {
		return preferences.getBoolean(NUM_COLORED);
	}

	public void setColored(boolean value) {
		preferences.setBoolean(NUM_COLORED, value);
	}

	public boolean getIndentAnd() {
		return preferences.getBoolean(NUM_INDENT_AND);
	}

	public void setIndentAnd(boolean value) {
		preferences.setBoolean(NUM_INDENT_AND, value);
	}

	public boolean getAlignOperator() {
		return preferences.getBoolean(NUM_ALIGN_OPERATOR);
	}

	public void setAlignOperator(boolean value) {
		preferences.setBoolean(NUM_ALIGN_OPERATOR, value);
	}

	public boolean getAlignKeyword() {
		return preferences.getBoolean(NUM_ALIGN_KEYWORD);
	}

	public void setAlignKeyword(boolean value) {
		preferences.setBoolean(NUM_ALIGN_KEYWORD, value);
	}

	public boolean getAlignEqual() {
		return preferences.getBoolean(NUM_ALIGN_EQUAL);
	}

	public void setAlignEqual(boolean value) {
		preferences.setBoolean(NUM_ALIGN_EQUAL, value);
	}

	public boolean getAlignDecl() {
		return preferences.getBoolean(NUM_ALIGN_DECL);
	}

	public void setAlignDecl(boolean value) {
		preferences.setBoolean(NUM_ALIGN_DECL, value);
	}

	public boolean getAlignConcat() {
		return preferences.getBoolean(NUM_ALIGN_CONCAT);
	}

	public void setAlignConcat(boolean value) {
		preferences.setBoolean(NUM_ALIGN_CONCAT, value);
	}

	public boolean getAlignComment() {
		return preferences.getBoolean(NUM_ALIGN_COMMENT);
	}

	public void setAlignComment(boolean value) {
		preferences.setBoolean(NUM_ALIGN_COMMENT, value);
	}

	public boolean getAlignComma() {
		return preferences.getBoolean(NUM_ALIGN_COMMA);
	}

	public void setAlignComma(boolean value) {
		preferences.setBoolean(NUM_ALIGN_COMMA, value);
	}

	public boolean getAlignAs() {
		return preferences.getBoolean(NUM_ALIGN_AS);
	}

	public void setAlignAs(boolean value) {
		preferences.setBoolean(NUM_ALIGN_AS, value);
	}

	public boolean getSqlsourceCopied() {
		return preferences.getBoolean(NUM_SQLSOURCE_COPIED);
	}

	public void setSqlsourceCopied(boolean value) {
		preferences.setBoolean(NUM_SQLSOURCE_COPIED, value);
	}

	public boolean getMoreNewlines() {
		return preferences.getBoolean(NUM_MORE_NEWLINES);
	}

	public void setMoreNewlines(boolean value) {
		preferences.setBoolean(NUM_MORE_NEWLINES, value);
	}

	/**
	 * Index 50 pairs key preserveNewlines with an Integer default of 0, so it is read with getInt.
	 */
	public int getPreserveNewlines() {
		return preferences.getInt(NUM_PRESERVE_NEWLINES);
	}

	public void setPreserveNewlines(int value) {
		preferences.setInt(NUM_PRESERVE_NEWLINES, value);
	}
	
	/**
	 * The key goes straight to the source preferences, which hold the member order; the result is
	 * a byte, the same type as the entries of MemberOrder.MEMBER_default.
	 */
	public byte getMemberOrder(int key) {
		return  preferences.getMemberOrder(key);
	}

	public void setMemberOrder(int key,byte value) {
		preferences.setMemberOrder(key, value);
	}

	public HashStructure getMemberOrderHashStructure() {
		return preferences.getMemberOrderHashStructure();
	}

	public void setMemberOrderHashStructure(HashStructure hashStructure) {
		// key under which the member order is stored
		final String key = PREFERENCES_keys[MEMBER_ORDER];
		// A non-null structure is copied into the nested structure under member.order, which is
		// created if absent, so the caller's own instance is never stored here; null removes that
		// entry entirely.
		if (hashStructure != null) {
		hashStructure.copyTo(_hash.getOrCreateHashStructure(key));
	
		} else {
			_hash.remove(key);
		}
	}

	@Override
	public String format(String input) {
		// A new formatter is built for each call and given this profile along with the input; its
		// result is returned as is.
		final SQLDevFormatter formatter = new SQLDevFormatter();
		return formatter.format(this,input);
	}
	@Override
	public Object copyTo(final Object obj) {
		Object toObj = obj;
		if (toObj == null) {
			// With no target given, a fresh default profile is created, filled and returned as the
			// copy.
			toObj = new CodingStyleSQLProfile();
		}
		// The cast comes before the try, so a target that is not a CodingStyleSQLProfile throws
		// ClassCastException before its event state is touched.
		final CodingStyleSQLProfile profile = (CodingStyleSQLProfile) toObj;
		try {
			// Events are muted on the target only, so any per-value changes the copy makes there
			// do not each reach its listeners.
			profile.disableEvents();
			return super.copyTo(toObj);
		} finally {
			// Runs in finally so the target never stays muted; its listeners then get a single
			// optionsChanged for the whole copy, even when super.copyTo throws.
			profile.enableEvents();
			profile.fireOptionsChanged();
		}
	}

	private void disableEvents() {
		disableEvents = true;
	}

	private void enableEvents() {
		disableEvents = false;
	}

	private void fireOptionsChanged() {
		// fast array copy of current listeners so they don't change
		// mid processing
		final Object[] l = listeners.toArray();
		// Each listener is called in registration order with this profile; an exception from one
		// propagates out of the loop, and later listeners are not called.
		for (Object object : l) {
			(( CodingStyleSQLOptionsListener) object).optionsChanged(this);
		}
	}


	/**
	 * Listener for value changes.
	 */
	@SuppressWarnings("synthetic-access")
	private class ChangeListener extends StructureChangeListener {

		/**
		 * {@inheritDoc} This implementation sends events to listeners unless
		 * events are disabled.
		 */
		public void structureValuesChanged(final StructureChangeEvent event) {
			// The flag is set only while copyTo fills this profile, and copyTo reports those
			// changes once itself when it finishes.
			if (disableEvents) {
				return;
			}
			fireOptionsChanged();
		}

	}

}
