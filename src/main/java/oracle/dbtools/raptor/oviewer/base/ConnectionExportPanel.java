/*
 * Provides the export options form: an output directory chooser, a shuttle for choosing which
 * object folder types to export, and checkboxes and a spinner for empty types, opening the result
 * and parallelism. The shuttle is filled lazily in addNotify from the schema's type folders, after
 * the caller has registered extra type names and initially chosen names. Extra names let one
 * folder appear as several entries, which share the folder instance. The getters read the current
 * widget state, turning the chosen entries back into unique folder instances and, per instance,
 * their chosen names.
 */
package oracle.dbtools.raptor.oviewer.base;

import oracle.dbtools.raptor.oviewer.Messages;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.ewt.shuttle.ListPicker;
import oracle.bali.ewt.shuttle.ReorderableListPicker;
import oracle.bali.ewt.shuttle.Shuttle;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchemaInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseContainer;
import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.SimpleIdeCore;
import oracle.ide.dialogs.OnePageWizardDialogFactory;

public class ConnectionExportPanel extends JPanel {

    private JList fromList;
	private JList toList;
	private ListPicker fromPicker;
	private ReorderableListPicker toPicker;

	private DBObject m_selectedObject;
	/**
	 * Static, so its value is shared by every panel instance and seeds the directory field when
	 * set.
	 */
	private static URL s_selectedURL;
	private URLFileChooser.URLFileChooserPanel m_fileChooser;
	private JCheckBox m_chkCreateEmpty;
	private JCheckBox m_launchCheck;
	/**
	 * Keyed by folder type string; each list holds the extra entries to add for a folder whose
	 * shuttle entry has that string form.
	 */
	private Map<String, List<ConnectionExportNames>> extraFolderTypeNameMap = new HashMap<String, List<ConnectionExportNames>>();
	private List<String> initiallySelectedFolderTypeNames = new ArrayList<String>();

