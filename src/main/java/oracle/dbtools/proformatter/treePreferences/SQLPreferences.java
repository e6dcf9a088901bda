/*
 * Declares the preference table that the profile indexes by number. Each NUM_ constant is a
 * position: the same position in PREFERENCES_keys gives the stored key, and in
 * PREFERENCES_defaults it gives the default value. Both arrays hold 51 entries, matching
 * PREFERENCES_max, so every index from NUM_USE_TAB through NUM_PRESERVE_NEWLINES has a key and a
 * default. The nested MemberOrder interface repeats this pattern for member kinds, pairing each
 * position with a key in MEMBER_keys and a byte in MEMBER_default.
 */
package oracle.dbtools.proformatter.treePreferences;

public interface SQLPreferences {
	/**
	 * Shared boxed values that fill PREFERENCES_defaults; the profile reads each index that has a
	 * Boolean default with getBoolean and each index that has an Integer default with getInt.
	 */
	public static final Boolean TRUE =  Boolean.TRUE;
	public static final Boolean FALSE =  Boolean.FALSE;
	public static final Integer ZERO =  Integer.valueOf(0);
	public static final Integer ONE =  Integer.valueOf(1);
	public static final Integer TWO = Integer.valueOf(2);
	public static final Integer THREE = Integer.valueOf(3);
	/**
	 * The _Z aliases are the same Boolean FALSE object, and the _I aliases are the same Integer
	 * ZERO object.
	 */
	public static final Boolean IGNORED_Z = FALSE;
	public static final Integer IGNORED_I = ZERO;
	public static final Boolean UNKNOWN_Z = FALSE;
	public static final Integer UNKNOWN_I = ZERO;

