/*
 * Builds the folder shortcuts shown in the IDE URL file chooser. createShortcuts goes through
 * initialize, which collects paths from the selected path context (starred folder icon) and then
 * from the default context, keeps the first ten, and appends the SQL script directory preference
 * last. getStandardDocumentLocationShortcuts instead lists the desktop and document folders under
 * the user home, built once into a static list, plus the script directory. Every candidate passes
 * through addIfExists, which steps up from a file to its parent folder, validates it, adds a
 * trailing slash and skips duplicates. Paths that fail validation are cached, so later checks
 * reject them without touching the file system.
 */
package oracle.dbtools.raptor.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.config.URLFileChooserPaths;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.db.util.IconWithSmallOverlay;
import oracle.ide.dialogs.URLChooserShortcut;
import oracle.ide.dialogs.URLChooserShortcutProvider;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLPath;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.util.PlatformUtils;

public class URLChooserShortcuts implements URLChooserShortcutProvider {
	/**
	 * Set by setPathContext; null means only the default context contributes paths.
	 */
	private URLFileChooserPaths.URLFileChooserPathContext pathContext;
	/**
	 * Applies to context and default paths together, before the script directory is added, so a
	 * result can hold eleven entries.
	 */
	private final static int MAX_PATH_CONTEXT_SHORTCUTS_COUNT = 10;
	private static URLChooserShortcuts _instance = null;
	private URLChooserShortcuts() {
	}

	public static URLChooserShortcuts getInstance() {
		// Lazily creates the shared instance, so the path context and the invalid URL cache are
		// shared by every caller.
		return _instance == null ? _instance = new URLChooserShortcuts() : _instance;
	}

	@Override
	public Collection<URLChooserShortcut> createShortcuts(Context context) {
		// The context argument is not used; the result depends on the path context set beforehand.
		return initialize(new ArrayList<URLChooserShortcut>());
	}

	/**
	 * A null name clears the context; otherwise the named context is looked up in the
	 * configuration and used by the next createShortcuts call.
	 */
	public void setPathContext(final String context_name) {
		if (null == context_name) {
			this.pathContext = null;
		} else {
			this.pathContext = DBConfig.getInstance().getURLFileChooserPaths().getPathContext(context_name);
		}
	}

	public Collection<URLChooserShortcut> getStandardDocumentLocationShortcuts() {

		Collection<URLChooserShortcut> ret = new ArrayList<URLChooserShortcut>();
		// The class lock guards the one-time build of the static list, which all later calls
		// share.
		synchronized (URLChooserShortcuts.class) {
			if (__std_doc_location_shortcuts == null) {
				__std_doc_location_shortcuts = new ArrayList<URLChooserShortcut>();
				URL user_home = URLFactory.newDirURL(Ide.getTrueUserHomeDirectory());
				addIfExists(URLFactory.newDirURL(user_home, Messages.getString("URLChooserShortcuts.3")), UtilsResources.get("DESKTOP"),
						__std_doc_location_shortcuts, RaptorImagesArb.getIcon("DESKTOP"));
				addIfExists(URLFactory.newDirURL(user_home, Messages.getString("URLChooserShortcuts.4")), UtilsResources.get("DOCUMENTS"),
						__std_doc_location_shortcuts, RaptorImagesArb.getIcon("MY_DOCUMENTS"));
				// The third home folder is left out on Windows 7.
				if (!PlatformUtils.isWindows7()) {
					addIfExists(URLFactory.newDirURL(user_home, Messages.getString("URLChooserShortcuts.5")), UtilsResources.get("MY_DOCUMENTS"),
							__std_doc_location_shortcuts, RaptorImagesArb.getIcon("MY_DOCUMENTS"));
				}
			}
		}
		// Copies the cached entries so that adding the script directory below never changes the
		// shared static list.
		ret.addAll(__std_doc_location_shortcuts);

		addDefaultScriptPath(ret);
		return ret;
	}

	private synchronized Collection<URLChooserShortcut> initialize(List<URLChooserShortcut> ret) {
		// Anything the caller already put in the list is discarded.
		ret.clear();

		URLPath path_context_paths = getPathContextPaths();
		if (path_context_paths != null) {
			IconWithSmallOverlay icon = new IconWithSmallOverlay(OracleIcons.getIcon("header/folder_header.png"), OracleIcons.getIcon("favorites.png"),
					16, 16, 12, 12);
			// The raw cast treats every element of asList as a URL.
			for (URL path: (List<URL>) (List) path_context_paths.asList()) {
				addIfExists(path, ret, icon);
			}
		}

		URLPath def_context_paths = getDefaultPathContextPaths();
		if (def_context_paths != null) {
			Icon icon = OracleIcons.getIcon("header/folder_header.png");
			for (URL path: (List<URL>) (List) def_context_paths.asList()) {
				addIfExists(path, ret, icon);
			}
		}

		// truncate user provided paths to the maximum allowed
		if (ret.size() > MAX_PATH_CONTEXT_SHORTCUTS_COUNT) {
			// Example: 14 collected entries clears subList(10, 14) and keeps the first ten, so
			// context paths, added first, win over default ones.
			int last_valid = MAX_PATH_CONTEXT_SHORTCUTS_COUNT;
			ret.subList(last_valid, ret.size()).clear();
		}

		// Added after truncation so the script directory is never cut; if it is already among the
		// kept entries, addIfExists skips it as a duplicate.
		addDefaultScriptPath(ret);
		return ret;
	}

	private URLPath getPathContextPaths() {
		return null == this.pathContext ? null : this.pathContext.getURLPath();
	}

