/*
 * Edits a BFILE cell value in a popup: a table shows the file name, length, whether the file
 * exists and its directory alias. load() opens a dialog where the user picks a directory and file
 * name, and stores them as pending new values on the BFILEType. getValue then returns either that
 * BFILEType or the original BFILE, depending on whether both pending parts are set. reload()
 * enables buttons from the current value, and openResource/closeResource open the file before a
 * saved-data show task and close it afterwards.
 */
package oracle.dbtools.raptor.controls.celleditor.popups;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.net.URL;
import java.sql.SQLException;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.db.Messages;
import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.controls.celleditor.BFileInsertPanel;
import oracle.dbtools.raptor.extendedtype.BFILEDirectory;
import oracle.dbtools.raptor.extendedtype.BFILEType;
import oracle.dbtools.raptor.extendedtype.BLOBType;
import oracle.dbtools.raptor.extendedtype.ExtendedType;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.sql.BFILE;

public class BFileEditPanel extends ExtendedTypeEditPanel {

	/**
	 * Reset to null by reload together with saveToURL.
	 */
	protected URL loadFromURL = null;


	public BFileEditPanel(ExtendedType extendedType) {
		super(extendedType);
	}

	public BFileEditPanel() {
		// The default panel wraps a BFILEType that holds no BFILE.
		this(new BFILEType(null));
	}

	@Override
	protected void createGUI() {
		createDefaultGUI();
	}

	@Override
	protected String[][] getTableData() {
		BFILEType bftype = (BFILEType)extendedType;
		String length = "";
		String name = "";
		String dirAlias = "";
		String exists = "";
		
		boolean flag = false;
		
		// Each property is read in its own try block, so one failing call does not blank the
		// others; the exception message is shown in place of that value.
		try {				
			flag = bftype.fileExists();
			exists = Boolean.toString(flag);
		}
		catch (Exception e) {
			exists = e.getLocalizedMessage();
		}
		
		// Length is only queried when the file exists; if fileExists throws, flag stays false and
		// length stays empty.
		if (flag) {
			try {
				length = Long.toString(bftype.length());
			}
			catch (Exception e) {
				length = e.getLocalizedMessage();
			}
		}
		try {
			name = bftype.getName();
		}
		catch (Exception e) {
			name = e.getLocalizedMessage();
		}		
		try {
			dirAlias = bftype.getDirAlias();
		}
		catch (Exception e) {
			dirAlias = e.getLocalizedMessage();
		}		
		// Label/value rows in the order name, length, exists, directory alias.
		return new String[][]{
				new String []{Messages.getString("BFileEditPanel.4"), name},//$NON-NLS-1$
				new String []{Messages.getString("BFileEditPanel.5"), length},//$NON-NLS-1$
				new String []{Messages.getString("BFileEditPanel.6"), exists},//$NON-NLS-1$
				new String []{Messages.getString("BFileEditPanel.7"), dirAlias},//$NON-NLS-1$
		};		
	}
	
