package oracle.dbtools.raptor.datatools.core;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.util.Vector;

import oracle.dbtools.common.config.IStorage;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.utils.IConfig;
import oracle.ide.panels.TraversableContext;
import oracle.dbtools.raptor.datatools.core.DataToolsResources;
import oracle.dbtools.raptor.data.readers.DataReaderRegistry;
import oracle.dbtools.raptor.data.readers.IImportFormatOptions;
import oracle.dbtools.raptor.format.CopyFormatter;
import oracle.dbtools.raptor.format.DataPumpFormatter;
import oracle.dbtools.raptor.format.FormatRegistry;
import oracle.dbtools.raptor.format.IFormatOptions;
import oracle.dbtools.raptor.format.IResultFormatter;
import oracle.ide.Ide;
import oracle.ide.config.EnvironOptions;

/**
 * Holds the options of one data format for export or import use. The header, delimiter, enclosure
 * and terminator setters only store a value when the current options support it, so setFormat must
 * come first. The matching getters return "", false or the field.
 */
public abstract class BaseDataFormat
{
  //Preference option enums
  
  public static int EXPORT_PREFERENCES = 0;

  public static int EXPORT_WIZARD = 1;
  
  public static int CART = 3;
  
  /**
   * setFormat treats usages below this value as export usages and the rest as import usages.
   */
  public static int IMPORT_PREFERENCES = 4;

  public static int IMPORT_WIZARD = 5;
  
  public static int HADOOP_OLH_IMPORT_WIZARD = 6;
  
  public static int HADOOP_OSCH_IMPORT_WIZARD = 7;

  //Defined format types
  public static String DELIMITED = "Delimited".toLowerCase();

  public static String CSV = "CSV".toLowerCase();

  public static String TEXT = "TEXT".toLowerCase();

  public static String FIXED = "fixed".toLowerCase();

  public static String LOADER = "LOADER".toLowerCase();

  public static String EXCEL = "Excel 95-2003 ( XLS)".toLowerCase();

  public static String EXCELX = "Excel 2003+ ( XLSX )".toLowerCase();

  public static String INSERT = "INSERT".toLowerCase();
  
  public static String JSON = "JSON".toLowerCase();

  public static String COPY = "COPY".toLowerCase();

  public static String DATAPUMP = "DATAPUMP".toLowerCase();
  
  public static String HSV = "hdfs delimited".toLowerCase();

  //Defaults
  public static String DELIMITER = ",";

  public static String ENCLOSURE_LEFT = "\"";
  
  public static String ENCLOSURE_RIGHT = "\"";

  public static String LINE_TERMINATOR = "ENV_DEFAULT";

  public static final String LDR_LINE_TERMINATOR = "TERM_OTHER";
  protected Vector<String> _delimiters;
  private Vector<String> _enclosuresLeft;
  private Vector<String> _enclosuresRight;
  protected Vector<String> _recordTerminators;

    

  protected int _usage = EXPORT_WIZARD;
  protected boolean _header = true;
  protected String _format;
  private boolean _schema = false;
  private boolean _showSchema = false;

  protected IResultFormatter _formatter;

  protected String _encoding;
  protected String _delimiter;
  protected boolean _enclosures = true;
  protected String _enclosureLeft;
  protected String _enclosureRight;
  protected boolean _enclosureRightDouble;
  /**
   * Holds the raw line separator until initConfigOptions replaces it with a stored label.
   */
  protected String _recTerm =System.getProperty("line.separator");
  protected String _termChars;
  protected String _envChars;
  
  protected IFormatOptions _options;
  
    /**
     * Create a new (default) BaseDataFormat instance.
     *
     */
    public BaseDataFormat(int usage) {
      super();
      _usage = usage;
      // _format and _options stay null until setFormat is called, so the option setters do nothing
      // before that.
      initFormat();
    }

   /**
    * Create a new BaseDataFormat instance.
    *
    * @param format String
    */
   public BaseDataFormat(int usage, String format) {
      super();
      _usage = usage;
      // setFormat runs before initFormat so that subclasses see _format and _options already set.
      setFormat(format);
      initFormat();
   }
   
   /**
    * Get the code usage for this instance
    * @return int code usage
    */
   public int getUsage() {
     return _usage;
   }
   
   public IFormatOptions getOptions() {
     return _options;
   }
   
   /**
    * Does this format's formatter allow LOB objects
    * @return boolean true if LOB objects are allows
    */
   public boolean allowsLobs() {
     return _formatter!=null && _formatter.allowsLobs();
   }
   
   
   /**
    * Does this format's formatter allow Virtual objects
    * @return boolean true if Virtual objects are allows
    */
   public boolean allowsVirtual() {
     return _formatter!=null && _formatter.allowsVirtual();
   }

   /**
    * Determine if the current format is Delimited
    * @return boolean true if the current format is delimited, false otherwise
    */
   public boolean isDelimited() {
     // Format names are compared exactly with the lower-case constants, so a format set in another
     // case matches none of these tests.
     return _format!=null && (_format.equals(DELIMITED) || _format.equals("dsv".toLowerCase()));
   }

   /**
    * The tests below for a format name given, as the instance tests make them for the current one.
    */
   public static boolean isDelimited(final String format) {
     return format != null && (format.equals(DELIMITED) || format.equals("dsv")); //$NON-NLS-1$
   }

   public static boolean isCsv(final String format) {
     return format != null && format.equals(CSV);
   }

