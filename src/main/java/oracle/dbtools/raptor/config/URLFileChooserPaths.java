package oracle.dbtools.raptor.config;

import java.net.URL;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.raptor.utils.URLChooserShortcuts;
import oracle.ide.model.Node;
import oracle.ide.model.NodeEvent;
import oracle.ide.model.NodeListener;
import oracle.ide.net.URLPath;
import oracle.javatools.data.ChangeInfo;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.ListStructure;
import oracle.javatools.data.StructureChangeEvent;
import oracle.javatools.data.StructureChangeListener;

/**
 * Manages possibly multiple path contexts each with multiple paths.
 * For ex., we might want to have separate sets of path histories for
 * 'File' choosers of spool files and sql files.
 * <p>
 * Besides function access, this class has methods for tracking user 
 * navigation (open, save, etc) through configurable {@linkplain NodeEvent node events}.
 */

public class URLFileChooserPaths extends HashStructureAdapter {
    /**
     * URLFileChooser's that don't specify a context will be associated with this context.
     */
    public static final String DEFAULT_CONTEXT_KEY = "DEFAULT_CONTEXT";

	// singleton access
	private static final String INSTANCE_KEY = URLFileChooserPaths.class.getSimpleName();
	private static URLFileChooserPaths INSTANCE;

	/** Maximum number of paths to retain for contexts other than the default one */
	private int historyCount = 10;
	/** Maximum number of paths to retain for the default context */
	private int defaultContextHistoryCount = 100;

	protected URLFileChooserPaths(HashStructure structure) {
		super(structure);
	}

	/**
	 * Only the first call sets STORAGE and INSTANCE. Later calls return the same instance and
	 * ignore their argument.
	 */
	static URLFileChooserPaths findOrCreate(HashStructure rootStructure) {
		if (null == INSTANCE) {
			STORAGE = rootStructure;
			final HashStructure instanceHash = STORAGE.getOrCreateHashStructure(INSTANCE_KEY);
			INSTANCE = new URLFileChooserPaths(instanceHash);
		}
		return INSTANCE;
	}

	public URLFileChooserPathContext getPathContext(String contextKey) {
		if (null == contextKey) {
			throw new IllegalArgumentException("key is null");
		}
		// Each call returns a new view that holds the structure in use at that moment, persisted
		// or local. Contexts are separated only by their list key.
		return new URLFileChooserPathContext(contextKey, getHashStructure());
	}

	// persistence support; by default we use persisted values BUT if the
	// preference on our PERSISTENCE_KEY is set to false,
	// then we will use a local (transient) copy of the hash structure
	
	static final String PERSISTENCE_KEY = INSTANCE_KEY + ".persisted";
	private static Boolean USE_PERSISTED_HASH;
	private static HashStructure STORAGE;
	private HashStructure localHash;

	/**
	 * The flag comes from the system property first, then from the stored preference. If neither
	 * is set, true is written to storage as the default. The change listener is registered on this
	 * first resolution only.
	 */
	boolean usePersistedHash() {
		if (null == USE_PERSISTED_HASH) {
			String result = System.getProperty(PERSISTENCE_KEY);
			if (result != null) {
				USE_PERSISTED_HASH = Boolean.valueOf(result);
			}
			if (null == USE_PERSISTED_HASH) {
				final HashStructure prefs = STORAGE;
				final Object booleanPref = prefs.getObject(PERSISTENCE_KEY);
				// The stored value is read as a String, so anything other than "true", ignoring
				// case, counts as false.
				USE_PERSISTED_HASH = null == booleanPref ? null : Boolean.valueOf((String) booleanPref);
			}
			if (null == USE_PERSISTED_HASH) {
				// use as first time default
				setUsePersistedHash(true);
				final HashStructure prefs = STORAGE;
				USE_PERSISTED_HASH = prefs.getBoolean(PERSISTENCE_KEY);
			}
			// added only once, while the flag is still unset
			STORAGE.addStructureChangeListener(changeListener);
		}
		return USE_PERSISTED_HASH;
	}

	void setUsePersistedHash(boolean booleanValue) {
		STORAGE.putBoolean(PERSISTENCE_KEY, booleanValue);
	}

	@Override
	protected HashStructure getHashStructure() {
		if (usePersistedHash()) {
			// this is the typical flow - use the persisted hash
			return super.getHashStructure();
		}

		// The local copy is made only once. If persistence is switched off again later, the same
		// in-memory copy is reused rather than a fresh one.
		if (null == localHash) {
			localHash = HashStructure.newInstance();
			// initialize with the persisted hash structure
			super.getHashStructure().copyTo(localHash);
			localHash.addStructureChangeListener(changeListener);
		}
		// return local hash,
		return localHash;
	}

