/*
 * Registers object-viewer editors that are built from XML display models and answers lookups for
 * them by engine and object type. The first time a connection is initialized, a background thread
 * runs loadXMLEditors under __LOCK__. It loads common queries, creates PARSER, and then parses
 * viewer XML from several sources in order: the metadata manifest, queued packages, the extension
 * hook, a system property, configured paths and the user extensions directory. Each parsed model
 * reaches XMLParser.registerEditor, which resolves an editor class and calls addTab to index it
 * under an "engine#type" key. getModel, getModels and cloneEditors read copies of those lists
 * under the same lock.
 */
package oracle.dbtools.raptor.oviewer.base;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ide.extension.ElementName;
import javax.ide.extension.ExtensionRegistry;
import javax.ide.util.MetaClass;
import javax.ide.util.MetaResource;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.display.AbstractDisplayModelParser;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.navigator.db.xml.NavigatorHook;
import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.support.MetaPackageReference;
import oracle.dbtools.raptor.support.MetaURLReference;
import oracle.dbtools.raptor.support.MetaXMLReference;
import oracle.dbtools.raptor.utils.ConnectionDetails;
import oracle.dbtools.raptor.utils.ConnectionInitializer;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.FileUtils;
import oracle.dbtools.util.Util;
import oracle.dbtools.xml.MetadataManifest;
import oracle.ide.Addin;
import oracle.ide.Ide;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.extension.HashStructureHook;
import oracle.ide.extension.HashStructureHookEvent;
import oracle.ide.extension.HashStructureHookListener;
import oracle.ide.extension.LazyResourceAdapter;
import oracle.ide.navigation.NavigationManager;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.data.HashStructure;
import oracle.javatools.util.Pair;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ViewerAddin implements Addin {
	/**
	 * The namespace and element name identify the extension hook whose Listener receives viewer
	 * descriptors during loadXMLEditors.
	 */
	private final static String NS       = "http://xmlns.oracle.com/sqldeveloper/sqldev-viewers";
	public final static ElementName ELEMENT_NAME = new ElementName(NS, "sqldev-viewer-hook");

    // Tag for entry or instance of an class.
    private final static String ENTRY_ELEMENT  = "viewerDescriptor";
    
    // Name for attributes of Entry elements
    private final static String PACKAGE_ATTR       = "package";
    private static Logger logger=Logger.getLogger(ViewerAddin.class.getName());
    /**
     * Attribute name under which XMLParser stores a model's "engine#type" key in its ext
     * attributes.
     */
    private static final String CLASS = "class";

    public static final String LOCAL_ACCELERATORS_FILE = "oracle/dbtools/raptor/oviewer/base/accelerators.xml";
   
    /**
     * Static and guarded by __LOCK__; it holds packages registered before PARSER exists, and
     * loadXMLEditors loads them. The list is never cleared.
     */
    private static List<Pair<String, ClassLoader>> _registeredPackages = new ArrayList<>();
    //Map of ViewerEditorAddin list key connection_engine#object_type
    private Map<String, List<ViewerEditorAddin>> _editorsAddins= new HashMap<>();
    //Map for connection_type#object_type of List<DisplayModel>
    private Map<String, List<DisplayModel>> _editors= new HashMap<>();
 
    /**
     * listenerAttached handles the structure already combined when the listener is added, and
     * elementVisited handles each element that arrives after that; both feed the same descriptor
     * processing.
     */
    private class Listener implements HashStructureHookListener  {
        public void elementVisited(HashStructureHookEvent event) {
            processDescriptors(event.getNewElementHashStructure());
        }

        public void listenerAttached(HashStructureHookEvent event) {
            processDescriptors(event.getCombinedHashStructure());
        }
        /**
         * For each viewerDescriptor that has a package attribute, every "xml" resource in that
         * package is parsed by PARSER. A file that throws is logged at info level and skipped, so
         * the remaining files still load. The lock keeps this parsing from interleaving with other
         * PARSER use.
         */
        private void processDescriptors(HashStructure structure) {
            synchronized(__LOCK__) {
                List<HashStructure> entries = structure.getAsList(ENTRY_ELEMENT);
                if (entries != null) {
                    for (HashStructure entry : entries) {
                        LazyResourceAdapter adapter = LazyResourceAdapter.getInstance(entry);
                        MetaResource packageResource = adapter.getMetaResource(PACKAGE_ATTR);
                        if (packageResource != null) {
                            MetaPackageReference ref = MetaPackageReference.createPackageReference(packageResource);

                            // Double cast through a raw List to retype the returned list; it is
                            // unchecked.
                            List<MetaURLReference> references = (List<MetaURLReference>) (List) ref.getURLReferences("xml"); //$NON-NLS-1$
                            for (MetaURLReference xmlEntry : references) {
                                try {
                                    PARSER.processXML(xmlEntry);
                                } catch (Exception e) {
                                    ViewerAddin.logger.info(oracle.dbtools.raptor.oviewer.Messages.getString("ViewerAddin.11") + URLFileSystem.getSystemDisplayName(xmlEntry.getURL())); //$NON-NLS-1$
                                }                                              
                            }
                        }
                    }
                }
              }
        }
    }    
    
    /**
     * Guards s_loader, s_XML_Loaded, PARSER, _registeredPackages and the reads of _editorsAddins.
     */
    private static final Object __LOCK__ = new Object();

    /**
     * Non-null only while the loader thread runs; initializeConnection checks it together with
     * s_XML_Loaded so that at most one load is in flight.
     */
    private static Thread s_loader;
    /**
     * Set only at the end of loadXMLEditors, after every source has been processed.
     */
    private static boolean s_XML_Loaded = false;

    public static boolean isXmlLoaded() {
        synchronized(__LOCK__) {
            return s_XML_Loaded;
        }
    }

    /**
     * Uses this class's loader to resolve the package's XML resources.
     */
    public static void registerPackage(String name) {
        registerPackage(name, ViewerAddin.class.getClassLoader());
    }

    /**
     * Before PARSER exists, the package is only queued and is loaded during loadXMLEditors. After
     * that, it is scanned at once. If a load is running, this call waits on the lock until the
     * load finishes.
     */
    public static void registerPackage(String name, ClassLoader loader) {
        synchronized(__LOCK__) {
            if (PARSER == null) {
                _registeredPackages.add(new Pair<>(name, loader));
            } else {
                // if new viwers are added dynamically, we might get here.
                loadPackage(name, loader);
            }
        }
    }

	@Override
	public void initialize() {
		
	    // Wires navigator selection as the grid drill-down and adds the drill-to-base-object grid
	    // menu before any XML loading.
	    NavSelectionListener.initialize();
	    ResultSetTable.setDrillDown(NavSelectionListener.getInstance());
	    ResultSetTable.addGridContextMenu(DrillToBaseObject.getInstance());
	    
        // XML loading is deferred until a connection is initialized, instead of running during
        // addin initialization.
        ConnectionInitializer ci = new ConnectionInitializer() {
            // Inside the inner Runnable, this refers to the Runnable, so the initializer keeps a
            // reference to itself here for later removal.
            ConnectionInitializer self;

            @Override
            public void initializeConnection(ConnectionDetails con) {
               self = this;
                synchronized(__LOCK__) {
                    // Returns when a loader thread is running or loading has finished, so later
                    // connections never start a second load.
                    if (s_loader != null || s_XML_Loaded) {
                        return;
                    }
                    // TODO - don't run it if there are no editors in the folder or it is already running!
                    // TODO - should probably have an editor manager listener on the invalidation handler
                    // to check to see if we need to reload anything
                    Runnable r = new Runnable() {
                        public void run() {
                            // Removes the initializer so that later connections no longer call
                            // into it.
                            Connections.getInstance().removeInitializer(self);
                            loadXMLEditors();
                            synchronized(__LOCK__) {
                                // Only s_loader is cleared; s_XML_Loaded stays true, which blocks
                                // any restart.
                                s_loader = null;
                            }
                        }
                    };
                    s_loader = new Thread(r, "Objectviewer XML Loader");
                    s_loader.start();
                }
            }
        };
        Connections.getInstance().addInitializer(ci);
        
        // register the navigation point for the XML based editors.
        NavigationManager navigationManager = NavigationManager.getNavigationManager();
        // When there is no navigation manager, the registration is skipped.
        if(navigationManager != null)
        navigationManager.registerEditorNavigationPoint(ViewerNavigationPoint.class,
                XMLBasedEditor.class);
	}

	/**
	 * Wraps the model in a ViewerEditorAddin. Only XMLBasedEditor subclasses go into the lookup
	 * index, and registration with the editor manager happens only while the IDE is running.
	 */
	public void addTab(String name, String engine, String object_type,
			Class<? extends Editor> editor, DisplayModel model) {
		ViewerEditorAddin edAddin = new ViewerEditorAddin(name, engine, object_type, editor, model);
		
        // keep track of the XML based editors by key
		if (XMLBasedEditor.class.isAssignableFrom(editor)) {
			registerEditor(edAddin, getKey(engine, object_type));
		}
		
		// add to the registry
		if(Ide.isRunning() && EditorManager.getEditorManager() != null) {
		        EditorManager.getEditorManager().registerDynamic(edAddin);
	    }
		
	}

	/**
	 * A null engine defaults to "Oracle", so (null, "TABLE") gives "Oracle#TABLE", the same key as
	 * ("Oracle", "TABLE").
	 */
	private static String getKey(String engine, String object_type){
		if (engine==null){
			engine="Oracle";
		}
		return engine+"#"+object_type;
	}
	
	/**
	 * Appends without a duplicate check. Registration order fixes the index that getModel uses.
	 */
	private void registerEditor(ViewerEditorAddin viewEdAddin, String key){
		List<ViewerEditorAddin> addinList = _editorsAddins.get(key);
		if(addinList == null){
			addinList = new ArrayList<ViewerEditorAddin>();
			_editorsAddins.put(key, addinList);
		}
		addinList.add(viewEdAddin);
	}
	
	/**
	 * The key comes from dbobj.getKey(). The result is null when no list exists or the index is
	 * past the end; for example, with three addins, index 3 returns null.
	 */
	public DisplayModel getModel(DBObject dbobj, int index) {
        String engine = null;
        String key = dbobj.getKey();
        DisplayModel dm_model = null;
        List<ViewerEditorAddin> edAddin = getEditorsAddins(key);
        if (edAddin != null) {
            if (edAddin.size() > index)
                dm_model = edAddin.get(index).getModel();
        }
        return dm_model;
    }

    /**
     * Returns null when the key is unknown; otherwise it returns a copy.
     */
    private List<ViewerEditorAddin> getEditorsAddins(String key) {
        List<ViewerEditorAddin> addinList;
        synchronized(__LOCK__) {
            addinList = _editorsAddins.get(key);
            if (addinList != null) {
                addinList = new ArrayList<ViewerEditorAddin>(addinList);
            }
        }
        // This is a copy taken under the lock, so callers may iterate it after the lock is
        // released.
        return addinList;
    }

	/**
	 * Returns the live map itself, keyed like _editorsAddins, so callers see later additions.
	 */
	public Map<String, List<DisplayModel>> getXMLEditors() {
		return _editors;
	}

	// ==================================== Loading processing


	private static XMLParser PARSER;

    /**
     * The whole pass holds __LOCK__, so registerPackage and Listener processing wait until it
     * finishes and see PARSER set.
     */
    private void loadXMLEditors() {
        
        synchronized(__LOCK__) {
        
            long start = System.currentTimeMillis();
          
            ClassLoader classloader = ViewerAddin.class.getClassLoader();

            // load serialized SQL before, because it is used in display model
            loadCommonQueries();
            
            // PARSER is created after the common queries load and before any viewer file is
            // parsed.
            PARSER = new XMLParser();
          
            // viewers listed in the metadata manifest
            URL metaManifest = classloader.getResource("META-INF/metadata.json"); //$NON-NLS-1$
            // Without a manifest, the bundled viewers are skipped and the other sources still
            // load.
            if (metaManifest != null) {
                try (InputStream inputStream = metaManifest.openStream()) {
                    MetadataManifest manifest = MetadataManifest.createManifest(inputStream);
                    // Unchecked retyping of the manifest's viewer list; entries the class loader
                    // cannot resolve are skipped.
                    for(String viewer : (Collection<String>) (Collection) manifest.viewers()) {
                        URL viewerURL = classloader.getResource(viewer);
                        if (viewerURL != null) {
                            loadURL(viewerURL, classloader);
                        }
                    }
                } catch(IOException e) {
                    logger.log(Level.WARNING, e.getMessage(), e);
                }
            }
           //3rd party viewers
            for (Pair<String, ClassLoader> entry : _registeredPackages) {
                // Loads each package queued by registerPackage before PARSER existed.
                loadPackage(entry.first, entry.second);
            }
            
       
            // TODO - this process can be moved to one that is invoked when the user actually accesses the viewer subsystem (i.e. opens the drill pane or the context menu)
            ExtensionRegistry registry = ExtensionRegistry.getExtensionRegistry();
            HashStructureHook hook = (HashStructureHook)registry.getHook(ELEMENT_NAME);
            // Attaching the listener triggers listenerAttached with the descriptors that are
            // already registered.
            hook.addHashStructureHookListener(new Listener());
     
            // add the user definitions here - ideally we would use the extension mechanism.
            if (System.getProperty("raptor.user.editors") != null) {
                // The property holds a file path. A parse failure is logged at warning level and
                // loading continues.
                try {
                    PARSER.processXML(MetaURLReference.createURLReference(new File(System.getProperty("raptor.user.editors")), this.getClass().getClassLoader()));
                } catch (Exception e) {
                    logger.log(Level.WARNING,
                            oracle.dbtools.raptor.oviewer.Messages.getString("ViewerAddin.14") + e.getMessage());
                }
            }
            
            // This is the place where load extensions versions cloned from the user/distribution XML files
            ClassLoader userClassloader = this.getClass().getClassLoader();

            // 1) load from user extension created at UI
            List<String> customPaths = DBConfig.getInstance().getExtensions("EDITOR");
            // Paths configured for "EDITOR" extensions; when none are configured, this step is
            // skipped.
            if(customPaths != null){
                for(String path : customPaths){
                    URL url = null;
                    // Each path is tried as a URL first. A path such as "/home/u/ed.xml" has no
                    // scheme, so it throws MalformedURLException and is loaded as a file URL
                    // instead.
                    try {
                        url = new URL(path);
                    } catch (MalformedURLException e) {
                        url = URLFactory.newFileURL(new File(path));
                    }
                    if (url != null){
                        loadURL(url, userClassloader);
                    } else {
                        Logger.getLogger(ViewerAddin.class.getName()).warning(oracle.dbtools.raptor.oviewer.Messages.getString("ViewerAddin.3") + URLFileSystem.getSystemDisplayName(url)); //$NON-NLS-1$
                    }    
                }
            }            
            
            // 2) load the user extensions directory
            URL userExtensionsDir = Util.getUserExtensionsDirectory();
            // Every .xml file found in the user extensions directory is parsed with this class's
            // loader.
            if (userExtensionsDir != null) {
                List<URL> userEntries = (List<URL>) (List) FileUtils.getFilesInPath(new URL[] { userExtensionsDir }, "xml");   
                for (URL entry : userEntries) {
                    loadURL(entry, userClassloader);
                }
            }
            
        
            s_XML_Loaded = true;
        
            long end = System.currentTimeMillis();
            // The pattern uses only argument {1}, the elapsed time; the class name passed as {0}
            // is ignored. MessageFormat formats the number by locale, so 1250 may print as
            // "1,250ms".
            logger.info(MessageFormat.format("Time to loadXMLEditors(): {1}ms", this.getClass().getName(), end-start));
        }
    }
        
    /**
     * Requires PARSER to be set. A failure is logged at warning level and does not stop the
     * caller's loop.
     */
    private static void loadURL(URL entry, ClassLoader loader) {
        try {
            PARSER.processXML(MetaURLReference.createURLReference(entry, loader));
        } catch (Exception e) {
            logger.log(Level.WARNING,
                    oracle.dbtools.raptor.oviewer.Messages.getString("ViewerAddin.15") + e.getMessage());
        }
    }

    /**
     * Scans the package for .xml resources and parses each one. A failing file is logged at info
     * level and skipped.
     */
    private static void loadPackage(String name, ClassLoader loader) {
        List<URL> entries = FileUtils.getFilesInPackage(name, loader, "xml");
        for (URL entry : entries) {
            try {
                PARSER.processXML(MetaURLReference.createURLReference(entry, loader));
            } catch (Exception e) {
                ViewerAddin.logger.info(oracle.dbtools.raptor.oviewer.Messages.getString("ViewerAddin.11") + URLFileSystem.getSystemDisplayName(entry)); //$NON-NLS-1$
            }
         }
    }

    /**
     * Inner class so that each parsed model can be added to this instance's _editors map and
     * registered through addTab.
     */
    private final class XMLParser extends AbstractDisplayModelParser {
        
        @Override
        protected void registerEditor(String engine, String type, DisplayModel dmodel, MetaClass<? extends Editor> editor) {
            String key = getKey(engine, type);
            if(key != null){
                // Lets code holding only the model find its "engine#type" key.
                dmodel.getExtAttributes().put(CLASS, key);  // Store so that the model can be tied back to its addin
                // Creates the per-key list on first use. A model is appended only when no editor
                // class is given, so the list counts the models that use holder classes.
                if(_editors.get(key) == null){
                    _editors.put(key, new ArrayList<DisplayModel>());    
                }                       
                if (editor == null) {
                    _editors.get(key).add(dmodel);
                }
                Class<? extends Editor> edClass = null;
                try {
                    if (editor != null) {
                        edClass = editor.toClass().asSubclass(Editor.class);
                    } else {
                        // Picks a holder class by the model's position in the key's list. The
                        // first model for "Oracle#TABLE" uses XMLBasedEditor0, and the third uses
                        // XMLBasedEditor2.
                        String className = "oracle.dbtools.raptor.oviewer.xmleditor.holders.XMLBasedEditor" + (_editors.get(key).size() - 1);
                        edClass = getClass().getClassLoader().loadClass(className).asSubclass(Editor.class);
                    }
                } catch (ClassNotFoundException e) {
                    // When the class cannot be loaded, edClass stays null and no tab is added for
                    // the model.
                    logger.severe(oracle.dbtools.raptor.oviewer.Messages.getString("ViewerAddin.51") + e.getMessage());
                } catch (NoClassDefFoundError e) {
                    logger.severe(oracle.dbtools.raptor.oviewer.Messages.getString("ViewerAddin.51") + e.getMessage());
                }
                if (edClass != null) {
                    addTab(dmodel.getName(), engine, type, edClass, dmodel);
                }
            }
        }

    }
    
    /**
     * Returns null for classes that are not Node subclasses. c.toString() reads "class a.b.Name",
     * so the text after the last dot is the simple name. Only the first mapped type is used, with
     * the engine fixed to "Oracle". The result is empty when nothing is registered.
     */
    public List<DisplayModel> getModels(Class<? extends oracle.ide.model.Node> c) {
        if (!oracle.ide.model.Node.class.isAssignableFrom(c)) {
            return null;
        }
        String engine = "Oracle";
        String type = AbstractDisplayModelParser.getTypesForNode(c.toString().substring(c.toString().lastIndexOf(".") + 1))[0];
        String key = ViewerAddin.getKey(engine, type);
        List<DisplayModel> xmlList = new ArrayList<DisplayModel>();
        List<ViewerEditorAddin> edAddin = getEditorsAddins(key);
        if (edAddin != null) {
            for (ViewerEditorAddin addin : edAddin) {
                xmlList.add(addin.getModel());
            }
        }

        return xmlList;
    }
    public List<DisplayModel> getModels(DBObject dbobj){
        // A null connection type falls back to "Oracle" in getKey.
        String key = ViewerAddin.getKey(dbobj.getConnectionType(), dbobj.getObjectType());
        List<ViewerEditorAddin> edAddins =  getEditorsAddins(key);
        List<DisplayModel> list = new ArrayList<DisplayModel>();
        if(edAddins != null){
            for(ViewerEditorAddin ed : edAddins){
                list.add(ed.getModel());
            }            
        }
        return list;
    }
    
    /**
     * Keeps the source object type under the target engine.
     */
    public void cloneEditors(String sourceEngine, String sourceType, String targetEngine){
        cloneEditors(sourceEngine, sourceType, targetEngine, sourceType);
    }
    /**
     * Re-registers each source addin under the target key, reusing its DisplayModel instance and
     * editor class. It does nothing when the source key has no addins. Because the source list is
     * a copy, adding during iteration is fine even when the source and target keys are the same.
     */
    public void cloneEditors(String sourceEngine, String sourceType, String targetEngine, String targetType){
        String sourceKey = ViewerAddin.getKey(sourceEngine, sourceType);
        List<ViewerEditorAddin> addins = this.getEditorsAddins(sourceKey);                               
        if (addins == null) {
            return;
        }
        for(ViewerEditorAddin addin : addins){
            DisplayModel  dm = addin.getModel();
            addTab(dm.getName(), targetEngine, targetType, addin.getEditorClass(), dm);                                  
        }
    }

    /**
     * Returns the first common-queries entry from the manifest that NavigatorHook's class loader
     * can resolve. A missing manifest, no resolvable entry or an IOException all give null.
     */
    private static URL getCommonQueriesXMLURL() {
        ClassLoader classloader = NavigatorHook.class.getClassLoader();
        // common queries listed in the metadata manifest
        URL metaManifest = classloader.getResource("META-INF/metadata.json"); //$NON-NLS-1$
        if (metaManifest != null) {
            try (InputStream inputStream = metaManifest.openStream()) {
                MetadataManifest manifest = MetadataManifest.createManifest(inputStream);
                for(String viewer : (Collection<String>) (Collection) manifest.commonQueries()) {
                    URL commonQueriesURL = classloader.getResource(viewer);
                    if (commonQueriesURL != null) {
                            return commonQueriesURL;
                    }
                }
            } catch(IOException e) {
                return null;
            }
        }
        return null;
    }
    
    /**
     * Whitespace is not preserved, so indentation text nodes do not appear among the children. A
     * missing URL or any parse error returns before anything is registered; the errors are logged
     * with their first stack frame.
     */
    private void loadCommonQueries() {
        DOMParser dp = new DOMParser();
        dp.setPreserveWhitespace(false);

        URL xmlUrl = getCommonQueriesXMLURL();
        if(xmlUrl == null) return;
        try {
            dp.parse(xmlUrl);
        } catch (XMLParseException e) {
            logger.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            return;
        } catch (SAXException e) {
            logger.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            return;
        } catch (IOException e) {
            logger.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            return;
        }        
        // Walks the children of the document's first node and dispatches each one by node name;
        // children with other names are ignored.
        NodeList list =   dp.getDocument().getChildNodes().item(0).getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            
            // 1) check if main node is "queries"
            Node queriesNode = list.item(i);
            if(queriesNode.getNodeName().equals("queries")){
                Query.getQueries(queriesNode);
            }
            // 2) check if main node is "query"
            else if(queriesNode.getNodeName().equals("query")){
                Query.getQuery(queriesNode, null);
            }
            // 3) check if main node is "display"
            else if(queriesNode.getNodeName().equals("display")){
                // Display nodes are wrapped with this class's loader before being passed to
                // DisplayModel.getDisplayModel.
                MetaXMLReference xml = MetaXMLReference.createXMLReference(queriesNode, this.getClass().getClassLoader());
                DisplayModel.getDisplayModel(xml, null);
            }
        }
    }
}
