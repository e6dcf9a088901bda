/*
 * Builds database object context menus from XML action descriptors and shows them for the selected
 * object. Package names and XML file URLs are queued in static lists by extension hook events,
 * explicit register calls, a configuration list and the user extensions directory. The lazily
 * created singleton's loadXML drains these queues under locks, also parsing files named by a
 * system property, and feeds every source to an XMLParser callback. The parser fills per-key maps
 * of top-level actions and folder menus, keyed by connection type and object type, plus a map from
 * folder items back to their actions. getMenu, addToMenu and checkActionVersions then look up the
 * selected object's key and enable or hide entries by version and selection mode, and
 * DefaultController shows the result as a popup when the shared default command fires.
 */
package oracle.dbtools.raptor.dialogs.actions;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.ide.extension.ElementName;
import javax.ide.extension.ExtensionRegistry;
import javax.ide.util.MetaResource;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.controls.display.SQLDevXMLFactory;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.dialogs.Messages;
import oracle.dbtools.raptor.format.ui.ExportContextMenuListener;
import oracle.dbtools.raptor.navigator.IViewerNode;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.support.MetaPackageReference;
import oracle.dbtools.raptor.support.MetaURLReference;
import oracle.dbtools.raptor.support.MetaXMLReference;
import oracle.dbtools.raptor.utils.AbstractFolderedXml;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.FileUtils;
import oracle.dbtools.raptor.utils.XLIFFHelper;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.Resource;
import oracle.dbtools.util.Util;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuConstants;
import oracle.ide.editor.EditorManager;
import oracle.ide.extension.HashStructureHook;
import oracle.ide.extension.HashStructureHookEvent;
import oracle.ide.extension.HashStructureHookListener;
import oracle.ide.extension.LazyResourceAdapter;
import oracle.ide.model.Element;
import oracle.ide.net.URLFactory;
import oracle.ideri.util.Product;
import oracle.javatools.data.HashStructure;
import oracle.javatools.util.ModelUtil;

import org.w3c.dom.Node;

public final class XMLBasedObjectAction {

	/**
	 * Namespace that, with the local name below, identifies the extension hook whose descriptor
	 * structures Listener receives.
	 */
	private static final String NS = "http://xmlns.oracle.com/sqldeveloper/sqldev-actions";
	public static final ElementName ELEMENT_NAME = new ElementName(NS, "sqldev-action-hook");

	/**
	 * Child element in the hook's hash structure, one per package or file descriptor.
	 */
	private static final String ENTRY_ELEMENT = "actionDescriptor";
	
	/**
	 * Descriptor attributes; when the package attribute resolves, the file attribute is not looked
	 * at.
	 */
	private static final String PACKAGE_ATTR = "package";
	private static final String FILE_ATTR = "file";
	
	/* A reference to the one and only instance of this class */
	private static XMLBasedObjectAction _instance;

	/**
	 * Guards singleton creation and the whole body of loadXML, so two loads never overlap.
	 */
	private static Object LOCK = new Object();

	/**
	 * Guards s_packages, s_files and s_listener; loadXML takes it while already holding LOCK, the
	 * register methods and Listener take it alone.
	 */
	private static Object REGISTRATION_LOCK = new Object();
	
	/**
	 * Attached to the extension hook once, by the first loadXML call that finds it null.
	 */
	private static Listener s_listener;
	
	/**
	 * Packages waiting to be scanned for XML; loadXML removes each entry once processed, so
	 * duplicates are rejected only against entries still queued.
	 */
	private static List<MetaPackageReference> s_packages = new ArrayList<MetaPackageReference>();
	
	/**
	 * Queues packages and files named by descriptors arriving through the extension hook: the
	 * combined structure at attach time and each new element structure afterwards.
	 */
	private static final class Listener implements HashStructureHookListener {
		
		@Override
		public void elementVisited(HashStructureHookEvent event) {
			processDescriptors (event.getNewElementHashStructure());
		}

		@Override
		public void listenerAttached(HashStructureHookEvent event) {
			processDescriptors (event.getCombinedHashStructure());			
		}
		
		/**
		 * Iterate through the descriptors and register the packages and files
		 * @param hs 
		 */
		private void processDescriptors (HashStructure hs) {
			synchronized (REGISTRATION_LOCK) {
				// A structure without descriptor entries yields null here and is skipped.
				List<HashStructure> descriptors =  (List<HashStructure>)hs.getAsList(ENTRY_ELEMENT);			
				if (descriptors != null) {
					for (HashStructure descriptor : descriptors) {
						// The adapter resolves attribute values into MetaResources; a descriptor
						// where neither attribute resolves is ignored without logging.
						LazyResourceAdapter adapter = LazyResourceAdapter.getInstance(descriptor);												
						MetaResource metaResource = adapter.getMetaResource(PACKAGE_ATTR);
						if (metaResource != null) {
							registerPackage (MetaPackageReference.createPackageReference(metaResource));
						}
						else {
							metaResource = adapter.getMetaResource(FILE_ATTR);
							if (metaResource != null) {
								registerContextMenus(MetaURLReference.createURLReference(metaResource));
							}							
						}
					}
				}
			}			
		}
		
	}
	
