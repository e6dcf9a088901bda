package oracle.dbtools.raptor.data.validators;

import oracle.dbtools.data.model.Column;

public class CharValidator extends BaseValidator {
    
    public CharValidator (){
        super();   
    }
    
    /**
     * Null or empty data is valid only for nullable columns. Otherwise the length must not exceed
     * the column precision, e.g. precision 10 accepts 10 chars and rejects 11. If precision is not
     * allowed, the cap is 32767. Length counts UTF-16 chars, not bytes, and non-String data throws
     * ClassCastException.
     */
    public boolean validateData(Column column, Object data){
        // NULL Values verification.
        if (data == null || data.toString().isEmpty())
            return column.isNullable();
        // Check if the maximum size is allowed or not. 
        if(isPrecisionAllowed()) {
            // The maximum column size
            long maxLength = column.getPrecision();
            // Check if the current data size is bigger than the maximum column size
            if(maxLength < ((String)data).length())
                return false;
            else
                return true;
        } else {
            // The maximum length by default
            final long MAX_VARCHAR_LENGTH = 32767;
            if(MAX_VARCHAR_LENGTH < ((String)data).length())
                return false;
            else
                return true;
        }
    }

}