    private JSpinner m_parallelismSpinner;
	/**
	 * Constructor
	 * @param dbo selected object
	 */
	public ConnectionExportPanel(DBObject dbo) {
        // Rows: 0 for the directory chooser, 1 for the shuttle, 3 for the row of options.
        super();
        setLayout(new GridBagLayout());

        add(createFileBrowser(), new GridBagConstraints(0, 0,
				2, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));

        add(createShuttle(), new GridBagConstraints(0, 1,
				2, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));

        // other options
        JPanel panel = new JPanel(new GridBagLayout());
        m_chkCreateEmpty = new JCheckBox(Messages.getString("ConnectionExportTask.checkGenerateEmpty"));
        m_chkCreateEmpty.setSelected(true);
        panel.add(m_chkCreateEmpty,new GridBagConstraints(0, 0,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));

        m_launchCheck = new JCheckBox(Messages.getString("ConnectionExportTask.launchURILabel"));
        m_launchCheck.setSelected(true);
        panel.add(m_launchCheck,new GridBagConstraints(1, 0,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));

        JLabel label = new JLabel(Messages.getString("ConnectionExportTask.paralellism")); //$NON-NLS-1$
		panel.add(label,new GridBagConstraints(2, 0,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        // Parallelism starts at 1 and is limited to 1 through 10 in steps of 1.
        SpinnerNumberModel model = new SpinnerNumberModel(1, 1, 10, 1);
        m_parallelismSpinner = new JSpinner(model);
        panel.add(m_parallelismSpinner,new GridBagConstraints(3, 0,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));

        add(panel, new GridBagConstraints(0, 3,
				2, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
	    // Stored but not used here; the shuttle is filled later in addNotify once the panel is
	    // shown.
	    m_selectedObject = dbo;
	}

	/**
	 * Add new folder and folder names to the possible list
	 * @param folderType folder type
	 * @param folderTypeName folder type name
	 * @param folderTypeNameLabel label (if any)
	 */
	public void addFolderTypeName(String folderType, String folderTypeName, String folderTypeNameLabel) {
		// Repeated calls for the same folderType append to one list rather than replacing it.
		List<ConnectionExportNames> list = extraFolderTypeNameMap.get(folderType);
		if (list == null) {
			list = new ArrayList<ConnectionExportNames>();
			extraFolderTypeNameMap.put(folderType, list);
		}
		list.add(new ConnectionExportNames(folderTypeName, folderTypeNameLabel));
	}
	/**
	 * Add folder type name to the initially selected list
	 * @param folderTypeName folder type name
	 */
	public void initiallySelectFolderTypeName(String folderTypeName) {
		initiallySelectedFolderTypeNames.add(folderTypeName);
	}
	/**
	 * Helper class for showing items in the shuttle
	 *
	 */
	private static class ShuttleEntry implements Comparable<ShuttleEntry> {
		private DBFolderInstance folderInstance;
		private ConnectionExportNames names;
		ShuttleEntry(DBFolderInstance folderInstance) {
			this(folderInstance, new ConnectionExportNames(folderInstance.getType(), getFolderTypeName(folderInstance)));
		}
		ShuttleEntry(DBFolderInstance folderInstance, ConnectionExportNames names) {
			this.folderInstance = folderInstance;
			this.names = names;
		}
		DBFolderInstance getFolderInstance() {
			return folderInstance;
		}
		ConnectionExportNames getNames() {
			return names;
		}
        private static String getFolderTypeName(DBFolderInstance folderInstance) {
    		// Falls back to the lower-cased type when the descriptor is not a DatabaseContainer
    		// and so has no label.
    		String folderTypeName = folderInstance.getType().toLowerCase();
    		if (folderInstance.getDescriptor() instanceof DatabaseContainer) {
    			folderTypeName = ((DatabaseContainer)folderInstance.getDescriptor()).getLabel();
    		}
        	return folderTypeName;
        }
        public String toString() {
        	// Uses the names' type and falls back to the folder's own type when that is null; this
        	// string is what the selection list and extra-name map are matched against.
        	String ret = null;
        	if (names != null) ret = names.getType();
        	if (ret == null) ret = folderInstance.getType();
        	return ret;
        }
		@Override
		public boolean equals(Object e2) {
			boolean ret = false;
			if (e2 instanceof ShuttleEntry) {
				// Entries are equal when their string forms match, whatever their folder
				// instances.
				ret = toString().equals(e2.toString());
			}
			return ret;
		}
		public int compareTo(ShuttleEntry e2) {
			int ret = 0;
			if (this != e2) {
				// Orders first by folder weight and then by name, so an extra PACKAGE BODY entry
				// sorts right after PACKAGE, which is a prefix of it. Both descriptors must be
				// DatabaseFolder instances, or the cast throws ClassCastException.
				ret = (int)(((DatabaseFolder)this.folderInstance.getDescriptor()).getWeight()
						- ((DatabaseFolder)e2.folderInstance.getDescriptor()).getWeight());
				if (ret == 0) {
					ret = this.toString().compareTo(e2.toString());
				}
			}
			return ret;
		}		
	}	
	
	private void populateShuttle(SortedSet<ShuttleEntry> folders) {
		DefaultListModel fromModel = (DefaultListModel)(fromList.getModel());
		// Both lists are cleared first, so repeated calls do not leave duplicate entries.
		fromModel.removeAllElements();
		DefaultListModel toModel = (DefaultListModel)(toList.getModel());
		toModel.removeAllElements();

		
        Iterator<ShuttleEntry> iter = folders.iterator();

		while(iter.hasNext()) {
        	ShuttleEntry shuttleEntry = iter.next();
			// Iteration follows the set's sorted order, so both lists keep that order.
			if (initiallySelectedFolderTypeNames.contains(shuttleEntry.toString())) {
				toModel.addElement(shuttleEntry);
			} else {
				fromModel.addElement(shuttleEntry);
			}			
		}
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Fills the shuttle only when an object is set and both lists are empty, so when a cached
		// panel is shown again the user's earlier choices are kept.
		if (m_selectedObject != null 
				&& toList.getModel().getSize() == 0
				&& fromList.getModel().getSize() == 0) {

			ObjectFactory factory = ObjectFactory.getFactory( m_selectedObject.getConnectionName() ,m_selectedObject.getConnection());
			DBSchemaInstance dbInstance = factory.createSchemaInstance(m_selectedObject.getSchemaName()); 
			populateShuttle(getSortedShuttleEntryList(dbInstance));
		}
	}
	

	private SortedSet<ShuttleEntry> getSortedShuttleEntryList(DBSchemaInstance dbInstance) {
		SortedSet<ShuttleEntry> entryList = new TreeSet<ShuttleEntry>();
		for (DBFolderInstance instance : dbInstance.listTypeFolders()) {
			String type = instance.getDescriptor().getType().toUpperCase();
			// Recycle bin and public synonym folders are never offered.
			if (!type.equals("RECYCLEBIN") && !type.equals("PUBLIC_SYNONYM")) {
				ShuttleEntry shuttleEntry = new ShuttleEntry(instance);
				// A TreeSet drops an entry that compares equal to one already present, meaning the
				// same weight and the same name.
				entryList.add(shuttleEntry);	
				List<ConnectionExportNames> extra = extraFolderTypeNameMap.get(shuttleEntry.toString());
				if (extra != null) {
					for (ConnectionExportNames extraNames : extra) {
						entryList.add(new ShuttleEntry(instance, extraNames));
					}
				}
			}
		}
		return entryList;
	}

	/**
	 * Create the file browser
	 * @return file browser
	 */
	private JPanel createFileBrowser() {
    	// create a simple url browser
        m_fileChooser = URLFileChooser.createURLFileChooserPanel(JFileChooser.SAVE_DIALOG, Messages.getString("ConnectionExportPanel.1"));
        // Only directories can be chosen; the field starts at the last stored URL's absolute path,
        // or at the user's home directory when no URL is stored.
        m_fileChooser.setSelectionScope(JFileChooser.DIRECTORIES_ONLY);
        if (s_selectedURL != null && s_selectedURL.toString().length() > 0) {
        	String selectedPath = new File(s_selectedURL.getPath()).getAbsolutePath();
			m_fileChooser.setText(selectedPath);
		} 
        else {
			String path = System.getProperty("user.home");
			if ( path != null) {
				m_fileChooser.setText(path);
			}
		}
		return m_fileChooser;
	}

	/**
	 * Test Case
	 * @param args
	 */
	public static void main(String[] args) {
		 // Shows the panel in a standalone dialog with no DBObject, so the shuttle stays empty,
		 // and prints the chosen folder types if the dialog is confirmed.
		 SimpleIdeCore.initIde();
		 System.setSecurityManager((java.lang.SecurityManager)null);
		 ConnectionExportPanel panel = new ConnectionExportPanel(null);
		 JEWTDialog dlg = OnePageWizardDialogFactory.createJEWTDialog(panel, panel, 
				 Messages.getString("ConnectionExportPanel.4"), 
				 7);
		    dlg.setSize(panel.getPreferredSize().width + 30, panel.getPreferredSize().height + 30);
		    dlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		    boolean doIt = dlg.runDialog();
		    if (doIt) {
		    	for (DBFolderInstance instance : panel.getSelectedTypes()) {
					System.out.println( instance);
				}	    	
				}
	 }

	private Shuttle createShuttle() {
        Shuttle shuttle = new Shuttle();
        fromList = new JList(new DefaultListModel());
        toList = new JList(new DefaultListModel());
        fromPicker = new ListPicker(fromList);
        // The chosen side is reorderable, and its order is the order in which getSelectedTypes
        // returns folders.
        toPicker = new ReorderableListPicker(toList);

        shuttle.setToPicker(toPicker);
        shuttle.setFromPicker(fromPicker);

        JLabel availableColumnLabel = new JLabel(DataImportArb.getString("SHUTTLE_AVAIL_COLUMNS"));
        shuttle.add(availableColumnLabel, "FromHeader");
        JLabel importColumnLabel = new JLabel(DataImportArb.getString("SHUTTLE_CHOSEN_COLUMNS"));
        shuttle.add(importColumnLabel, "ToHeader");

		return shuttle;
	}

	/**
	 * Get selected types
	 * @return list of selected types
	 */
	public DBFolderInstance[] getSelectedTypes() {
		List<DBFolderInstance> list = new ArrayList<DBFolderInstance>();
		// Base and extra entries share one folder instance, so the contains check keeps each
		// instance once, at its first position in the chosen list.
		for (Object obj : ((DefaultListModel)(toList.getModel())).toArray()) {
			if ((obj instanceof ShuttleEntry)) {
				ShuttleEntry entry = (ShuttleEntry) obj;
				if (!list.contains(entry.getFolderInstance()))
					list.add(entry.getFolderInstance());
			}
		}
		DBFolderInstance[] ret = new DBFolderInstance[list.size()];
		list.toArray(ret);
		return ret;
	}
	
	public ConnectionExportNames[] getSelectedTypeNames(DBFolderInstance instance) {
		List<ConnectionExportNames> list = new ArrayList<ConnectionExportNames>();
		for (Object obj : ((DefaultListModel)(toList.getModel())).toArray()) {
			if ((obj instanceof ShuttleEntry)) {
				ShuttleEntry entry = (ShuttleEntry) obj;
				// Compares by reference, so only entries built from this exact folder instance
				// count; an instance with nothing chosen gives an empty array.
				if (instance == entry.getFolderInstance()) {
					list.add(entry.getNames());
				}
			}
		}
		ConnectionExportNames[] ret = new ConnectionExportNames[list.size()];
		list.toArray(ret);
		return ret;
	}

	/**
	 * selected output directory
	 * @return output directory
	 */
	public File getSelectedOutputDir() {
		// Returns whatever the chooser currently holds; launchReal rejects a null or blank path
		// before exporting.
		return m_fileChooser.getSelectedFile();
	}

	/**
	 * get the selected parallelism
	 * @return parallelism
	 */
	public int getParallelism() {
		// The spinner model holds Integer values, so the cast holds for any value in the 1 to 10
		// range.
		return ((Integer) m_parallelismSpinner.getValue()).intValue();
	}

	public boolean isLaunchSelected() {
		return m_launchCheck.isSelected();
	}


	public boolean isGenerateEmptySelected() {
		return this.m_chkCreateEmpty.isSelected();
	}
	
}