	/**
	 * XML files waiting to be parsed; loadXML removes each entry in a finally block, even when
	 * parsing throws.
	 */
	private static List<MetaURLReference> s_files = new ArrayList<MetaURLReference>();
	
	/**
	 * Registers a context menu definition using a URL to an XML file.
	 * @param path
	 */
	public synchronized static void registerContextMenus(URL path) {		
		// The URL is resolved against this class's loader, so resources it names must be visible
		// to it.
		MetaURLReference ref = MetaURLReference.createURLReference(path,XMLBasedObjectAction.class.getClassLoader());
		registerContextMenus(ref);
	}
	
	/**
	 * Only queues the reference; parsing happens in the next loadXML, which every menu method
	 * calls first.
	 */
	public static void registerContextMenus (MetaURLReference ref) {
		
		synchronized (REGISTRATION_LOCK) {
			s_files.add(ref);
		}
		
	}
		
	/**
	 * Register the context menu definitions at the given URL or
	 * file system path
	 * @param path a URL or a file system path.
	 */
	private static void registerContextMenus(String path) {
		// Strings that are not valid URLs, such as plain paths, fall back to a file URL, so both
		// forms are accepted.
		URL url = null;
		try {
			url= new URL(path);
		} catch (MalformedURLException e) {
			url = URLFactory.newFileURL(new File(path));
		}
		if (url != null) {
			registerContextMenus (MetaURLReference.createURLReference(url ,XMLBasedObjectAction.class.getClassLoader()));
		}
		else {
			// Logged rather than thrown, so one bad entry does not stop the configuration loop in
			// loadXML.
			Logger.info(XMLBasedObjectAction.class, Messages.getString("XMLBasedObjectAction.0") + path);
		}
	}
	
	/**
	 * Register any context menu definitions found in the given package.  This
	 * definition of this package is assumed to be available to the XMLBasedObject class
	 * @param packageName
	 */
	public static void registerPackage(String packageName) {
		registerPackage (packageName, XMLBasedObjectAction.class.getClassLoader());
		
	}
	
	/**
	 * Register any context menu definitions found in the given package.  This
	 * definition of this package exists on the given classloader 
	 * @param packageName
	 * @param classLoader
	 */
	public static void registerPackage (String packageName, ClassLoader classLoader) {
		MetaPackageReference ref = MetaPackageReference.createPackageReference(packageName, classLoader);
		registerPackage (ref);
	}
	
	private static void registerPackage (MetaPackageReference ref) {
		// Don't allow duplicates
		synchronized (REGISTRATION_LOCK) {
			// Only packages still queued are compared, so a package already drained by loadXML can
			// be queued and scanned again.
			for (MetaPackageReference pack : s_packages) {
				if (ModelUtil.areEqual(pack.getPackage(), ref.getPackage())) {
					return;
				}
			}
			s_packages.add(ref);
		}
	}
	
	/**
	 * Controller installed on the shared default IdeAction; it wraps any controller passed to
	 * setController.
	 */
	private DefaultController _controller = null;

	/**
	 * Map key holding one string; equals and hashCode use only that string, so two keys match
	 * exactly when their texts are equal.
	 */
	private static final class ActionKey {

		private String m_key;

		private ActionKey(ObjectAction details) {
			this(details.getConnType(), details.getType());
		}

		/**
		 * Takes a ready-made key as is, such as a DBObject key or a MULTI_ prefixed form; it
		 * matches only if the text equals one built by the other constructors.
		 */
		private ActionKey(String key) {
			m_key = key;
		}

		private ActionKey(String connType, String type) {
			if (connType == "") {
				connType = null;
			}
			// Example: connType X and type TABLE give X#TABLE, while a null connType gives
			// null#TABLE because string concatenation prints null.
			m_key = connType + "#" + type;
		}

		public boolean equals(Object obj) {
			if (obj instanceof ActionKey) {
				return m_key.equals(((ActionKey) obj).m_key);
			}
			return false;
		}

		public String toString() {
			return m_key;
		}
		public int hashCode() {
			return m_key.hashCode();
		}
	}

	/**
	 * Top-level actions per key, filled by newItem for items outside any folder and by addAction.
	 */
	private Map<ActionKey, List<ObjectAction>> m_actionMap = new HashMap<ActionKey, List<ObjectAction>>();

	/**
	 * Top-level folder menus per key, filled by openFolder and addAction(JMenu, ...); these JMenu
	 * instances are shared by every menu built later.
	 */
	private Map<ActionKey, List<JMenu>> m_menus = new HashMap<ActionKey, List<JMenu>>();

	/*
	 * all parsed actions, searched by findCurrentAction
	 */
	private List<ObjectAction> m_actions;

	/*
	 * menu items inside folders mapped to their actions
	 */
	private Map<Component, ObjectAction> m_menusToActions = new HashMap<Component, ObjectAction>();

	static final String DEFAULT_CMD = "DEFAULT_XML_ACTION_ID";
	static final int DEFAULT_CMD_ID = Ide.findOrCreateCmdID(DEFAULT_CMD);;
	/**
	 * One IDE command shared by all XML actions; DefaultController turns it into a popup of the
	 * selected object's actions.
	 */
	private IdeAction defaultAction = IdeAction.find(DEFAULT_CMD_ID);

