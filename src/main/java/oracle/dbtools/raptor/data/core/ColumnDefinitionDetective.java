package oracle.dbtools.raptor.data.core;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.raptor.data.core.DataType;
import oracle.dbtools.raptor.data.validators.DateValidator;

/*
 * Attempts to guess the column type from sample data:
 * NUMBER, a temporal type with a matching format mask,
 * or VARCHAR2 as the fallback.
 */
public class ColumnDefinitionDetective {

    /**
     * Matches a whole value such as "ftp:" or "mailto:", a lowercase scheme followed by a colon.
     * Such a value would otherwise reach the date tests because of its ':'.
     */
    private static Pattern _uriPattern =
      Pattern.compile("^[a-z0-9-\\.\\+]{2,10}:$");
    private NumberFormat _fmt;
    private Locale _locale;

    private DateValidator _dateValidator = new DateValidator();

    public ColumnDefinitionDetective() {
        this(null, null);
    }


    /**
     * A null locale means the JVM default locale, and the date validator keeps its own locale.
     * decSep replaces only the decimal separator; grouping stays as the locale defines it.
     */
    public ColumnDefinitionDetective(Locale locale, Character decSep) {
        _locale = locale;
        if (locale != null) {
            _fmt = (DecimalFormat) DecimalFormat.getInstance(_locale);
        _dateValidator.setLocale(locale);
        } else
            _fmt = (DecimalFormat) DecimalFormat.getInstance();
        if (decSep != null && _fmt instanceof DecimalFormat) {
            DecimalFormatSymbols dfs =
                ((DecimalFormat)_fmt).getDecimalFormatSymbols();
            dfs.setDecimalSeparator(decSep);
            ((DecimalFormat)_fmt).setDecimalFormatSymbols(dfs);
        }
    }
    
	/**
	 * These arrays are used only by detectFormat. isTemporal always tests the static DATE_MASKS
	 * and TIMESTAMP_MASKS.
	 */
	public void setMasks(String[] dateMasks, String[] timeStampMasks,
			String[] timestamptzMasks) {
		_dateMasks = dateMasks;
		_timestampMasks = timeStampMasks;
		_timestamptzMasks = timestamptzMasks;
	}
    
    /**
	 * Searches the List, and attempts to determine the type of the field's
	 * column based upon the list's values. The detected type, precision and
	 * scale are set on the column and recorded on the field.
	 * 
	 * @param list
	 *            List<Object[]> of data.
	 * @param field
	 *            the field whose column is being examined.
	 * @param hasHeader
	 *            whether the first row of the list is a header.
	 */
    public void detect(List<Object[]> list, LoadField field, boolean hasHeader) {
    	// init. DataType to number.
        boolean isNumber = true;
        boolean isDate = true;
        int maxPrecision = 0;
        Column column = field.getColumn();
        int colId = field.getColumn().getSourceColID();
        Column tempCol = new Column();
        tempCol.setSourceColID(column.getSourceColID());
        int originalPrecision = column.getPrecision();
        // A nonzero preset precision is restored whenever the column ends up as neither number nor
        // date.
        boolean isMaxPrecision = column.getPrecision() != 0;
        boolean header = hasHeader;
        // Clears the cached temporal type and mask index left by a previous column.
        temporalInit();
        column.setPrecision(0);
        // Scanning stops early only when the type is settled as text and the precision will be
        // restored anyway. Otherwise every row is read to find the longest value.
        for (Iterator iter = list.iterator();
          iter.hasNext() && (isNumber || isDate || !isMaxPrecision);
             ) {
            // The temporary column is reset for each row so one row's number result cannot leak
            // into the next.
            tempCol.setPrecision(0);
            tempCol.setScale(0);
            tempCol.setFormat("");

            if (header) {
                iter.next(); // Skip the header
                header = false;
            } else {
                String value;
                Object[] row = (Object[])iter.next();
                if (colId < row.length && row[colId] != null)
                    value = row[colId].toString();
                else
                    value = null;

                if (value != null && value.length() > 0) {
                	// If it's a number check precision and scale on temp. col.
                    if (isNumber && isNumber(value, tempCol, true)) {
                    	// Track the largest count of integer digits and the largest scale
                    	if (tempCol.getPrecision() - tempCol.getScale() > column.getPrecision() - column.getScale()) {
                    		if (maxPrecision < tempCol.getPrecision() - tempCol.getScale()) {
                    			maxPrecision = tempCol.getPrecision() - tempCol.getScale();
                    		}
                    	}
                    	
                    	if (column.getScale() < tempCol.getScale()) {
                    		column.setScale(tempCol.getScale());
                      }
                    } else {
                      isNumber = false;
                      // From the first non-numeric value on, precision tracks the longest value
                      // seen.
                      if (column.getPrecision() < value.length())
                          column.setPrecision(value.length());
                    }                	
                    // if it's not a number and is a date, then, check format.
					if (!isNumber && isDate && isTemporal(value, tempCol, list, hasHeader)) {
					} else {
						isDate = false;
					}
                } 
            }
         
            if(!isNumber && !isDate && isMaxPrecision) {
            	column.setPrecision(originalPrecision);
            }
        }

        // if it's a number then,
        if (isNumber) {
        	column.setPrecision(maxPrecision + column.getScale());
            // Reached only when no row had a non-empty value; such a column falls back to
            // VARCHAR2.
            if (column.getPrecision() == 0 && column.getScale() == 0) {
                isNumber = false;
            }
        }

        // set the categoryType.
        if (isNumber) {
            column.setType(DataType.NUMBER.toString());
        } else if (isDate && tempCol.getType() != null) {
            column.setType(tempCol.getType());
            column.setFormat(_format);
        } else {
            column.setType(DataType.VARCHAR2.toString());
            column.setScale(0);
            if(isMaxPrecision){
            	column.setPrecision(originalPrecision);            	
            }
        }

        field.setDetectedType(column.getType());
        field.setDetectedPrecision(column.getPrecision());
        field.setDetectedScale(column.getScale());
    }
	
