// Stand-in for the maker's charting library (not used here): the number format of a chart's values and axis labels.
package oracle.dss.dataView.managers;

import java.text.DecimalFormat;

public class ViewFormat
{
  public static final int NUMTYPE_NUMBER = 0;
  public static final int NUMTYPE_CURRENCY = 1;
  public static final int NUMTYPE_PERCENT = 2;

  private int numberType = NUMTYPE_NUMBER;
  /** Decimal places, or -1 to show as many as the value has. */
  private int decimalDigit = -1;
  /** 0 none, 1 thousands, 2 millions, ... */
  private int scaleFactor;
  /** 0 (123), 1 -123, 2 123- */
  private int negNumFmt = 1;
  private String currencySymbol = "";

  public int getNumberType()
  {
    return numberType;
  }

  public void setNumberType(int numberType)
  {
    this.numberType = numberType;
  }

  public int getDecimalDigit()
  {
    return decimalDigit;
  }

  public void setDecimalDigit(Integer decimalDigit)
  {
    this.decimalDigit = decimalDigit == null ? -1 : decimalDigit;
  }

  public int getScaleFactor()
  {
    return scaleFactor;
  }

  public void setScaleFactor(int scaleFactor)
  {
    this.scaleFactor = scaleFactor;
  }

  public int getNegNumFmt()
  {
    return negNumFmt;
  }

  public void setNegNumFmt(int negNumFmt)
  {
    this.negNumFmt = negNumFmt;
  }

  public String getCurrencySymbol()
  {
    return currencySymbol;
  }

  public void setCurrencySymbol(String currencySymbol)
  {
    this.currencySymbol = currencySymbol == null ? "" : currencySymbol;
  }

  /** The value as this format shows it, e.g. 1234.5 with 1 decimal, currency "$" and thousands: "$1.2K". */
  public String format(double value)
  {
    double v = Math.abs(value) / Math.pow(1000, scaleFactor) * (numberType == NUMTYPE_PERCENT ? 100 : 1);
    DecimalFormat df = new DecimalFormat(decimalDigit < 0 ? "#,##0.##########" : decimalDigit == 0 ? "#,##0"
                                         : "#,##0." + "0".repeat(decimalDigit));
    String text = (numberType == NUMTYPE_CURRENCY ? currencySymbol : "") + df.format(v)
                  + (scaleFactor > 0 && scaleFactor <= 5 ? "KMBTQ".substring(scaleFactor - 1, scaleFactor) : "")
                  + (numberType == NUMTYPE_PERCENT ? "%" : "");
    if (value >= 0)
    {
      return text;
    }
    return negNumFmt == 0 ? "(" + text + ")" : negNumFmt == 2 ? text + "-" : "-" + text;
  }
}
