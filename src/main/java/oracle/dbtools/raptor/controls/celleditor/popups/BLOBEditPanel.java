/*
 * Edits BLOB and other JDBC Blob cell values in a popup. A table shows the length, plus the empty,
 * temporary and open flags for BLOBType values. load() lets the user pick a local file whose URL
 * becomes the replacement content, and externalEditor() lets the content be edited outside the
 * panel. getValue chooses among NULL, the loaded or edited type, and the original Blob. The last
 * chosen load URL is static and shared by every panel, so the next file chooser starts there.
 */
package oracle.dbtools.raptor.controls.celleditor.popups;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Blob;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.extendedtype.BLOBType;
import oracle.dbtools.raptor.extendedtype.ExtendedType;
import oracle.dbtools.raptor.extendedtype.GenericBlobType;
import oracle.dbtools.raptor.mimeeditor.ExternalBlobEditor;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.net.URLFactory;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.controls.HyperlinkButton;
import oracle.sql.BLOB;

public class BLOBEditPanel extends ExtendedTypeEditPanel {

	protected URL loadFromURL = null;
	/**
	 * Static, shared by all instances; remembers the URL of the last file loaded.
	 */
	protected static URL _lastLoadUrl;
	/**
	 * Holds the same object as extendedType, typed as GenericBlobType; the constructor and
	 * setValue keep them in step.
	 */
	protected GenericBlobType blobType;
	
    protected static boolean showImage = false;

	
	public BLOBEditPanel(ExtendedType extendedType) {
		super(extendedType);
		this.blobType = (GenericBlobType) extendedType;
		// Loading from a file is enabled only when the value is a BLOBType.
		if ((Object) this.blobType instanceof BLOBType == false) {
			loadButton.setEnabled(false);
		}
	}

	/**
	 * blobType is not assigned here and stays null until setValue runs.
	 */
	public BLOBEditPanel() {
		super(new GenericBlobType());		
	}
	
	@Override
	protected void createGUI() {
		createDefaultGUI();
	}
	
	@Override
	protected void addSavedInfoHeaderComps() {
		// The external-editor link is added to the saved-info header before the default header
		// controls.
		savedInfoHeaderPanel.getHeader().addActionControl(getExtEditorButton());
		super.addSavedInfoHeaderComps();
	}

	
	@Override
	protected String[][] getTableData() {
		GenericBlobType generic = (GenericBlobType) extendedType;
		String length = "";
		String temporary = "";
		String empty = "";
		String open = "";
		// Any failure leaves the value as an empty string, with nothing logged.
		try {				
			length = Long.toString(generic.length());
		}
		catch (Exception e) {
		}
		
		// BLOBType values get four rows; other Blobs get a single length row under a different
		// label.
		if ((Object) generic instanceof BLOBType) {
			BLOBType lob = (BLOBType) (Object) generic;
			try {
				temporary = Boolean.toString(lob.isTemporary());
			}
			catch (Exception e) {
			}
			try {
				empty = Boolean.toString(lob.isEmptyLob());
			}
			catch (Exception e) {
			}
			try {
				open = Boolean.toString(lob.isOpen());
			}
			catch (Exception e) {
			}
	
			return new String[][]{
					new String []{Messages.getString("BLOBEditPanel.4"), length},//$NON-NLS-1$
					new String []{Messages.getString("BLOBEditPanel.5"), empty},//$NON-NLS-1$
					new String []{Messages.getString("BLOBEditPanel.6"), temporary},//$NON-NLS-1$
					new String []{Messages.getString("BLOBEditPanel.7"), open},//$NON-NLS-1$
			};
		} else {
			return new String[][]{
					new String []{Messages.getString("BLOBEditPanel.8"), length},//$NON-NLS-1$
			};
		}
	}
	
	@Override
	protected void load() {
		URLFileChooser fc = new URLFileChooser();
		fc.setDefaultTitle(Messages.getString("BLOBEditPanel.9"));
		fc.setSelectionMode(JFileChooser.FILES_ONLY);
		fc.setSelectionScope(JFileChooser.FILES_ONLY);
		fc.clearChooseableURLFilters();
		
		// The first load starts in the user's home directory, and later loads start at the last
		// loaded URL.
		if (_lastLoadUrl == null) {
			String userHome = System.getProperty("user.home");
			fc.setSelectedURL(URLFactory.newFileURL(new File(userHome)));
		} else 
			fc.setSelectedURL(_lastLoadUrl);
		File file = new File(fc.getSelectedURL().getFile());
		// When the start location is a directory, getFileName() is appended to suggest a file in
		// it.
		if (file.isDirectory()) {
			try {
				fc.setSelectedURL(new URL(fc.getSelectedURL() + File.separator + getFileName()));
			} catch (MalformedURLException e) {
				// ignore
			}
		}
		int val = fc.showOpenDialog(this);

		  
		// On approval the NULL flag is cleared, and the URL is recorded on the panel, on blobType
		// and as the shared last URL. The popup is then closed.
		if (val == JFileChooser.APPROVE_OPTION) {
			if (extendedType != null)
				extendedType.setNULL(false);
			loadFromURL = fc.getSelectedURL();
			if (blobType != null) {
				blobType.setLoadFromURL(loadFromURL);
			}
			_lastLoadUrl = loadFromURL;
			if (_dialog != null) {
				_dialog.closeDialog(false);
			}
		}
	}


