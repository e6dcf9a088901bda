package oracle.dbtools.raptor.datatypes;

/**
 * The forms a data value can be asked for in.
 */
public enum ValueType
{
  /** as a plain Java object (String, BigDecimal, Timestamp, byte[], an InputStream for LOBs...) */
  JAVA,
  /** as a database datum (oracle.sql DATE, TIMESTAMP, INTERVALDS...) */
  DATUM,
  /** as the value is kept */
  DEFAULT
}
