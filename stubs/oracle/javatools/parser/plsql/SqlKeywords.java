// Stand-in for the IDE host API (not rebuilt here): the SQL keywords: reserved (KW) and other (DW) words.
package oracle.javatools.parser.plsql;

public interface SqlKeywords
{
  String[] KW_words = {
    "access", "add", "all", "alter", "and", "any", "as", "asc", "audit", "between", "by", "char", "check",
    "cluster", "column", "comment", "compress", "connect", "create", "current", "date", "decimal", "default",
    "delete", "desc", "distinct", "drop", "else", "exclusive", "exists", "file", "float", "for", "from", "grant",
    "group", "having", "identified", "immediate", "in", "increment", "index", "initial", "insert", "integer",
    "intersect", "into", "is", "level", "like", "lock", "long", "maxextents", "minus", "mode", "modify",
    "noaudit", "nocompress", "not", "nowait", "null", "number", "of", "offline", "on", "online", "option", "or",
    "order", "pctfree", "prior", "public", "raw", "rename", "resource", "revoke", "row", "rowid", "rownum",
    "rows", "select", "session", "set", "share", "size", "smallint", "start", "synonym", "sysdate", "table",
    "then", "to", "trigger", "uid", "union", "unique", "update", "user", "validate", "values", "varchar",
    "varchar2", "view", "whenever", "where", "with" };

  String[] DW_words = {
    "body", "case", "cascade", "commit", "constraint", "cursor", "end", "escape", "except", "fetch", "first",
    "foreign", "full", "function", "inner", "join", "key", "last", "left", "limit", "materialized", "merge",
    "natural", "next", "nulls", "offset", "only", "outer", "over", "package", "partition", "primary",
    "procedure", "references", "replace", "right", "rollback", "savepoint", "sequence", "timestamp",
    "truncate", "type", "using", "when" };
}
