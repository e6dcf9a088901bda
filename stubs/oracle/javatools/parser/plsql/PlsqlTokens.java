// Stand-in for the IDE host API (not rebuilt here): the PL/SQL keywords.
package oracle.javatools.parser.plsql;

public interface PlsqlTokens
{
  String[] KW_words = {
    "begin", "binary_integer", "boolean", "bulk", "close", "collect", "constant", "continue", "declare",
    "deterministic", "elsif", "exception", "execute", "exit", "forall", "goto", "if", "loop", "nocopy",
    "open", "others", "out", "pipelined", "pipe", "pls_integer", "pragma", "raise", "record", "ref",
    "return", "returning", "reverse", "rowtype", "subtype", "varray", "while", "authid", "definer",
    "current_user", "autonomous_transaction", "exception_init", "restrict_references", "serially_reusable",
    "wrapped", "operator" };
}