	static {

		// Offers the XML menus as one submenu, titled with the default action's name, when the
		// context node is a ViewerNode; returning null means no item is offered.
		UIUtils.registerMenuItemProvider(new UIUtils.MenuItemProvider() {

			@Override
			public JMenuItem getMenuItem(Context context) {

				if (context.getNode() instanceof ViewerNode) {
					XMLBasedObjectAction xboa = XMLBasedObjectAction.getInstance();
					JPopupMenu menu = xboa.getMenu(((ViewerNode)context.getNode()).getDBObject());
					if (menu.getComponentCount() > 0) {
						// Each component of the built popup is placed under the new submenu
						// through the IDE menubar helper.
						JMenu menuItem = new JMenu((String) (IdeAction.get(DEFAULT_CMD_ID)).getValue("Name"));
						
						for (Component component : menu.getComponents()) {
							Ide.getMenubar().add(component,menuItem);
						}
						return menuItem;
					}
				}
				return null;
			}

			@Override
			public String getActionCommandKey() {
				return DEFAULT_CMD;
			}
		});
	}

	private XMLBasedObjectAction() {
		// Runs once through getInstance, so the controller is added to the shared action only
		// once.
		_controller = new DefaultController();
		defaultAction.addController(_controller);
		defaultAction.putValue(Action.ACTION_COMMAND_KEY, DEFAULT_CMD);
	}

	public static XMLBasedObjectAction getInstance() {
		synchronized (LOCK) {
			if (_instance == null) {
				_instance = new XMLBasedObjectAction();
			}
		}
		return _instance;
	}

	/**
	 * Given an IdeAction, find and return the first ObjectAction with the
	 * same id.
	 * 
	 * @param ideAction
	 *            , the action whose id is searched for
	 * @return , the matching ObjectAction, or null
	 */
	public ObjectAction findCurrentAction(IdeAction ideAction) {
		// Linear scan over every parsed action that stops at the first id match, so later actions
		// with the same id are never returned; m_actions is first assigned inside loadXML.
		ObjectAction action = null;

		for (int i = 0; action == null && i < m_actions.size(); i++) {
			if (m_actions.get(i).getId() == ideAction.getCommandId()) {
				action = m_actions.get(i);
			}
		}

		return action;
	}

	public IdeAction getIdeAction() {
		return defaultAction;
	}

	public void setController(Controller cont) {
		_controller.setController(cont);
	}

	/**
	 * Builds a fresh popup from the shared folder menus and top-level actions stored under the
	 * object's key, tagging each direct folder item with the DBObject.
	 */
	public JPopupMenu getMenu(DBObject dbObj) {
		loadXML();
		ActionKey key = new ActionKey(dbObj.getKey());
		// Non-greedy lookup: an unknown key yields null instead of storing an empty list.
		List<ObjectAction> actions = getActionList(key, false);
		List<JMenu> menus = m_menus.get(key);
		// Enablement and folder visibility are set with single-selection rules before the menus
		// are added.
		checkActionVersions(dbObj, false);

		JPopupMenu ret = new JPopupMenu(Messages.getString("XMLBasedObjectAction.7")); //$NON-NLS-1$

		// add any menus
		for (int i = 0; menus != null && i < menus.size(); i++) {
			JMenu menu = menus.get(i);
			// The JMenu is the shared instance from m_menus, so the property set below holds
			// whichever object asked most recently.
			ret.add(menu);
			JPopupMenu menuPopup = menu.getPopupMenu();
			
			int count = menuPopup.getComponentCount();
			for (int j = 0; j < count; j++) {
				Component component = menuPopup.getComponent(j);
				// Only direct children are tagged; items inside nested folders keep whatever value
				// they had.
				if (component instanceof JMenuItem) {
					JMenuItem menuItem = (JMenuItem) component;
					menuItem.putClientProperty(
							"ObjectAction.DBOBJECT", dbObj);

				}
			}
		}
		// add other actions
		for (int i = 0; actions != null && i < actions.size(); i++) {
			ObjectAction action = actions.get(i);
			ret.add(action.getMenuItem());
		}
		return ret;
	}
	
