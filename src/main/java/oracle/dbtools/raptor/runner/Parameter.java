/*
 * Models one argument of a generated PL/SQL call: a return value, a named argument, or an object
 * instance named THIS. The raw value starts as the marker string NULL. formatValue turns it into a
 * PL/SQL literal, checking VARCHAR length, DATE format and NUMERIC syntax, and caches the result
 * in _formattedValue. setValue clears that cache when the value changes. setUnFormattedValue
 * stores a literal as the cache and strips its quoting to recover the raw value. The generate
 * methods append declaration, initialization, call argument and output lines to a caller's buffer.
 */
package oracle.dbtools.raptor.runner;

import java.math.BigDecimal;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.dbtools.util.Service;
import oracle.ide.util.FastStringBuffer;

class Parameter
{
  // NOTE: This can be an invalid value from the Data panel, or an uninitialized value from the Runner panel. 
  // Hence we must reserve a special value to distinguish them. We'll use "NULL"

  private static final String NULL_VALUE = "NULL";

  static final String FORMAT_YYYY_MM_DD = "yyyy-MM-dd";

  private static final char CHAR_SINGLE_QUOTE = '\'';

  private static final String STRING_SINGLE_QUOTE = ""+CHAR_SINGLE_QUOTE;

  /**
   * Two single quotes, the SQL escape for one quote inside a string literal.
   */
  private static final String STRING_SINGLE_QUOTE2 = STRING_SINGLE_QUOTE+CHAR_SINGLE_QUOTE;

  private String _name;
  private String _varName;
  private Type _type;
  private Mode _mode;
  private boolean _default;
  private boolean _return;
  /**
   * Starting at the marker means an unset parameter formats to NULL.
   */
  private Object _value = NULL_VALUE;
  private String _formattedValue;  // If provided, it is returned by formatValue()
  private static final String self = "THIS";

  /**
   * Return-value parameters are always OUT, never defaulted, and use the fixed variable v_Return.
   */
  Parameter(oracle.dbtools.raptor.runner.Type returnType)
  {
    _name = "<Return Value>";
    _varName = "v_Return";

    _type = returnType;
    _mode = Mode.OUT;
    _default = false;
    _return = true;
  }

  Parameter(String name, oracle.dbtools.raptor.runner.Type type, Mode mode, boolean isDefault)
  {
    _name = name;
    _varName = name;
    _type = type;
    _mode = mode;
    _default = isDefault;
    _return = false;
  }

  /**
   * Builds a constructor call with one null per attribute: a type named ADDR_T with
   * attributesCount 3 gets ADDR_T(null,null,null), and with 0 gets ADDR_T().
   */
  public Parameter( Type objectType, int attributesCount )
  // To be used for object instances
  {
    _name = self;
    _varName = self;
    
    _type = objectType;
    _mode = Mode.IN_OUT;
    
    _default = false;
    _return = false;
    
    // To be used to call the constructor of an object instance
    StringBuilder sb = new StringBuilder("(");

    for( int m=0; m<attributesCount; m++ ) 
    { 
      if( 0 < m ) 
      {
        sb.append( ",");
      }
      sb.append("null");
    }

    _value = _type.getTypeName() + sb .toString() +")"; 
  }
  
  boolean isObjectInstance() { return self.equals( _name); }
  
  public boolean isReturn()
  {
    return _return;
  }

  public boolean isDefaultProvided()
  {
    return _default;
  }

  public String getVarName()
  {
    return _varName;
  }

  public oracle.dbtools.raptor.runner.Type getType()
  {
    return _type;
  }
  
  public String getParamName( )
  {
    return _name;
  }

  public Mode getMode()
  {
    return _mode;
  }

  public void generateDeclaration(FastStringBuffer sb)
  {
    sb.append( "  ");
    sb.append( _varName);
    sb.append( " ");
    sb.append( _type.getTypeName());
    sb.append( ";\n");
  }


  /**
   * Types without output support, other than the object instance, get a hint line, and their
   * assignment is written behind a leading "-- ".
   */
  public void generateInitialization(FastStringBuffer sb)
  {
    if( _type.isOutputSupported()  ||  self .equals( _name) )
    {
      sb.append( "  ");
    }
    else
    {
      sb.append("  ");
      sb.append( "-- Modify the code to initialize the variable\n");
      sb.append( "  ");
      sb.append( "-- ");
    }

    sb.append( _varName );

    // Data that fails validation falls back to NULL, so initialization text is always produced.
    try {
      sb.append( " := " +formatValue() +";\n");
    } catch( final InvalidData e) {
      sb.append( " := NULL;\n");
    }
  }
  
