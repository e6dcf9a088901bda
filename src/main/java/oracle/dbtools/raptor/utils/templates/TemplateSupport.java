package oracle.dbtools.raptor.utils.templates;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.utils.FileUtils;
import oracle.ide.net.URLFileSystem;

import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;

/**
 * This is a generic support class for finding a set of templates based on a version. 
 * It looks for a path and a base name to help you find your ST template group files
 * For example if you have
 *   com/foo/bar/baz_5.stg
 *   com/foo/bar/baz_7.stg
 *   com/foo/bar/baz_9.stg
 *   
 * Then a call to findTemplateGroup(new Version("8.0")) will return baz_7.stg
 *   
 * */
public abstract class TemplateSupport {

	private final String mTemplatePath;
	private final String mBaseName;
	private final ClassLoader mLoader;
	/**
	 * Kept sorted ascending, so findTemplateGroup can stop at the first version above the one
	 * requested.
	 */
	private Set<Version>  knownVersions = new TreeSet<Version>();
	/**
	 * Filled by initVersions with one group per file version, and later also with groups
	 * remembered for requested versions that had no exact file.
	 */
	private Map<Version, STGroup>  templateGroups = new HashMap<Version, STGroup>();
    
    protected TemplateSupport(String templatePath, String baseName, ClassLoader loader) {
    	this.mTemplatePath = templatePath;
    	this.mBaseName = baseName;
    	this.mLoader = loader;
    }
    
    /**
     * Reads the text after the base name. Empty text gives version 0. Otherwise the leading
     * underscore is dropped and the other underscores become dots, so "_9_2" gives "9.2". A name
     * like "bazaar" for base "baz" is skipped because its suffix does not start with "_".
     */
    protected final void initVersions() {
    	List<URL> files = (List<URL>) (List) FileUtils.getFilesInPackage(mTemplatePath, mLoader, ".stg");
    	for (URL url : files) {
    		final String name = URLFileSystem.getName(url);
    		if (name != null && name.startsWith(mBaseName)) {
    			String version = name.substring(mBaseName.length());
    			Version n = null;
    			if (version.length() == 0) {
    				n = new Version("0");
    			} else if (version.startsWith("_")) {
    				String version2 = version.substring(1);
    				if (version2.length() > 0) {
    					n = new Version(version2.replace("_", "."));
    				}
    			}
    			
    			if (n != null) {
    				knownVersions.add(n);
    				// we take the raw group and add it in 
    				STGroupFile tmplGroup = new STGroupFile(url);
    				if (tmplGroup != null) {
    					templateGroups.put(n, tmplGroup);
    				}
    			}
    		}
    	}
    }

    /** Returns the template group with the closest to the given version.
     * 
     * For example given baz_5.stg, baz_7.stg and baz_9.stg
     * 	 version = 9 would return baz_9.stg
     *   version = 10 would still return baz_9.stg
     *   version = 8 would return baz_7.stg
     *   version = 6 would return baz_5.stg
     *   version = 0 would return null
     * 
     *  Note if
     *   	baz.stg exists
     *   and there exists
     *  	baz_9.stg
     *  then the results would be
     *   version = 8 would return baz.stg
     *   
     * */    
    protected final STGroup findTemplateGroup(Version version) {
    	STGroup tmplGroup;
	    
    	// Lookups can add remembered entries to the HashMap, so reads and writes happen under this
    	// lock.
    	synchronized(this) {
    		tmplGroup = templateGroups.get(version);
    		
    		if (tmplGroup == null) {
    			Version nearestVersion = null;
    		    // The last known version not above the request wins. A request below every known
    		    // version leaves this null, so the method returns null.
    		    for (Version n : knownVersions) {
    		    	if (version.compareTo(n) < 0) {
    		    		break;
    		    	}
    		    	nearestVersion = n;
    		    }
    		    
    		    if (nearestVersion !=null) {
    		    	tmplGroup = templateGroups.get(nearestVersion);
    		    	if (tmplGroup != null) {
    		    		// if there was a miss, memoize it for future fast lookup
	    		    	templateGroups.put(version, tmplGroup);
    		    	}
    		    }
    		}

    	}    		
	    
    	
    	return tmplGroup;
    }
    	
	
}