    /**
     * Enables an action only when it is valid for the object's version and the object allows
     * actions, then hides a folder whose counted leaf items are all disabled.
     */
    public void checkActionVersions (DBObject selectedDBObject, boolean isMultiSelection)
    {
        loadXML();
        
        // Multi-selection uses a separate key, MULTI_ followed by the object key, which matches
        // only entries stored under that exact text.
        XMLBasedObjectAction.ActionKey key = isMultiSelection ? new XMLBasedObjectAction.ActionKey("MULTI_"+selectedDBObject.getKey())   //$NON-NLS-1$
        															: new XMLBasedObjectAction.ActionKey(selectedDBObject.getKey());    	
    	List<ObjectAction> actions =  m_actionMap.get(key);
    	List<JMenu> menus = m_menus.get(key);
    	//Selected new DBObject, disable all possible actions and reenable the ones supported by the new object
    	// Disable / Enable individual actions   	  
        if (actions != null) { // Make sure we have actions for this type
        	for (ObjectAction oa : actions)  {
        		if (oa.isValidForVersion(selectedDBObject) && selectedDBObject.isActionAllowed()){
        			oa.getAction().setEnabled(true);
        			oa.getMenuItem().setEnabled(true);
        		} else {
        			oa.getAction().setEnabled(false);
        			oa.getMenuItem().setEnabled(false);
        		}
        	}
        }
    	// Disable / Enable menu items */
    	for (int i = 0; menus != null && i < menus.size(); i++) {
    		JMenu menu = menus.get(i);
    		// hide if all children are disabled
    		int count = menu.getPopupMenu().getComponentCount();
    		// Nested JMenus and non-item components count toward count but never toward
    		// numHiddenItems, so a folder holding a subfolder stays visible.
    		int numHiddenItems = 0;
    		for (int j = 0; j < count; j++) {
    			Component component = menu.getPopupMenu().getComponent(j);
    			// disable menu item or menu
    			if (component instanceof JMenuItem && !(component instanceof JMenu)) {
    				JMenuItem menuItem = (JMenuItem) component;
    				// Each leaf item must carry an IdeAction whose ObjectAction.KEY value is set,
    				// or the cast or the calls below throw.
    				IdeAction ideAction = (IdeAction) menuItem.getAction();
    				ObjectAction objAction = (ObjectAction) ideAction.getValue("ObjectAction.KEY");
    				if (objAction.isValidForVersion(selectedDBObject) && selectedDBObject.isActionAllowed()){
            			objAction.getAction().setEnabled(true);
            			objAction.getMenuItem().setEnabled(true);
            		} else {
            			objAction.getAction().setEnabled(false);
            			objAction.getMenuItem().setEnabled(false);
            			numHiddenItems++;
            		}
    			}
    		}
    		// Example: three leaf items with two invalid gives 3 against 2, so the menu stays
    		// visible; an empty folder gives 0 against 0 and is hidden.
    		if (count == numHiddenItems) {  // hide the whole menu
    			menu.setVisible(false);
    		} else {
    			menu.setVisible(true);
    		}
    	}
    }

	/**
	 * Returns a new filtered list, so callers can change it without touching m_actionMap.
	 */
	private List<ObjectAction> getActions(String key, boolean multiSelect) {
		loadXML();
		
		List<ObjectAction> actions =  m_actionMap.get(new ActionKey(key));
		List<ObjectAction> ret = new ArrayList<ObjectAction>();
		if (actions != null) {
			for (ObjectAction oa : actions)  {
				// Filter by selection mode: 1 single, 2 multi, 3 both
				if (multiSelect && oa.getSelectionMode() == 2) {
					// Example: with multiSelect true, modes 2 and 3 pass and mode 1 is dropped; a
					// mode outside 1 to 3 passes no branch.
					ret.add(oa);
				} else if (!multiSelect && oa.getSelectionMode() == 1) {
					ret.add(oa);
				} else if (oa.getSelectionMode() == 3){
					ret.add(oa);
				}
			}
		}
		return ret;
	}

	/**
	 * Returns visible folder menus that end up with at least one mapped child shown, setting child
	 * visibility on the shared menus as a side effect.
	 */
	private List<JMenu> getMenus(DBObject selectedDBObject, boolean multiSelect) {
		String key = selectedDBObject.getKey();
		
		loadXML();
		List<JMenu> menus = m_menus.get(new ActionKey(key));
		List<JMenu> ret = new ArrayList<JMenu>();
		if (menus != null) {
			for (JMenu jm : menus) {
				boolean isSelectable = false;
				// Folders hidden by checkActionVersions are skipped before their children are
				// examined.
				if (!jm.isVisible()) {
					continue;
				} else {
					// Show / Hide menu items
					for (Component component : jm.getPopupMenu().getComponents()){
						// Components mapped in m_menusToActions by newItem are shown or hidden here.
						// Unmapped components keep their current state.
						ObjectAction oa = m_menusToActions.get(component);
						if (oa == null) {
							continue;
						}
						// isSelectable gets 2 for multi and 1 for single selection, the same codes
						// getActions filters on.
						if (oa.isSelectable(multiSelect ? 2 : 1) && oa.isValidForVersion(selectedDBObject)) {
							component.setVisible(true);
							isSelectable = true;
						}else{
							component.setVisible(false);
						}
					}
				}
				// A visible folder whose children are all unmapped, such as one holding only
				// subfolders, is left out.
				if (isSelectable) {
					ret.add(jm);
				}
			}
		}
		return ret;
	}

