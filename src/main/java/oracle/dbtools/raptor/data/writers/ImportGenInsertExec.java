/*
 * Imports rows from a load file into a database table: each line is read through a data reader,
 * every selected column is converted with a type formatter, and the rows go out as JDBC batches on
 * one prepared insert. start stores the properties and model and must run before doImport, which
 * creates the table through the model and then runs doInserts; finish closes the reader
 * afterwards. Rows that fail to read, bind or execute are written as insert text, with a row
 * number, to the model's bad-file stream. Outside batch mode the user is then asked whether to
 * continue, cancel or ignore later errors. Row numbers, the pending SQL text list and the batch
 * count are kept in step so each failure names the right rows.
 */
package oracle.dbtools.raptor.data.writers;

import java.lang.reflect.InvocationTargetException;
import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;

import oracle.dbtools.data.formattors.ITypeFormattor;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.data.readservice.DataFormatException;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.formattors.DataTypeFormatterRegistry;
import oracle.dbtools.raptor.data.formattors.NumberFormattorImport;
import oracle.dbtools.raptor.data.readers.DataReaderException;
import oracle.dbtools.raptor.data.readers.DataReaderRegistry;
import oracle.dbtools.importer.readers.IDataReadable;
import oracle.dbtools.importer.writers.ImportGenModel;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;
import oracle.jdbc.OraclePreparedStatement;

public class ImportGenInsertExec extends ImportGenExec {
    public static final String NAME = ImportDataFormat.METHOD_INSERT_EXEC_NAME;
    public static final int TYPE = 0;
    /**
     * Set by start; the other methods read the properties from here, so start must be called
     * first.
     */
    private ImportProperties _iProps;
    private ImportGenModel _iGenModel;
    private LoadFile _loadFile;
    private IDataReadable _reader;
    /**
     * Becomes true when the user picks the ignore-all answer in the error dialog; later failures
     * are still written to the bad file but no longer prompt.
     */
    private boolean _isIgnoreAllErrors = false;
    /**
     * Maximum number of rows to add to batches; zero or less means no limit, as computed in start.
     */
    private int _loadRowsLimit;
    private boolean _isLoadLimit;
    /**
     * Formatter cache keyed by column type name, built on first use by getBatchForInsert and
     * reused for later rows.
     */
    private Map<String, ITypeFormattor> _formatters = null;
    /**
     * Insert text up to the values list, built once in doInserts; each bad row is written as this
     * prefix followed by its formatted values.
     */
    private String _insertForErrSql = "";
    private RaptorTask<?> _task;
    
    public String getName() {
        return NAME;
    }

    public Integer getType() {
        return TYPE;
    }

    /**
     * Initializes the import from the given properties and model.
     */
    @Override
    public boolean start(ImportProperties props, ImportGenModel genModel) {
      return start(props, genModel, false);
    }

    /**
     * Initializes the import from the given properties and model.
     * @return true if the model reports a successful exit code
     */
    @Override
    public boolean start(ImportProperties props, ImportGenModel genModel, boolean create) {
        if(props != null && genModel != null) {
            _iProps = props;
            _iGenModel = genModel;
            
            // The error logger is initialised only for interactive runs.
            if (!_iProps.getValueBoolean(ImportKeys.IS_BATCH)) {
            	_iGenModel.initELogger();
            	_iGenModel.eLogImportMessages();
            }
            
            _loadFile = (LoadFile)_iProps.get(ImportKeys.LOAD_FILE);
            _loadRowsLimit = _iProps.getValueInteger(ImportKeys.LOAD_LIMIT);
            _isLoadLimit = ( _loadRowsLimit > 0 );
            
            super.start(props, genModel, create);

            return _iGenModel.isExitCodeSuccess();
        } else {
            return false;
        }
    }

