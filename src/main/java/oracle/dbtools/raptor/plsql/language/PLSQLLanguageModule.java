package oracle.dbtools.raptor.plsql.language;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.EditorProperties;
import oracle.javatools.editor.language.BlockRenderer;
import oracle.javatools.editor.language.LanguageModule;
import oracle.javatools.editor.language.LanguageSupport;
import oracle.javatools.editor.language.StyleRegistry;

/**
 * The <code>LanguageModule</code> for the PL/SQL base database language.
 *
 *
 */
public final class PLSQLLanguageModule extends LanguageModule {
	/**
	 * The file names, file name endings and file endings this plugin says that
	 * it supports.
	 */
	private static final String[] supportedFileTypes = { "plsql", "pls", "pks",
			"pkb", "pkh", "sql" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/**
	 * Return the plugin's official presentation name.
	 *
	 * @examples "Java"
	 */
	public String getPresentationName() {
		// The name comes from the editor bundle, not from a literal.
		return EditorProperties.getEditorBundle().getString(
				"PLSQL_MODULE_NAME");

	}

	/**
	 * Return the complete list of style names the PL/SQL module said it
	 * supported.
	 */
	public String[] getStyleNames() {
		return PLSQLStyles.getAllStyleNames();
	}

	/**
	 * Get the sample PL/SQL content to preview in the preferences panel.
	 */
	public String getContentSample() {
		// The preview mixes a comment, DDL, DML, nested queries, numbers, strings and parentheses
		// so that each style shows up in the preferences panel.
		StringBuffer sb = new StringBuffer();
		sb.append("-- Create the department table first\n");
		sb.append("DROP TABLE dept;\n");
		sb.append("\n");
		sb.append("CREATE TABLE dept ( deptno NUMBER (2),\n");
		sb.append("                    dname VARCHAR2(10),\n");
		sb.append("                    loc VARCHAR2(9) );\n");
		sb.append("\n");
		sb.append("INSERT INTO dept VALUES ");
		sb.append("( 10, 'SALES', 'Boston' );\n");
		sb.append("SELECT cust_id\n");
		sb.append("  FROM (SELECT cust_id, rank() OVER (ORDER BY prob DESC, cust_id) rnk_clus2\n");
		sb.append("    FROM (SELECT cust_id, CLUSTER_PROBABILITY(km_sh_clus_sample, 2 USING *) prob\n");
		sb.append("          FROM mining_data_apply_v))\n");
		sb.append("WHERE rnk_clus2 <= 10\n");
		sb.append("ORDER BY rnk_clus2;\n");

		return sb.toString();
	}

	/**
	 * Get the file extensions this plugin says it supports.
	 */
	public String[] getSupportedFileTypes() {
		// The shared array itself is returned, so a caller changing it changes this module's list.
		return supportedFileTypes;
	}

	/**
	 * Register the module's styles in the global style registry.
	 */
	public void registerStyles(StyleRegistry registry) {
		// The registry is handed to the PLSQLStyles constructor, and the object is not kept here.
		PLSQLStyles styles = new PLSQLStyles(registry);
	}

	/**
	 * Create the language support object for the PL/SQL module.
	 */
	public LanguageSupport createLanguageSupport() {
		// Each call gives a fresh support with its own parser, colorizer and oldRoot.
		return new PLSQLLanguageSupport();
	}

	/**
	 * This is the same block renderer that PLSQLDocumentRenderer creates for its own buffer.
	 */
	public BlockRenderer createBlockRenderer(TextBuffer textBuffer) {
		return new PLSQLBlockRenderer(textBuffer);
	}
}