	/**
	 * checkActionVersions runs first so enablement and folder visibility are current when getMenus
	 * filters the folders.
	 */
	public void addToMenu(ContextMenu contextMenu, DBObject selectedDBObject, boolean multiSelect) {
		
		loadXML();
		checkActionVersions(selectedDBObject,multiSelect);
		
		String objectKey = selectedDBObject.getKey();
		List<ObjectAction> actions = getActions(objectKey,multiSelect);
		List<JMenu> menus = getMenus(selectedDBObject,multiSelect);

		//Section id
		float menuSectionId = MenuConstants.SECTION_TOOLS_CTXT_MENU;
		// Every folder popup below is given this context under ContextMenuContext, the same
		// property updateMenu sets.
		Context ctx = contextMenu.getContext();
		//First, process menus from our custom set
		for (int i = 0; menus != null && i < menus.size(); i++) {
			JMenu menu = menus.get(i);
			
			//Use custom section Id
			Float sectionId = (Float) menu.getClientProperty("menu-section-id");
			// menuSectionId is never reset, so a menu without its own id lands in the section of
			// the last menu that had one, starting from the tools context section, and this
			// carries into the actions loop.
			if (sectionId != null) {
				menuSectionId = sectionId.floatValue();
			}
			JPopupMenu popup = menu.getPopupMenu();
			if (popup != null) {
				popup.putClientProperty(
						"ContextMenuContext", ctx);
			}
			
			//Add a menu to contextMenu
			contextMenu.add(menu, menuSectionId);
		}
		
		//Second, process objactions
		for (int i = 0; actions != null && i < actions.size(); i++) {

			ObjectAction action = actions.get(i);
			// The item is asked for per context menu, unlike the no-argument form used by getMenu.
			JMenuItem item = action.getMenuItem(contextMenu);
			
			item.setName(action.getTitle());
			
			// Without its own id, the item uses the section left by the last folder or action that
			// set one.
			Float sectionId = (Float) item.getClientProperty("menu-section-id");
			if (sectionId != null) {
				menuSectionId = sectionId.floatValue();
			}
			contextMenu.add(item, menuSectionId);			
			
			
		}

	}
	
	/**
	 * Enables or disables only components mapped to an action, leaving unmapped and nested ones
	 * alone; unlike checkActionVersions it ignores isActionAllowed.
	 */
	public void setEnabled (JPopupMenu menu, DBObject dbObject) {
	
		Component[] components = menu.getComponents();
				
		for (int i = 0; i < components.length; i++) {
			
			Component component = components[i];
			ObjectAction objAction = m_menusToActions.get(component);
			if (objAction != null) {
				if (objAction.isValidForVersion(dbObject)) {
					component.setEnabled(true);
				}
				else {
					component.setEnabled(false);					
				}
			}
		}
	}
	
	
	/**
	 * The first call, or every call in dev mode, queues configured and user-directory files and
	 * parses system-property files; every call then drains the package and file queues.
	 */
	private void loadXML() {
		synchronized (LOCK) {
			long startTime = System.currentTimeMillis();

	        // A new parser per call, so its folder stack starts empty for each load.
	        AbstractFolderedXml parseingCallback = new XMLParser();
			
			if (!_loaded || Resource.DEV_MODE) {
				if (Resource.DEV_MODE) {									
					// Dev mode discards all parsed state on each call before loading again.
					m_actionMap = new HashMap<ActionKey, List<ObjectAction>>();
					m_menus = new HashMap<ActionKey, List<JMenu>>();
					m_actions = new ArrayList<ObjectAction>();
					m_menusToActions = new HashMap<Component, ObjectAction>();					
				}
					
				if ((DBConfig.getInstance() != null) && (DBConfig.getInstance().getExtensions("ACTION") != null)) {
					List<String> contextMenuExtensions = DBConfig.getInstance().getExtensions("ACTION");
					if (contextMenuExtensions != null) {
						for (String extenstion : contextMenuExtensions) 
							registerContextMenus(extenstion);
					}
				}

				ClassLoader cl = this.getClass().getClassLoader();
				
				// m_actions gets its list here; processNode appends every parsed action to it.
				m_actions = new ArrayList<ObjectAction>();

			     //
                //<extension> system property
                //
                String sysProp = System.getProperty("raptor.user.contextmenu");
                if (sysProp != null) {
                  // On Windows both ':' and ';' split except a colon after a single letter at the
                  // start or after a separator, e.g. C:\a.xml;D:\b.xml gives C:\a.xml and
                  // D:\b.xml; elsewhere both characters split.
                  String[]urlStrings = sysProp.split(File.separatorChar == '\\' ? "(?<!^[A-Za-z]|[:;][A-Za-z])[:;]" : "[:;]");
                  for (int i = 0; i < urlStrings.length; i++) {
                	  File f = new File(urlStrings[i]);
                	  // Missing files are skipped silently; a parse error is logged for that file
                	  // and the rest continue.
                	  if (f.exists()){
    			        try {
    			        	MetaURLReference urlRef = MetaURLReference.createURLReference(f, cl);
    			    		parseingCallback.processXML (urlRef);
                	  }
    			        catch (Exception e2) {
    			            Logger.info(getClass(), Messages.getString("XMLBasedObjectAction.15"), e2);			            
    			        }
                	  }
                  }
				}
				// Pick up individual xmls installed in the user extensions directory.
		    	URL location = Util.getUserExtensionsDirectory();
		    	if (location !=null) {		    		
		    		// Files with the xml extension under the user extensions directory are queued
		    		// here and parsed by the drain further down in the same call.
		    		List<URL> files = (List<URL>) (List) FileUtils.getFilesInPath(new URL[]{location}, "xml");
		    		for (URL path : files) {
		    			registerContextMenus(MetaURLReference.createURLReference(path,cl));
		    		}
		    	}
				
				// Set inside LOCK, so outside dev mode the one-time sources are handled by a
				// single call.
				_loaded = true;
			}
			
			// Deal with the dynamic menus here 
			synchronized (REGISTRATION_LOCK) {
				// Listener callbacks take REGISTRATION_LOCK too, so queue changes from other
				// threads wait until the drain below finishes.
				if (s_listener  == null) {
					s_listener = new Listener();
					ExtensionRegistry reg = ExtensionRegistry.getExtensionRegistry();
					HashStructureHook hook = (HashStructureHook) (Object) reg.getHook(ELEMENT_NAME);
					hook.addHashStructureHookListener(s_listener);
				}
				
				// Packages are drained before files, and each entry is removed in finally, so a
				// failing source is dropped rather than retried.
				ListIterator <MetaPackageReference> it = s_packages.listIterator();
				while (it.hasNext()) {			
					MetaPackageReference mpRef = it.next();
					try {
						// Each xml resource in the package is parsed on its own; a failure is
						// logged and the rest of the package continues.
						List <MetaURLReference> refs = (List<MetaURLReference>) (List) mpRef.getURLReferences("xml");
						for (MetaURLReference urlRef : refs) {
							try {				
								parseingCallback.processXML (urlRef);
							}
							catch (Exception e) {
							    Logger.info(getClass(), Messages.getString("XMLBasedObjectAction.10"), e);
							}
						}
					}
				    catch (Exception e) {
				        Logger.warn(getClass(), Messages.getString("XMLBasedObjectAction.11"), e);
				    }
					finally {
						it.remove(); // guarantee removal.
					}
				}
				ListIterator <MetaURLReference> fileIt = s_files.listIterator();			
				while (fileIt.hasNext()) {					
					MetaURLReference uRefWrapper = fileIt.next();
					try {				
					    parseingCallback.processXML (uRefWrapper);
				    }
				    catch (Exception e) {
				        Logger.warn(getClass(), Messages.getString("XMLBasedObjectAction.17"), e);
				    }
					finally {
						fileIt.remove();
					}
				}
			}
			long l = System.currentTimeMillis() - startTime;
			Logger.info(getClass(), MessageFormat.format("Time to loadXML(): {1}ms", getClass().getName(), l));
		}
	}