   public static boolean isText(final String format) {
     return format != null && (format.equals(TEXT) || format.equals("tsv") || format.equals("txt")); //$NON-NLS-1$ //$NON-NLS-2$
   }

   public static boolean isInsert(final String format) {
     return format != null && (format.equals(INSERT) || format.equals("sql")); //$NON-NLS-1$
   }

   public static boolean isLoader(final String format) {
     return format != null && (format.equals(LOADER) || format.equals("ctl")); //$NON-NLS-1$
   }

   /**
    * Determine if the current format is CSV
    * @return boolean true if the current format is CSV, false otherwise
    */
   public boolean isCsv() {
     return _format!=null && (_format.equals(CSV) || _format.equals("csv".toLowerCase()));
   }

   /**
    * Determine if the current format is Text
    * @return boolean true if the current format is text, false otherwise
    */
   public boolean isText() {
     // "txt" counts as both text and fixed width.
     return _format!=null && (_format.equals(TEXT) || _format.equals("tsv".toLowerCase()) || _format.equals("txt"));

   }

   /**
    * Determine if the current format is fixed width
    * @return boolean true if the current format is fixed width, false otherwise
    */
   public boolean isFixed() {
     return _format!=null && (_format.equals(FIXED) || _format.equals("txt".toLowerCase()));
   }

   /**
    * Determine if the current format is INSERT
    * @return boolean true if the current format is INSERT, false otherwise
    */
   public boolean isInsert() {
     return _format!=null && (_format.equals(INSERT) || _format.equals("sql".toLowerCase()));
   }

   /**
    * Determine if the current format is LOADER
    * @return boolean true if the current format is LOADER, false otherwise
    */
   public boolean isLoader() {
     return _format!=null && (_format.equals(LOADER) || _format.equals("ctl".toLowerCase()));
   }

   /**
    * Determine if the current format is Excel
    * @return boolean true if the current format is Excel, false otherwise
    */
   public boolean isExcel() {
     return _format!=null && (_format.equals(EXCEL) || _format.equals("xls".toLowerCase()));
   }

   /**
    * Determine if the current format is Excel 2003 or later
    * @return boolean true if the current format is Excel 2003 or later, false otherwise
    */
   public boolean isExcelX() {
     return _format!=null && (_format.equals(EXCELX) || _format.equals("xlsx".toLowerCase()));
   }
   
   /**
    * Determine if the current format is Hadoop Delimited
    * @return boolean true if the current format is Hadoop delimited, false otherwise
    */
   public boolean isHSV() {
     return _format!=null && _format.equals(HSV);
   }
   
   /**
    * Get the full list of formats for this instance
    * @return a String array containing all formats available for the instance
    */
   public abstract String[] getFormats();

   /**
    * Get the current format
    *
    * @return String
    */
   public String getFormat() {
      return _format;
   }

    /**
     * Set the format.
     * @param format
     */
   public void setFormat(final String format) {
     // A null format is ignored and leaves the previous format, formatter and options in place.
     if (format != null) {
       _format = format;
       // Usages below IMPORT_PREFERENCES (EXPORT_PREFERENCES, EXPORT_WIZARD, CART) get a result
       // formatter that also serves as the options. Import usages get a data reader instead.
       // Because this branches on _usage, constructors must set _usage before calling setFormat.
       if (_usage < IMPORT_PREFERENCES) {
         try {
           // Cleared first so that a lookup that throws falls through to the default below, rather
           // than keeping the previous format's formatter.
           _formatter = null;
           _formatter = FormatRegistry.getFormatter(_format);
         } catch (Exception e) {
           //Ignore - a default formatter is used below
         }
         if (_formatter == null) {
           // DATAPUMP gets its own formatter and every other unregistered name falls back to
           // CopyFormatter, so an export usage always ends with a formatter and options.
           if (_format.equals(DATAPUMP)) {
             _formatter = new DataPumpFormatter();
           } else {
             _formatter = new CopyFormatter();
           }
         }
         _options = _formatter;
       } else {
         // The reader is chosen by getReaderType, so formats it does not recognise get the "dsv"
         // reader.
         _options = (IImportFormatOptions)DataReaderRegistry.getReader(getReaderType());          
       }
        
     }

   }
   
   /**
    * isText claims "txt" before any other test. Fixed, insert, loader and other names fall through
    * to "dsv".
    */
   private String getReaderType() {
     if (isCsv()) {
       return "csv";
     }
     else if (isExcel()) {
       return "xls";        
     }
     else if (isExcelX()) {
       return "xlsx";        
     }
     else if (isText()) {
       return "tsv";        
     }
     else if (isHSV()) {
       return "hsv";        
     }
     return "dsv";        
   }

   /**
    * Determine if the current format supports header option
    * 
    * @return Boolean flag if header option is supported
    */
   public boolean isHeaderOptionSupported()
   {
     // Unlike isHeader, this assumes _options has been set and fails on null.
     return _options.isHeaderOptionSupported();
   }

  /**
   * Determine if header should be output
   * 
   * @return boolean true , if header should be output , false otherwise
   */
   public boolean isHeader()
   {
    if ( _options == null || !_options.isHeaderOptionSupported()) {
      return false;
    }
    return _header;
  }

   /**
    * Set the flag for header output
    * 
    * @param header boolean true to output header , false otherwise
    */
  public void isHeader( final boolean header )
  {
    if ( _options == null || !_options.isHeaderOptionSupported()) {
      return;
    }
    _header = header;
  }

