package oracle.dbtools.raptor.data.validators;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;

import oracle.dbtools.data.model.Column;

/**
 * Class to test if a number is valid
 */
public class NumberValidator extends BaseValidator
{
    Character _nlsDecimalSeparator;

    public NumberValidator()
    {
    }

    public void setNlsDecimalSeparator(Character nlsDecimalSeparator)
    {
        this._nlsDecimalSeparator = nlsDecimalSeparator;
    }

    @Override
    public boolean validateData(Column column, Object dataObj)
    {
        // Null or empty input is accepted only when the column allows nulls.
        if ((dataObj == null) || (dataObj.toString().length() == 0))
        {
            return column.isNullable();
        }
        
        String nlsNumber = "";
        String data = dataObj.toString();

        Number n = null;

        ParsePosition position = new ParsePosition(0);

        DecimalFormat nlsDecimalFormat;
        if (_l != null)
        {
            nlsDecimalFormat = (DecimalFormat) DecimalFormat.getInstance(_l);
        }
        else
        {
            nlsDecimalFormat = (DecimalFormat) DecimalFormat.getInstance();
        }

        // Only the decimal separator is replaced. Grouping and other symbols stay as the format's
        // defaults.
        if (_nlsDecimalSeparator != null && nlsDecimalFormat instanceof DecimalFormat)
        {
            DecimalFormatSymbols dfs = nlsDecimalFormat.getDecimalFormatSymbols();
            dfs.setDecimalSeparator(_nlsDecimalSeparator);
            nlsDecimalFormat.setDecimalFormatSymbols(dfs);
        }

        try
        {
            // BigDecimal parsing lets toPlainString give digits without an exponent. On failure,
            // parse with a ParsePosition returns null instead of throwing. The resulting
            // NullPointerException is caught and the value is rejected.
            nlsDecimalFormat.setParseBigDecimal(true);
            nlsNumber = "" + ((BigDecimal) nlsDecimalFormat.parse(data, position))
                    .toPlainString();
        }
        catch (Exception e)
        {
            return false;
        }

        // number was correct up to a point but has extra stuff at the end
        if (position.getIndex() < data.length())
        {
            return false;
        }

        if (nlsNumber.length() == 0)
            return false;

        if (column.getType().equalsIgnoreCase("BINARY_DOUBLE"))
        {
            try
            {
                Double.parseDouble(nlsNumber);
            }
            catch (Exception e)
            {
                return false;
            }
            return true;
        }

        if (column.getType().equalsIgnoreCase("BINARY_FLOAT"))
        {
            try
            {
                Float.parseFloat(nlsNumber);
            }
            catch (Exception e)
            {
                return false;
            }
            return true;
        }

        // The index equals the count of characters before the point. For "123.45" it is 3, with 2
        // digits after it.
        int decimalPoint = nlsNumber.lastIndexOf(".");

        if (decimalPoint >= 0)
        {
            try
            {
                /*
                 * number wihout a precision given can be upto 38 digits
                 * so just check for that
                 */
                if (column.getPrecision() == 0 &&
                    column.getScale() >= 0)
                {     
                    if (decimalPoint > 38)
                        return false;
                    else
                        return true;
                }
                else if (column.getPrecision() > column.getScale() &&
                         column.getPrecision() - column.getScale() <
                                 decimalPoint - (nlsNumber.startsWith("-") ? 1 : 0))
                {
                    return false;
                }
                else
                {
                    // number is within range, is the scale negative?
                    // and within range, if so a 0 scale is on a whole number
                    if (column.getScale() <= 0)
                    {
                        // A scale of zero or less accepts values that are whole numbers when read
                        // as a decimal.
                        BigDecimal f = new BigDecimal(nlsNumber);
                        
                        if (f.signum() == 0 || f.stripTrailingZeros().scale() <= 0)
                        {
                            // still a whole number
                            return true;
                        }
                    }

                    // number is wthin range, is scale negative?
                    if (column.getScale() < 0)
                    {
                        if (column.getScale() * -1 < (nlsNumber.length() -
                                decimalPoint - 1))
                            return false;
                    }
                    else
                    {
                        // Scale 2 rejects "1.234" because it has 3 digits after the point.
                        if (column.getScale() < (nlsNumber.length() -
                                decimalPoint - 1))
                            return false;
                        else
                            return true;
                    }
                }
            }
            catch (Exception e)
            {
                return false;
            }
        }
        else
        {
            // no decimal point yet so it would be a whole number
            // how long is the number
            // then use thate to compare
            if (column.getPrecision() == 0)
            {
                if (nlsNumber.length() > 38)
                    return false;
                else
                    return true;
            }

            if (nlsNumber.length() - (nlsNumber.startsWith("-") ? 1 : 0) > column.getPrecision())
                return false;
        }

        return true;
    }

}
