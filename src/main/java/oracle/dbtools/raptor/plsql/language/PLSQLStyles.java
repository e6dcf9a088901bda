/*
 * Registers the PL/SQL editor's highlighting styles in a StyleRegistry and also renders text as
 * keyword-highlighted HTML. reloadStyles looks up each named style and creates any missing one
 * with a localized display name and a parent base style. It stores the results in static fields
 * shared by all instances. Extra style names come from the named predicates of the active custom
 * syntax-style program, which getAllStyleNames compiles once and caches, and each of these names
 * gets a style too. highlightSyntax lexes text and bolds the tokens that isKeyword finds among the
 * built-in function names or the parser grammar's quoted keywords.
 */
package oracle.dbtools.raptor.plsql.language;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.javatools.editor.EditorProperties;
import oracle.javatools.editor.language.BaseStyle;
import oracle.javatools.editor.language.BuiltInStyles;
import oracle.javatools.editor.language.StyleRegistry;
import oracle.javatools.resource.BundleHelper;

/**
 * Defines style constants and colors for PL/SQL syntax highlighting in the editor.
 */
public final class PLSQLStyles
{
   /** Style name for comments */
   public static final String PLSQL_COMMENT_STYLE = "plsql-comment-style";
   
   /** Style name for keywords */
   public static final String PLSQL_KEYWORD_STYLE = "plsql-keyword-style";
    
   /** Style name for identifiers */
   public static final String PLSQL_IDENTIFIER_STYLE = "plsql-identifier-style";   

   /** Style name for strings */
   public static final String PLSQL_STRING_STYLE = "plsql-string-style";

   /** Style name for number constants */
   public static final String PLSQL_NUMBER_STYLE = "plsql-number-style";

   /** Style name for braces, brackets and parentheses */
   public static final String PLSQL_BRACE_STYLE = "plsql-brace-style";

   /** Style name for operators */
   public static final String PLSQL_OPERATOR_STYLE = "plsql-operator-style";

   /** Style name for PL/SQL Macros */
   public static final String PLSQL_MACROS_STYLE = "plsql-macros-style";
   
   /** Style name for SQL Aggregates */
   public static final String SQL_AGGREGATE_STYLE = "base-attribute-name-style";   

   
   /**
    * The fixed names that getAllStyleNames always puts first, in this order, ahead of any names
    * read from the custom style program.
    */
   public static final String[] BASIC_STYLE_NAMES = new String[]{
        PLSQL_COMMENT_STYLE,
        PLSQL_KEYWORD_STYLE,
        PLSQL_IDENTIFIER_STYLE,
        PLSQL_STRING_STYLE,
        PLSQL_NUMBER_STYLE,
        PLSQL_BRACE_STYLE,
        PLSQL_OPERATOR_STYLE,
        SQL_AGGREGATE_STYLE,
    };

    /**
     * Cache of named-predicate names from the custom syntax program, where null means not yet
     * computed. Once it is set, even to an empty array after a failure, getAllStyleNames does not
     * recompute it.
     */
    public static String[] additionalStyleNames = null;
    
    /**
     * Returns the basic names followed by the cached predicate names. For example, 8 basic names
     * and 2 predicates give a 10-element array.
     */
    public static String[] getAllStyleNames() {    	
        if( PLSQLStyles.additionalStyleNames == null ) {
            // Set before the attempt so that a failed compile leaves an empty, non-null cache, and
            // later calls skip the work.
            PLSQLStyles.additionalStyleNames = new String[0];
            
            try {
                String program = oracle.dbtools.raptor.plsql.language.CustomSyntaxStyle.getActiveCustomSyntaxStyleProgram();
                // Compiles the program text. The anonymous subclass adds nothing, and the keys of
                // its namedPredicates map become the extra style names.
                SqlProgram sqlProgram = new SqlProgram(program, "JS") {
                };
                Set<String> set = sqlProgram.namedPredicates.keySet();
                // The array is sized to the key set and then filled in the set's iteration order.
                PLSQLStyles.additionalStyleNames = new String[ set.size() ];
                int i = 0;
                for( String s : set )
                    PLSQLStyles.additionalStyleNames[ i++ ] = s;
            } catch( Exception e ) {
                e.printStackTrace();
                // On failure only the basic names are returned. The cache stays empty, so later
                // calls return the same eight names.
                return BASIC_STYLE_NAMES;
            }
        }
        
        // copyOf pads with nulls up to the combined length, and the arraycopy below overwrites
        // those slots with the predicate names.
        String[] answer = Arrays.copyOf( BASIC_STYLE_NAMES, BASIC_STYLE_NAMES.length + PLSQLStyles.additionalStyleNames.length );
        System.arraycopy( PLSQLStyles.additionalStyleNames, 0, answer, BASIC_STYLE_NAMES.length, PLSQLStyles.additionalStyleNames.length );
        return answer;
    }
    /**
     * Static handles that every reloadStyles call overwrites, so all instances and static callers
     * see the styles from the most recent registry.
     */
    public static BaseStyle plsqlPlainStyle;
    public static BaseStyle plsqlCommentStyle;
    public static BaseStyle plsqlKeywordStyle;
    public static BaseStyle plsqlIdentifierStyle;
    public static BaseStyle plsqlStringStyle;
    public static BaseStyle plsqlNumberStyle;
    public static BaseStyle plsqlBraceStyle;
    public static BaseStyle plsqlOperatorStyle;
    public static BaseStyle plSqlMacrosStyle;
    public static BaseStyle sqlAggregateStyle;
    