    /**
     * Creates the table if needed and inserts the data.
     * @return true if the import was cancelled
     */
    @Override
    public boolean doImport() {
        _task = _iGenModel.getRunMode().getTask();
        // When the model cannot create the table, the exit code text goes to the task's progress
        // message and the import is marked cancelled, so no rows are read.
        if(!_iGenModel.doCreateTable())
        {
        	if (_task!=null) {
        		_task.getDescriptor().setMessage(getExitCode().getShortMessage() + " " + getExitCode().getMessage());
        	}
        	_iGenModel.isCancel(true);
        } else {

        	try {
        		// ExecutionException from the row loop is dropped here; the outcome is reported
        		// through the model's cancel flag returned below.
        		doInserts(_task);  		
        	} catch (ExecutionException ee) {
        	}
        }
        return _iGenModel.isCancel();
    }
    
    public void doInserts() throws ExecutionException {
    	doInserts(null);
    }
    
    public void doInserts(RaptorTask<?> task) throws ExecutionException {

        try {
        	// A reader supplied in the properties is used as is; otherwise one is looked up by the
        	// load file's type and given the data format, file name and page.
        	_reader = (IDataReadable)_iProps.get(ImportKeys.DATA_READER);
            if( _reader == null ) {
            	_reader = DataReaderRegistry.getReader(_loadFile.getType());
            	_reader.setDataFormat((ImportDataFormat)_iProps.get(ImportKeys.IMPORT_DATA_FORMAT));
            	String sheetName = _loadFile.getName();
            	_reader.setFileName(sheetName);
            	if (_iProps.get(ImportKeys.PAGEID) != null) {
            		_reader.setPage((Integer)_iProps.get(ImportKeys.PAGEID));
            	}
            }

            // Rows per JDBC batch, from configuration; also the initial capacity of the SQL text
            // list.
            int batchSize = DBConfig.getInstance().getInt("IMPORT_INSERT_BATCH_SIZE");

            // Holds the formatted values text of each row in the current batch, in the same order
            // as the batched parameter sets, so processUpdateCounts can match update count i to
            // row i.
            ArrayList<Object> sqlRows = new ArrayList<>(batchSize);
            int batchNumber = 0;
            // beginRow and endRow are 1-based numbers of data rows after the skipped lines; they
            // label progress messages and bad-file entries.
            int beginRow = 1;
            int endRow = 0;
            int numInserted = 0;
            Object[] data = null;
            int loadErrors = 0;

            Column[] columns = (Column[])_iProps.get(ImportKeys.SELECTED_COLUMNS);
            OraclePreparedStatement ps = null;

            try
            {
            	String[] cols = new String[]{};
                String insertStmt = getInsertStatementForPrepare(_iGenModel.getTableName(), columns, cols);
                _insertForErrSql = getInsertStatementForError(_iGenModel.getTableName(), columns, cols); 

                _iGenModel.checkCanProceed();
                ps = (OraclePreparedStatement)_iGenModel.getConn().prepareStatement(insertStmt);
				_reader.start();
				if (_iProps.get(ImportKeys.PAGEID) != null) {
            		_reader.setPage((Integer)_iProps.get(ImportKeys.PAGEID));
            	}

                ImportDataFormat dataFormat = _iGenModel.getDataFormat();
                if (dataFormat.getSkipRows() != 0) {
                    // Example: skip rows 2 with a header means 3 lines are read and discarded;
                    // with skip rows 0 the branch below drops only the header. Format errors on
                    // discarded lines are ignored, and skipping stops early at end of data or on
                    // cancel.
                    int skipRows = dataFormat.isHeader() ? dataFormat.getSkipRows() + 1 : dataFormat.getSkipRows();
                    for (int i = 0; i < skipRows && _reader.hasMoreRows() && !_iGenModel.isCancel(); i++) {
                    	try {
                    		_reader.readline();
                    	} catch (DataFormatException dfe) {
                    	}
                    }
                }

                else if (dataFormat.isHeader()) {
                    if (_reader.hasMoreRows()) {
                    	try {
                    		_reader.readline();
                    	} catch (DataFormatException dfe) {
                    	}
                    }
                }
                
                while ( _reader.hasMoreRows() ) {
                	// The limit counts rows bound and added to a batch, not rows committed; rows
                	// that fail to read or bind don't count.
                	if (_isLoadLimit && (numInserted >= _loadRowsLimit)) {
                		break;
                	}
                	
                    // Per-row buffers: builderSql receives the row's values text, errorBuf any
                    // read or bind error.
                    StringBuffer builderSql = new StringBuffer();
                    StringBuffer errorBuf = new StringBuffer();

                	try {
                        if (!_iGenModel.isCancel()) {
                            try {
                                data = _reader.readline(); 
                            } catch (DataFormatException dfe) {
                                // On a format error the row keeps the columns the reader
                                // recovered, but since errorBuf is now non-empty getBatchForInsert
                                // won't add it to the batch; it is reported as bad below.
                                errorBuf.append("--" + dfe.getMessage() + "\n");
                                data = dfe.getColumns(); 
                            }

                            if (data != null) {
                            	_iGenModel.checkCanProceed();
                            	if( getBatchForInsert(_iGenModel.getTableName(), columns, data, builderSql, ps, errorBuf) ) {
                            		sqlRows.add(builderSql.toString());
                            		batchNumber++;
                            		numInserted++;
                            	}
                            }

                            // A batch runs when full, or early when the current row failed and
                            // good rows are pending, so those rows are numbered and reported
                            // before the failed one. Example: batch size 50, beginRow 1, 50 rows
                            // bound gives endRow 50, a message for rows 1 to 50, then beginRow 51.
                            if (batchNumber == batchSize || (errorBuf.length() > 0 && batchNumber > 0)) {
                            	endRow = beginRow+batchNumber-1;
                            	String message = DataImportArb.format("TASK_PROGRESS_INS2", ""+beginRow, ""+endRow);
                            	if( beginRow == endRow ) {
                            		message = DataImportArb.format("TASK_PROGRESS_INS", ""+beginRow);
                            	}
                                _iGenModel.setMessage(message);
                                _iGenModel.checkCanProceed();
                            	int[] updateCounts = ps.executeBatch();
                            	processUpdateCounts(updateCounts, batchNumber, beginRow, sqlRows);
                            	batchNumber = 0;
                            	beginRow = endRow+1;
                            	endRow = beginRow;
                            	sqlRows.clear();
                            }

                            // The failed row was never batched, so it is reported as a one-row
                            // failure under its own number and beginRow moves past it; batchNumber
                            // and numInserted are unchanged.
                            if ((errorBuf != null) && (errorBuf.length() > 0)) {
                            	sqlRows.add(builderSql.toString());
                            	endRow = beginRow;
                            	handleBatchUpdateException(new BatchUpdateException(errorBuf.toString(), null), 1, beginRow, endRow, sqlRows);

                            	sqlRows.clear();
                            	beginRow++;
                            	endRow = beginRow;
                            }
                        } else {
                            break;
                        }
                    } catch (BatchUpdateException bue) {
                    	// A batch failing inside the loop: its rows are reported, numbering
                    	// resumes after endRow, and a failed current row, if any, is then reported
                    	// the same way as above.
                    	handleBatchUpdateException(bue, batchNumber, beginRow, endRow, sqlRows);
                    	batchNumber = 0;
                    	beginRow = endRow+1;
                    	sqlRows.clear();

                        if ((errorBuf != null) && (errorBuf.length() > 0)) {
                        	sqlRows.add(builderSql.toString());
                        	endRow = beginRow;
                        	handleBatchUpdateException(new BatchUpdateException(errorBuf.toString(), null), 1, beginRow, endRow, sqlRows);
                        	sqlRows.clear();
                        	beginRow++;
                        	endRow = beginRow;
                        }
                    }
                }

                // Rows left in a partial batch after the loop are executed here; with one row the
                // single-row message uses endRow, which equals beginRow.
                if (batchNumber != 0) {
                	endRow = beginRow+batchNumber-1;
                	String message = DataImportArb.format("TASK_PROGRESS_INS2", ""+beginRow, ""+endRow);
                	if( batchNumber == 1 ) {
                		message = DataImportArb.format("TASK_PROGRESS_INS", ""+endRow);
                	}
                	_iGenModel.checkCanProceed();
                	_iGenModel.setMessage(message);
                	_iGenModel.checkCanProceed();
                	int[] updateCounts = ps.executeBatch();
                	processUpdateCounts(updateCounts, batchNumber, beginRow, sqlRows);
                }
            } catch (BatchUpdateException bue) {
                // Reached from the final executeBatch, since batch failures inside the loop are
                // caught there.
                handleBatchUpdateException(bue, batchNumber, beginRow, endRow, sqlRows);
            } catch (SQLException e) {
            	// Any other SQL error, such as from preparing the statement, writes its message to
            	// the bad file and cancels the task; the finally block closes the statement on
            	// every path.
            	Logger.warn(getClass(), e);
            	outBad("--" + e.getMessage());
            	cancelTask();
            } finally {
            	if (ps != null) {
            		try {
            			ps.close();
            		} catch (SQLException ce) {
            			Logger.warn(getClass(), ce);
            		}
            	}
            }
			_iGenModel.checkCanProceed();

        } catch (DataReaderException e) {
            // Reader failures cancel the task without writing to the bad file.
            Logger.warn(getClass(), e);
            cancelTask();
        }
     }

