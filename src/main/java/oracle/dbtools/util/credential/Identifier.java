/*
 * Constants and regular expressions for double-quoted identifiers, where a doubled quote escapes a
 * quote inside the delimiters, plus accessors for the identifier text with or without delimiters.
 */
package oracle.dbtools.util.credential;

public interface Identifier {
	public static final String EMPTY_STRING = "";
	public static final String IDENTIFIER_QUOTE = "\"";
	public static final String IDENTIFIER_SEP = ".";
	public static final String IDENTIFIER_ESC = IDENTIFIER_QUOTE + IDENTIFIER_QUOTE;
	public static final String IDENTIFIER_QUOTE_REGEX = "[" + IDENTIFIER_QUOTE + "]";
	public static final String IDENTIFIER_NOT_QUOTE_REGEX = "[^" + IDENTIFIER_QUOTE + "]";
	public static final String IDENTIFIER_ESC_REGEX = "([" + IDENTIFIER_QUOTE + "][" + IDENTIFIER_QUOTE + "])";
	public static final String IDENTIFIER_SEP_REGEX = "[" + IDENTIFIER_SEP + "]";
	/**
	 * Matches one quoted identifier: a quote, then one or more non-quote characters or escaped
	 * quote pairs, then a closing quote.
	 */
	public static final String IDENTIFIER_REGEX = "(" + IDENTIFIER_QUOTE_REGEX + "(" + IDENTIFIER_NOT_QUOTE_REGEX + "|" + IDENTIFIER_ESC_REGEX + ")+" + IDENTIFIER_QUOTE_REGEX + ")";
	
	String getId(Boolean delimited);
	
	String getId();
	
}
