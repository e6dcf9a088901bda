/*
 * Shows a read-only preview of an import file in a table and lets the user tune format options
 * such as encoding, header, delimiter, enclosures, record terminator, skip rows, preview limit and
 * worksheet, re-reading the preview after each change. On first entry, onEntry picks a reader from
 * the file extension, builds the options panel and the shared ImportDataFormat, lays out the UI,
 * loads the preview, and only then attaches listeners. Every option listener writes into
 * _dataFormat, calls populateDataTable and sets resetData. onExit copies the format and one Column
 * per previewed column into ImportProperties, resets the column selections when needed, and closes
 * the file.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import oracle.bali.ewt.spinBox.NumericSpinBox;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.importer.readers.DataReaderEvent;
import oracle.dbtools.raptor.data.readers.DataReaderException;
import oracle.dbtools.importer.readers.DataReaderListener;
import oracle.dbtools.raptor.data.readers.DataReaderRegistry;
import oracle.dbtools.importer.readers.IDataReadable;
import oracle.dbtools.raptor.datatools.core.DataFormatHelper;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.panels.ApplyEvent;
import oracle.ide.panels.CommitListener;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.wizard.WizardCallbacks;

public class DataPreviewPanel extends DefaultTraversablePanel implements DataReaderListener, CommitListener {

	private static final long serialVersionUID = -5525219439802104748L;
	
	private String filename;
	private String type;
	
	private JTable table;
	private IDataReadable datareader;
	private ImportFormatOptionsPanel _formatOptions;
	private ImportDataFormat _dataFormat;
    private JPanel _formatPanel;
    private JComboBox _format;
	/**
	 * Page count reported by the reader; for Excel formats the worksheet listener is attached only
	 * when it is above 1.
	 */
	private int pages;
	boolean existingTable = false;
	private JScrollPane scrollPane;
    /**
     * True once the preview was rebuilt since the last onEntry; onExit then resets
     * SELECTED_COLUMNS and SELECTABLE_COLUMNS because the file's column set may have changed.
     */
    private boolean resetData;
    /**
     * Guards the one-time setup in onEntry, so a revisit keeps the same reader, format object and
     * listeners.
     */
    private boolean initUI = false;
	
    private TraversableContext     m_ctx;
    private transient WizardCallbacks m_callbacks;
    
    private ImportProperties _iProps;
	
	
	public DataPreviewPanel(){
	}
	
	
	
	
	/**
	 * Needs _formatPanel already set by onEntry, and must run before setDataReader, because
	 * populateDataTable writes into the table created here.
	 */
	private void initUI(){
		
		this.setLayout(new BorderLayout());
		add(this._formatPanel, BorderLayout.NORTH);
		this.scrollPane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		add(scrollPane, BorderLayout.CENTER);
		
		table = new JTable(){
           @Override
           public boolean isCellEditable(int nRow, int nCol) {
               return false;
           }
		};
		
		// Columns keep their own widths instead of being squeezed to the viewport, so wide files
		// scroll horizontally.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		this.scrollPane.setViewportView(table);
		
	 }
	
	
	/**
	 * Runs after the first preview is loaded. Each handler follows the same pattern: copy the
	 * widget value into _dataFormat, rebuild the preview, mark resetData. Excel formats get a
	 * worksheet handler; every other format gets the delimiter, enclosure and terminator handlers
	 * instead.
	 */
	private void addListeners(){
		if(_formatOptions.getEncodingsComponent() != null){
			_formatOptions.getEncodingsComponent().addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e){
					// Item listeners also receive the DESELECTED event of the previous item; only
					// the newly selected one is acted on.
					if(e.getStateChange() == ItemEvent.SELECTED){
						//don't issue an update when none actually exists
						String encoding = (String) ((JComboBox)e.getSource()).getSelectedItem();
						// Reselecting the encoding already in use would re-read the file for
						// nothing, so the preview is rebuilt only on a real change.
						if(!encoding.equals(_dataFormat.getEncoding())){
							_dataFormat.setEncoding(encoding);						
							populateDataTable(datareader);
                            resetData = true;
						}
					}
				}
			});
		}
		_formatOptions.getHeaderComponent().addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				_dataFormat.isHeader(((JCheckBox)e.getSource()).isSelected());
				populateDataTable(datareader);
                resetData = true;
			}
		});
		_formatOptions.getUsePreviewLimitComponent().addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				_dataFormat.setUsePreviewLimit(((JCheckBox)e.getSource()).isSelected());
				populateDataTable(datareader);
                resetData = true;
			}
		});
		_formatOptions.getPreviewLimitComponent().addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e){
				_dataFormat.setPreviewLimit(((NumericSpinBox)e.getSource()).getIntValue());
				populateDataTable(datareader);
                resetData = true;
			}
		});
		
		_formatOptions.getSkipRowsComponent().addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e){
				_dataFormat.setSkipRows(((NumericSpinBox)e.getSource()).getIntValue());
				populateDataTable(datareader);
                resetData = true;
			}
		});
		// The header location combo is wired only for formats that report support for it.
		if (_dataFormat.isHeaderLocationSupported()){
			_formatOptions.getHeaderLocationComponent().addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					_dataFormat.setHeaderLocation(((JComboBox)e.getSource()).getSelectedIndex());
					populateDataTable(datareader);
                    resetData = true;
				}
			});
		}
		// Kept in a field so _formatListener can detach from this combo and attach to the
		// replacement after a format switch.
		this._format = _formatOptions.getFormatComponent();
		if (this._format != null){
			this._format.addItemListener(this._formatListener);
		}
		if(DataFormatHelper.isExcel(_dataFormat.getFormat()) || DataFormatHelper.isExcelX(_dataFormat.getFormat())){
			if (pages > 1){
				
				// A worksheet choice updates both the format's page id and the reader's page; if
				// the reader rejects the page, the error is reported and the preview is left as it
				// was.
				_formatOptions.getWorksheetComponent().addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						int pId = ((JComboBox)e.getSource()).getSelectedIndex();
						_dataFormat.setPageId(pId);
                        try {
                            datareader.setPage(pId);
                            populateDataTable(datareader);
                            resetData = true;
                        } catch (DataReaderException ex) {
                            ExceptionHandler.handleException(ex);
                        }
					}
				});
			}
		} else {
			// These editable combos get two hooks: Enter is swallowed by the key listener, and
			// every edit of the editor text fires a document listener that re-reads the preview.
			_formatOptions.getDelimiterComponent().addKeyListener(this._keyListener);
            ((JTextField)_formatOptions.getDelimiterComponent().getEditor().getEditorComponent()).getDocument().addDocumentListener(this._delimiterTextListener);
			_formatOptions.getEnclosuresLeftComponent().addKeyListener(this._keyListener);
            ((JTextField)_formatOptions.getEnclosuresLeftComponent().getEditor().getEditorComponent()).getDocument().addDocumentListener(this._enclosureLeftTextListener);
			_formatOptions.getEnclosuresRightComponent().addKeyListener(this._keyListener);
            ((JTextField)_formatOptions.getEnclosuresRightComponent().getEditor().getEditorComponent()).getDocument().addDocumentListener(this._enclosureRightTextListener);
            _formatOptions.getRecordTerminatorComponent().addKeyListener(this._keyListener);
            ((JTextField)_formatOptions.getRecordTerminatorComponent().getEditor().getEditorComponent()).getDocument().addDocumentListener(this._terminatorTextListener);
            _formatOptions.getRecordTerminatorComponent().addItemListener(this._terminatorItemListener);
			

		}
	}
	
	public IDataReadable getDataReader(){
		return datareader;
	}
		
  /**
   * After storing the reader and its page count, the preview is rebuilt. If that left the record
   * terminator unchanged, the combo is set to the current terminator here, because
   * populateDataTable only updates the combo when the terminator changes.
   */
  public void setDataReader(IDataReadable datareader){
	  this.datareader = datareader;
	  
	  pages = datareader.getNosPages();

	 String oldTerminator = _dataFormat.getRecordTerminator();
	 populateDataTable(this.datareader);
	   //select the record terminator when the reader left it unchanged
	  if (datareader.isLineTerminatorSupported()){
		   if (oldTerminator.equals(_dataFormat.getRecordTerminator())){
			   if (_formatOptions.getRecordTerminatorComponent() != null){
				   _formatOptions.getRecordTerminatorComponent().setSelectedItem(_dataFormat.getRecordTerminator());
			   }
		   }
	 }
	  
	  // Re-lays out the panel after the table model changed.
	  validate();
      resetData = true;
	  
  }
  
  
  
   /**
    * Pushes _dataFormat into the reader and replaces the table model. The terminator is captured
    * after setDataFormat; if it differs once getTableModel has run, the reader's line terminator
    * is shown in the combo so the UI matches what was used.
    */
   private void populateDataTable(IDataReadable datareader){
	  
	   datareader.refreshPreview(true);

	   datareader.setDataFormat(_dataFormat);
	   //read column info. from datareader
	  String oldTerminator = _dataFormat.getRecordTerminator();
	   
	  TableModel model = datareader.getTableModel();
	  if (datareader.isLineTerminatorSupported()){
		   if (!_dataFormat.getRecordTerminator().equals(oldTerminator)){
			   _formatOptions.getRecordTerminatorComponent().setSelectedItem(datareader.getLineTerminator());
		   }
	   }

	   // A new model replaces all columns, so headers and the column count follow the latest read.
	   table.setModel(model);
	   
	
   }

	public void raiseEvent(DataReaderEvent e) {
	}


	/**
	 * Stores the format, page and locale for later wizard steps. The preview limit is stored, as
	 * text, only when the limit is enabled; otherwise any earlier value stays in place.
	 */
	public void onExit(TraversableContext ctx) throws TraversalException {
		_iProps = (ImportProperties)ctx.get("IMPORT_PROPERTIES");
        _iProps.put(ImportKeys.IMPORT_DATA_FORMAT, _dataFormat);
        
        if (_dataFormat.getUsePreviewLimit()){
        	 Integer ipreview = _dataFormat.getPreviewLimit();
        	 _iProps.put(ImportKeys.PREVIEW_LIMIT, ipreview.toString());
             
        }
        // onEntry reads this back into the reader's page when a panel is first set up.
        _iProps.put(ImportKeys.PAGEID, _dataFormat.getPageId());
        _iProps.put(ImportKeys.LOCALE, Locale.getDefault());
        
        // Columns are taken from the header's column model in view order. Each header text becomes
        // both the source and target name, e.g. a header "NAME" yields a Column named "NAME".
        TableColumnModel columnModel = table.getTableHeader().getColumnModel();
        
        ArrayList<Column> cols = new ArrayList<Column>();
        for (int i = 0 ; i < columnModel.getColumnCount(); i++){
        	Column col = new Column();
        	col.setSourceColumnName(columnModel.getColumn(i).getHeaderValue().toString());
        	col.setName(col.getSourceColumnName());
        	// The source id is the header's index in the reader's column names, or -1 if absent.
        	col.setSourceColID(getSourceID(col.getSourceColumnName()));

        	// Precision is the reader's width for the column at the same index; scale 0 and
        	// nullable are fixed defaults.
        	col.setPrecision(datareader.getWidth(i));
        	col.setScale(0);
        	col.setNullable(true);
        	cols.add(i, col);
        }
        _iProps.put(ImportKeys.FILE_COLUMNS, cols.toArray(new Column[cols.size()]));
        // On the first exit no selection exists yet, so every file column starts selected and none
        // are left selectable.
        if (_iProps.get(ImportKeys.SELECTABLE_COLUMNS) == null){
			_iProps.put(ImportKeys.SELECTED_COLUMNS, _iProps.get(ImportKeys.FILE_COLUMNS)); 
	  	  	     _iProps.put(ImportKeys.SELECTABLE_COLUMNS, new Column[0]);
			}
		// Selections made in a later step would refer to stale columns if options changed during
		// this visit, so they are reset the same way.
		if (resetData){
		    //reset SELECTED_COLUMNS and SELECTABLE_COLUMNS
			_iProps.put(ImportKeys.SELECTED_COLUMNS, _iProps.get(ImportKeys.FILE_COLUMNS)); 
	  	  	     _iProps.put(ImportKeys.SELECTABLE_COLUMNS, new Column[0]);
		}
		if(datareader != null){
			datareader.closeFile();
		}
		
	}


	/**
	 * Reads ImportProperties from the context on every entry, but builds the reader and UI only
	 * once.
	 */
	public void onEntry(TraversableContext ctx) {
		m_ctx = ctx;
		_iProps = (ImportProperties)m_ctx.get("IMPORT_PROPERTIES");
		 if (!initUI){
		    	initUI = true;
			this.filename = ((LoadFile)_iProps.get(ImportKeys.LOAD_FILE)).getName();
			  if(this.filename != null){
					// Takes the text after the last dot as the reader type: "data.csv" gives
					// "csv". With no dot, lastIndexOf returns -1, the substring starts at 0, and
					// the whole name is used.
					this.type = filename.substring((filename.lastIndexOf(".",filename.length())+1));
					datareader = (IDataReadable)DataReaderRegistry.getReader(type);
					// A failure to open the file or select the stored page is reported, and setup
					// continues with the reader as it is.
					try{
						datareader.setFileName(this.filename);
						if (_iProps.get(ImportKeys.PAGEID) !=null){
							datareader.setPage((Integer)_iProps.get(ImportKeys.PAGEID));
						}
					} catch (DataReaderException e){
                        ExceptionHandler.handleException(e);
					}
					// The options panel is built for the reader's format, and its properties
					// object becomes _dataFormat, the single instance all listeners and onExit
					// share.
					this._formatOptions = new ImportFormatOptionsPanel(BaseDataFormat.IMPORT_WIZARD, datareader.getFormat());
					this._formatOptions.setDataReader(datareader);
					this._formatPanel = _formatOptions.getFormatPanel();
					this._dataFormat = (ImportDataFormat)_formatOptions.getProperties();
					this.datareader.setDataFormat(this._dataFormat);;
					this.pages = datareader.getNosPages();
					
					// Order matters: initUI needs _formatPanel, setDataReader needs the table, and
					// listeners come last so the terminator selection made by setDataReader does
					// not fire them.
					initUI();
					setDataReader(datareader);
					addListeners();
				}
		  //flag an import into an existing table
		  Object dbObj = _iProps.get(ImportKeys.DBOBJECT);
		  if(dbObj != null && dbObj instanceof DBObject){
			  DBObject dbObject = (DBObject)dbObj;
			  if (dbObject.getObjectType().equals("TABLE")){
				  //table exists
				  existingTable = true;
			  }
		  }
		}
		validate();
		// Cleared so onExit resets column selections only for changes made during this visit.
		resetData = false;
		this.m_callbacks = ctx.getWizardCallbacks();

        // Finish enablement is taken from IS_FINISH_ENABLED in the shared properties.
        ctx.getWizardCallbacks().wizardEnableButtons(false, true, _iProps.getValueBoolean(ImportKeys.IS_FINISH_ENABLED));
	}
	
	/**
	 * Linear search of the reader's column names for an exact match. With names {"ID","NAME"},
	 * "NAME" gives 1 and "X" gives -1; a null name array also gives -1.
	 */
	private int getSourceID(String colname){
		int id = -1;
		String[] columns = this.getDataReader().getColumnNames();
		for (int i = 0; columns !=null && i < columns.length ; i++){
			if (columns[i].equals(colname)){
				id = i;
				break;
			}
		}
		return id;
	}
	
	
	/**
	 * All three document events route to one handler that reads the full editor text. If getText
	 * fails, the text stays empty, isValid rejects it, and nothing changes.
	 */
	private DocumentListener _enclosureRightTextListener = new DocumentListener() {
        
        public void changedUpdate(DocumentEvent e) {
        	enclosureRightChanged(e);
        }
        
        public void insertUpdate(DocumentEvent e) {
            enclosureRightChanged(e);
        }
        
        public void removeUpdate(DocumentEvent e) {
        	enclosureRightChanged(e);
        }
   
        void enclosureRightChanged(DocumentEvent e){
        	String newenclosureright = "";
        	try{
        		newenclosureright = e.getDocument().getText(0,e.getDocument().getLength()); 
        	} catch(Exception ex){}

        	if (isValid(newenclosureright)){
        		_dataFormat.setEnclosureRight(newenclosureright);
        		populateDataTable(datareader);
                resetData = true;
        	}	
    	} 
    };
    
    /**
     * Setting the left enclosure also sets the matching right one when the format can derive it.
     * The right editor's listener is detached while that combo is updated, so only one preview
     * rebuild runs.
     */
    private DocumentListener _enclosureLeftTextListener = new DocumentListener() {
        
        public void changedUpdate(DocumentEvent e) {
        	enclosureLeftChanged(e);
        }
        
        public void insertUpdate(DocumentEvent e) {
        	enclosureLeftChanged(e);
        }
        
        public void removeUpdate(DocumentEvent e) {
        	enclosureLeftChanged(e);
        }
        
        void enclosureLeftChanged(DocumentEvent e){
        	String newEnclosureLeft = "";
        	try{
        		newEnclosureLeft = e.getDocument().getText(0,e.getDocument().getLength());        		
        	} catch(Exception ex){}
        	
        	if (isValid(newEnclosureLeft)){
        		_dataFormat.setEnclosureLeft(newEnclosureLeft);
        		//set the right enclosure to match
        		String newEnclosureRight = _dataFormat.getEnclosureRightFromLeft(newEnclosureLeft);
        		if (newEnclosureRight != null){
        			((JTextField)_formatOptions.getEnclosuresRightComponent().getEditor().getEditorComponent()).getDocument().removeDocumentListener(_enclosureRightTextListener);
        			_formatOptions.getEnclosuresRightComponent().setSelectedItem(newEnclosureRight);
        			_dataFormat.setEnclosureRight(newEnclosureRight);
        			((JTextField)_formatOptions.getEnclosuresRightComponent().getEditor().getEditorComponent()).getDocument().addDocumentListener(_enclosureRightTextListener);
        		}
        		populateDataTable(datareader);
                resetData = true;
        	} 
    	} 
    };
    
    /**
     * Any valid delimiter text replaces the delimiter and rebuilds the preview on every keystroke.
     */
    private DocumentListener _delimiterTextListener = new DocumentListener() {
        
        public void changedUpdate(DocumentEvent e) {
        	delimiterValueChanged(e);
        }
        
        public void insertUpdate(DocumentEvent e) {
        	delimiterValueChanged(e);
        }
        
        public void removeUpdate(DocumentEvent e) {
        	delimiterValueChanged(e);
        }
          
        void delimiterValueChanged(DocumentEvent e){
        	String newDelimiter = "";
        	try{
        		 newDelimiter = e.getDocument().getText(0,e.getDocument().getLength());
        		        		
        	} catch(Exception ex){
        		
        	}
        	if (isValid(newDelimiter)){
        		_dataFormat.setDelimiter(newDelimiter);
        		populateDataTable(datareader);
                resetData = true;
        	}  
       	} 
    }; 
    
    /**
     * The listener detaches itself while the preview is rebuilt, because populateDataTable may
     * select a new terminator in this combo, which edits this document and would re-enter the
     * handler.
     */
    private DocumentListener _terminatorTextListener = new DocumentListener() {
        
        public void changedUpdate(DocumentEvent e) {
        	terminatorValueChanged(e);
        }
        
        public void insertUpdate(DocumentEvent e) {
        	terminatorValueChanged(e);
        }
        
        public void removeUpdate(DocumentEvent e) {
        	terminatorValueChanged(e);
        }
          
        void terminatorValueChanged(DocumentEvent e){
        	String newterminator = "";
        	try{
        		newterminator = e.getDocument().getText(0,e.getDocument().getLength());
        		       		
        	}catch(Exception ex){
        		
        	}
        	if (isValid(newterminator)){
        	  ((JTextField)_formatOptions.getRecordTerminatorComponent().getEditor().getEditorComponent()).getDocument().removeDocumentListener(_terminatorTextListener);
        		_dataFormat.setRecordTerminator(newterminator);
        		populateDataTable(datareader);
                resetData = true;
          ((JTextField)_formatOptions.getRecordTerminatorComponent().getEditor().getEditorComponent()).getDocument().addDocumentListener(_terminatorTextListener);
        		
        	}  
       	} 
    };
    
    /**
     * On a selection, the combo is set back to the terminator held in _dataFormat. Both terminator
     * listeners are detached during that update so it triggers neither this handler nor a preview
     * rebuild.
     */
    ItemListener _terminatorItemListener = new ItemListener(){
    	public void itemStateChanged(ItemEvent e){
    		if(e.getStateChange() == ItemEvent.SELECTED){	
      		   	
    			_formatOptions.getRecordTerminatorComponent().removeItemListener(_terminatorItemListener);
    		
    			((JTextField)_formatOptions.getRecordTerminatorComponent().getEditor().getEditorComponent()).getDocument().removeDocumentListener(_terminatorTextListener);
    		
    			_formatOptions.getRecordTerminatorComponent().setSelectedItem(_dataFormat.getRecordTerminator());
    			
    			_formatOptions.getRecordTerminatorComponent().addItemListener(_terminatorItemListener);
    			((JTextField)_formatOptions.getRecordTerminatorComponent().getEditor().getEditorComponent()).getDocument().addDocumentListener(_terminatorTextListener);
    			
    		}

    	}
    };
    
    /**
     * Rejects empty text and incomplete hex forms. Text that is just X or x, or starts with X' or
     * x', must be longer than 3 characters and end with a quote. So "X'09'" passes, "X'" and "x"
     * fail, and "," or "XY" pass.
     */
    boolean isValid(String str){
    	if((str.length()==1 && (str.equals("X") || str.equals("x"))) || (str.length()>1 && (str.substring(0,2).equals("X'") || str.substring(0,2).equals("x'")))){
    		if(str.length()>3 && str.endsWith("'")){
    			return true;
    		} else {
    			return false;
    		}
    	} else if (str.length()==0){
	   		return false;
	   	} else {
	   		return true;
	   	}

    }
    
    /**
     * Marks Enter as consumed in the option combos, so later key handling skips it.
     */
    KeyAdapter _keyListener = new KeyAdapter(){
        public void keyPressed(KeyEvent e){
        	if (e.getKeyCode() == KeyEvent.VK_ENTER){
        		e.consume();
        	}
        }
    };
	
	ChangeListener previewLimitChangeListener = new ChangeListener(){
		public void stateChanged(ChangeEvent e){
			populateDataTable(datareader);
            resetData = true;
		}
		
	};

    /**
     * On a format change the old combo's listener is removed before the options panel is rebuilt
     * for the new format. The listener is then attached to the newly returned combo and the
     * preview is re-read with the new format.
     */
    ItemListener _formatListener = new ItemListener(){
    	public void itemStateChanged(ItemEvent e){
           if(e.getStateChange() == ItemEvent.SELECTED){ 
        	_dataFormat.setFormat((String)_format.getSelectedItem());
            _format.removeItemListener(_formatListener);
            _formatPanel.removeAll();
            _formatOptions.setOptions(_dataFormat.getOptions());
            _formatPanel = _formatOptions.getFormatPanel();
            _format = _formatOptions.getFormatComponent();
			_format.addItemListener(_formatListener);
		
            _formatPanel.revalidate();
            _formatPanel.repaint();
            populateDataTable(datareader);
            resetData = true;
        }
    }
  };



	@Override
	public void checkCommit(ApplyEvent e) throws TraversalException {
	
	}


	/**
	 * Commit and cancel both release the reader's file, as onExit does.
	 */
	@Override
	public void commit(ApplyEvent e) throws TraversalException {
		if(datareader != null){
			datareader.closeFile();
		}
		
	}


	@Override
	public void rollback(ApplyEvent e) {
		
	}


	@Override
	public void cancel(ApplyEvent e) {
		if(datareader != null){
			datareader.closeFile();
		}
		
	}

}