  /**
   * Returns the cached literal first without revalidating. A null value or the text NULL in any
   * case yields NULL, and a type with no SQL type passes the text through. Otherwise the literal
   * is built by SQL type and cached; types other than the three handled are cached unchanged.
   */
  String formatValue()
    throws InvalidData
  {
  // NOTE: An invalid value from the Data panel has to be changed to "NULL" to avoid ORA-01722: invalid number
  
    if( null != _formattedValue)
    {
      return _formattedValue;
    }

    String v1 = null == _value ? null : _value.toString();
    if( null == _value  ||  NULL_VALUE .equalsIgnoreCase( v1) )
    {
      return NULL_VALUE;
    }
    else
    {
      final Type type = getType();

      final Integer sqlType = type.getSqlType();
      if( null == sqlType)
      {
        return v1;
      }  

      switch( sqlType)
      {    
        case Types.VARCHAR:
          String typeName = type.getTypeName();
          final int start = typeName.indexOf('(');
          // The limit is read between '(' and the last character: VARCHAR2(10) gives 10, so an
          // 11-character value throws.
          if( 0 < start  &&  Integer.parseInt(
            typeName.substring( start+1, typeName.length()-1))  <  v1.length())
          {
            throw new InvalidData( getVarName(), _type.getTypeName() +" " +Messages.getString("WrongCharFormat"));
          }              
          v1 = getEscapedVarchar( v1);
          break;          
                        
        case Types.DATE:
          final String format = FORMAT_YYYY_MM_DD;
          DateFormat df = new SimpleDateFormat( format);
          // A separate java.text parser is created per call.
          df.setLenient( false);  // Parse() fails "2011-02-29" given format "yyyy-MM-dd" 
          try
          {
            final Date dt = df.parse( v1);
            // The second parse checks that the whole text was consumed: 2011-02-28x stops at index
            // 10 of 11 and is rejected.
            final ParsePosition pos = new ParsePosition( 0);
            if( null == dt  ||  null == df.parse( v1, pos)  ||  pos.getIndex() != v1.length())
            {
              throw new InvalidData( getVarName(), Messages.getString("WrongDateFormat"));
            }
          }
          catch( ParseException e) 
          {
            throw new InvalidData( getVarName(), Messages.getString("WrongDateFormat"));
          }
        
          // 2011-02-28 becomes to_date('2011-02-28','yyyy-MM-dd').
          v1 = TO_DATE +v1 +COMMA +format +"')";
          break;

        case Types.NUMERIC:
          // Numbers are only checked for BigDecimal syntax; the text itself is emitted unchanged.
          try {
            final BigDecimal bd = new BigDecimal( v1);
          } catch( NumberFormatException e) {
            throw new InvalidData( getVarName(), Messages.getString("WrongNumberFormat"));
          }
          break;
      }
      _formattedValue = v1;
    }

    return _formattedValue;
  }

  static final String TO_DATE = "to_date('";

  static final String COMMA = "','";
    
  /**
   * Stores the literal as the cache verbatim, then recovers the raw value through setValueInternal
   * so the cache is not cleared. For example, 'O''Brien' yields O'Brien, and
   * to_date('2011-02-28','yyyy-MM-dd') yields 2011-02-28.
   */
  void setUnFormattedValue( String value)   
  {
    _formattedValue = value;
    
    final Type type = getType();
    
    // Without a type or SQL type the text is kept as the raw value, and a diagnostic goes to
    // stderr.
    if( null == type)
    {
      System.err.println("type == null for _name=" +_name +" _varName=" +_varName);
      setValueInternal( value);
      return;
    }  
    final Integer sqlType = type.getSqlType();
    if( null == sqlType)
    {
      System.err.println("sqlType == null for _name=" +_name +" _varName=" +_varName);
      setValueInternal( value);
      return;
    }  

    switch( sqlType.intValue() )
    {
      case Types.VARCHAR:
        String memberValue = value;
        if( memberValue.startsWith( STRING_SINGLE_QUOTE))
        {
          memberValue = memberValue .substring( 1);
        }
        if( memberValue.endsWith( STRING_SINGLE_QUOTE))
        {
          memberValue = memberValue .substring( 0, memberValue.length() - 1);
        }
        setValueInternal( memberValue.replace( STRING_SINGLE_QUOTE2, STRING_SINGLE_QUOTE));
        
        break;
        
      case Types.DATE:
        memberValue = value;
        if( memberValue.startsWith( TO_DATE))
        {
          memberValue = memberValue .substring( TO_DATE.length());
        }
        // Cuts at the first "','", which drops the format part left after the to_date prefix.
        if( 0 < value.indexOf( COMMA))
        {
          memberValue = memberValue .substring( 0, memberValue.indexOf( COMMA));
        }
        setValueInternal( memberValue);
        break;
        
      default:
        setValueInternal( value);
        break;
    }
  }
  