	/**
	 * Detects the correct format for the provided temporal column. Searches
	 * the List for the first mask of the column's type that is valid for all
	 * of the column's values and sets it on the column. If none is found the
	 * column keeps its original format.
	 * 
	 * @param list
	 *            List<Object[]> of data.
	 * @param col
	 *            the column whose format is detected.
	 * @param hasHeader
	 *            whether the first row of the list is a header.
	 */
    public void detectFormat(List<Object[]> list, Column col, boolean hasHeader) {
        // The original format is restored when no mask fits every value. findValidFormat
        // overwrites the format while probing.
        boolean header = hasHeader;
        String format = col.getFormat();

        temporalInit();
        int colId = col.getSourceColID();
        String[] masks = null;
        Iterator iter = list.iterator();
        
        if(col.getType().equals(DataType.DATE.toString())) {
            masks =_dateMasks;
        } else if(col.getType().equals(DataType.TIMESTAMP.toString())) {
            masks =_timestampMasks;
        } else if(col.getType().equals(DataType.TIMESTAMPTZ.toString())) {
            masks =_timestamptzMasks;
        } else if(col.getType().equals(DataType.TIMESTAMPLTZ.toString())) {
            masks =_timestampMasks;
        } else {
        	return;
        }

        // Search for the first format that works for all the column values
        int formatIndex = 0;
        
        // Only the first non-null value proposes candidate masks. The inner loop ends either by
        // returning or with formatIndex at -1, so later rows only serve the check in
        // isFormatValid.
        while (iter.hasNext()) {
            if (formatIndex == -1)
                break;
            if(header) {
                iter.next();
                header = false;
                continue;
            }

            Object[] row = (Object[])iter.next();

            if(colId < row.length && row[colId] != null) {
                String thisVal = row[colId].toString();
                // Start the format validation over
                while (formatIndex != -1) {
                    formatIndex = findValidFormat(thisVal, col, masks, formatIndex);
                    if(formatIndex != -1) {
                        col.setFormat(masks[formatIndex]);

                        // All Values must be valid with this format for it to work for this column
                        if (isFormatValid(list, col, hasHeader)) {
                            return;
                        }
                        formatIndex++;
                        if(formatIndex >= masks.length) {
                            formatIndex = -1;
                            col.setFormat(format);
                        }
                    }
                }
            }
        }
        col.setFormat(format);
    }
    
