package oracle.dbtools.parser;

/**
 * The kinds of lexer tokens.
 */
public enum Token {
  /** a name: letters, digits, "_", "$", "#" */
  IDENTIFIER,
  /** "..." : a quoted identifier (a string literal in C-like text) */
  DQUOTED_STRING,
  /** '...' , n'...' , q'[...]' : a string literal */
  QUOTED_STRING,
  /** `...` */
  BQUOTED_STRING,
  /** /* ... *&#47; */
  COMMENT,
  /** -- ... (or // ...) up to the end of the line */
  LINE_COMMENT,
  /** blanks and tabs; every line break is a token of its own */
  WS,
  /** operators and punctuation */
  OPERATION,
  /** numbers */
  DIGITS,
  /** characters that belong to no other kind */
  AUXILIARY,
  /** a string or comment that the text ends before closing */
  INCOMPLETE
}