  /**
   * The object instance contributes nothing. Other parameters append their name through
   * Service.addDoubleQuote, and with bOut also "=> " and the variable.
   */
  public void generateCallReference(FastStringBuffer sb, boolean bOut)
  {
    if( self.equals(_name))
    {
      return;
    }
      
    sb.append( "  ");
    sb.append( Service.addDoubleQuote( _name));
    if (bOut)
    {
      sb.append(" => "); 
      sb.append(_varName);
    }
  }

  /**
   * DBMS_OUTPUT lines are written inside a block comment. BOOLEAN gets an IF/ELSE printing TRUE or
   * FALSE instead of concatenating the variable.
   */
  public void generateResultOutput(FastStringBuffer sb)
  {
    sb.append( "  ");
    sb.append( "/* Legacy output: \n");

    if( "BOOLEAN" .equals( _type.getTypeName()))
    {
      sb.append("IF (").append(_varName).append(") THEN \n");
      sb.append("  ");
      sb.append("  ");
      sb.append("DBMS_OUTPUT.PUT_LINE('");
      sb.append(_varName);
      sb.append(" = ' || ");
      sb.append("'TRUE');\n");
      sb.append("  ");
      sb.append("ELSE\n");
      sb.append("  ");
      sb.append("  ");
      sb.append("DBMS_OUTPUT.PUT_LINE('");
      sb.append(_varName);
      sb.append(" = ' || ");
      sb.append("'FALSE');\n");
      sb.append("  ");
      sb.append("END IF;\n");
    }
    else
    {
      sb.append( "DBMS_OUTPUT.PUT_LINE('");
      sb.append(_varName);
      sb.append(" = ' || ");
      sb.append(_varName);
      sb.append(");\n");
    }

    sb.append( "*/ \n");

    sb.append( "  ");
    // The bind assignment is commented out for types with no SQL type.
    if( null == _type.getSqlType())
    {
      sb.append( "--");
    }
    
    sb.append( ":");
    sb.append( _varName);
    sb.append( " := ");
    sb.append( _varName);
    sb.append( ";");
    
    if( "REF CURSOR" .equals( _type.getDeclaredName()))
    {
    sb.append(" --<-- Cursor"); 
    }
    
    sb.append( "\n");
  }

  /**
   * Only stored and returned here.
   */
  private boolean isOutputBound = false;

  public boolean isOutputBound()
  {
    return isOutputBound;
  }

  public void setOutputBound( boolean outputBound) {
    this.isOutputBound = outputBound;
  }
  

  /**
   * OUT-only parameters report N/A because they carry no input.
   */
  public Object getValue() 
  {
    // Only IN and IN OUT parameters carry an input value
    if( getMode() == Mode.IN  ||  getMode() == Mode.IN_OUT)
    {
      return null == _value? NULL_VALUE: _value;
    }
    else
    {
      return "N/A";
    }
  }

  /**
   * Setting an equal non-null value keeps the cache, so a literal from setUnFormattedValue
   * survives re-setting the same raw value.
   */
  public void setValue( final Object value) 
  {
    // Remove _formattedValue because _value is being changed
    if( null==value  ||  !value.equals( _value) )
    {
      _formattedValue = null;
    }
    
    setValueInternal( value);
  }
  
  private void setValueInternal( final Object value)
  {
    _value= value; 
  }

  /**
   * Changes the name on the held Type, which the declaration and the VARCHAR length check read.
   */
  public void editType( String newType)
  {
    _type.setTypeName( newType);
  }
  
  /**
   * O'Brien becomes 'O''Brien': inner quotes are doubled and the result is wrapped in quotes.
   */
  private String getEscapedVarchar( String value)
  {
    return STRING_SINGLE_QUOTE +value.replace( STRING_SINGLE_QUOTE, STRING_SINGLE_QUOTE2) +STRING_SINGLE_QUOTE;
  }
}
