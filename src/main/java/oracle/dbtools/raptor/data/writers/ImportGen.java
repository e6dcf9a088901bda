/*
 * Abstract base for import generators. start stores the import properties and the shared
 * ImportGenModel, and subclasses implement process. Run mode, cancel flag, templates and table
 * state live in the model, so the accessors delegate to it and need a successful start first.
 * getInsertStatement picks one of four StringTemplate templates and maps each destination column
 * to its source value. It formats each value by column type, splits very long values into
 * concatenated TO_CLOB chunks, and renders the statement.
 */
package oracle.dbtools.raptor.data.writers;

import java.util.ArrayList;
import java.util.Locale;

import oracle.dbtools.data.formattors.ITypeFormattor;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.formattors.DataTypeFormatterRegistry;
import oracle.dbtools.raptor.data.formattors.NumberFormattorImport;
import oracle.dbtools.importer.writers.IImportGenerator;
import oracle.dbtools.raptor.data.writers.ImportGenHelper;
import oracle.dbtools.importer.writers.ImportGenModel;
import oracle.dbtools.raptor.utils.IToolRunMode;

import org.stringtemplate.v4.ST;

/**
 * Parent class for import generator.
 */

public abstract  class ImportGen implements IImportGenerator {
	
	/**
	 * Set only by start; supplies the locale and decimal separator used when formatting values.
	 */
	private ImportProperties _iProps;
	
	private ImportGenModel   _iGenModel;
	
	public ImportGenModel getGenModel() {
		return _iGenModel;
	}

	public void setGenModel(ImportGenModel v) {
		_iGenModel = v;
	}

	public IToolRunMode getRunMode() {
		return _iGenModel.getRunMode();
	}

	public void setRunMode(IToolRunMode v) {
		_iGenModel.setRunMode(v);
	}

	public boolean isCancel() {
		return _iGenModel.isCancel();
	}

	/**
	 * Setter overload of the cancel flag, stored in the model.
	 */
	public void isCancel(boolean v) {
		_iGenModel.isCancel(v);
	}

    public boolean start(ImportProperties iProps, ImportGenModel iGenModel) {
    	return start(iProps, iGenModel, false);
    }
    
    /**
     * Returns false on a null argument and leaves any earlier properties and model in place.
     */
    public boolean start(ImportProperties iProps, ImportGenModel iGenModel, boolean skipToolProperties) {
    	if ((iProps == null) || (iGenModel == null)) {
            return false;
        }

        _iProps = iProps; 
    	_iGenModel = iGenModel;
    		
    	return true;
    }

    @Override
    public abstract boolean process();

	protected String getInsertStatement(String tableName, Column[] destinationColumns, Object[] dataRecord) {
		return getInsertStatement(tableName, destinationColumns, dataRecord, 1);
	}

	protected String getInsertStatementForPrepare(String tableName, Column[] destinationColumns, Object[] dataRecord) {
		return getInsertStatement(tableName, destinationColumns, dataRecord, 2);
	}

	protected String getInsertStatementForError(String tableName, Column[] destinationColumns, Object[] dataRecord) {
		return getInsertStatement(tableName, destinationColumns, dataRecord, 3);
	}

	protected String getInsertStatementForComment(String tableName, Column[] destinationColumns, Object[] dataRecord){
		return getInsertStatement(tableName, destinationColumns, dataRecord, 4);
	}
	
