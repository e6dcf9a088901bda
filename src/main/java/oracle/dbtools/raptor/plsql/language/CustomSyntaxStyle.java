package oracle.dbtools.raptor.plsql.language;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.raptor.config.SyntaxColorCustomOptions;
import oracle.dbtools.util.Service;
import oracle.ide.ExtensionRegistry;
import oracle.ide.net.URLFactory;
import oracle.javatools.editor.EditorProperties;
import oracle.javatools.editor.highlight.HighlightRegistry;
import oracle.javatools.editor.language.StyleRegistry;

/**
 * Arbori syntax colorizing program interface
 *
 * implementing a program to colorize syntax
 * must be implemented in 'custom_syntax.arbori'
 *
 */

public class CustomSyntaxStyle {
	private static Logger logger = Logger.getLogger(CustomSyntaxStyle.class
			.getName());

	final static String path = "/oracle/dbtools/raptor/plsql/language/";
	// arbori program instance
	SqlProgram programInstance = null;
	/**
	 * force recompiling the program
	 */
	public void resetProgramInstance() {
		programInstance = null;
	}

	/**
	 * Every constructed instance is weakly registered here so that resetProgramInstances can reach
	 * the colorizer of each live language support.
	 */
	private static Set<CustomSyntaxStyle> instances = Collections.newSetFromMap(new WeakHashMap<CustomSyntaxStyle, Boolean>());
	private PLSQLLanguageSupport support;
	public final static String fname = "custom_syntax.arbori";

	/**
	 * Clearing oldRoot along with the compiled program makes the next renderRegion run the program
	 * again, even when the parse tree has not changed.
	 */
	public static void resetProgramInstances() {
		for (CustomSyntaxStyle s : instances) {
			s.resetProgramInstance();
			s.support.oldRoot = null;
		}
	}

	CustomSyntaxStyle(PLSQLLanguageSupport aSupport) {
		instances.add(this);
		this.support = aSupport;
	}

	/**
	 * delete/Reset any current colorizing.
	 * !!! keep the {@link SqlProgram} compiled!
	 */
	void resetStyles() {
		styles = new HashMap<Long, String>();
	}

	/**
	 * sqldeveloper resources location
	 *
	 * @return sqldeveloper specific URL
	 */
	public static URL getDefaultURL() {
		return URLFactory.newURL(ExtensionRegistry.getExtensionRegistry().getSystemDirectory(
				"oracle.sqldeveloper"), fname);
	}

	/**
	 * get USER's/IDE's rule set
	 *
	 * @return sqldeveloper rule set
	 * @throws IOException underlying IO operations
	 */
	public static String getActiveCustomSyntaxStyleProgram()
			throws IOException {

		// Code set through the options takes precedence over both files.
		if (SyntaxColorCustomOptions.arboriCode != null) {
			return SyntaxColorCustomOptions.arboriCode;
		}

		// The program bundled on the classpath is read first, and a readable fname in the system
		// directory replaces it.
		String s = Service.readFile(CustomSyntaxStyle.class, path + fname);
		try {
			s = Service.readFile(getDefaultURL().getFile());
		} catch (IOException ex) {
			// no user file: keep the bundled program
		}

		return s;
	}

	/**
	 * Runs once per new parse root. Styles are cleared, the program is compiled only on first use
	 * or after a reset, and then it is evaluated. Any Throwable is logged instead of propagated,
	 * so rendering goes on with the lexer styles.
	 */
	public void doIt(Parsed pToParse) {
		try{
			resetStyles();
			if (programInstance==null) {
				try {
					String code = getActiveCustomSyntaxStyleProgram();
					programInstance = new SqlProgram(code, this) {};
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// locate Predicate in program and run
			programInstance.eval( pToParse, this);
		} catch (Throwable e) {
			// if syntax color isnt working nothing else will
			logger.log(Level.SEVERE, e.getMessage());
		}
	}
	/**
	 * Arbori program access to this class.
	 *
	 * save predicate color activity
	 *
	 * @param begin offset
	 * @param end offset
	 * @param styleName style name
	 */
	public void addStyle(int begin, int end, String styleName) {
		// Both registries are fetched on the first style request and then cached for this
		// instance.
		if (styleRegistry==null) {
			styleRegistry = EditorProperties.getProperties() .getStyleRegistry();
		}
		if (highlightRegistry==null) {
			highlightRegistry = EditorProperties.getProperties() .getHighlightRegistry();
		}
		// A name unknown to both registries is logged and dropped, so the span keeps its lexer
		// style.
		if (styleRegistry.lookupStyle(styleName)==null&&highlightRegistry.lookupStyle(styleName)==null) {
			logger.log(Level.SEVERE, "missing color highlight " + " " + styleName);
			return;
		}
		// The key packs both offsets into one long. The renderer looks styles up by exact token
		// bounds, so only a span equal to a whole rendered token takes effect.
		long l = Service.lPair(begin, end);
		styles.put(l, styleName);
	}
	StyleRegistry styleRegistry = null;
	HighlightRegistry highlightRegistry=null;
	public void addStyle(Parsed pParsed, ParseNode n, String styleName){
		if (n==null) {
			logger.log(Level.SEVERE, "missing the node attribute in predicate " + " " + styleName);
			return;
		}
		if (styleRegistry==null) {
			styleRegistry = EditorProperties.getProperties() .getStyleRegistry();
		}
		if (highlightRegistry==null) {
			highlightRegistry = EditorProperties.getProperties() .getHighlightRegistry();
		}
		if (styleRegistry.lookupStyle(styleName)==null&&highlightRegistry.lookupStyle(styleName)==null) {
			logger.log(Level.SEVERE, "missing color highlight " + " " + styleName);
			return;
		}
		LexerToken t;
		// Tokens in the node's [from, to) range are keyed one by one, because the renderer looks
		// up one token at a time.
		for (int i= n.from;i<n.to;i++) {
			t = pParsed.getSrc().get(i);
			{
					long l = Service.lPair(t.begin, t.end);
					// a later style overwrites an earlier one for the same token
					styles.put(l, styleName);
			}
		}
	}

	/**
	 * cache style rule this run
	 * critical caching: lPair(int,int) for searching
	 */
	public Map<Long,String> styles = new HashMap<Long,String>();

	/**
	 * Called by the program with its match bound under "node". A missing binding is logged by
	 * addStyle. The style name equals the method name.
	 */
	public void PlSqlColTabAlases(final Parsed pToParse, Map<String, ParseNode> nodes) {
		ParseNode n = nodes.get("node");
		addStyle(pToParse,n, "PlSqlColTabAlases");
	}
	public void PlSqlLogger(final Parsed pToParse, Map<String, ParseNode> nodes) {
		ParseNode n = nodes.get("node");
		addStyle(pToParse,n, "PlSqlLogger");
	}
}