  /**
  * Determine if the current format should display the DDL
  */
  public boolean getShowSchema() {
    return _showSchema;
  }

  /**
  * Flag to determine whether to display the DDL
  */
  public void setShowSchema(final boolean showSchema) {
    _showSchema = showSchema;
  }

  /**
   * Get the schema flag
   */
  public boolean getSchema() {
    return _schema;
  }

  /**
   * Set the schema flag
   */
  public void setSchema(final boolean schema) {
    _schema = schema;
  }

   /**
    * Get the current encoding.
    *
    * @return String
    */
   public String getEncoding()
   {
     return _encoding;
   }

   /**
    * Set the encoding.
    * @param encoding String the encoding to use for output
    */
   public void setEncoding( final String encoding ) {
     _encoding = encoding;
   }

   /**
    * Get the list of current enclosures for the left side of the enclosures
    * @return a Vector containing enclosures from a pre-defined list with the addition of the option that is currently being used
    */
   public Vector<String> getEnclosuresLeft()
   {
     // The list is rebuilt on every call. The current value is appended only when it is not
     // already a preset, so a custom value still appears as a choice. The preset order pairs with
     // getEnclosuresRight, which getEnclosureRightFromLeft relies on.
     _enclosuresLeft = new Vector<String>();
     _enclosuresLeft.add("\"");
     _enclosuresLeft.add("'");
     _enclosuresLeft.add("(");
     _enclosuresLeft.add("[");
     _enclosuresLeft.add("<");
     _enclosuresLeft.add( DataToolsResources.getString("NONE")  );
     if (_enclosuresLeft.contains(getEnclosureLeft())) {
       return _enclosuresLeft;
     }
     _enclosuresLeft.add(getEnclosureLeft());
     return _enclosuresLeft;
  }

   /**
    * Get the list of current enclosures for the right side of the enclosures
    * @return a Vector containing enclosures from a pre-defined list with the addition of the option that is currently being used
    */
  public Vector<String> getEnclosuresRight()
   {
     _enclosuresRight = new Vector<String>();
     _enclosuresRight.add("\"");
     _enclosuresRight.add("'");
     _enclosuresRight.add(")");
     _enclosuresRight.add("]");
     _enclosuresRight.add(">");
     _enclosuresRight.add( DataToolsResources.getString("NONE") );
     if (_enclosuresRight.contains(getEnclosureRight())) {
       return _enclosuresRight;
     }
     _enclosuresRight.add(getEnclosureRight());
     return _enclosuresRight;
  }

   /**
    * Get the list of current record terminators
    * @return a Vector containing record terminators from a pre-defined list with the addition of the option that is currently being used
    */
   public Vector<String> getRecordTerminators()
   {
     _recordTerminators = new Vector<String>();
     _recordTerminators.add( DataToolsResources.getString("PLATFORM_DEFAULT") );
     _recordTerminators.add( DataToolsResources.getString("ENV_DEFAULT") );
     _recordTerminators.add( DataToolsResources.getString("LF") );
     _recordTerminators.add( DataToolsResources.getString("CRLF")  );
     _recordTerminators.add( DataToolsResources.getString("CR")  );
     _recordTerminators.add( DataToolsResources.getString("TERM_OTHER") );
     // Compared with the raw _recTerm, even when the format does not support terminators.
     if (_recordTerminators.contains(_recTerm)) {
       return _recordTerminators;
     }
     _recordTerminators.add(_recTerm);
     return _recordTerminators;
  }

   /**
    * Get the list of current delimiters
    * @return a Vector containing delimiters from a pre-defined list with the addition of the option that is currently being used
    */
   public Vector<String> getDelimiters()
   {
     _delimiters = new Vector<String>();
     _delimiters.add(",");
     _delimiters.add("|");
     _delimiters.add(";");
     _delimiters.add(":");
     _delimiters.add( DataToolsResources.getString("TAB"  ) );
     _delimiters.add( DataToolsResources.getString("WHITESPACE"  ) );
     _delimiters.add( DataToolsResources.getString("SPACE"  ) );
     if (_delimiters.contains(getDelimiter())) {
       return _delimiters;
     }
     _delimiters.add(getDelimiter());
     return _delimiters;
  }

   /**
    * Get the current delimiter
    * @return String
    */
   public String getDelimiter()
   {
     if ( _options == null || !_options.isDelimiterSupported()) {
       return "";
     }
     return _delimiter;
   }

   /**
    * Get the current translated delimiter for displaying
    * @return String
    */
   public String getTranslatedDelimiter()
   {
     // Maps raw characters to their display labels; getDelimiterValue does the reverse. Two spaces
     // stand for WHITESPACE and one for SPACE.
     if (_delimiter == null || _delimiter.length() <= 0) {
       return _delimiter;
     }
     else {
       if (_delimiter.equals("\t")) {
         return  DataToolsResources.getString("TAB");
       }
       else if (_delimiter.equals("  ")) {
         return  DataToolsResources.getString("WHITESPACE");
       }
       else if (_delimiter.equals(" ")) {
         return  DataToolsResources.getString("SPACE");
       }
       else {
         return _delimiter;
       }
     }
   }

