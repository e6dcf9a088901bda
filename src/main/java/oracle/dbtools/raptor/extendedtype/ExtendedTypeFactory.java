package oracle.dbtools.raptor.extendedtype;

import java.sql.Blob;
import java.sql.SQLXML;
import java.sql.Types;

import oracle.jdbc.OracleTypes;
import oracle.sql.BFILE;
import oracle.sql.BLOB;
import oracle.sql.OPAQUE;

/**
 * Wraps a grid cell value of a large or special type in the extended type that edits it.
 */
public final class ExtendedTypeFactory
{
  private ExtendedTypeFactory()
  {
  }

  /**
   * @param sqlType the column's JDBC type
   * @return the extended type, the value itself when it already is one, or null when the type has
   *         none
   */
  public static ExtendedType getExtendedType(Object value, int sqlType)
  {
    if (value instanceof ExtendedType)
    {
      return (ExtendedType) value;
    }
    if (value instanceof BLOB)
    {
      return new BLOBType((BLOB) value);
    }
    if (value instanceof Blob)
    {
      return new GenericBlobType((Blob) value);
    }
    if (value instanceof BFILE)
    {
      return new BFILEType((BFILE) value);
    }
    if (value instanceof OPAQUE || value instanceof SQLXML)
    {
      return new XMLExtendeType(value);
    }
    switch (sqlType)
    {
      case Types.BLOB:
        return new GenericBlobType();
      case OracleTypes.BFILE:
        return new BFILEType(null);
      case OracleTypes.OPAQUE:
      case Types.SQLXML:
        return new XMLExtendeType(value);
      default:
        return null;
    }
  }
}
