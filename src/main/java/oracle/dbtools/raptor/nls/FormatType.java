package oracle.dbtools.raptor.nls;

/**
 * Which format a value is written in: one the same everywhere (for SQL the tools generate), or
 * the one the user chose for the session.
 */
public enum FormatType
{
  GENERIC, PREFERRED
}