	/**
	 * The greedy lookup creates the key's list on first use; no duplicate-title check is made
	 * here, unlike newItem.
	 */
	public void addAction(ObjectAction action) {
		List<ObjectAction> actions = getActionList(new ActionKey(action), true);
		actions.add(action);
	}

	/**
	 * Accepts a menu only for a key with no existing list, including lists created by openFolder;
	 * otherwise it throws.
	 */
	public void addAction(JMenu menu, String connType, String type) throws Exception {
		ActionKey key = new ActionKey(connType, type);
		if (!m_menus.containsKey(key)) {
			List<JMenu> menus = new ArrayList<JMenu>(Collections.singletonList(menu));
			m_menus.put(key, menus);
		} else {
            throw new Exception("Menu Exists");
		}
	}

	/**
	 * Add a child action to a submenu.
	 * Submenu's should be specified in the user xml.
	 */
	public void addAction(String menuName, ObjectAction action) throws Exception {
		// Searches the folders stored under the action's own key; every folder whose name matches
		// ignoring case receives the action, and no match adds nothing.
		ActionKey key = new ActionKey(action);
		List<JMenu> menus = m_menus.get(key);
		if (menus == null) {
            throw new Exception(Messages.getString("XMLBasedObjectAction.18"));          
		}
		for (JMenu menu : menus) {
			if (menu.getName().equalsIgnoreCase(menuName)) {
				menu.add(action.getAction());
			}
		}
	}

	/**
	 * Every parsed item is created and appended to m_actions, including sqldev-only items that
	 * newItem then leaves out of the menus.
	 */
	private ObjectAction processNode(MetaXMLReference node, XLIFFHelper helper) { 
		ObjectAction action = SQLDevXMLFactory.getInstance().createObjectAction(
				                     node.getNode(), node.getReferenceClassLoader(), helper);
		m_actions.add(action);
		return action;
	}

	/**
	 * With greedy true a missing key gets an empty list stored and returned; with false the caller
	 * gets null.
	 */
	private List<ObjectAction> getActionList(ActionKey localkey, boolean greedy) {
		List<ObjectAction> actions = m_actionMap.get(localkey);
		/*
		 * Handle empty properly. Can happen the first time through
		 */
		if (actions == null && greedy) {
			actions = new ArrayList<ObjectAction>();
			m_actionMap.put(localkey, actions);
		}
		return actions;
	}

	/**
	 * AbstractFolderedXml callback keeping a stack of JMenus: openFolder pushes, closeFolder pops,
	 * and newItem adds to the folder on top, or to the top-level action map when the stack is
	 * empty.
	 */
	private final class XMLParser extends AbstractFolderedXml {
		
		/**
		 * The parser lives for one loadXML call, so this stack is shared by every file parsed in
		 * that call.
		 */
		private Stack<JMenu> folders = new Stack<JMenu>();

