/*
 * Enumerates SQL column types by display label and supplies the date and time format masks that
 * apply to each type.
 */
package oracle.dbtools.raptor.data.core;

import java.util.ArrayList;
import java.util.List;

public enum DataType {
    VARCHAR2("VARCHAR2"), NUMBER("NUMBER"), INTEGER("INTEGER"), FLOAT("FLOAT"), 
    CHAR("CHAR"),DATE("DATE"), TIMESTAMP("TIMESTAMP"), TIMESTAMPTZ("TIMESTAMP WITH TIME ZONE"), 
    TIMESTAMPLTZ("TIMESTAMP WITH LOCAL TIME ZONE"), NCHAR("NCHAR"), NVARCHAR2("NVARCHAR2");
    
    private String m_label;
    DataType(String s) {
        m_label = s;
    }
    
    public String toString() {
        return m_label;
    }
    
    /**
     * Labels come in declaration order; for example, TIMESTAMPTZ contributes "TIMESTAMP WITH TIME
     * ZONE".
     */
    public static List<String> getValuesAsList() {
        List<String> ret = new ArrayList<String> ();
        for (DataType dt : values()) {
            ret.add(dt.toString());
        }
        return ret;
    }
    
    /**
     * Character and numeric types get a new empty array, and NCHAR and NVARCHAR2 reach one through
     * default. TIMESTAMPLTZ shares the plain TIMESTAMP mask. The static mask arrays are returned
     * directly, so a caller changing one changes it for every later call.
     */
    public String[] getMasksAsArray() {
        switch (this) {
            case VARCHAR2 :
                return new String[] {};
            case NUMBER:
                return new String[] {};
            case INTEGER:
                return new String[] {};
            case FLOAT:
                return new String[] {};
            case CHAR:
                return new String[] {};
            case DATE :
                return DATE_MASKS;
            case TIMESTAMP :
                return TIMESTAMP_MASKS;
            case TIMESTAMPTZ:
                return TIMESTAMPTZ_MASKS;
            case TIMESTAMPLTZ:
                return TIMESTAMP_MASKS;
            default :
                return new String[] {};
        }
    }

    /**
     * Year-month-day order throughout, in RR/RRRR and YY/YYYY variants with either a numeric or an
     * abbreviated month.
     */
    private static final String[] DATE_MASKS = new String[] {
        "RRRR-MM-DD",
        "RR-MM-DD",
        "RRRR-MON-DD",
        "RR-MON-DD",
        "YYYY-MM-DD",
        "YY-MM-DD",
        "YYYY-MON-DD",
        "YY-MON-DD"
        };
    private static final String[] TIMESTAMP_MASKS = new String[] {
        "YYYY-MM-DD HH24:MI:SS.FF"
        };
    /**
     * The zone is given either as an hour:minute offset or as a region name.
     */
    private static final String[] TIMESTAMPTZ_MASKS = new String[] {
        "YYYY-MM-DD HH24:MI:SS.FF TZH:TZM",
        "YYYY-MM-DD HH24:MI:SS.FF TZR"
        };
};