    public PLSQLStyles(StyleRegistry registry)
    {
        reloadStyles(registry);
    }

    /**
     * Each lookup-then-create pair reuses a style already in the registry, so calling this again
     * does not duplicate styles. Only missing styles are created, each with a localized name from
     * the editor bundle and the given parent style.
     */
    public void reloadStyles(StyleRegistry registry)
    {
        BundleHelper editorBundle = EditorProperties.getEditorBundle();
        // The plain style comes from the registry's built-in set rather than from a lookup by
        // name.
        plsqlPlainStyle = (new BuiltInStyles(registry).plainStyle);

        plsqlCommentStyle = registry.lookupStyle(PLSQL_COMMENT_STYLE);
        if (plsqlCommentStyle == null)
            plsqlCommentStyle = registry.createStyle(PLSQL_COMMENT_STYLE,
                editorBundle.getString("PLSQL_COMMENT_STYLE"), "base-comment-style");
        
        plsqlStringStyle = registry.lookupStyle(PLSQL_STRING_STYLE);
        if (plsqlStringStyle == null)
            plsqlStringStyle = registry.createStyle(PLSQL_STRING_STYLE,
                editorBundle.getString("PLSQL_STRING_STYLE"), "base-string-style");
        
        plsqlKeywordStyle = registry.lookupStyle(PLSQL_KEYWORD_STYLE);
        if (plsqlKeywordStyle == null) {
            plsqlKeywordStyle = registry.createStyle(PLSQL_KEYWORD_STYLE,
                editorBundle.getString("PLSQL_KEYWORD_STYLE"), "base-keyword-style");            
        }
        
        plsqlIdentifierStyle = registry.lookupStyle(PLSQL_IDENTIFIER_STYLE);
        if (plsqlIdentifierStyle == null) {
            plsqlIdentifierStyle = registry.createStyle(PLSQL_IDENTIFIER_STYLE,
                    editorBundle.getString("PLSQL_IDENTIFIER_STYLE"), "base-identifier-style");            
        }

        plsqlNumberStyle = registry.lookupStyle(PLSQL_NUMBER_STYLE);
        if (plsqlNumberStyle == null)
            plsqlNumberStyle = registry.createStyle(PLSQL_NUMBER_STYLE,
                editorBundle.getString("PLSQL_NUMBER_STYLE"), "base-number-style");

        plsqlBraceStyle = registry.lookupStyle(PLSQL_BRACE_STYLE);
        if (plsqlBraceStyle == null)
            plsqlBraceStyle = registry.createStyle(PLSQL_BRACE_STYLE,
                editorBundle.getString("PLSQL_BRACE_STYLE"), "base-brace-style");

        plsqlOperatorStyle = registry.lookupStyle(PLSQL_OPERATOR_STYLE);
        if (plsqlOperatorStyle == null)
            plsqlOperatorStyle = registry.createStyle(PLSQL_OPERATOR_STYLE,
                editorBundle.getString("PLSQL_OPERATOR_STYLE"), "base-operator-style");

        // Its own name matches the parent name passed to createStyle. So if the registry already
        // holds that base style, the lookup returns it and nothing is created.
        sqlAggregateStyle = registry.lookupStyle(SQL_AGGREGATE_STYLE);
        if (sqlAggregateStyle == null) {
            sqlAggregateStyle = registry.createStyle(SQL_AGGREGATE_STYLE,
                    editorBundle.getString("SQL_AGGREGATE_STYLE"), "base-attribute-name-style");
        }

        plSqlMacrosStyle = registry.lookupStyle(PLSQL_MACROS_STYLE);

        
        // The display name passed is the literal text assigned last, not the bundle string, and
        // the parent is base-attribute-removal-style.
        if (plSqlMacrosStyle == null) {
            String str = editorBundle.getString("PLSQL_MACROS_STYLE");
            str = "PL/SQL Macros";
            plSqlMacrosStyle = registry.createStyle(PLSQL_MACROS_STYLE,
                    str,
                    "base-attribute-removal-style");            
        }

        
        // Called for its side effect of filling additionalStyleNames. The loop below reads the
        // field directly and would fail on null without this call.
        PLSQLStyles.getAllStyleNames();
        for( String styleName : PLSQLStyles.additionalStyleNames ) {
            BaseStyle baseStyle = registry.lookupStyle(styleName);
            // Only names not yet registered get a style, which uses the predicate name as both its
            // name and display name and derives from base-comment-style.
            if (baseStyle == null) {
                Color color = null;

                // Two predicate names get fixed RGB colors, and every other name inherits the
                // parent's color.
                if( "PlSqlColTabAlases".equals( styleName ) ) {
                    color = new Color( 150, 150, 0 );
                }

                if( "PlSqlLogger".equals( styleName ) ) {
                    color = new Color( 125, 150, 175 );
                }

                if (color != null) {
                    registry.createStyle(styleName, styleName, "base-comment-style", color);
                }else {
                    registry.createStyle(styleName, styleName, "base-comment-style");
                }
            }

        }
    }

