/*
 * Describes one data type by a type name, a declared name and an output-supported flag. getSqlType
 * maps the declared name to a JDBC type code, and extractValue reads a bound value from a
 * CallableStatement into a GridData. A REF CURSOR becomes a header of column names plus every row;
 * any other type becomes one unnamed cell, with CLOBs cut to 100 characters. For owner-qualified
 * object types, getTupleType and getAttributes query the data dictionary for the referenced type
 * and its attribute names. Both results are cached in fields, and getAttributes fills the
 * tuple-type cache first.
 */
package oracle.dbtools.raptor.runner;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.jdbc.OracleTypes;

/**
 *
 * Keeps all of the data types we care about supporting.
 *
 */
class Type {

  /**
   * Matched against CHARACTER_TYPES, and split at its first dot into owner and name by the
   * dictionary lookups. setTypeName can replace it.
   */
  private String _typeName;
  /**
   * Drives getSqlType and extractValue. The shorter constructors set it equal to the type name.
   */
  private String _declName;
  /**
   * When false, isCharType answers false even for a character type name.
   */
  private boolean _outputSupported;

  Type(String typeName) {
    this(typeName, true);
  }

  Type(String typeName, boolean outputSupported) {
    this(typeName, typeName, outputSupported);
  }

  Type(String typeName, String declName, boolean outputSupported) {
    this._typeName = typeName;
    this._declName = declName;
    this._outputSupported = outputSupported;
  }

  /**
   * @return get the data type qualified with the owner.
   */
  String getTypeName() {
    return _typeName;
  }

  void setTypeName(String typeName) {
    _typeName=typeName;
  }
  String getDeclaredName() {
    return _declName;
  }

  boolean isOutputSupported() {
    return _outputSupported;
  }

  /**
   * The match is exact and case-sensitive: "VARCHAR2" is true, but "varchar2" and "VARCHAR2(10)"
   * are false.
   */
  boolean isCharType() {
    return _outputSupported && CHARACTER_TYPES.contains(_typeName);
  }

  /**
   * Checks run in order. All are exact matches except CHAR, which is a substring test, so "CHAR",
   * "NCHAR" and "NVARCHAR2" all give VARCHAR. Anything unmatched, e.g. "BLOB" or "NCLOB", gives
   * null.
   */
  Integer getSqlType() {
    if ("REF CURSOR".equals(_declName)) {
      return OracleTypes.CURSOR;
    } else if ("NUMBER".equals(_declName)) {
      return Types.NUMERIC;
    } else if ("DATE".equals(_declName)) {
      return Types.DATE;
    } else if ("TIMESTAMP".equals(_declName)) {
      return Types.TIMESTAMP;
    } else if (_declName.contains("CHAR")) {
      return Types.VARCHAR;
    } else if ("CLOB".equals(_declName)) {
      return Types.CLOB;
    }
    return null;
  }

  /**
   * bind is the 1-based parameter index and is read after the statement has run. Cursor cells are
   * turned into strings by DataTypesUtil using the statement's connection, while scalar cells keep
   * the driver's object.
   */
  GridData extractValue(CallableStatement stmt, int bind) throws SQLException {
    int idx;
    GridData data = new GridData();

    if ("REF CURSOR".equals(_declName)) {
      ResultSet rs = (ResultSet)stmt.getObject(bind);
      ResultSetMetaData metaData = rs.getMetaData();
      data.header = new String[metaData.getColumnCount()];

      for (idx = 0; idx < data.header.length; idx++) {
        data.header[idx] = metaData.getColumnName(idx+1); // +1 because it is 1 based.
      }
      data.data = new ArrayList<Object[]>();

      idx = 0;
      // Reads the cursor to its end, so every row is loaded into memory.
      while (rs.next()) {
        Object[] oneRow = new Object[data.header.length];
        data.data.add(oneRow);
        for (int i = 0; i < data.header.length; i++) {
          oneRow[i] = DataTypesUtil.stringValue(rs.getObject(i + 1), stmt.getConnection());
        }
        idx++;
      }
    } else {
      // not a cursor just a scalar value
      data.header = new String[1];
      data.header[0] = "";
      data.data = new ArrayList<Object[]>();
      Object[] oneRow = new Object[1];
      data.data.add(oneRow);
      // CLOBs need special extraction
      if ("CLOB".equals(_declName)) {
        // A null CLOB gives length 0 and a null cell. A 250-character CLOB gives its first 100
        // characters plus "...", 103 in all. A 100-character one stays whole, since truncation
        // needs more than 100.
        Clob clob = stmt.getClob(bind);
        long length = clob == null ? 0 : clob.length();
        boolean truncated = 100 < length;
        if (truncated) {
          length = 100;
        }
        // getSubString positions are 1-based. The int cast cannot lose digits because length is at
        // most 100 here.
        String buf = clob == null ? null : clob.getSubString(1, (int)length);
        if (truncated) {
          buf += "...";
        }
        oneRow[0] = buf;
      } else {
        oneRow[0] = stmt.getObject(bind);
      }
    }

    return data;
  }