   /**
    * Get the current delimiter to be used for output
    * @return String
    */
   public String getDelimiterValue()
   {
     // Empty when the format has no delimiter option.
     String delimiter =this.getDelimiter();
    if (delimiter == null || delimiter.length() <= 0) {
      return delimiter;
    }
    else {
      if (delimiter.equals( DataToolsResources.getString("TAB"))) {
        delimiter =  "\t";
      }
      else if (delimiter.equals(DataToolsResources.getString("WHITESPACE"))) {
            delimiter =  "  ";
      }
      else if (delimiter.equals(DataToolsResources.getString("SPACE"))) {
        delimiter =  " ";
      }
      else {
        // Any other value may be in hex form, e.g. "X'7C'" becomes "|".
        delimiter =  convertHex(delimiter, this.getEncoding());   
      }
    }
    return delimiter;
  }

   /**
    * Translate the given delimiter to its string representation
    * @return String
    */
   public static String getDelimiterString(final String delimiter)
   {
     // Labels become their written forms: TAB becomes "X'09'", WHITESPACE the keyword and SPACE a
     // single space. A raw tab is escaped to the two characters \t. A null delimiter throws.
     String s1 = delimiter;
     if (s1.equals(DataToolsResources.getString("TAB"))) {
       s1 = "X'09'";
     }
     else if (s1.equals(DataToolsResources.getString("WHITESPACE"))) {
       s1 = "WHITESPACE";
     }
     else if (s1.equals(DataToolsResources.getString("SPACE"))) {
       s1 = " ";
     }
     if ( s1.equals("\t")) {
       return "\\t";
     }
     return s1;
   }

    /**
     * Determine if the given delimiter is the whitespace delimiter
     * @return boolean
     */
    public static boolean isDelimiterWhiteSpace(final String delimiter)
    {
      // True only for exactly two spaces, the raw form of the WHITESPACE label. Null throws.
      return (delimiter.length()>1 && delimiter.equals("  "));         
    }

   /**
    * Set the delimiter to be used.
    * @param delimiter String the delimiter to use for output, if the delimiter option is supported
    */
   public void setDelimiter(final String delimiter)
   {
         if ( _options == null || !_options.isDelimiterSupported()) {
           return;
         }
         _delimiter = delimiter;
   }

   /**
    * Is the current format using enclosures
    * @return boolean true if enclosures are supported and both enclosure values are non-empty
    */
   public boolean getEnclosures()
   {
     // The stored _enclosures flag plays no part here. Enclosures count as used whenever they are
     // supported and both resolved values are non-empty, and a right value of NONE resolves to the
     // left one.
     if ( _options == null || !_options.isEnclosuresSupported()) {
       return false;
     } else {
       if (getEnclosureLeftValue().length() == 0 || getEnclosureRightValue().length() == 0) {
    	  return false;
       }
       return true;
     }
   }

    /**
     * Get the left enclosure to be used for output
     * @return String representing the left enclosure
     */
    public String getEnclosureLeft()
    {
         if ( _options == null || !_options.isEnclosuresSupported()) {
              return "";
            }
            return _enclosureLeft;
    }

    /**
     * Get the left enclosure to be used for output without NONE option
     * @return String representing the left enclosure
     */
    public String getEnclosureLeftValue()
    {
        String enclosureLeft =this.getEnclosureLeft();
        // Null and the NONE label both mean no enclosure.
        if (enclosureLeft == null || enclosureLeft.equals( DataToolsResources.getString("NONE") ) ) {
          return "";
        } else {
            return convertHex(this.getEnclosureLeft(), this.getEncoding());
        }
    }
    
    /**
     * Set the left enclosure
     * @param enclosureLeft String representing the left enclosure to be used
     */
    public void setEnclosureLeft(final String enclosureLeft){
          if ( _options == null || !_options.isEnclosuresSupported()) {
            return;
          }
          _enclosureLeft = enclosureLeft;
    }

    /**
     * Get the right enclosure to be used for output as given
     * @return String the right enclosure
     */
    public String getEnclosureRight()
    {
        if ( _options == null || !_options.isEnclosuresSupported()) {
             return "";
            }
            return _enclosureRight;
    }
    
    /**
     * Pairs by index, so getEnclosuresLeft and getEnclosuresRight must both have been called
     * first; "(" maps to ")" and NONE to NONE. Returns null for a value not in the left list. An
     * appended custom left value maps to a custom right value only when both lists got one.
     */
    public String getEnclosureRightFromLeft(String enclosureLeft) {
      for (int i=0; i<_enclosuresLeft.size(); i++) {
        if (_enclosuresLeft.elementAt(i).equals(enclosureLeft)) {
          return _enclosuresRight.elementAt(i);
        }
      }
      return null;
    }
    

    /**
     * Get the right enclosure to be used for output without NONE option
     * @return String representing the right enclosure
     */
    public String getEnclosureRightValue()
    {
    	String enclosureRight = getEnclosureRight();
        // A right side of NONE, null or empty mirrors the left value, so left "\"" with right NONE
        // encloses with quotes on both sides.
        if (enclosureRight!= null && enclosureRight.equals( DataToolsResources.getString("NONE")) ) {
          return getEnclosureLeftValue();
        } else if ( enclosureRight !=null && enclosureRight.length()>0   ) {
            return convertHex(enclosureRight, this.getEncoding());
        } else {
          return getEnclosureLeftValue();
        }
    }

    /**
   * Set the right enclosure to be used for the CSV output format
   * @param enclosureRight String right enclosure to use
   */
  public void setEnclosureRight( final String enclosureRight )
    {
        if ( _options == null || !_options.isEnclosuresSupported()) {
            return;
           }
           _enclosureRight = enclosureRight;
    }

