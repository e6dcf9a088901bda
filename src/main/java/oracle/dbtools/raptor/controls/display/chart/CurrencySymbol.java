package oracle.dbtools.raptor.controls.display.chart;

/**
 * An enumeration of all possible currency symbols.
 */

public enum CurrencySymbol
    implements EnumProperty
{
    /**
     * DOLLARS has no test in get() because it is the fallback for any unmatched string.
     */
    DOLLARS             ( "$ ($123)" ),
    DOLLARS_POST        ( "$ (123$)" ),

    POUNDS              ( "Â£ (Â£123)" ),

    YEN                 ( "Y (Y123)" ),

    EURO                ( "E (E123)" ),
    EURO_POST           ( "E (123E)" ),

    USD_SYMBOL          ( "USD" ),
    GBP_SYMBOL          ( "GBP" ),
    JPY_SYMBOL          ( "JPY" ),
    EUR_SYMBOL          ( "EUR" ),

    ;

    private String symbol;

    private CurrencySymbol(String s)
    {
        symbol = s;
    }

    /**
     * @return The string to display for this currency symbol
     */

    public String symbol()
    {
        return symbol;
    }

    /**
     * @return The string to display for this currency symbol
     */

    @Override
    public Object label()
    {
        return symbol();
    }

    /**
     * Find the currency symbol whose display string matches the passed-in string
     * @param s display string of a currency symbol
     * @return the matching CurrencySymbol, or DOLLARS if none matches
     */

    public static CurrencySymbol get(String s)
    {
        // Each literal must match its constructor string exactly, character for character. A
        // mismatch makes that symbol silently come back as DOLLARS. A null argument throws
        // NullPointerException.
        if (s.equals("$ (123$)"))
            return DOLLARS_POST;

        if (s.equals("Â£ (Â£123)"))
            return POUNDS;

        if (s.equals("Y (Y123)"))
            return YEN;

        if (s.equals("E (E123)"))
            return EURO;

        if (s.equals("E (123E)"))
            return EURO_POST;

        if (s.equals("USD"))
            return USD_SYMBOL;

        if (s.equals("GBP"))
            return GBP_SYMBOL;

        if (s.equals("JPY"))
            return JPY_SYMBOL;

        if (s.equals("EUR"))
            return EUR_SYMBOL;

        // Any unrecognised display string, including the DOLLARS label itself, ends here.
        return DOLLARS;
    }
}