	private URLPath getDefaultPathContextPaths() {
		// Read again on every call, so configuration changes appear the next time shortcuts are
		// built.
		return DBConfig.getInstance().getURLFileChooserPaths().getPathContext("DEFAULT_CONTEXT").getURLPath();
	}

	private void addDefaultScriptPath(Collection<URLChooserShortcut> ret) {
		// Add the default script path as the last shortcut
		// Sql Script Directory Preference
		URL scriptDir = DBConfig.getInstance().getScriptDirectory();
		// A cached failure makes this check, and the one inside addIfExists, return false at once.
		if (isValidURL(scriptDir)) {
			IconWithSmallOverlay icon = new IconWithSmallOverlay(OracleIcons.getIcon("header/folder_header.png"), OracleIcons.getIcon("sqlfile.png"), 16,
					16, 12, 12);
			addIfExists(scriptDir, UtilsResources.get("SQL"), ret, icon);
		}
	}


	/**
	 * Built once under the class lock and only read after that.
	 */
	private static Collection<URLChooserShortcut> __std_doc_location_shortcuts;
	/**
	 * Once a URL lands here it is never checked again, so a folder created later stays excluded
	 * for the life of this instance.
	 */
	private final Set<URL> invalidUrls = new HashSet<URL>();

	private boolean isValidURL(URL url) {
		boolean isValid = true;
		final URL path = url;
		// Returns before any file system call or log message.
		if (invalidUrls.contains(path)) {
			return false;
		}
		String errMsg = null;

		// check if it is a valid path
		isValid = path != null;
		// The checks run in order (exists, directory, not hidden, readable), each only if the
		// previous one passed, so errMsg names the first failure.
		if (isValid) {
			isValid = path == null ? false : URLFileSystem.exists(path);
			if (!isValid) {
				errMsg = UtilsResources.format("UNABLE_TO_CREATE_SHORTCUT", String.valueOf(path),
						UtilsResources.get("REASON_NOT_EXIST"));
			}
		} else {
			errMsg = UtilsResources.format("UNABLE_TO_CREATE_SHORTCUT", String.valueOf(path), "");
		}
		// check if it is a valid directory
		if (isValid) {
			isValid = URLFileSystem.isDirectory(path);
			if (!isValid) {
				errMsg = UtilsResources.format("UNABLE_TO_CREATE_SHORTCUT", String.valueOf(path),
						UtilsResources.get("REASON_NOT_DIRECTORY"));
			}
		}
		// check if the directory is hidden
		if (isValid) {
			isValid = !URLFileSystem.isHidden(path);
			if (!isValid) {
				errMsg = UtilsResources.format("UNABLE_TO_CREATE_SHORTCUT", String.valueOf(path),
						UtilsResources.get("REASON_IS_HIDDEN"));
			}
		}
		// check if it is readable
		if (isValid) {
			isValid = URLFileSystem.canRead(path);
			if (!isValid) {
				errMsg = UtilsResources.format("UNABLE_TO_CREATE_SHORTCUT", String.valueOf(path),
						UtilsResources.get("REASON_NOT_READABLE"));
			}
		}
		if (!isValid) {
			 Logger.warn(getClass(), errMsg);
			// A null path is cached too; HashSet accepts null, so the next null is rejected at
			// once.
			invalidUrls.add(path);
		}

		return isValid;
	}

	private static final String URL_PATH_SEPARATOR = "/";

	private boolean addIfExists(final URL path, Collection<URLChooserShortcut> ret, Icon icon) {
		// A null name makes the label come from the folder's own name.
		return addIfExists(path, null, ret, icon);
	}

	private boolean addIfExists(final URL path, String name, Collection<URLChooserShortcut> ret, Icon icon) {
		URL url = path;
		// A file URL is replaced by its parent folder, so a script file yields the directory that
		// holds it.
		if (!URLFileSystem.isDirectory(url)) {
			url = URLFileSystem.getParent(url);
		}

		// is the URL a valid path
		boolean isValid = isValidURL(url);

		if (isValid) {
			// normalize to a trailing '/' before comparing with the existing shortcuts
			url = ensureDirectoryPathFormat(url);
			boolean isNew = true;
			for (URLChooserShortcut usc : ret) {
				// Both sides carry a trailing slash, so the same folder written with and without
				// one counts as one entry.
				if (url.equals(usc.url())) {
					isNew = false;
					break;
				}
			}

			if (isNew) {
				if (null == name) {

					name = URLFileSystem.getName(url);
				}
				if (icon == null) {
					icon = OracleIcons.getIcon("header/folder_header.png");
				}
				ret.add(new URLChooserShortcut(icon, name, url));
			}
		}
		// Reports validity, not whether a shortcut was added; a valid duplicate still returns
		// true.
		return isValid;
	}

	/**
	 * Ensure the URL has a trailing '/'.
	 * 
	 * @param url - File system url
	 * @return URL with a trailing '/'
	 */
	private URL ensureDirectoryPathFormat(URL url) {
		// ensure path ends with /
		if (url != null) {
			String url_old_path = url.getPath();
			if (!url_old_path.endsWith(URL_PATH_SEPARATOR)) {
				url_old_path += URL_PATH_SEPARATOR;
				try {
					// rebuild as a 'file' URL
					url = new URL("file", null, url_old_path);
				} catch (MalformedURLException e) {
					 // On failure the URL is returned unchanged, without the trailing slash.
					 Logger.warn(getClass(), e);
				}
			}
		}
		return url;
	}
}