    /**
     * Writes the failure and the affected rows to the bad file and, unless running in batch
     * or ignoring all errors, asks the user whether to continue.
     * @param bue
     * @param batchNumber
     * @param beginRow
     * @param endRow
     * @param sqlRows
     * @throws ExecutionException
     */
    private void handleBatchUpdateException(BatchUpdateException bue, int batchNumber, int beginRow, int endRow,
			ArrayList<Object> sqlRows) throws ExecutionException {
		//Before we write bad SQL, write any pending create table SQL
		StringBuffer createTableSql = _iGenModel.getCreateTableSql();
		// The pending create table SQL is written ahead of the first failure and then cleared in
		// the model, so later failures don't repeat it.
		if (createTableSql != null && createTableSql.length() > 0) {
			outBad(createTableSql.toString());
			_iGenModel.setCreateTableSql(null);
		}
		
    	int[] updateCounts = bue.getUpdateCounts();
        Logger.warn(getClass(), bue);
        // Messages get one "--" prefix so they read as comments in the bad file; messages built
        // from errorBuf after a read error already start with it.
        String msg = bue.getMessage().startsWith("--") ? bue.getMessage() : "--" + bue.getMessage();
        String sbMsg = DataImportArb.format("TASK_PROGRESS_INS_FAIL2", " " + beginRow + " ", " " + endRow + " ") + msg;
        if( batchNumber == 1 ) {
        	sbMsg = DataImportArb.format("TASK_PROGRESS_INS_FAIL", " " + beginRow + " ") + msg;
        }
        String writeMsg = sbMsg.substring(0, sbMsg.length()-1);  //strip newline
        // The dialog shows this marker-free text.
        String logMsg = writeMsg.replace("--","");               //for silent logging
        writeMsg = "--" + writeMsg;
        
        outBad(writeMsg);
    	
        // Failures built from errorBuf have no update counts, so processUpdateCounts writes every
        // row passed in.
        processUpdateCounts(updateCounts, batchNumber, beginRow, sqlRows);
        
        // Only interactive runs without ignore-all prompt; any failure while asking rolls back and
        // cancels the import.
        if( !_iGenModel.isBatch() && !_isIgnoreAllErrors ) {
        	try {
        		askContinueOnError(logMsg + "\n\n" + DataImportArb.getString("TASK_PROGRESS_CONTINUE"));
        	} catch( Throwable t ) {
                Logger.warn(getClass(), t);
        		rollbackTask();
        		_iGenModel.requestCancel();
        	}
        }
	}
    