    /**
   * Is the right enclosure to be used for the CSV output format double
   * @return boolean representing if the right enclosure is doubled, false if enclosures are not supported
   */
    public boolean isEnclosureRightDouble()
    {
         if ( _options == null || !_options.isEnclosuresSupported()) {
              return false;
            }
            return _enclosureRightDouble;
    }

    /**
   * Set the right enclosure to be used for the CSV output format to be a doubled right enclosure
   * @param rightEnclosureDoubled boolean.
   */
    public void isEnclosureRightDouble( final boolean rightEnclosureDoubled )
    {
        if ( _options == null || !_options.isEnclosuresSupported()) {
            return;
           }
     _enclosureRightDouble = rightEnclosureDoubled;    }

   /**
   * Set the record terminator to be used for the CSV output format
   * @param recordTerminator String record terminator to use
   */
    public void setRecordTerminator(final String recordTerminator) {
        if ( _options == null || !_options.isLineTerminatorSupported()) {
            return;
           }
           _recTerm = recordTerminator;
   }

   /**
   * Get the record terminator to be used for the CSV output format.
   * Returns an empty string if the record terminator is not supported.
   * @return String record terminator
   */
   public String getRecordTerminator()
    {
         if ( _options == null || !_options.isLineTerminatorSupported()) {   
              return "";
            }
            return _recTerm;
    }

   /**
   * Get the escaped record terminator String for the given record terminator.
   * @return String record terminator
   */
   public static String getRecordTerminatorString(final String recordTerminatorI)
   {
    // Turns a terminator label or value into its escaped display form, e.g. the CRLF label becomes
    // the four characters \r\n. The LF, CRLF and CR tests accept these escaped forms, so the
    // output reads back. The STANDARD label yields the platform separator here, while
    // getRecordTerminatorValue yields CRLF for it.
    String s1 = "";
    String recordTerminator = recordTerminatorI;

    if (BaseDataFormat.isRecordTerminatorPlatform(recordTerminator)) {
      s1 =  System.getProperty("line.separator") ;
    }
    else if (BaseDataFormat.isRecordTerminatorEnvironment(recordTerminator)) {
      s1 =  getEnvTerminatorValue();
    }
    else if (BaseDataFormat.isRecordTerminatorStandard(recordTerminator)) {
      s1 =  System.getProperty("line.separator") ;
    }
    else if (BaseDataFormat.isRecordTerminatorCRLF(recordTerminator)) {
      s1 =  "\r\n";
    }
    else if (BaseDataFormat.isRecordTerminatorLF(recordTerminator)) {
      s1 =  "\n" ;
    }
    else if (BaseDataFormat.isRecordTerminatorCR(recordTerminator)) {
        s1 =  "\r";
    }              
    else {
    	s1 =  recordTerminator;
    }

    if (s1.equals( "\r")) {
      
      return "\\r";
    }
    else if (s1.equals( "\r\n")) {
      return "\\r\\n";
    }
    else if (s1.equals( "\n")) {
      return "\\n";
    }
    return s1;
   }

   /**
    * Get the value of the current record terminator to be used for the CSV output format
    * @return String record terminator
    */
   public String getRecordTerminatorValue()
   {
      return getRecordTerminatorValue(getRecordTerminator());
   }

   /**
    * Get the value of record terminator String to be used for the CSV output format.
    * @return String record terminator
    */
   public String getRecordTerminatorValue(String recordTerminatorI)
   {
     // Labels are tested first, then the escaped forms accepted by the LF, CRLF and CR tests.
     // Anything else is taken literally.
     String recordTerminator = recordTerminatorI;
     String s1 = "";

     if (isRecordTerminatorPlatform(recordTerminator)) {
       s1 =  System.getProperty("line.separator") ;
     }
     else if (isRecordTerminatorEnvironment(recordTerminator)) {
       s1 =  getEnvTerminatorValue();
     }
     else if (isRecordTerminatorStandard(recordTerminator)) {
       s1 =  "\r\n";
     }
     else if (isRecordTerminatorCRLF(recordTerminator)) {
       s1 =  "\r\n";
     }
     else if (isRecordTerminatorLF(recordTerminator)) {
       s1 =  "\n" ;
     }
     else if (isRecordTerminatorCR(recordTerminator)) {
       s1 =  "\r";
     }        
     else {
    	 s1 = recordTerminator;
     }
    
     // A custom terminator may be in hex form, e.g. "X'0D0A'" becomes CR LF.
     return convertHex(s1, this.getEncoding());
   }