	/**
	 * option 1 plain insert, 2 uses "?" placeholders, 3 renders only the column list, and any
	 * other value uses the comment template.
	 */
	private String getInsertStatement(String tableName, Column[] destinationColumns, Object[] dataRecord, int option) {

		boolean isForPrepare = false;
		boolean isForError = false;

		ST st = null;
		if (option == 1) {
			
		    st = _iGenModel.getTemplateGroup().getInstanceOf("InsertStatement");

		} else if ( option == 2) {
			
			isForPrepare = true;
		    st = _iGenModel.getTemplateGroup().getInstanceOf("InsertStatementForPrepare");

		} else if ( option == 3) {
			
			isForError = true;
		    st = _iGenModel.getTemplateGroup().getInstanceOf("InsertStatementForError");
		} else {
		    st = _iGenModel.getTemplateGroup().getInstanceOf("InsertStatementForComment");
			
		}

		String[] cols = new String[destinationColumns.length];

		
		ArrayList<Object> dr = new ArrayList<Object>();

		// A source column id past the end of the record yields "", so short records still give one
		// value per destination column; for example, with a 3-value record, sourceColID 5 maps to
		// "".
		for (int colId = 0; colId < destinationColumns.length; ++colId) { 
			 
			if (destinationColumns[colId].getSourceColID() < dataRecord.length) {
				dr.add(dataRecord[destinationColumns[colId].getSourceColID()]);
			}
			else {
				dr.add("");
			}
				
				
		}
		String[] vals = new String[dr.toArray().length];

		String formattedValue = null;
		for (int colId = 0; colId < destinationColumns.length; ++colId) { 
            
            // Column names are double-quoted only when inserting into an existing table.
            if(_iGenModel.isExistingTable()) {
                cols[colId] = DBUtil.addDoubleQuote(destinationColumns[colId].getName());
            }else {
                cols[colId] = destinationColumns[colId].getName();
            }
                     
            
			// The error template takes no values, so vals stays unfilled here.
			if (isForError) continue;

			

			if (isForPrepare) {
				vals[colId] = "?";
			}
			else {

				ITypeFormattor tf = DataTypeFormatterRegistry.getInstance().getFormattor(destinationColumns[colId].getType());

				// Types without a registered formatter are formatted as VARCHAR2.
				if (tf == null) {
					tf = DataTypeFormatterRegistry.getInstance().getFormattor("VARCHAR2");
				}

				tf.setLocale((Locale) _iProps.get(ImportKeys.LOCALE));
				
				if (tf instanceof NumberFormattorImport) {
					((NumberFormattorImport)tf).setNlsDecimalSeparator((Character) _iProps.get(ImportKeys.NLS_DECIMAL_SEPARATOR));
				}

				formattedValue = tf.formatData(dr.toArray()[colId], destinationColumns[colId]);	

				// split into CLOB API calls when necessary
				if (formattedValue.length() > 4000) {

					StringBuffer sb = new StringBuffer();

					// Assumes the formatted value is a single-quoted literal; the quotes are
					// re-added per chunk.
					formattedValue = formattedValue.substring(1, formattedValue.length() - 1);			//strip off leading, trailing single-quotes

					// chunk size of 500
					int remainingQuoteLength = formattedValue.length();
					
					if (remainingQuoteLength > 0) {
						int chunkSize = 500;
						int beginIndex = 0, endIndex = chunkSize;
						
						
						String tmpStr = "";

						while (remainingQuoteLength > 0) {

							// Chunks run 500 characters each, with the last one shorter; for
							// example, 1200 characters give chunks 0-500, 500-1000 and 1000-1200,
							// joined by "||".
							tmpStr = formattedValue.substring(beginIndex, endIndex);
							
							//do not end a chunk inside a doubled single-quote: step back one when it ends in an odd run of quotes
							if ((tmpStr.length() - tmpStr.replaceAll("'+\\z", "").length()) % 2 == 1)
								endIndex -= 1;
							tmpStr = formattedValue.substring(beginIndex, endIndex);
							
							
							sb.append("TO_CLOB('" + tmpStr);
							remainingQuoteLength -= tmpStr.length();
							// The final chunk closes its literal without a trailing concatenation
							// operator.
							if (remainingQuoteLength == 0) {

								// need to add in extra single-quote
								sb.append("')");
							} else {
								sb.append("')" + "\n" + "|| ");
							}

							beginIndex = endIndex;
							// The next end is capped by what remains, so the last substring never
							// runs past the value.
							endIndex += Math.min(chunkSize, remainingQuoteLength);
						}

						formattedValue = sb.toString();

					} else {
						sb.append("'" + "'");
					}
				}

				vals[colId] = formattedValue;
			}
		}
		
		// The table name is quoted first and then qualified with the user by the model.
		String tableNameStr = _iGenModel.addUser(_iGenModel.addDoubleQuote(tableName));
	    
		st.add("tableName", tableNameStr);
		st.add("colList", cols);

		if (!isForError) 
			st.add("valList", vals);

		return st.render();
	}
	
    
    
    /**
     * Format table columns.
     *
     * @return - formatted columns.
     */
    protected String[] formatTableColumns() {
    	// Delegates to the helper using the properties stored by start.
    	return ImportGenHelper.formatTableColumns(_iProps);
    }

    /**
     * Format table columns.
     *
     * @param fullLine - whether the import is a full-line import or not
     * @return - formatted columns.
     */
    protected String[] formatTableColumns(boolean fullLine) {
    	return ImportGenHelper.formatTableColumns(_iProps, fullLine);
    }
    
}