    /**
     * Lexes the string into tokens. If a token is a keyword then it is put in bold 
     * face and dark blue color. If a token is not a keyword its text is only escaped for HTML. All that is done
     * through HTML markup and the output is an html string.
     * 
     * @param s original string
     * @return modified string
     */
    public static String highlightSyntax(String s) {
        // Only IDENTIFIER tokens are checked against isKeyword. Every other token is appended with
        // its content escaped for HTML.
        List<LexerToken> tokens = LexerToken.parse(s, true);

        StringBuilder b = new StringBuilder("<html>");
        for(LexerToken t: tokens) {
            // Example: if the lexer gives abs as an identifier, isKeyword uppercases it to ABS and
            // finds it in builtInFunctions, so the text is bolded. A one-letter identifier such as
            // x is only escaped.
            if (t.type==Token.IDENTIFIER && isKeyword(t.content)) 
                b.append(sugarcoat(t.content));
            else
                b.append(escapeHtml(t.content));
        }
        b.append("</html>");
        return b.toString();
    }

    private static String escapeHtml(String s) {
        // The ampersand is replaced first, because doing it later would turn the &lt; and &gt;
        // just produced into &amp;lt; and &amp;gt;. For example, a<b&c becomes a&lt;b&amp;c. Only
        // these three characters are changed.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
    
    public static String sugarcoat(String s) {
        // Wraps s as it is in a bold font tag with a fixed color. highlightSyntax passes only
        // keyword text here.
        return "<font color=#005577><b>" + s + "</b></font>";
    }
    
    /**
     * Names are stored in uppercase, and isKeyword uppercases its argument before checking, so the
     * name matches in any case.
     */
    public static HashSet<String> builtInFunctions = new HashSet<String>();
    static {
        // Numeric SQL functions
        builtInFunctions.add("ABS");
        builtInFunctions.add("ACOS");
        builtInFunctions.add("ASIN");
        builtInFunctions.add("ATAN");
        builtInFunctions.add("ATAN2");
        builtInFunctions.add("BITAND");
        builtInFunctions.add("CEIL");
        builtInFunctions.add("COS");
        builtInFunctions.add("COSH");
        builtInFunctions.add("EXP");
        builtInFunctions.add("FLOOR");
        builtInFunctions.add("LN");
        builtInFunctions.add("LOG");
        builtInFunctions.add("MOD");
        builtInFunctions.add("NANVL");
        builtInFunctions.add("POWER");
        builtInFunctions.add("REMAINDER");
        builtInFunctions.add("ROUND");
        builtInFunctions.add("SIGN");
        builtInFunctions.add("SIN");
        builtInFunctions.add("SINH");
        builtInFunctions.add("SQRT");
        builtInFunctions.add("TAN");
        builtInFunctions.add("TANH");
        builtInFunctions.add("TRUNC");
        builtInFunctions.add("WIDTH_BUCKET");

        // Character SQL functions returning character values
        builtInFunctions.add("CHR");
        builtInFunctions.add("CONCAT");
        builtInFunctions.add("INITCAP");
        builtInFunctions.add("LOWER");
        builtInFunctions.add("LPAD");
        builtInFunctions.add("LTRIM");
        builtInFunctions.add("NCHR");
        builtInFunctions.add("NLS_INITCAP");
        builtInFunctions.add("NLS_LOWER");
        builtInFunctions.add("NLS_UPPER");
        builtInFunctions.add("NLSSORT");
        builtInFunctions.add("REGEXP_REPLACE");
        builtInFunctions.add("REGEXP_SUBSTR");
        builtInFunctions.add("REPLACE");
        builtInFunctions.add("RPAD");
        builtInFunctions.add("RTRIM");
        builtInFunctions.add("SOUNDEX");
        builtInFunctions.add("SUBSTR");
        builtInFunctions.add("TRANSLATE");
        builtInFunctions.add("TRIM");
        builtInFunctions.add("UPPER");
        builtInFunctions.add("ASCII");

        // Character SQL functions returning number values
        builtInFunctions.add("INSTR");
        builtInFunctions.add("LENGTH");
        builtInFunctions.add("REGEXP_COUNT");
        builtInFunctions.add("REGEXP_INSTR");

        // NLS character functions returning numeric values
        builtInFunctions.add("NLS_CHARSET_DECL_LEN");
        builtInFunctions.add("NLS_CHARSET_ID");
        builtInFunctions.add("NLS_CHARSET_NAME");

        builtInFunctions.add("GREATEST");
        builtInFunctions.add("LEAST");

        // Conversion SQL functions
        builtInFunctions.add("ASCIISTR");
        builtInFunctions.add("BIN_TO_NUM");
        builtInFunctions.add("CAST");
        builtInFunctions.add("CHARTOROWID");
        builtInFunctions.add("COMPOSE");
        builtInFunctions.add("CONVERT");
        builtInFunctions.add("DECOMPOSE");
        builtInFunctions.add("HEXTORAW");
        builtInFunctions.add("NUMTODSINTERVAL");
        builtInFunctions.add("NUMTOYMINTERVAL");
        builtInFunctions.add("RAWTOHEX");
        builtInFunctions.add("RAWTONHEX");
        builtInFunctions.add("ROWIDTOCHAR");
        builtInFunctions.add("ROWIDTONCHAR");
        builtInFunctions.add("SCN_TO_TIMESTAMP");
        builtInFunctions.add("TIMESTAMP_TO_SCN");
        builtInFunctions.add("TO_BINARY_DOUBLE");
        builtInFunctions.add("TO_BINARY_FLOAT");
        builtInFunctions.add("TO_BLOB");
        builtInFunctions.add("TO_CHAR");
        builtInFunctions.add("TO_CLOB");
        builtInFunctions.add("TO_DATE");
        builtInFunctions.add("TO_DSINTERVAL");
        builtInFunctions.add("TO_LOB");
        builtInFunctions.add("TO_MULTI_BYTE");
        builtInFunctions.add("TO_NCHAR");
        builtInFunctions.add("TO_NCLOB");
        builtInFunctions.add("TO_NUMBER");
        builtInFunctions.add("TO_SINGLE_BYTE");
        builtInFunctions.add("TO_TIMESTAMP");
        builtInFunctions.add("TO_TIMESTAMP_TZ");
        builtInFunctions.add("TO_YMINTERVAL");
        builtInFunctions.add("TREAT");
        builtInFunctions.add("UNISTR");
        builtInFunctions.add("VALIDATE_CONVERSION");
    }

    /**
     * Single-character tokens are rejected outright. Otherwise the uppercased word matches if it
     * is a built-in function, or if it is a symbol of the SqlEarley grammar once wrapped in single
     * quotes, the form in which the grammar keys its keyword terminals. For example, loop is
     * checked as 'LOOP'.
     */
    public static boolean isKeyword(String s) {
        if (s.length() == 1) return false; // no (short) punctuation keywords.
        
        String sUpper = s.toUpperCase();
        if (builtInFunctions.contains(sUpper)) return true;
        
        // check if this is a keyword
        return SqlEarley.getInstance().symbolIndexes.containsKey("'" + sUpper + "'");
    }
} //PLSQLStyles