   /**
   * Get the delimiter defined in hex to be used for output
   * @return String delimiter in native encoding format
   */
   private static String convertHex(String delimiter, String encoding)
   {
    // Only values of the form X'hh...' or x'hh...' longer than three characters are decoded;
    // anything else, including null, is returned as given. The "- 3" in len drops the leading X'
    // and the closing quote, so "X'09'" gives len 1 and "X'0D0A'" gives len 2.
    if (delimiter != null	&& delimiter.length() > 3 && (delimiter.substring( 0,  2).equals( "X'") 	|| delimiter.substring( 0,  2).equals( "x'") ) ) {
      String delimCkpt = "";
      try {
        
        int len = (delimiter.length() - 3) / 2;
        byte[] b = new byte[len];      
        String delimHexStr="";
        String s2 = "";
        int cursor =2;
        int i = 0;
        // Reads two hex digits per step and stops before the last character, which is taken to be
        // the closing quote. For "X'09'" the loop runs once, at cursor 2.
        while (cursor < delimiter.length() - 1) {
          delimHexStr = ""+delimiter.charAt(cursor);
          delimHexStr += delimiter.charAt(cursor+1);
          // A non-hex digit makes BigInteger throw, and the catch below then returns whatever was
          // decoded so far, or the input unchanged if nothing was.
          BigInteger big = new BigInteger(delimHexStr,16);
          int integer=big.intValue();
          s2 = (new Character((char) integer)).toString();
          
          // delimCkpt keeps each byte as one char. It is the result used when the encoded read
          // below yields nothing.
          delimCkpt+=s2;
          b[i] = big.byteValue();
          cursor+=2;
          i++;
        }
// need to run through this so that if they have unicode data e.g. xf2ce it will handle
        ByteArrayInputStream bais = new ByteArrayInputStream( b );
        InputStreamReader in = null;
        // This repeats the entry test above, so the encoded read always runs for input that
        // reaches here.
        if (isHexFormat(delimiter)) {
        	  // now to the conversion using encoding
        	  in = new InputStreamReader( bais, encoding != null ? encoding : "UTF8" );
        	  char[] c = new char[ len ];
        	  int bytesLen = in.read( c, 0, len );
        	  if (bytesLen != -1)	return new String( c, 0, bytesLen );
          }
        return delimCkpt;
      }
      catch( Exception e ) {
        // Empty only when no byte was decoded before the failure.
        if (delimCkpt == "") {
        	return delimiter;
        }
        return delimCkpt;
      }
    }
    return delimiter;
  }

  private static boolean isHexFormat( final String delimiter ) {
	    if (delimiter.length() > 3 
	        && (  delimiter.substring( 0,  2).equals( "X'" )	|| 
	        		delimiter.substring( 0,  2).equals( "x'" ) )
	    ) {
	      return true;
	    }
	    return false;
  }
  
   public static String getEnvTerminatorValue()
   {
    String s1;
    // Outside the running IDE there are no environment options, so the platform separator is used.
    // Codes 1, 2 and 3 select CRLF, LF and CR, and any other code falls back to the platform
    // separator.
    if (Ide.isRunning()) {
      final EnvironOptions environOptions = (EnvironOptions)Ide.getSettings().getData("environment-options");
      final int lineTerminator = environOptions.getLineTerminator();
      if (lineTerminator == 1) {
        s1 =  "\r\n";
       } else if (lineTerminator == 3) {
          s1 =  "\r";
       } else if (lineTerminator == 2) {
          s1 =  "\n";
      }
      else {
        s1 =  System.getProperty("line.separator");
      }
    }
    else {
      s1 =  System.getProperty("line.separator");
    }
    return s1;
  }

   /**
    * Determine if record terminator is standard
    * @return true if the record terminator is standard
    */
   public static boolean isRecordTerminatorStandard(final String recordTerminator)
   {
  	if (recordTerminator == null) return false;
  	return recordTerminator.equals( DataToolsResources.getString("STANDARD") );
   }

  /**
   * Determine if record terminator is platform.
   * @return true if the record terminator is platform.
   */
   public static boolean isRecordTerminatorPlatform(final String recordTerminator)
   {
  	if (recordTerminator == null) return false;
  	return recordTerminator.equals( DataToolsResources.getString("PLATFORM_DEFAULT") );
   }

   /**
    * Determine if record terminator is environment
    * @return true if the record terminator is environment
    */
    public static boolean isRecordTerminatorEnvironment(final String recordTerminator)
    {
     if (recordTerminator == null) return false;
  	return recordTerminator.equals(  DataToolsResources.getString("ENV_DEFAULT") );
    }

    /**
     * Determine if record terminator is terminator other,
     * @return true if the record terminator is other.
     */
   public static boolean isRecordTerminatorOther(final String recordTerminator)
   {
    if (recordTerminator == null) return false;
  	return recordTerminator.equals(  DataToolsResources.getString("TERM_OTHER") );
   }

   /**
    * Determine if record terminator is Import Default,
    * @return true if the record terminator is undetermined
    */
  public static boolean isRecordTerminatorImportDefault(final String recordTerminator)
  {
   if (recordTerminator == null) return false;
 	return recordTerminator.equals(  DataToolsResources.getString("FILE_FORMAT_DEFAULT") );
  }

  /**
   * Determine if record terminator is Import file,
   * @return true if the record terminator is from the file
   */
 public static boolean isRecordTerminatorImportFile(final String recordTerminator)
 {
  if (recordTerminator == null) return false;
	return recordTerminator.equals(  DataToolsResources.getString("IMPORT_FILE") );
 }

  /**
   * Determine if record terminator is LF,
   * @return true if the record terminator was a LF
   */
  public static boolean isRecordTerminatorLF(final String recordTerminator)
  {
  	if (recordTerminator == null) return false;
  	if (recordTerminator.equals(DataToolsResources.getString("LF") )) {
      return true;
    }
  	// Also accepts the escaped two-character form that getRecordTerminatorString produces.
  	return recordTerminator.equals(  "\\n" );
  }

  /**
   * Determine if record terminator is CRLF,
   * @return true if the record terminator was a CRLF
   */
 	public static boolean isRecordTerminatorCRLF(final String recordTerminator)
    {
  	   if (recordTerminator == null) return false;
  	   if (recordTerminator.equals(DataToolsResources.getString("CRLF") )	) {
       return true;
       }
       return recordTerminator.equals(  "\\r\\n" );
    }