		@Override
		public void openFolder(String name, String group, String folder,
	    		MetaXMLReference ref, XLIFFHelper helper) {
	    	
	    	Node origNode = ref.getNode();
	    	
	        String cmd  = XMLHelper.getAttributeNode(origNode,  "type");
	        String connType  = XMLHelper.getAttributeNode(origNode,  "connType");
	        //Sort order
	        float sortOrder = 1.0F;
	        // A weight that fails to resolve is logged and the default 1.0 is kept.
	        String weightStr = XMLHelper.getAttributeNode(origNode,  "weight");
	        if (weightStr != null) {
	        	try {
	        		sortOrder = resolveFloatValue(weightStr);
	        	} catch (NumberFormatException e) {
	        		//Don't use this one.
	        		Logger.info(getClass(), "Menu Weight", e);
	        	}
	        }
	        //menu section
	        float sectionId = MenuConstants.SECTION_TOOLS_CTXT_MENU;
	        // Resolved the same way as the weight; on failure the tools context-menu section
	        // remains.
	        String sectionStr = XMLHelper.getAttributeNode(origNode,  "section");
	        if (sectionStr != null){
	        	try{
	        		sectionId = resolveFloatValue(sectionStr);       		
	        	}catch (NumberFormatException e){
	        		Logger.severe(getClass(), "Menu Section", e);
	        	}
	        } 
	    	// Folders without connType are keyed under a default connection type.
	    	if (connType == null) {
	    		connType = "Oracle";
	    	}
	    	// Only a folder opened while the stack is empty is registered under its key
	    	// with a section id.
	    	if (folders.size() == 0) {
	    		JMenu poppymenu = new JMenu(name);
				poppymenu.setName(name);
				poppymenu.getAccessibleContext().setAccessibleName(name + Messages.getString("XMLBasedObjectAction.24")); //$NON-NLS-1$
				poppymenu.putClientProperty("menu-weight", sortOrder);
				// Set the default section Id
				poppymenu.putClientProperty("menu-section-id", sectionId);
				
				folders.push(poppymenu);
				//map it
				ActionKey key = new ActionKey(connType, cmd);
				List<JMenu> menus = m_menus.get(key);
				if (menus == null) {
					menus = new ArrayList<JMenu>();
					m_menus.put(key, menus);
				}
				menus.add(poppymenu);
			}
			else {
				//nested menu
				JMenu menu = new JMenu(name);
				menu.setName(name);
				menu.getAccessibleContext().setAccessibleName(name + Messages.getString("XMLBasedObjectAction.25")); //$NON-NLS-1$
				menu.putClientProperty("menu-weight", sortOrder);
				//subfolder add it with default section id
				folders.peek().add(menu);
				// Pushed so that items arriving before the matching closeFolder land in this
				// submenu.
				folders.push(menu);
			}
	    }
    
		/**
		 * Resolves the string into either an Float instance directly or uses
		 * the string to lookup the value of a static field via reflection.
		 * If the lookup fails, it logs a warning and rethrows the
		 * NumberFormatException; a field that is not a Float yields
		 * Float.MAX_VALUE.
		 * @param floatString
		 * @return
		 */
		private Float resolveFloatValue (String floatString) throws NumberFormatException {
				
			if (null == floatString) {
				return null;
			}
			
			Float ret = Float.MAX_VALUE;
			try {
				// Example: "3.5" parses directly; a value such as a.b.C.F is not numeric and is
				// split at its last dot into class a.b.C and field F.
				ret = Float.valueOf(floatString);
			}
			catch (NumberFormatException ne) {
				// Try to resolve as static class field
				if (floatString.lastIndexOf(".") < 0) {
					// A non-numeric string without a dot cannot name a field, so the parse error
					// is passed on.
					throw ne;
				}
				String className = floatString.substring(0,floatString.lastIndexOf("."));
				String fieldName = floatString.substring(floatString.lastIndexOf(".")+1);
				try {
					Class<?> clazz = Class.forName(className);
			        Field field = clazz.getDeclaredField(fieldName);
			        // Reads the field statically; a missing, inaccessible or non-static field ends
			        // in the catch below, which rethrows the original NumberFormatException.
			        Object obj = field.get(null);
			        if (obj instanceof Float) {
			        	ret = (Float) obj;
			        }
			        return ret;
				}
				catch (Exception e) {
					Logger.warn(getClass(), e);
					throw ne;
				}
			}
					
			return ret;
			
		}