	public URL getLoadFromURL() {
		return loadFromURL;
	}

	@Override
	public boolean processExtendedType() {
		// Returns true when this panel loaded a URL and pushes it into blobType. Without a panel
		// URL, it also returns true when NULL is requested or the type already carries a load URL.
		URL url = getLoadFromURL();
		if (url != null) {
			if (blobType != null) {
				blobType.setLoadFromURL(url);
				return true;
			}
		} else if (extendedType != null) {
			if (extendedType.isSetNULL() || extendedType.getLoadFromURL() != null)
				return true;
		}
		return false;
	}
	
	@Override
	public JComponent getDefaultComponent() {
		return this;
	}
	
	@Override
	public String getHelpTopicId() {
		return "f1_BLOBpopupeditor_html"; //$NON-NLS-1$
	}

	
	
	@Override
	public Object getValue() {
		if (extendedType == null || extendedType.isSetNULL()) {
			return null;
		}
		// Returns blobType when there is new content, extendedType after an external edit changed
		// the file, and otherwise the original Blob from the BLOBType or generic wrapper.
		if (processExtendedType()) {
			return blobType;
		} else {
			if (this.isFileEdited()) return extendedType;
			else
				return (extendedType instanceof BLOBType) ? ((BLOBType) extendedType).getOrigBlob()
						: ((GenericBlobType) extendedType).getOrigBlob();
		}
	}
	
	@Override
	public void setValue(Object blob) {
		// A String gives an empty BLOBType, and a BLOB is wrapped as BLOBType with other Blobs
		// wrapped generically. Anything else leaves extendedType null, and blobType is then synced
		// to it.
		if (blob instanceof String) {
			extendedType = new BLOBType(null);
		} else if (blob instanceof BLOBType) {
			extendedType = (BLOBType) blob;
		} else if (blob instanceof BLOB) {
			extendedType = new BLOBType((BLOB)blob);
		} else if (blob instanceof Blob) {
			extendedType = new GenericBlobType((Blob)blob);
		} else 
			extendedType = null;
		blobType = (GenericBlobType) extendedType;
		
		reload();	
	}
	
	@Override
	protected void reload() {
		loadFromURL = null;
		saveToURL = null;
		

	    boolean disableSaveButtons = false;
	    // Save, saved-view and external-editor buttons are disabled when there is no original blob
	    // to read.
	    if (extendedType instanceof BLOBType) { 
	    	if (((BLOBType)extendedType).getOrigBlob() == null)
	    		disableSaveButtons = true;
	    } else if (extendedType instanceof BLOB) {
	    	if (((BLOBType)extendedType).getOrigBlob() == null)
	    		disableSaveButtons = true;
	    } else if (extendedType instanceof Blob) {
	    	if (((GenericBlobType)extendedType).getOrigBlob() == null) {
	    		disableSaveButtons = true;
	    	}
	    }
	    	    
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

	protected HyperlinkButton getExtEditorButton() {
		// Sets the link's label and makes a click open the external editor.
		ResourceUtils.resButton(extEditorButton, Messages.getString("ExtendedTypeEditPanel.19"));
		extEditorButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				externalEditor();
			}
		});
		return extEditorButton;
	}
	
	protected JPanel getButtonPanel() {
		return null;
	}
	
	protected void externalEditor() {
		if (extendedType != null) {
			// The external editor reports back through a task listener. When it finishes, the
			// panel records whether the file was modified, which getValue uses, and adopts the
			// editor's extended type when that type is non-null.
			final ExternalBlobEditor blobReader = new ExternalBlobEditor();
			RaptorTaskAdapter adapter = new RaptorTaskAdapter() {
				@Override
				public void taskFinished(RaptorTaskEvent event) {
					if (blobReader.isFileModified()) {
						setFileEdited(true);
					} else
						setFileEdited(false);
					ExtendedType et = blobReader.getExtendedType();
					if (et != null) {
						extendedType = et;
					}
				}
			};
			blobReader.startExternalBlobEditor(extendedType, adapter);
		}
	}
	

	
	
}
