/*
 * Turns a value into a plain number string for import by parsing its text with a NumberFormat,
 * optionally with an overridden decimal separator. formatData returns "NULL" for null or empty
 * results and returns the original text whenever parsing fails or stops early; formatDataForJava
 * then swaps each "." for the connection's NLS decimal separator.
 */
package oracle.dbtools.raptor.data.formattors;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;

import oracle.dbtools.data.formattors.NumberFormattor;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.nls.OracleNLSProvider;

public class NumberFormattorImport extends NumberFormattor {
  /**
   * When null, the formatter keeps its own decimal separator.
   */
  Character _nlsDecimalSeparator;

  /**
   * @param nlsDecimalSeparator the _nlsDecimalSeparator to set
   */
  public void setNlsDecimalSeparator(Character nlsDecimalSeparator) {
    _nlsDecimalSeparator = nlsDecimalSeparator;
  }
  @Override
  public String formatData(Object datum, Column c) {
    String ret = "NULL";
    if (datum != null) {
      String st = datum.toString();
      Object val = null;
      ParsePosition parsePosition = new ParsePosition(0);
      NumberFormat numFormatter=null ;
      if (_l != null)
        numFormatter = NumberFormat.getInstance(_l);
      else
        numFormatter = NumberFormat.getInstance();
      
      // The override affects only how input is parsed; toPlainString output uses ".".
      if(_nlsDecimalSeparator != null && numFormatter instanceof DecimalFormat) { 
        DecimalFormatSymbols dfsymbol = ((DecimalFormat)numFormatter).getDecimalFormatSymbols();
        dfsymbol.setDecimalSeparator(_nlsDecimalSeparator);      
        ((DecimalFormat)numFormatter).setDecimalFormatSymbols(dfsymbol);
      }
      try {
        if (numFormatter instanceof DecimalFormat) {
          ((DecimalFormat) numFormatter).setParseBigDecimal(true);
          ret = "" + ((BigDecimal) numFormatter.parse(st, parsePosition)).toPlainString();
        } else {
          // Yields a double when precision and scale are both positive, both zero, or scale is
          // imported; otherwise longValue drops any fraction.
          if(((c.getPrecision()>0 && c.getScale()>0) || (c.getPrecision()==0 && c.getScale()==0)) || this.isScaleImported()) {
            ret = "" + numFormatter.parse(st, parsePosition).doubleValue();
          }else {
            ret = "" + numFormatter.parse(st, parsePosition).longValue();
          }
        }
      } catch (Exception e) {
        ret = st;
      }
      // check if we exhausted the string before returning number
      if(parsePosition.getIndex() < st.length())
        return st;
    }
    if (ret.length() == 0)
      return "NULL";
    return ret;
  }
  
  public Object formatDataForJava(Object datum, Column c) throws Exception{
    String ret = formatData(datum, c);
    // convert . to the connection's NLS decimal separator
    if(getConnection()!=null){
      if(ret != null) {
        // Example: with a separator of ',', "1234.50" becomes "1234,50".
        ret = ret.replace(".",""+ ((OracleNLSProvider)NLSProvider.getProvider(getConnection())).getDecimalSeparator()); 
      }
    }
    return ret;
  }
}