  /**
   * Determine if record terminator is CR,
   * @return true if the record terminator was a CR
   */
    public static boolean isRecordTerminatorCR(final String recordTerminator)
    {
  	   if (recordTerminator == null) return false;

  	   if (recordTerminator.equals(DataToolsResources.getString("CR")	)) {
         return true;
       }
  	   return recordTerminator.equals(  "\\r" );
    }

    /**
   * Translate the delimiter to a value for the config
   * @param delimiter to be translated, if needed
   * @return String translated delimiter
   */
  public static String getDelimiterForConfigValue(final String delimiter)
  {
     // Labels come from resources, so the config keeps fixed keywords that still match when the
     // labels differ; getDelimiterFromConfigValue maps them back. A null delimiter is stored as a
     // comma.
     if (delimiter == null) return ",";
     if (delimiter.equals( DataToolsResources.getString("TAB"  ) )) {
       return "TAB";
     }
     if (delimiter.equals( DataToolsResources.getString("SPACE"  ) )) {
       return "SPACE";
     }
     if (delimiter.equals( DataToolsResources.getString("WHITESPACE"  ) )) {
       return "WHITESPACE";
     }
     return delimiter;
  }

  /**
   * Translate the delimiter from a value for the config
   * @param delimiter to be translated, if needed
   * @return String translated delimiter
   */
  public static String getDelimiterFromConfigValue(final String delimiter)
  {
  	if (delimiter == null) return  DataToolsResources.getString(",") ;
     if (delimiter.equals( "TAB")) {
       return  DataToolsResources.getString("TAB") ;
     }
     if (delimiter.equals( "SPACE")) {
       return  DataToolsResources.getString("SPACE") ;
     }
     if (delimiter.equals( "WHITESPACE")) {
         return  DataToolsResources.getString("WHITESPACE") ;
       }
     return delimiter;
  }

  /**
   * Translate the enclosure to a value for the config
   * @param enclosure to be translated, if needed
   * @return String translated enclosure
   */
  public static String getEnclosureForConfigValue(final String enclosure)
  {
    // NONE is stored as a fixed keyword, and null is treated as NONE.
    if (enclosure == null) return "NONE";
    if (enclosure.equals(  DataToolsResources.getString("NONE") )) {
       return "NONE";
      }
     return enclosure;
  }

  /**
   * Translate the enclosure from a value for the config
   * @param enclosure to be translated, if needed
   * @return String translated enclosure
   */
  public static String getEnclosureFromConfigValue(final String enclosure)
  {
  	if (enclosure == null) return  DataToolsResources.getString("NONE") ;
     if (enclosure.equals(  "NONE" )) {
         return  DataToolsResources.getString("NONE") ;
      }
     return enclosure;
  }

  /**
   * Translate the record terminator to a value for the config
   * @param recordTerminator to be translated, if needed
   * @return String translated recordTerminator
   */
  public static String getRecordTerminatorForConfigValue(final String recordTerminator)
  {
      // A null terminator is stored as PLATFORM_DEFAULT. LF, CRLF and CR also match their escaped
      // forms, so "\n" is stored as "LF". Unmatched values are stored as given.
      if (recordTerminator == null) return "PLATFORM_DEFAULT";
    if (isRecordTerminatorPlatform(recordTerminator)) {
      return "PLATFORM_DEFAULT";
    }
    if (isRecordTerminatorEnvironment(recordTerminator)) {
      return "ENV_DEFAULT";
    }
    if (isRecordTerminatorStandard(recordTerminator)) {
      return "STANDARD";
    }
    if (isRecordTerminatorImportDefault(recordTerminator)) {
      return "FILE_FORMAT_DEFAULT";
    }
    if (isRecordTerminatorImportFile(recordTerminator)) {
      return "IMPORT_FILE";
    }
    if (isRecordTerminatorLF(recordTerminator)) {
      return "LF";
    }
    if (isRecordTerminatorCRLF(recordTerminator)) {
      return "CRLF";
    }
    if (isRecordTerminatorCR(recordTerminator)) {
      return "CR";
    }
    if (isRecordTerminatorOther(recordTerminator)) {
      return "TERM_OTHER";
    }
    return recordTerminator;
}