    /**
     * Checks whether the specified value is a formatted number. Will provide
     * the resulting precision and scale. i.e. 1,001.01, this would have
     * a precision of 6 and scale of 2.
     *
     * @param value
     * @param col Column to fill the precision and scale values.
     * @param ignoreStartingZero reject integers with a leading zero.
     * @return True if the value is a formatted number, else false
     */
    public boolean isNumber(String value, Column col, boolean ignoreStartingZero) {
        String actual = "";
        try {
            // Try to parse this as a digit
                
                ParsePosition pos = new ParsePosition(0);
            // With a ParsePosition, parse returns null instead of throwing when nothing can be
            // read from the start.
            Number val = _fmt.parse(value.toString(), pos);
            
            if(val == null) {
                return false;
            }
                // Double.toString switches to exponent form from 10^7 upward. For example,
                // 12345678 becomes "1.2345678E7", which BigDecimal reads as precision 8, scale 0.
                actual = val.doubleValue() + "";
            // The whole value must have been consumed by the parser
            if(pos.getIndex() < value.length())
                return false;
            
            // Makes whole numbers get scale 0: "42" becomes 42.0, then "42", giving precision 2
            // and scale 0.
            if (actual.endsWith(".0")) {
                actual = actual.substring(0, actual.length() - 2);
            }
            BigDecimal big = new BigDecimal(actual);
            // Rejects integers written with a leading zero, such as "007", whose zeros a NUMBER
            // would drop. "0" alone and "0.5" still pass.
            if(ignoreStartingZero &&
                big.scale() == 0 && value.length() > 1 && Character.isDigit(value.charAt(1)) && value.startsWith("0"))
                return false;
            // The column is changed only when the value is accepted.
            col.setType(DataType.NUMBER.toString());
            col.setPrecision(big.precision());
            col.setScale(big.scale());

        } catch (Exception ex) {
            // Includes infinite or NaN results, which BigDecimal cannot read.
            return false;
        }
                
        return actual.length() != 0;
    }

	/**
	 * Masks are tried in array order and the first one valid for all values wins. An ambiguous
	 * value such as 01/02/2020 therefore takes MM/DD/RRRR before DD/MM/YYYY.
	 */
	public static final String[] DATE_MASKS =
	{
		"DD-MON-RR",
		"RRRR-MM-DD",
		"RR-MM-DD",
		"RRRR-MON-DD",
		"RR-MON-DD",
		"YYYY-MM-DD",
		"YY-MM-DD",
		"YYYY-MON-DD",
		"YY-MON-DD",
		"YYYY-MM-DD:HH24:MI:SS",
		"YYYY-MM-DD HH24:MI:SS",
		"MM/DD/RRRR",
		"MM/DD/YY",
		"MM/DD/YYYY",
		"MONTH DD, YYYY",
		"DD/MM/YYYY",
        "Day, Month, RRRR"
	};

	public static final String[] TIMESTAMP_MASKS =
	{
		"YYYY-MM-DD HH24:MI:SS.FF",
		"YYYY-MM-DD:HH24:MI:SS.FF",
		"YYYY-MM-DD HH24:MI:SS",
		"YYYY-MM-DD:HH24:MI:SS"
	};

	public static final String[] TIMESTAMPTZ_MASKS =
	{
		"YYYY-MM-DD HH24:MI:SS.FF TZH:TZM",
		"YYYY-MM-DD HH24:MI:SS.FF TZR"
	};
    
    /**
     * Defaults are the shared static arrays; setMasks replaces the references.
     */
    String[] _dateMasks = DATE_MASKS;
    String[] _timestampMasks = TIMESTAMP_MASKS;
    String[] _timestamptzMasks = TIMESTAMPTZ_MASKS;
    String _temporalType;
    int _formatIndex;
    String _format;
       
      /**
       * Must run before each new column is scanned. detect and detectFormat both call it first.
       */
      public void temporalInit() {
        _formatIndex = 0;
        _temporalType = null;
        _format = null;
      }
      