  private static final Set CHARACTER_TYPES = new HashSet(Arrays.asList(
          new String[]{
                  "CHAR",
                  "NCHAR",
                  "VARCHAR2",
                  "NVARCHAR2"
          }
  ));
  /**
   * Null means not looked up yet. Once non-null, it is returned without querying. A null lookup
   * result leaves it null, so the query runs again.
   */
  String refRecordType=null;

  /**
   * Splits _typeName at its first dot, e.g. "HR.EMP_TAB" binds owner "HR" and name "EMP_TAB". The
   * query finds TYPE objects that this TYPE depends on through public_dependency, and DBUtil's
   * single-column helper supplies the value that is cached.
   */
  public String getTupleType(Connection con) {
    if(refRecordType!=null) {
      return refRecordType;
    }
    int dotIndex = _typeName.indexOf('.');
    LinkedList bindValues = new LinkedList();
    bindValues.add(_typeName.substring(0, dotIndex));
    bindValues.add(_typeName.substring(dotIndex+1));
    String sql="SELECT oo.object_name \n" +
               "FROM public_dependency d, all_objects io, all_objects oo  \n" +
               "where d.object_id = io.object_id \n" +
               "and io.owner = ? and io.object_name = ?  \n" +
               "and io.object_type = 'TYPE'  \n" +
               "and oo.object_type = 'TYPE' \n" +
               "and d.referenced_object_id = oo.object_id \n";
    refRecordType= DBUtil.getInstance(con).executeReturnOneCol(sql, bindValues);
    return refRecordType;
  }
  LinkedList<String> typeAttributes=null;
  /**
   * Resolves the referenced type first, then reads that type's attribute names ordered by attr_no.
   */
  public LinkedList<String> getAttributes(Connection con) {
    // The list is cached only if the query succeeded; a failed query is run again on the next call.
    if(typeAttributes!=null) {
      return typeAttributes;
    }
    refRecordType=getTupleType(con);
    typeAttributes=new LinkedList<String>();
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      ps = con.prepareStatement("select attr_name from all_type_attrs \n" +
                                "where owner = ? and type_name = ? \n" +
                                "order by attr_no \n");
      int dotIndex = _typeName.indexOf('.');
      LinkedList bindValues = new LinkedList();
      bindValues.add(_typeName.substring(0, dotIndex));
      bindValues.add(_typeName.substring(dotIndex+1));
      // The owner comes from _typeName, so the referenced type is looked up under the same owner
      // as the declaring type.
      ps.setString(1, _typeName.substring(0, dotIndex));
      ps.setString(2, refRecordType);
      for (rs=ps.executeQuery(); rs.next(); ) {
        typeAttributes.add(rs.getString(1));
      }

    } catch (SQLException e) {
      Logger.getLogger(Type.class.getName()).log(Level.WARNING, "Could not read type attributes of " + _typeName, e);
      typeAttributes = null;
      return new LinkedList<String>();
    }  finally {
      // The result set is closed before its statement. Close failures are swallowed so they cannot
      // replace the returned list or hide the logged SQLException.
      if (rs != null) {
        try {
          rs.close();
        } catch (Exception ex) {
          // ignored
        }
      }
      if (ps != null) {
        try {
          ps.close();
        } catch (Exception ex) {
          // ignored
        }
      }
    }
    return typeAttributes;
  }
}