    // Writes rows that failed or are missing from the update counts to the bad file
    private void processUpdateCounts(int[] updateCounts, int batchSize, int beginRow, ArrayList<Object> batchRows) {
        // With no counts, every row of the batch is written as bad, numbered from beginRow.
        if( (updateCounts == null) || (updateCounts.length < 1) ) {
            for( int i = 0; i < batchSize; i++ ) {
                outBad("--" + DataImportArb.format("ROW", beginRow));
                String bindData = (String)batchRows.get(i);
                outBad(_insertForErrSql + bindData);
                beginRow++;
            }
            return;
        }

        for( int i = 0; i < updateCounts.length; i++ ) {
            // Only EXECUTE_FAILED entries are written; non-negative counts and SUCCESS_NO_INFO
            // count as success, and beginRow advances for every entry so numbering stays aligned
            // with batchRows.
            if( updateCounts[i] < 0 ) {
                if( updateCounts[i] != Statement.SUCCESS_NO_INFO ) {
                    if( updateCounts[i] == Statement.EXECUTE_FAILED ) {
                        outBad("--" + DataImportArb.format("ROW", beginRow));
                        String bindData = (String)batchRows.get(i);
                        outBad(_insertForErrSql + bindData);               
                    }
                }
            }
            beginRow++;
        }

        // Rows past the end of the counts are written as bad. Example: a batch of 5 from row 10
        // with counts {1, EXECUTE_FAILED, 1} writes row 11 in the loop above and rows 13 and 14
        // here.
        if( updateCounts.length < batchSize ) {
            for(int i = updateCounts.length; i < batchSize; i++) {
                outBad("--" + DataImportArb.format("ROW", beginRow));
                String bindData = (String)batchRows.get(i);
                outBad(_insertForErrSql + bindData);
                beginRow++;
            }
        }
    }
    