  /**
   * Translate record terminator from a value for the config
   * @param recordTerminator to be translated, if needed
   * @return String translated record terminator
   */
  public static String getRecordTerminatorFromConfigValue(final String recordTerminator)
  {
  	// Reverses getRecordTerminatorForConfigValue. A missing value becomes the PLATFORM_DEFAULT
  	// label.
  	if (recordTerminator == null) return  DataToolsResources.getString("PLATFORM_DEFAULT") ;
  	if (recordTerminator.equals( "PLATFORM_DEFAULT")) {
       return  DataToolsResources.getString("PLATFORM_DEFAULT") ;
    }
  	if (recordTerminator.equals( "ENV_DEFAULT")) {
       return  DataToolsResources.getString("ENV_DEFAULT") ;
    }
  	if (recordTerminator.equals( "STANDARD")) {
       return  DataToolsResources.getString("STANDARD") ;
    }
  	if (recordTerminator.equals( "FILE_FORMAT_DEFAULT")) {
       return  DataToolsResources.getString("FILE_FORMAT_DEFAULT") ;
    }
  	if (recordTerminator.equals( "IMPORT_FILE")) {
       return  DataToolsResources.getString("IMPORT_FILE") ;
    }
  	if (recordTerminator.equals( "LF")) {
       return  DataToolsResources.getString("LF") ;
    }
  	if (recordTerminator.equals( "CRLF")) {
       return  DataToolsResources.getString("CRLF") ;
  			   }
  	if (recordTerminator.equals( "CR")) {
       return  DataToolsResources.getString("CR") ;
			   }
  	if (recordTerminator.equals( "TERM_OTHER")) {
       return  DataToolsResources.getString("TERM_OTHER") ;
			   }
     return recordTerminator;
  }
  /**
  * Single quote the input parameter
  * @param originalValue value to be quoted
  * @return String quoted value
  */
  public static String singleQuote(final String originalValue) {
    // Hex values already carry their quotes and are returned unchanged; "," becomes "','". Null
    // input throws.
    if (isHexFormat(originalValue)){
    	return originalValue;
    }
    return("'" + originalValue + "'");
  }
  
  /**
  * Use the stored properties to set the format options
  */
  protected void initConfigOptions(IStorage storage) {
    // Requires _options to be set, so setFormat must have run. Missing entries default to header
    // on, enclosures off and right enclosure doubled.
    if (_options.isHeaderOptionSupported()) {
      Boolean choice = storage.getBoolean( _options.getHeaderConfigKey());
      isHeader(choice!=null?choice.booleanValue():true );
    }
    if (_options.isDelimiterSupported()) {
      if (_options.isDelimiterConfigurable()) {
        final String stringConfig = storage.getString( _options.getDelimiterConfigKey());
        // Written directly rather than through setDelimiter, whose support check the enclosing
        // test has already made.
        _delimiter = getDelimiterFromConfigValue(stringConfig);    
     }
      else {
        // Non-configurable formats always take the options' default, whatever is stored.
        _delimiter = _options.getDefaultDelimiter();
      }
    }
    if (_options.isEnclosuresSupported()) {
      Boolean choice = storage.getBoolean( _options.getEnclosuresConfigKey());
      this._enclosures = choice!=null?choice.booleanValue():false;
      String stringConfig = getEnclosureFromConfigValue(storage.getString( _options.getEnclosureLeftConfigKey()));
      _enclosureLeft = stringConfig;
      stringConfig = getEnclosureFromConfigValue(storage.getString( _options.getEnclosureRightConfigKey()));
      _enclosureRight = stringConfig;
        choice = storage.getBoolean( _options.getEnclosureRightDoubleConfigKey());
        this.isEnclosureRightDouble(choice!=null?choice.booleanValue():true);
    }
    if (_options.isLineTerminatorSupported()) {
      String stringConfig = getRecordTerminatorFromConfigValue(storage.getString( _options.getLineTerminatorConfigKey()));
      _recTerm = stringConfig;
      // Import usages replace a missing or empty terminator with STANDARD.
      if (_usage == IMPORT_WIZARD || _usage == IMPORT_PREFERENCES) {
        if (_recTerm == null || _recTerm.length() == 0 ||  _recTerm == DataToolsResources.getString("ENV_DEFAULT") || _recTerm == DataToolsResources.getString("PLATFORM_DEFAULT")) {
          _recTerm = DataToolsResources.getString("STANDARD");
        }
      }
     else {
       // A null entry has already become the PLATFORM_DEFAULT label above, so this mainly catches
       // an empty stored string.
       if (_recTerm == null || _recTerm.length() == 0) {
         _recTerm = DataToolsResources.getString("ENV_DEFAULT");
       }
     }
   }
 }
  
  /**
  * Save the options to the storage
  */
  public void saveFormatPreferences(TraversableContext context) {
    saveFormatPreferences(DBConfig.getInstance(context));
  }

  /**
  * Save the options to the storage
  */
  public void saveFormatPreferences(IConfig storage) {
          // Writes the fields rather than the gated getters and mirrors initConfigOptions key by
          // key, so saving and reloading restores the same settings. Requires _options to be set.
          if (_options.isHeaderOptionSupported()) {
            storage.putBoolean( _options.getHeaderConfigKey(), this._header);
          }
          if (_options.isDelimiterSupported()) {
            if ( _options.isDelimiterConfigurable() ) {
              // Only configurable delimiters are stored, matching initConfigOptions, which ignores
              // the stored value otherwise.
              storage.putString( _options.getDelimiterConfigKey(), getDelimiterForConfigValue(_delimiter));
            }
          }
          if ( _options.isEnclosuresSupported() ) {
              storage.putBoolean( _options.getEnclosuresConfigKey(), this._enclosures);
              storage.putString( _options.getEnclosureLeftConfigKey(), BaseDataFormat.getEnclosureForConfigValue(_enclosureLeft));
              storage.putString( _options.getEnclosureRightConfigKey(), BaseDataFormat.getEnclosureForConfigValue(_enclosureRight));
              storage.putBoolean( _options.getEnclosureRightDoubleConfigKey(), this._enclosureRightDouble);
          }
          if (_options.isLineTerminatorSupported() ) {
            storage.putString( _options.getLineTerminatorConfigKey(), BaseDataFormat.getRecordTerminatorForConfigValue(_recTerm));
          }           
  }

  public abstract void saveBasicPreferences(TraversableContext context);

  protected abstract void initFormat();
  
}