    /**
     * Checks whether the value is a date or timestamp. Values that look like
     * a URI scheme are rejected. Values containing - / , or : are tested
     * against the DATE masks, values containing : also against the TIMESTAMP
     * masks; a mask is accepted only if it is valid for all values of the
     * column. Once a temporal type has been found it is reused for later values.
     *    
     * @param value String value to test
     * @param col Column to fill with the detected type and format.
     * @param list list of values to check the format against
     * @param hasHeader Boolean whether the list has a header.
     * 
     * @return True if the value is temporal, else false
     */
    public boolean isTemporal(String value, Column col, List<Object[]> list, boolean hasHeader) {
        try {
            if(_uriPattern.matcher(value).find())
                return false;
           boolean hasTime = false;
            // Once a type and mask are found, later values reuse them without further checks,
            // because isFormatValid already tested every row.
            if(_temporalType == null) {
                // deterim if it has time
                if(value.contains(":"))
                    hasTime = true;

                // A value with none of - / , : is never treated as temporal.
                if(value.contains("-") || value.contains("/") || value.contains(",") || hasTime ) {
                    // _formatIndex survives between calls in one detect pass, so a mask rejected
                    // for an earlier value is not tried again. The loop ends only by returning
                    // true or with _formatIndex at -1.
                    while (_formatIndex != -1) {  
                        // The validator checks against the column's type, so the type is set
                        // before any mask is tried.
                        _temporalType = DataType.DATE.toString();
                        col.setType(_temporalType);
                        _formatIndex = findValidFormat(value, col, DATE_MASKS, _formatIndex);
                        if(_formatIndex != -1) {
                            col.setType(_temporalType);
                            _format= DATE_MASKS[_formatIndex];
                            col.setFormat(_format);
                            if(isFormatValid(list, col, hasHeader)) {
                                return true;
                            }
                            _formatIndex ++;
                            if (_formatIndex >= DATE_MASKS.length) {
                                _formatIndex = -1;
                            }
                        }
                    }
                }
                if(hasTime) {
                    _formatIndex = 0;
                    while (_formatIndex != -1) {
                        _temporalType = DataType.TIMESTAMP.toString();
                        col.setType(_temporalType);
                        _formatIndex = findValidFormat(value, col, TIMESTAMP_MASKS, _formatIndex);
                        if(_formatIndex != -1) {
                            col.setType(_temporalType);
                            _format= TIMESTAMP_MASKS[_formatIndex];
                            col.setFormat(_format);
                            if(isFormatValid(list, col, hasHeader)) {
                                return true;
                            }
                            _formatIndex ++;
                            if (_formatIndex >= TIMESTAMP_MASKS.length) {
                                _formatIndex = -1;
                            }
                        }
                    } 
                    return false;
                } else {
                    return false;
                }
            } else {
                col.setType(_temporalType);
                col.setFormat(_format);
                return true;
            }
        } catch (Exception ex) {
                return false;
        }
    }
    
    /**
     * Tests each column in the provided list to determine if the column's
     * format is valid.  If any of the values fail the format verification the format
     * is considered invalid.
     *  
     * @param list list of values to check
     * @param col Column the indexes the column from the list to check.
     * @param hasHeader Boolean whether column list has a header.
     * @return true if all values in the column on the provided list succeeds the format
     *        check otherwise false.
     */
    public  boolean isFormatValid(List<Object[]> list, Column col, boolean hasHeader) {
        boolean isValid = true;
        boolean header = hasHeader;
        Iterator iter = list.iterator();
        String thisVal;
        int colId = col.getSourceColID();
        int digitCount = -1;
        // Header and cells that are null or past the row end are skipped, so a column of only
        // nulls passes.
        while(iter.hasNext()) {
            if(header) {
                iter.next();
                header = false;
            } else {
                Object[] row = (Object[])iter.next();
                if(colId < row.length && row[colId] != null) {
                    thisVal = row[colId].toString();
                } else {
                    continue;
                }
                if(!_dateValidator.validateData(col, thisVal)) {
                    isValid = false;
                }
            }
        }
        return isValid;
    }
    
    /**
     * Tests each format in the format array and pings each value to determine
     * if the value has the appropriate format.  If the value does not match any of the
     * formats return -1 as the index
     * 
     * @param value  value to virify the format
     * @param col Column whose type(NUMBER|DATE|) is part of the test
     * @param formats String[] format used to test for the given format type
     * @return index where the format of this value is valid
     */
    public int findValidFormat(String value, Column col, String[] formats) {
        int formatIndex = 0;
        for (String format : formats) {
            // Side effect: the column keeps the matching mask, or the last one tried.
            col.setFormat(format);

            if(_dateValidator.validateData(col, value))  {
                return formatIndex;
            }
            formatIndex++;
        }
        return -1;
    }
    
