package oracle.dbtools.raptor.conntypes;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.utils.DatabaseJDBCRegistry;
import oracle.dbtools.raptor.utils.FileUtils;
import oracle.ide.Ide;
import oracle.ide.net.JarUtil;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLPath;
import oracle.javatools.util.ModelUtil;

/**
 * Class loader for JDBC driver jars found in the product drivers directory
 * and in the configured third party path.
 */
public class RaptorClassLoader extends URLClassLoader
{
	
	// Currently a no-op.
	public static void registerClassPath(String connectiontype, URLPath urlPath, URLPath origPath)
	{
	}
	
	private static final String JAR_EXT = ".jar";
	public static final String DIRECTORY_DRIVERS = "drivers";

	private static RaptorClassLoader s_defaultLoader;

	private static RaptorClassLoader s_instance;
	
	/**
	 * A loader registered for the connection type in DatabaseJDBCRegistry always wins. The shared
	 * third-party loader is used only when none is registered.
	 */
	public static synchronized ClassLoader findClassLoader(String connectiontype){
		ClassLoader rc = null;
		// use a class loader registered for the connection type, if any
		rc = DatabaseJDBCRegistry.getInstance().getClassLoader(connectiontype);
		if (rc != null) {
			return rc; 
		}
		//otherwise use the instance
		URLPath thirdPartyPath = DBConfig.getInstance().getThirdPartyPath();
		// m_path is never null, so the shared loader is rebuilt whenever the configured
		// third-party path no longer equals the path it was built from.
		if (s_instance == null || (s_instance.getURLPath() != null && ! s_instance.getURLPath().equals(thirdPartyPath)))
		{
			s_instance = createClassLoader(thirdPartyPath);
		}
		rc = s_instance;
		return rc;
	}

	private static RaptorClassLoader getDefaultLoader()
	{
		// Built once and then reused. Its only caller is reached from the synchronized
		// findClassLoader.
		if (s_defaultLoader == null)
		{
			URLPath path = new URLPath();
			// Add path to jars in the drivers directory
			String hl = Ide.getProductHomeDirectory();
			if (hl != null)
			{
				URL url = URLFactory.newDirURL(hl);
				if (url != null)
				{
					URL drivers = URLFactory.newDirURL(url, DIRECTORY_DRIVERS);
					if (drivers != null)
					{
						path.add(FileUtils.getFilesInPath(
								new URL[] { drivers }, JAR_EXT));
					}
				}
			}
			// Parent is the loader of this class. Every third-party loader uses this one as
			// parent, so with parent-first delegation, jars in the drivers directory take
			// precedence over third-party jars.
			s_defaultLoader = new RaptorClassLoader(path);
		}
		return s_defaultLoader;
	}

	private static RaptorClassLoader createClassLoader(URLPath path)
	{
		return new RaptorClassLoader(path, getDefaultLoader());
	}

	// keep up with path to check if we need to regenerate loader
	private URLPath m_path = new URLPath();

	private RaptorClassLoader(URLPath path)
	{
		this(path, RaptorClassLoader.class.getClassLoader());
	}

	private RaptorClassLoader(ClassLoader loader)
	{
		this(new URLPath(), loader);
	}

	private RaptorClassLoader(URLPath path,
			ClassLoader loader)
	{
		super(convertPath(path.asList()), loader);
		// Kept so findClassLoader can tell whether the configured path has changed.
		path.copyTo(m_path);
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException
	{
		return super.findClass(name);
	}

	@Override
	public URL findResource(String name)
	{
		return super.findResource(name);
	}

	URLPath getURLPath()
	{
		return m_path;
	}

	private static URL[] convertPath(java.util.List<URL> urls)
	{
		URL[] dirs = new URL[urls.size()];
		int i = 0;
		for (URL url : urls)
		{
			// A jar URL that names no entry becomes the URL of the jar file itself. Jar URLs that
			// name an entry and all other URLs pass through unchanged, and the output keeps input
			// order and length.
			if (JarUtil.isJarURL(url))
			{
				// Handle case of url for jar file
				if (!ModelUtil.hasLength(JarUtil.getJarEntry(url)))
				{
					// Get the file in the jar file
					url = JarUtil.getJarFileURL(url);
				}
			}
			dirs[i++] = url;
		}
		return dirs;
	}
}
