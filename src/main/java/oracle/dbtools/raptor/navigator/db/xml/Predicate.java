/*
 * Comparison operators for filter SQL: each constant holds its SQL label and fills a MessageFormat
 * pattern with the column as {0}, the label as {1} and the bind name as {2}. Operators override
 * the pattern and bind count where they differ (two binds for BETWEEN, none for null tests). Date
 * fragments use an explicit YYYY-MM-DD mask for each value that parses in that form. The static
 * sets list the operators offered per column kind.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import java.text.MessageFormat;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import oracle.dbtools.raptor.nls.OraDATEFormat;
import oracle.i18n.util.OraLocaleInfo;

public enum Predicate {
    EQ("="),
    NOT_EQ("<>"),
    LIKE("LIKE"),
    NOT_LIKE("NOT LIKE"),
    LT("<"),
    GT(">"),
    LT_EQ("<="),
    GT_EQ(">="),
    /**
     * Uses two binds suffixed _0 and _1; the case-insensitive flag is ignored.
     */
    BETWEEN("BETWEEN"){
        protected String getFragmentFormat(boolean isInsensitive) {
            return PATTERN_BETWEEN;
        }
        public int getArgCount(){
            return 2;
        }        
    },
    NOT_BETWEEN("NOT BETWEEN"){
        protected String getFragmentFormat(boolean isInsensitive) {
            return PATTERN_BETWEEN;
        }
        public int getArgCount(){
            return 2;
        }
    },
    IN("IN"),
    NOT_IN("NOT IN"),
    /**
     * Needs no bind value, and the case flag is ignored.
     */
    NULL("IS NULL"){
        protected String getFragmentFormat(boolean isInsensitive) {
            return PATTERN_NULL;
        }
        public int getArgCount(){
            return 0;
        }
    },
    NOT_NULL("IS NOT NULL"){
        protected String getFragmentFormat(boolean isInsensitive) {
            return PATTERN_NULL;
        }
        public int getArgCount(){
            return 0;
        }
    },
    /**
     * getSQLFragment returns the column text unchanged for this constant, so its pattern and bind
     * count are never meant to be used and throw.
     */
    COMPLEX(" "){
        protected String getFragmentFormat(boolean isInsensitive) {
            throw new RuntimeException("VT: N/A");
        }
        public int getArgCount(){
            throw new RuntimeException("VT: N/A");
        }
    };
    
    private String _label;
    /**
     * Created lazily and shared. If creation fails it stays null, and isGenericDateText then
     * returns false.
     */
    private static OraDATEFormat _format = null;
    public static final String FORMAT_GENERIC_DATE = "YYYY-MM-DD";

    private static final String PATTERN_STANDARD = "{0} {1} :{2}";        
    private static final String PATTERN_DATE = "TRUNC({0}) {1} TRUNC(TO_DATE(:{2}))";        
    /**
     * In MessageFormat a doubled single quote gives one literal quote, so column HIRED, label =
     * and bind b give "TRUNC(HIRED) = TRUNC(TO_DATE(:b,'YYYY-MM-DD'))".
     */
    private static final String PATTERN_GENERIC_DATE = "TRUNC({0}) {1} TRUNC(TO_DATE(:{2},''" + FORMAT_GENERIC_DATE + "''))";
    /**
     * Column NAME, LIKE and bind b give "UPPER(NAME) LIKE (UPPER(:b))".
     */
    private static final String PATTERN_STANDARD_INSENSITIVE = "UPPER({0}) {1} (UPPER(:{2}))";
    /**
     * Column SAL, BETWEEN and bind p give "SAL BETWEEN :p_0 AND :p_1".
     */
    private static final String PATTERN_BETWEEN = "{0} {1} :{2}_0 AND :{2}_1";
    private static final String PATTERN_DATE_BETWEEN_0 = "TRUNC({0}) {1} TRUNC(TO_DATE(:{2}_0))";
    private static final String PATTERN_GENERIC_DATE_BETWEEN_0 = "TRUNC({0}) {1} TRUNC(TO_DATE(:{2}_0,''" + FORMAT_GENERIC_DATE + "''))";
    private static final String PATTERN_DATE_BETWEEN_1 = " AND TRUNC(TO_DATE(:{2}_1))";        
    private static final String PATTERN_GENERIC_DATE_BETWEEN_1 = " AND TRUNC(TO_DATE(:{2}_1,''" + FORMAT_GENERIC_DATE + "''))";        
    private static final String PATTERN_NULL = "{0} {1}";
    
    Predicate(String label) {
        _label = label;
    }

    public String toString() {
        return _label;
    }
    
    protected String getFragmentFormat(boolean isInsensitive) {
        return isInsensitive ? PATTERN_STANDARD_INSENSITIVE : PATTERN_STANDARD;
    }
    
    public String getSQLFragment(String columnName, String bindName) {
        return getSQLFragment(columnName, bindName, false);
    }
    
    public String getSQLFragment(String columnName, String bindName, boolean isInsensitive) {
        // Checked before the pattern lookup, because COMPLEX's getFragmentFormat throws.
        if (this == COMPLEX) {
            return columnName;
        }
        return MessageFormat.format(getFragmentFormat(isInsensitive), columnName, _label, bindName);
    }

    /**
     * Each bound value is tested on its own, so with BETWEEN a YYYY-MM-DD first value and a
     * differently written second value give a masked :b_0 and an unmasked :b_1. A null or empty
     * array means no masks, and operators other than the two BETWEEN forms look only at values[0].
     */
    public String getDateSQLFragment(String columnName, String bindName, String[] values) {
        boolean isGenericDateFirst = (
            values == null || values.length <= 0
            ? false
            : isGenericDateText(values[0])
        );
        
        boolean isGenericDateSecond = false;
        
        String sqlString = null;
        
        if (_label.equals(BETWEEN._label) || _label.equals(NOT_BETWEEN._label)) {
            isGenericDateSecond = (
                values == null || values.length <= 1
                ? false
                : isGenericDateText(values[1])
            );

            sqlString = MessageFormat.format(isGenericDateFirst ? PATTERN_GENERIC_DATE_BETWEEN_0 : PATTERN_DATE_BETWEEN_0, columnName, _label, bindName);
            sqlString += MessageFormat.format(isGenericDateSecond ? PATTERN_GENERIC_DATE_BETWEEN_1 : PATTERN_DATE_BETWEEN_1, columnName, _label, bindName);
        } else {
            sqlString = MessageFormat.format(isGenericDateFirst ? PATTERN_GENERIC_DATE : PATTERN_DATE, columnName, _label, bindName);
        }
            
        return sqlString;
    }
    
    /**
     * Default of one bind value; BETWEEN, the null tests and COMPLEX override it.
     */
    public int getArgCount(){
        return 1;
    }
    
    public static OraDATEFormat getGenericDateFormat() {
        if (_format == null) {
            try {
                _format = new OraDATEFormat(FORMAT_GENERIC_DATE, OraLocaleInfo.getInstance(Locale.US));
            } catch (Exception e) {
            }
        }
        
        return _format;
    }

    /**
     * True only for a non-empty string that the YYYY-MM-DD format parses; any exception counts as
     * false.
     */
    public static boolean isGenericDateText(String dateText) {
        try {
            OraDATEFormat format = getGenericDateFormat();
            if (format != null && dateText != null && dateText.length() > 0) {
                format.parse(dateText);
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    public static final Set<Predicate> NUMBER_PREDICATES = EnumSet.of( EQ, Predicate.NOT_EQ, Predicate.LT, GT, Predicate.LT_EQ, GT_EQ, BETWEEN, NOT_BETWEEN );
    public static final Set<Predicate> CHAR_PREDICATES = EnumSet.of( EQ, Predicate.NOT_EQ, LIKE, NOT_LIKE );
    /**
     * Dates offer the same operators as numbers, held in a separate copy.
     */
    public static final Set<Predicate> DATE_PREDICATES = EnumSet.copyOf(NUMBER_PREDICATES);
    public static final Set<Predicate> COMPLEX_PREDICATES = EnumSet.of( Predicate.COMPLEX);
}