	/**
	 * The dialog has to run on the Swing event thread: it runs directly when already there,
	 * otherwise through invokeAndWait, which blocks the import thread until the user answers.
	 */
	private void askContinueOnError(String errMsg) throws Throwable {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {	
			    try {
			    	int result = MessageDialog.confirmOrCancel(Ide.getMainWindow(), 
			    			errMsg,  
			    			ImportResources.getString("TASK_SHORT_NAME"), null);
			    	// -1 cancels the import, 1 ignores further errors on both this writer and the
			    	// model, any other answer continues.
			    	if (result == -1) {
			    		_iGenModel.requestCancel();
			    	} else if (result == 1) {
			    		_isIgnoreAllErrors = true;
			    		_iGenModel.isIgnoreAllErrors(true);
			    	}
			    } catch (Exception e) {
                    // A failure showing the dialog also cancels the import.
                    Logger.warn(getClass(), e);
					_iGenModel.requestCancel();
				}
			}
		};
	       if (SwingUtilities.isEventDispatchThread()) {
			    runnable.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(runnable);
			} catch (InvocationTargetException e) {
				// An exception escaping the runnable is unwrapped and rethrown, so the caller
				// rolls back and cancels.
				throw e.getCause();
			} 
		}
	}
	
	/**
	 * method to cancel RaptorTask when importer task fails.
	 */
	public boolean cancelTask() 
	{
		// With no task there is nothing to cancel, and true is returned.
		if ( _iGenModel.getRunMode().getTask() != null)
		{
			return _iGenModel.getRunMode().getTask().requestCancel();
		}
		else
		{
			return true;
		}
	}

	/**
	 * Write failures on the bad stream are only logged, so reporting a bad row doesn't stop the
	 * import.
	 */
	private void outBad(String errMsg) {
		try {
			_iGenModel.getStream().printlnBad(errMsg);
		} catch (Exception e) {
            Logger.warn(getClass(), e);
		}
	}

	private boolean getBatchForInsert(String tableName, Column[] columns, Object[] data, StringBuffer builderSql, OraclePreparedStatement ps, StringBuffer errorBuf) {

		// Selected columns are mapped to reader values by source column id; an id beyond the row's
		// length, as in a short line, yields an empty string.
		ArrayList<Object> al = new ArrayList<Object>();
		for( int i=0; i <columns.length; i++ ) {
			if (columns[i].getSourceColID() < data.length) {
				al.add(data[columns[i].getSourceColID()]);
			} else {
				al.add("");
			}
		}
		Object[] rowData = al.toArray();

		String partSql = "(";
		String sep = null;

		// The cache is seeded with a VARCHAR2 formatter set to the import locale; it is also the
		// fallback for types the registry doesn't know.
		if (_formatters == null) {
			_formatters = new HashMap<String, ITypeFormattor>();
			ITypeFormattor defFormatter = DataTypeFormatterRegistry.getInstance().getFormattor("VARCHAR2");
			defFormatter.setLocale((Locale)_iProps.get(ImportKeys.LOCALE));
			_formatters.put("VARCHAR2", defFormatter);
		}

		for( int i=0; i<rowData.length; i++ ) {
			ITypeFormattor formattor = _formatters.get(columns[i].getType());		
			// Each type is resolved once, from the registry or else the VARCHAR2 fallback, given
			// the locale (number formatters also the NLS decimal separator) and cached under the
			// column's type name.
			if (formattor == null) {
				formattor = DataTypeFormatterRegistry.getInstance().getFormattor(columns[i].getType());
				// default to varchar2
				if (formattor == null) {
					formattor = _formatters.get("VARCHAR2");
				}
				formattor.setLocale((Locale)_iProps.get(ImportKeys.LOCALE));
				if (formattor instanceof NumberFormattorImport) {
					((NumberFormattorImport)formattor).setNlsDecimalSeparator((Character)_iProps.get(ImportKeys.NLS_DECIMAL_SEPARATOR));
				}
				_formatters.put(columns[i].getType(), formattor);
			}
			formattor.setConnection(_iGenModel.getConn());
			try {
				// builderSql gets "(" before the first value and a comma before each later one,
				// ending with ");", giving text like "(v1,v2);" for the bad file.
				builderSql.append(sep == null ? partSql : ",");
				builderSql.append(formattor.formatData(rowData[i], columns[i]));
				
				Object javaObject = formattor.formatDataForJava(rowData[i], columns[i]);
					if (javaObject != null && javaObject instanceof String) {
					String strData = (String)javaObject;
					// Empty strings and the literal texts '' and NULL bind as SQL NULL with the
					// formatter's type; other strings bind as text, with NCHAR and NVARCHAR2
					// columns first marked as national character data. Index i + 1 is used because
					// JDBC parameters start at 1.
					if (strData != null && strData.length() != 0 &&
							!strData.equals("''") && !strData.equals("NULL")){
						if (columns[i].getType().equals("NCHAR") || columns[i].getType().equals("NVARCHAR2")) {
							ps.setFormOfUse(i + 1, OraclePreparedStatement.FORM_NCHAR);
						}
						ps.setString(i + 1, strData);
					} else {
						ps.setNull(i + 1, formattor.getSqlType(columns[i].getType()));
					}
				} else {
					// Non-string values, null included, bind with setObject and the formatter's
					// SQL type.
					ps.setObject(i + 1, javaObject, formattor.getSqlType(columns[i].getType()));
				}
			} catch (Exception e) {
				// A column error is recorded with the column name and the loop carries on, so one
				// row can report several failing columns.
				errorBuf.append(columns[i].getName() + " " + e.getMessage() + " ");
			}
			sep = ",";
		}

		builderSql.append(");");
		// The row joins the batch only when errorBuf is empty, which also covers a read error
		// recorded earlier in doInserts.
		if (errorBuf.length() == 0) {
			try {
				ps.addBatch();
			} catch (Exception e) {
				errorBuf.append(e.getMessage());
			}
		}
		return ( errorBuf.length() == 0 );
	}
	

    /**
     * @return true for success
     */
    @Override
    public boolean finish() {
        closeFiles();
        return true;
    }

    /**
     * Completion closing of files
     */
    public void closeFiles() {
        // The reader is set only once doInserts has run, so finish before that closes nothing.
        if (_reader != null) {
        _reader.closeFile();
        }
    }
}
