/*
 * Keeps a map from database type names to a formatter class plus three flags, and hands out a
 * newly built, configured formatter for each lookup. getInstance creates the single registry on
 * first use, and its private constructor seeds fourteen numeric, character and date/timestamp
 * types through registerFormattor. getFormattor reads the stored DataTypeDef, instantiates its
 * handler through the no-argument constructor and copies the precision, scale and scale-imported
 * flags onto it. Lookups are exact string matches, so "number" finds nothing while "NUMBER" does.
 */
package oracle.dbtools.raptor.data.formattors;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.data.formattors.CharFormattor;
import oracle.dbtools.data.formattors.DateFormattor;
import oracle.dbtools.data.formattors.ITypeFormattor;

/**
 * A non-UI registry for data types and their formatters.
 *
 */
public class DataTypeFormatterRegistry
{
  /**
   * Keyed by exact type name; each value pairs a handler class with its flags.
   */
  private HashMap<String, DataTypeDef> _fmtMap =
    new HashMap<String, DataTypeDef>();

  /**
   * Add an additional data type formatter.
   */
  public synchronized void registerFormattor(String type,
                                             Class<? extends ITypeFormattor> handler,
                                             boolean isPrecisionAllowed,
                                             boolean isScaleAllowed,
                                             boolean isScaleAllowedOracleLoader) {
    if(_fmtMap == null) {
      _fmtMap = new HashMap<String, DataTypeDef>();
    }
    DataTypeDef dataTypeDef = new DataTypeDef(handler, isPrecisionAllowed,isScaleAllowed,isScaleAllowedOracleLoader);
    // A later registration under the same type name replaces the earlier entry, so a caller can
    // override a seeded formatter. The fifth argument becomes the scale-imported flag.
    _fmtMap.put(type, dataTypeDef);
  }

  /**
   * De-register an additional data type formatter.
   */
  public synchronized void
    unregisterFormattor(String type)
  {
    if(_fmtMap != null) {
      _fmtMap.remove(type);
    }
  }

  /**
   * Find a formatter for the given data type.
   */
  public ITypeFormattor getFormattor(String type)
  {
    // Unknown or null types, and any failure to build the handler, all yield null, so callers must
    // check the result.
    if (_fmtMap == null || type == null)
      return null;
    try {
      DataTypeDef dataTypeDef = _fmtMap.get(type);
      if( dataTypeDef == null ) return null;
      Class <? extends oracle.dbtools.data.formattors.ITypeFormattor> formatterClass = dataTypeDef.getHandler();
      // A fresh instance per call means flag settings on one returned formatter never leak into
      // another. A handler without an accessible no-argument constructor throws here and ends in
      // the catch below.
      ITypeFormattor val = (ITypeFormattor) formatterClass.newInstance();
      val.isPrecisionAllowed(dataTypeDef.isPrecisionAllowed());
      val.isScaleAllowed(dataTypeDef.isScaleAllowed());
      val.isScaleImported(dataTypeDef.isScaleImported());
      return val;
    } catch (Exception ex) {
      // The message is the first frame of the stack trace, and the full exception is logged with
      // it.
      Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
    }
    return null;
  }
  /**
   * Default constructor .
   */
  private DataTypeFormatterRegistry()
  {
    // Example flags: NUMBER allows precision and scale and imports scale, FLOAT only imports
    // scale, the character types allow only precision, DATE allows none, and the timestamp types
    // allow precision.
    registerFormattor("NUMBER",
                      oracle.dbtools.raptor.data.formattors.NumberFormattorImport.class,
                      true,true,true);
    registerFormattor("INTEGER",
                      oracle.dbtools.raptor.data.formattors.NumberFormattorImport.class,
                      false,false,false);
    registerFormattor("LONG",
                      oracle.dbtools.raptor.data.formattors.NumberFormattorImport.class,
                      false,false,false);
    registerFormattor("FLOAT",
                      oracle.dbtools.raptor.data.formattors.NumberFormattorImport.class,
                      false,false,true);
    registerFormattor("BINARY_DOUBLE",
                      oracle.dbtools.raptor.data.formattors.NumberFormattorImport.class,
                      false,false,false);
    registerFormattor("BINARY_FLOAT",
                      oracle.dbtools.raptor.data.formattors.NumberFormattorImport.class,
                      false,false,false);
    registerFormattor("CHAR", CharFormattor.class,
                      true,false,false);
    registerFormattor("NCHAR", CharFormattor.class,
                      true,false,false);
    registerFormattor("VARCHAR2", CharFormattor.class,
                      true,false,false);
    registerFormattor("NVARCHAR2", CharFormattor.class,
                      true,false,false);
    registerFormattor("DATE", DateFormattor.class,
                      false,false,false);
    registerFormattor("TIMESTAMP WITH TIME ZONE", DateFormattor.class,
                      true,false,false);
    registerFormattor("TIMESTAMP WITH LOCAL TIME ZONE", DateFormattor.class,
                      true,false,false);
    registerFormattor("TIMESTAMP", DateFormattor.class,
                      true,false,false);
    
  }

  /**
   * Null until the first getInstance call, which builds it and runs the seeding constructor.
   */
  private static DataTypeFormatterRegistry INSTANCE = null;

  /**
   * Return handle to this registry singleton, constructing on
   * the first use.
   */
  public static DataTypeFormatterRegistry getInstance()
  {
    if(INSTANCE == null) {
      INSTANCE = new DataTypeFormatterRegistry();
    }
    return INSTANCE;
  }

  /**
   * Non-static inner class, so each instance is tied to a registry instance. The setters share the
   * getters' names and are told apart only by their boolean parameter.
   */
  public class DataTypeDef {
    boolean m_isPrecisionAllowed;
    boolean m_isScaleAllowed;
    boolean m_isScaleImported;
    Class<? extends ITypeFormattor> m_handler;
   
    public DataTypeDef(Class<? extends ITypeFormattor> handler,boolean isPrecisionAllowed , boolean isScaleAllowed, boolean isScaleImported) {
      m_handler = handler;
      m_isPrecisionAllowed = isPrecisionAllowed;
      m_isScaleAllowed = isScaleAllowed;
      m_isScaleImported = isScaleImported;
    }

    Class<? extends ITypeFormattor> getHandler() {
      return m_handler;
    }

    public boolean isPrecisionAllowed() {
      return m_isPrecisionAllowed;
    }

    public void isPrecisionAllowed(boolean isPrecisionAllowed) {
      m_isPrecisionAllowed = isPrecisionAllowed;
    }

    public boolean isScaleAllowed() {
      return m_isScaleAllowed;
    }

    public void isScaleAllowed(boolean isScaleAllowed) {
      m_isScaleAllowed = isScaleAllowed;
    }

    public boolean isScaleImported() {
      return m_isScaleImported;
    }

    public void isScaleImported(boolean isScaleImported) {
      m_isScaleImported = isScaleImported;
    }
  }
}