	@Override
	  protected void load() {
	    BFILEType bft = (BFILEType)extendedType;
	    
	    // Pending new values take precedence. When one is missing, the original BFILE's alias or
	    // name is used instead. A SQLException leaves it null, so the dialog starts with that
	    // field empty.
	    final BFILEDirectory prev_dir = bft.getDirAlias_new();
	    String prev_filename = bft.getFileName_new();

	    BFILEDirectory dir = prev_dir;
	    String file = prev_filename;
	    
	    if (dir == null) {
	    	if (bft != null && bft.getOrigBFile() != null) {
	    		try {
					dir = new BFILEDirectory(bft.getDirAlias());
				} catch (SQLException e) {
					// ignore
				}
	    	}
	    }
	    if (file == null) {
	    	if (bft != null && bft.getOrigBFile() != null) {
	    		try {
					file = bft.getName();
				} catch (SQLException e) {
					// ignore
				}
	    	}
	    }
	    	    
	    final BFileInsertPanel bfPnl = new BFileInsertPanel(conn, dir, file);
	    JEWTDialog dialog = OnePageWizardDialogFactory.createJEWTDialog(bfPnl, bfPnl, ControlsArb.getString("RESULTSET_EDIT_VALUE_TITLE"));
	    // Vetoes a closing event while the directory is null or the file name is null or empty,
	    // which keeps the dialog open and shows the message.
	    dialog.addVetoableChangeListener(new VetoableChangeListener() {
	      @Override
	      public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
	        if ("closed".equals(evt.getPropertyName()) && Boolean.TRUE.equals(evt.getNewValue())) {
	          if (bfPnl.getDir() == null || bfPnl.getFile() == null || bfPnl.getFile().length() == 0) {
	            throw new PropertyVetoException(Messages.getString("BFileEditPanel.3"), evt);//$NON-NLS-1$
	          }
	        }		
	      }
	    });
	    dialog.setResizable(true);
	    dialog.setOKButtonEnabled(true);
	    // The chosen directory and file are written back only when runDialog returns true and both
	    // are non-null.
	    if (WizardLauncher.runDialog(dialog)) {
	      BFILEDirectory dir_new = bfPnl.getBFILEDirectory();
	      String dir_new_name = bfPnl.getFile();
	      if (dir_new != null && dir_new_name != null) {
	    	// The directory alias is replaced only if the directory or the file name differs from
	    	// the pending values read at entry. The file name is always stored, and the NULL flag
	    	// is cleared so the value counts as set.
	    	if (!DataTypesUtil.areEqual(prev_dir, dir_new) || !DataTypesUtil.areEqual(prev_filename, dir_new_name) ) {
	    	  bft.setDirAlias_new(dir_new);
	    	}
	    	bft.setFileName_new(dir_new_name);
	    	bft.setNULL(false);
	      }
	      // Closes the surrounding popup once a new location has been accepted.
	      if (_dialog != null) {
	    	  _dialog.closeDialog(false);
	      }
	    } 
	}

	@Override
	public boolean processExtendedType() {
		BFILEType bftype = (BFILEType) extendedType;
		// True only when load() has stored both a pending directory and a pending file name.
		return bftype != null && (bftype.getDirAlias_new() != null && bftype.getFileName_new() != null);
	}
	
	@Override
	public String getHelpTopicId() {
		return "f1_BFILEpopupeditor_html"; //$NON-NLS-1$
	}
	
	@Override
	public void setValue(Object value) {
		  // A BFILEType is used as is and a raw BFILE is wrapped; anything else, null included,
		  // becomes an empty BFILEType. reload then resets the buttons for the new value.
		  if (value instanceof BFILEType) {
		      extendedType = (BFILEType) value;
		    } else if (value instanceof BFILE) {
		      extendedType = new BFILEType((BFILE) value);
		    } else
		      extendedType = new BFILEType(null);
		    reload();
	}
	
	@Override
	public Object getValue() {
		// Returns null when NULL is requested, the BFILEType when a new location is pending, and
		// otherwise the unchanged original BFILE.
		if (extendedType == null || extendedType.isSetNULL())
			return null;
		if (processExtendedType()) {
			return extendedType;
		} else {
			BFILEType bft = (BFILEType) extendedType;
			return bft.getOrigBFile();
		}
	}

	@Override
	protected void reload() {
		// Clears URLs left from the previous value so they do not carry over.
		loadFromURL = null;
		saveToURL = null;
	    boolean disableSaveButtons = false;
	    
	    if (extendedType instanceof BFILEType) { 
	    	if (((BFILEType)extendedType).getOrigBFile() == null)
	    		disableSaveButtons = true;
	    } else if (extendedType instanceof BFILE) {
	    	if (((BFILEType)extendedType).getOrigBFile() == null)
	    		disableSaveButtons = true;;
	    }
	    
	    // Save, saved-view and external-editor buttons are disabled when there is no original
	    // BFILE.
	    if (disableSaveButtons) {
	    	saveButton.setEnabled(false);

	    	savedViewAsImageBtn.setEnabled(false);
	    	savedViewAsTextBtn.setEnabled(false);
	    	extEditorButton.setEnabled(false);
	    } else { 
	    	saveButton.setEnabled(true);
	      
	    	savedViewAsImageBtn.setEnabled(true);
	    	savedViewAsTextBtn.setEnabled(true);
	    	extEditorButton.setEnabled(true);
	    }
	 
	    // the local view buttons are only enabled when a load-from URL is set
	    if (extendedType == null || extendedType.getLoadFromURL() != null) {
	    	localViewAsImageBtn.setEnabled(true);
	    	localViewAsTextBtn.setEnabled(true);
	    } else {
	    	localViewAsImageBtn.setEnabled(false);
	    	localViewAsTextBtn.setEnabled(false);
	    }
	    super.reload();	
	}
	
	

	@Override
	public void dismissPopupEditor() {
		super.dismissPopupEditor();
	}

	
	
	@Override
	protected boolean openResource(ShowTask task) throws Exception {
		boolean extendedTypeExists = false;
		// The file is opened only for saved-data tasks on a BFILEType; the result tells whether it
		// was opened.
		if (task.isSavedData() && task.getExtendedType() instanceof BFILEType) {
			BFILEType bfileType = (BFILEType) task.getExtendedType();
			bfileType.openFile();
			extendedTypeExists = true;
		}
		return extendedTypeExists;
	}

	@Override
	protected void closeResource(ShowTask task) throws Exception {
		// Closes the file only for saved-data BFILEType tasks whose file is still open, matching
		// openResource.
		if (task.isSavedData()
				&& task.getExtendedType() instanceof BFILEType
				&& ((BFILEType) task.getExtendedType()).isFileOpen()) {
			((BFILEType) task.getExtendedType()).closeFile();
		}
	}
}