	    @Override
		public void newItem(MetaXMLReference ref, XLIFFHelper helper) {
	 		// The action is created and recorded before the sqldev-only check, so skipped items
	 		// can still be found by findCurrentAction.
	 		ObjectAction obj = processNode(ref, helper);
			
	 		// If this is an "sqldev only" menu item and we're not running sqldev, then
	 		//		return without adding this item to the menu
	 		if (obj.isSqlDevOnly() && !Product.isRaptor()) {
	 			return;
	 		}
	 		
 			if (folders.size() > 0) {
				// Inside a folder the item is added through its Action and mapped back, so
				// getMenus and setEnabled can find its ObjectAction; no title check applies here.
				JMenuItem mi = folders.peek().add(obj.getAction());
				//Set the name for the menu
				mi.setName(obj.getTitle());
				//Set the weight
				mi.putClientProperty("menu-weight", obj.getWeight());
	            m_menusToActions.put(mi,obj);
			}
			else {
				ActionKey key = new ActionKey(obj);
				List<ObjectAction> actions = getActionList(key, true);
				//If we already have an action with the same title...
				boolean add = true;
				Iterator <ObjectAction> it = actions.iterator();
				while (it.hasNext()) {
					ObjectAction action = it.next();
					// Titles are compared exactly; a later item with the same title under the same
					// key is dropped and the first kept.
					if (action.getTitle().equals(obj.getTitle())) {
						add = false;
					}
				}
				if (add) {
					actions.add(obj);
				}
			}
	    }

	    @Override
		public void closeFolder() {
	    	// Each call must pair with an earlier openFolder; popping an empty Stack throws
	    	// EmptyStackException.
	    	folders.pop();
	    }
	}


	
	/**
	 * Handles the default command by building the object's menu and showing it as a popup; other
	 * commands and every update go to the controller given to setController, if any, and otherwise
	 * return false.
	 */
	private class DefaultController implements Controller {

		private Controller _controller;

		public void setController(Controller cont) {
			_controller = cont;
		}

		@Override
		public boolean handleEvent(IdeAction ideAction, Context context) {

			int cmd = ideAction.getCommandId();

			oracle.ide.model.Node node = context.getNode();

			// Only viewer nodes and PL/SQL nodes open the popup; other nodes fall through to the
			// wrapped controller.
			if (cmd == DEFAULT_CMD_ID && (node instanceof IViewerNode || node instanceof PlSqlNode)) {
				// Put the focus in the correct window
				context.getView().getGUI().requestFocusInWindow();
				
												
				// Viewer nodes are wrapped through their base node, PL/SQL nodes through their
				// URL.
				DBObject dbObject = node instanceof IViewerNode ? new DBObject((Element) ((IViewerNode) node)
						.getBaseNode()) : new DBObject(node.getURL());
						
				JPopupMenu jpm = XMLBasedObjectAction.this.getMenu(dbObject);
                // getMenu already ran checkActionVersions with single-selection rules; this runs
                // it again with the same rules.
                XMLBasedObjectAction.this.checkActionVersions(dbObject, false);
				if (jpm.getComponentCount() > 0) {
					Component comp = null;
					// The popup is anchored to the BUTTON component stored on the action when
					// present, else to the event source; with neither, comp stays null.
					if(ideAction.getValue("BUTTON")!=null){
						comp = (Component) ideAction.getValue("BUTTON");
					}else if(context.getEvent()!=null &&  context.getEvent().getSource()!=null){
						comp = (Component)context.getEvent().getSource();
					}
					context.setProperty(
							"ObjectAction.DBOBJECT",
							dbObject);
					// Updates every item's IdeAction against this context, recursing into
					// submenus, before the items are moved into the context menu.
					updateMenu(jpm, context);
					ContextMenu contextMenu = new ContextMenu();
					// for popup we need to get the current editor context
					Context curContext = EditorManager.getEditorManager().getCurrentEditor().getContext();
					contextMenu.addContextMenuListener(ExportContextMenuListener.getInstance());
					contextMenu.prepareShow(curContext);
					contextMenu.sortContainer(jpm);

					
					Component[] components = jpm.getComponents();
					int cnt = components.length;
					for (int i = 0; i < cnt; i++) {
						// Children are taken after sortContainer has run on jpm, so they are added
						// in its resulting order.
						contextMenu.add(components[i]);
					}
					contextMenu.getGUI(true).show(
							comp, 0, 0);
				}
				// Returns true, marking the command handled, even when there was nothing to show.
				return true;
			}
			if (_controller != null)
				return _controller.handleEvent(ideAction, context);

			return false;
		}

		@Override
		public boolean update(IdeAction ideAction, Context context) {
			if (_controller != null)
				return _controller.update(ideAction, context);
			return false;
		}

		/**
		 * Depth-first walk: submenus receive the context as a client property and are recursed
		 * into, and leaf items, whose actions must be IdeActions for the cast, are updated.
		 */
		private void updateMenu(final JPopupMenu jpm, Context context) {
		    loadXML();
			Component[] components = jpm.getComponents();
			int count = components.length;
			for (int i = 0; i < count; i++) {
				Component component = components[i];
				if (component instanceof JMenu) {
					final JPopupMenu jpmSub = ((JMenu) component).getPopupMenu();
					jpmSub.putClientProperty("ContextMenuContext",context);
					updateMenu(jpmSub,context);
				} else if (component instanceof JMenuItem){
					IdeAction ideAction = (IdeAction) ((JMenuItem)component).getAction();
					ideAction.updateAction(context);
				}
			}
		}
	}

    /**
     * Read and written only inside loadXML, under LOCK.
     */
    private boolean _loaded = false;

    public Set<ActionKey> getActionKeys() {
        // Returns the map's live key view, so later additions show through and removals from the
        // set remove map entries.
        return m_actionMap.keySet();
    }
}
