/*
 * Checks whether a value can be parsed as an Oracle DATE, TIMESTAMP, TIMESTAMP WITH TIME ZONE or
 * TIMESTAMP WITH LOCAL TIME ZONE for a given column. A null or empty value passes only for
 * nullable columns. The parser is built from the column's format pattern, with double quotes
 * removed, for the validator's locale. Without a pattern, it comes from the NLS provider of the
 * connection set on the validator. The value is valid when the parser returns a non-null result
 * reading from position zero.
 */
package oracle.dbtools.raptor.data.validators;

import java.text.ParseException;
import java.text.ParsePosition;

import oracle.dbtools.data.model.Column;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.nls.OraDATEFormat;
import oracle.dbtools.raptor.nls.OraTIMESTAMPFormat;
import oracle.dbtools.raptor.nls.OraTIMESTAMPLTZFormat;
import oracle.dbtools.raptor.nls.OraTIMESTAMPTZFormat;
import oracle.dbtools.raptor.nls.OracleNLSProvider;
import oracle.i18n.util.OraLocaleInfo;

public class DateValidator extends BaseValidator {

    @Override
    public boolean validateData(Column column, Object data) {
        // NULL Values verification.
        if (data == null || data.toString().isEmpty())
            return column.isNullable();
        // Any exception, or a parse that gives no value, makes the value invalid instead of
        // propagating. This covers a bad pattern, a missing connection or a provider that is not an
        // OracleNLSProvider.
        try {
            String pattern = column.getFormat();
            if(pattern != null)
                pattern = pattern.replaceAll("\"", "");
            String value = null;
            if (data == null) {
                return false;
            } else {
                value = data.toString();
            }
            if (value.length() <= 0) {
                return false;
            } else if (value.equals("NULL")) {
                return false;
            } else {
                //validate data for type timestamp format
                if(column.getType().equalsIgnoreCase("TIMESTAMP")){
                    OraTIMESTAMPFormat oraTimeStamp = null;
                    if (pattern == null || pattern.length() == 0) {
                        oraTimeStamp = ((OracleNLSProvider)NLSProvider.getProvider(m_connection)).getOraTIMESTAMPFormat();
                    } else {
                        oraTimeStamp = new OraTIMESTAMPFormat(pattern, OraLocaleInfo.getInstance(getLocale()));
                    }
                    // A null parse result means no timestamp could be read starting at the first
                    // character.
                    if (oraTimeStamp.parse(value, new ParsePosition(0)) == null) return false;
                    return true;
                }
                
                //validate data for type timestamp with time zone format
                if(column.getType().equalsIgnoreCase("TIMESTAMP WITH TIME ZONE")){
                    OraTIMESTAMPTZFormat oraTS = null;
                    if (pattern == null || pattern.length() == 0) {
                        oraTS = ((OracleNLSProvider)NLSProvider.getProvider(m_connection)).getOraTIMESTAMPTZFormat();
                    } else {
                        oraTS = new OraTIMESTAMPTZFormat(pattern, OraLocaleInfo.getInstance(getLocale()));
                    }
                    if (oraTS.parse(value, new ParsePosition(0)) == null) return false;
                    return true;
                }
                
                //validate data for type timestamp with local time zone format
                if(column.getType().equalsIgnoreCase("TIMESTAMP WITH LOCAL TIME ZONE")){
                    // Unlike the other pattern branches, the local time zone format also needs the
                    // database and session time zones, so the provider is fetched even when a
                    // pattern is given.
                    OracleNLSProvider nls = (OracleNLSProvider)NLSProvider.getProvider(m_connection);
                    OraTIMESTAMPLTZFormat oraTS = null;
                    if (pattern == null || pattern.length() == 0) {
                        oraTS = nls.getOraTIMESTAMPLTZFormat();
                    } else {
                        oraTS = new OraTIMESTAMPLTZFormat(pattern, OraLocaleInfo.getInstance(getLocale()), nls.getTimeZone(nls.getDBTimeZone()), nls.getSessionTimeZone());
                    }
                    if (oraTS.parse(value, new ParsePosition(0)) == null) return false;
                    return true;
                }
                
                // for DATE
                OraDATEFormat oraDate = null;
                // Any type name other than the three timestamp forms, compared ignoring case, is
                // parsed as a DATE.
                if (pattern == null || pattern.length() == 0) {
                    try {
                       // If the provider throws ParseException, oraDate stays null, so the parse
                       // call below throws and the outer catch returns false.
                       oraDate = ((OracleNLSProvider)NLSProvider.getProvider(m_connection)).getOraDATEFormat();
                    } catch(ParseException pe) {
                      oraDate = null;
                   }
                } else {
                    oraDate = new OraDATEFormat(pattern, OraLocaleInfo.getInstance(getLocale()));
                }
                if (oraDate.parse(value, new ParsePosition(0)) == null) return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