	/**
	 * One shared listener. It reacts only to the persistence key, updates the cached flag and
	 * drops the path context held by URLChooserShortcuts.
	 */
	static StructureChangeListener changeListener = new StructureChangeListener() {
		public void structureValuesChanged(StructureChangeEvent event) {
			for (ChangeInfo changeInfo : event.getChangeDetails()) {
				final String propertyKey = changeInfo.getPropertyLocalName();
				if (PERSISTENCE_KEY.equals(propertyKey)) {
					USE_PERSISTED_HASH = changeInfo.getNewValueAsBoolean();
					// now clear paths held in memory
					URLChooserShortcuts chooserShortcuts = URLChooserShortcuts.getInstance();
					chooserShortcuts.setPathContext(null);
				}
			}
		}
	};

	public class URLFileChooserPathContext extends HashStructureAdapter {
		private String key;

		protected URLFileChooserPathContext(String key, HashStructure hashStructure) {
			super(hashStructure);
			this.key = key;
		}

		public String getKey() {
			return this.key;
		}

		/**
		 * Returns the URLs in stored order, most recent first, skipping ignored ones. The list is
		 * read under its iterator lock.
		 */
		public URLPath getURLPath() {
			URLPath urlPath = new URLPath();
			ListStructure urlListStructure = getURLList();
			synchronized (urlListStructure.iteratorLock()) {
				for (Iterator iterator = urlListStructure.iterator(); iterator.hasNext();) {
					URL url = (URL) iterator.next();
					if (ignore(url))
						continue;
					urlPath.add(url);
				}
			}
			return urlPath;
		}

		/**
		 * Replaces the whole list. Ignored URLs are dropped and the first entries up to the limit
		 * are kept.
		 */
		public void putURLPath(URLPath urlPath) {
			ListStructure urlList = ListStructure.newInstance();
			for (URL url : (List<URL>) (List) urlPath.asList()) {
				if (ignore(url))
					continue;
				urlList.add(url);
			}
			trimListStructure(urlList);

			HashStructure hashStructure = getHashStructure();
			hashStructure.putListStructure(key, urlList);
		}

		/**
		 * Add a url to the front of the context.
		 */
		public void add(URL url) {
			if (ignore(url))
				return;

			// A URL already in the list is moved to the front, not duplicated. In a non-default
			// context holding 10 URLs, adding a new one drops the oldest.
			ListStructure urlList = getURLList();
			if (urlList.contains(url)) {
				urlList.remove(url);
			}
			urlList.add(0, url);
			trimListStructure(urlList);
		}

		/**
		 * remove a url from the context.
		 */
		public void remove(URL url) {
			if (null == url)
				return;
			ListStructure urlList = getURLList();
			if (urlList.contains(url)) {
				urlList.remove(url);
			}
		}

		private ListStructure getURLList() {
			return getHashStructure().getOrCreateListStructure(key);
		}

		private void trimListStructure(ListStructure structure) {
			// NOTE: comparison by reference, key should be the
			// default context value, i.e., DEFAULT_CONTEXT_KEY
			final int trimTo = DEFAULT_CONTEXT_KEY == key ? defaultContextHistoryCount : historyCount;
			while (structure.size() > trimTo) {
				structure.remove(structure.size() - 1);
			}
		}
	}

	/*
	 * Navigation support - track when user uses file navigation support to track common ways
	 * to get to various paths.
	 */

	private NodeListener _nodelistener = new URLFileChooserPathNodelistener();

    public static final String TEMP_WORKSHEET_PROTOCOL = "ide.worksheet";

	/** 
	 * Tracks opened, saved and deleted nodes of the given type in the default context.
	 * @param type the node type
	 */
	public void listenForNodeType(Class<? extends Node> type) {
		Node.addNodeListenerForType(type, _nodelistener);
	}

	private class URLFileChooserPathNodelistener extends NodeListener {
		/**
		 * Created along with the instance, so node events go to whichever structure, persisted or
		 * local, was active at that time.
		 */
		private URLFileChooserPathContext pathContext = getPathContext(DEFAULT_CONTEXT_KEY);

		public void nodeOpened(NodeEvent event) {
			processPathContext(event.getNode().getURL(), true);
		}

		@Override
		public void nodeSaved(NodeEvent event) {
			processPathContext(event.getNode().getURL(), true);
		}

		public void nodeDeleted(NodeEvent event) {
			processPathContext(event.getNode().getURL(), false);
		}

		/**
		 * Opened and saved files move to the front of the default history; deleted files are
		 * removed from it.
		 */
		private void processPathContext(URL nodeURL, boolean add) {
			if (ignore(nodeURL))
				return;
			if (add) {
				pathContext.add(nodeURL); // add to front
			} else {
				pathContext.remove(nodeURL);
			}
		}
	}

	private boolean ignore(URL url) {
		if (null == url)
			return true;
		// Matched by protocol prefix. Null URLs and worksheet or navigator protocols are never
		// stored.
		if (url.getProtocol().startsWith(TEMP_WORKSHEET_PROTOCOL))
			return true;
		// navigator URLs are not tracked
		if (url.getProtocol().startsWith("sqldev.nav"))
			return true;
		return false;
	}

}