    /**
     * Tests each format in the format array, starting at the given index, to
     * determine if the value has the appropriate format.  If the value does not
     * match any of the formats return -1 as the index
     * 
     * @param value  value to virify the format
     * @param col Column whose type(NUMBER|DATE|) is part of the test
     * @param formats String[] format used to test for the given format type
     * @param lastFormatIndex index of the first format to test
     * @return index where the format of this value is valid
     */
    public int findValidFormat(String value, Column col, String[] formats, int lastFormatIndex) {
        int formatIndex = lastFormatIndex;
        // A start index at or past the array end returns -1 at once.
        while (formatIndex < formats.length) {
            col.setFormat(formats[formatIndex]);

            if(_dateValidator.validateData(col, value))  {
                return formatIndex;
            }
            formatIndex++;
        }
        return -1;
    }
    
    /**
     * category must be non-null. Categories not listed return precision unchanged.
     */
    public static int getRoundedPrecision(int precision, String category) {
        // Can have additional precision on a char
        if (category.equals(DataType.VARCHAR2.toString()) || category.equals(DataType.NVARCHAR2.toString())) {
            // The ranges overlap; 0–25 is tested first, so 17–25 give 26 and 128 covers 26–100.
            // For example, 30 gives 128 and 150 gives 256. Anything above 1500, or negative, gives
            // 4000.
            if (isBetween(precision, 0, 25)) {
                return 26;
            }
            if (isBetween(precision, 17, 100)) {
                return 128;
            }
            if (isBetween(precision, 101, 200)) {
                return 256;
            }
            if (isBetween(precision, 201, 1000)) {
                return 1024;
            }
            if(isBetween(precision, 1001, 1500)) {
                return 2048;
            }
            return 4000;
        }

        if (category.equals(DataType.CHAR.toString()) || category.equals(DataType.NCHAR.toString())) {
            if (isBetween(precision, 0, 25)) {
                return 26;
            }
            if (isBetween(precision, 17, 100)) {
                return 128;
            }
            if (isBetween(precision, 101, 200)) {
                return 256;
            }
            if (isBetween(precision, 201, 1000)) {
                return 1024;
            }
            // CHAR and NCHAR above 1000, or negative, give 2000.
            return 2000;
        }

        // Can have additional precision on a number
        if (category.equals(DataType.NUMBER.toString())) {
            // For example, 10 gives 12. From 36 upward the result is capped at 38.
            return precision < 36 ? precision + 2 : 38;
        }

        // Can have additional precision on a float
        if (category.equals(DataType.FLOAT.toString())) {
            // From 124 upward the result is capped at 126.
            return precision < 124 ? precision + 2 : 126;
        }

        return precision;
    }

    
    /**
     * NUMBER and FLOAT always get their maximum. Character types get theirs only when precision is
     * 0.
     */
    public static int getDefaultPrecision(int precision, String category) {
        if (precision == 0) {
            if (category.equals(DataType.VARCHAR2.toString()) || category.equals(DataType.NVARCHAR2.toString()))
                return 4000;
            if (category.equals(DataType.CHAR.toString()) || category.equals(DataType.NCHAR.toString())) {
                return 2000;
            }
        }

        if (category.equals(DataType.NUMBER.toString())) {
            return 38;
        }


        if (category.equals(DataType.FLOAT.toString())) {
            return 126;
        }
        return precision;
    }

    /**
     * Upper bound per category. Categories not listed return precision unchanged.
     */
    public static int getMaxPrecision(int precision, String category) {
        if (category.equals(DataType.VARCHAR2.toString()) || 
            category.equals(DataType.NVARCHAR2.toString())
            ) {
            return 4000;
        }

        if (category.equals(DataType.NUMBER.toString())) {
            return 38;
        }

        if (category.equals(DataType.FLOAT.toString())) {
            return 126;
        }

        if (category.equals(DataType.CHAR.toString()) || category.equals(DataType.NCHAR.toString())) {
            return 2000;
        }
        return precision;
    }
    
    /**
     * Both bounds are inclusive.
     */
    public static boolean isBetween(int x, int lower, int upper) {
        return lower <= x && x <= upper;
    }

}