	/**  Offset for locating keys and defaults */
	public final static int PREFERENCES_base = 0x00;
	// each constant is the position of its key and default in the arrays below
	public final static int NUM_USE_TAB = PREFERENCES_base;
	/**
	 * With PREFERENCES_base at 0, each constant equals its array position; for example,
	 * NUM_SMALL_SQL is 7, which pairs key smallSql with default 20.
	 */
	public final static int NUM_UPPERCASE = PREFERENCES_base + 1;
	public final static int NUM_TARGET_SQL = PREFERENCES_base + 2;
	public final static int NUM_FORCE_DIFFERENCE = PREFERENCES_base + 3;
	public final static int NUM_SUPPRESS_COMMENT = PREFERENCES_base + 4;
	public final static int NUM_SQL_SOURCE_ENCLOSED = PREFERENCES_base + 5;
	public final static int NUM_SOURCE_SQL = PREFERENCES_base + 6;
	public final static int NUM_SMALL_SQL = PREFERENCES_base + 7;
	public final static int NUM_QUOTE_CHAR = PREFERENCES_base + 8;
	public final static int NUM_NUM_SPACES = PREFERENCES_base + 9;
	public final static int NUM_NUM_COMMAS = PREFERENCES_base + 10;
	public final static int NUM_BRACKET_SPACING = PREFERENCES_base + 11;
	public final static int NUM_COMMA_SPACING = PREFERENCES_base + 12;
	public final static int NUM_OPERATOR_SPACING = PREFERENCES_base + 13;
	public final static int NUM_LINE_WIDTH = PREFERENCES_base + 14;
	public final static int NUM_LINE_NUM = PREFERENCES_base + 15;
	public final static int NUM_BREAK_SELECT_BRACKET = PREFERENCES_base + 16;
	public final static int NUM_BREAK_SCHEMA = PREFERENCES_base + 17;
	public final static int NUM_BREAK_KEYWORD = PREFERENCES_base + 18;
	public final static int NUM_BREAK_JOIN = PREFERENCES_base + 19;
	public final static int NUM_BREAK_CASE_WHEN = PREFERENCES_base + 20;
	public final static int NUM_BREAK_CASE_THEN = PREFERENCES_base + 21;
	public final static int NUM_BREAK_CASE_ELSE = PREFERENCES_base + 22;
	public final static int NUM_BREAK_CASE = PREFERENCES_base + 23;
	public final static int NUM_BREAK_CASE_AND_OR = PREFERENCES_base + 24;
	public final static int NUM_BREAK_BEFORE_COMMENT = PREFERENCES_base + 25;
	public final static int NUM_BREAK_BEFORE_CONCAT = PREFERENCES_base + 26;
	public final static int NUM_BREAK_BEFORE_COMMA = PREFERENCES_base + 27;
	public final static int NUM_BREAK_BEFORE_AND = PREFERENCES_base + 28;
	public final static int NUM_BREAK_AFTER_CONCAT = PREFERENCES_base + 29;
	public final static int NUM_BREAK_AFTER_COMMA = PREFERENCES_base + 30;
	public final static int NUM_BREAK_AFTER_AND = PREFERENCES_base + 31;
	public final static int NUM_DBL_INDENT = PREFERENCES_base + 32;
	public final static int NUM_COLORED = PREFERENCES_base + 33;
	public final static int NUM_INDENT_AND = PREFERENCES_base + 34;
	public final static int NUM_ALIGN_OPERATOR = PREFERENCES_base + 35;
	public final static int NUM_ALIGN_KEYWORD = PREFERENCES_base + 36;
	public final static int NUM_ALIGN_EQUAL = PREFERENCES_base + 37;
	public final static int NUM_ALIGN_DECL = PREFERENCES_base + 38;
	public final static int NUM_ALIGN_CONCAT = PREFERENCES_base + 39;
	public final static int NUM_ALIGN_COMMENT = PREFERENCES_base + 40;
	public final static int NUM_ALIGN_COMMA = PREFERENCES_base + 41;
	public final static int NUM_ALIGN_AS = PREFERENCES_base + 42;
	public final static int NUM_SQLSOURCE_COPIED = PREFERENCES_base + 43;	
	public final static int NUM_USE_TAB_BOOLEAN = PREFERENCES_base + 44;
	public final static int NUM_REPLACE_COMMENT = PREFERENCES_base + 45;
	public final static int NUM_BRACKET_SPACING_AND_OR_WHEN = PREFERENCES_base + 46;
	/**
	 * Position 47 holds no flat value: its key member.order names the nested structure that the
	 * profile creates or removes, and its default is null rather than a boxed value.
	 */
	public final static int MEMBER_ORDER = PREFERENCES_base + 47;
	public final static int NUM_MORE_NEWLINES = PREFERENCES_base + 48;
	public final static int NUM_SQL_SOURCE_ESCAPE = PREFERENCES_base + 49;
	/**
	 * Adding a setting means taking the next index, raising PREFERENCES_max and appending to both
	 * arrays at that position; otherwise keys and defaults fall out of step with their indices.
	 */
	public final static int NUM_PRESERVE_NEWLINES = PREFERENCES_base + 50;
	/** max+1 as true sentinel of values */
	public final static int PREFERENCES_max = PREFERENCES_base + 51;
	/** Keys for ordinal positioned preferences */
	public final static String[] PREFERENCES_keys = { "useTab",
			"uppercase", "targetSql", "forceDifference",
			"suppressComment", "sqlSourceEnclosed", "sourceSql",
			"smallSql", "quoteChar", "numSpaces", "numCommas",
			"bracketSpacing", "commaSpacing", "operatorSpacing",
			"lineWidth", "lineNum",
			"breakSelectBracket", "breakSchema","breakKeyword",
			"breakJoin", "breakCaseWhen", "breakCaseThen", "breakCaseElse",
			"breakCase", "breakCaseAndOr", "breakBeforeComment",
			"breakBeforeConcat", "breakBeforeComma", "breakBeforeAnd",
			"breakAfterConcat", "breakAfterComma", "breakAfterAnd",
			"dblIndent", "colored", "indentAnd",
			"alignOperator", "alignKeyword", "alignEqual", "alignDecl",
			"alignConcat", "alignComment", "alignComma", "alignAs","sqlsourceCopied",
			"useTabBoolean", "replaceComment","bracketSpacingAndOrWhen", "member.order", "moreSpaces", "sourceEscape", "preserveNewlines" };
	/** Defaults for ordinal positioned keys */
	public static final Object[] PREFERENCES_defaults = { FALSE, ZERO,
			ZERO, TRUE, FALSE, ZERO, ONE,
			Integer.valueOf(20), ZERO, TWO, ONE, ZERO, ZERO,
			ZERO, Integer.valueOf(80),
			Integer.valueOf(10), TRUE, ZERO,
			TRUE, TRUE, TRUE, TRUE, TRUE, TRUE, TRUE, FALSE, TRUE,
			FALSE, TRUE, FALSE, TRUE, FALSE, FALSE, FALSE, FALSE,
			TRUE, FALSE, TRUE, TRUE, TRUE, TRUE,
			FALSE, TRUE, FALSE, FALSE, FALSE, TRUE, null, FALSE , Integer.valueOf(0), Integer.valueOf(0)};
	/**
	 * Constants for access to member display order.
	 * 
	 * New values should be added at the end.
	 */
	static interface MemberOrder {
		/**
		 * Positions 0 to 10 index MEMBER_keys and MEMBER_default in parallel, ending below
		 * MEMBER_max of 11; new kinds go at the end so that existing positions keep their entries.
		 */
		short MEMBER_FIELD_PUBLIC_STATIC = 0;
		short MEMBER_FIELD_PROTECTED_STATIC = 1;
		short MEMBER_FIELD_PACKAGE_STATIC = 2;
		short MEMBER_FIELD_PRIVATE_STATIC = 3;
		short MEMBER_FIELD_PUBLIC = 4;
		short MEMBER_FIELD_PROTECTED = 5;
		short MEMBER_FIELD_PACKAGE = 6;
		short MEMBER_FIELD_PRIVATE = 7;
		short MEMBER_CONSTRUCTOR = 8;
		short MEMBER_METHOD = 9;
		short MEMBER_CLASS = 10;

		/**  max+1 as true sentinel of values */
		final static short MEMBER_max = 11;

		/**
		 * One key per position, in the same order as the constants; for example, position 5
		 * (MEMBER_FIELD_PROTECTED) maps to field:protected,instance, and position 8 maps to
		 * constructor.
		 */
		public final static String[] MEMBER_keys = { "field:public,static",
				"field:protected,static", "field:package,static",
				"field:private,static", "field:public,instance",
				"field:protected,instance", "field:package,instance",
				"field:private,instance", "constructor", "method", "class" };

		/**
		 * One byte per position, ascending in position order: the eight field kinds take 16
		 * through 23, then constructor takes 32, method 48 and class 64.
		 */
		final static byte[] MEMBER_default = { 16, 17, 18, 19, 20,
				21, 22, 23, 32, 48, 64 };
	}

}
