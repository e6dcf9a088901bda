/*
 * Splits the path of a navigator URL into connection, catalog, schema, object type and name, plus
 * an optional child type and name, and caches the result for each URL. getParsedURL reads
 * slash-separated segments: the first five form a top-level record, and each further pair of type
 * and name forms a nested record whose connection, catalog and schema come from the level that
 * encloses it. When every part is present, the URL fragment adds the child type and child name.
 * Each protected Impl method checks the protocol with assertions and reads one field of the cached
 * record.
 */
package oracle.dbtools.raptor.navigator.net;

import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.DatabaseObject;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.db.DBException;
import oracle.javatools.util.ModelUtil;

/**
 * @see DBURLFormatHelper
 */
public abstract class DefaultFormatHelper extends DBURLFormatHelper {
	/**
	 * A parsed view of one URL level; getEnclosingURL links nested objects to the object that
	 * contains them.
	 */
	private interface ParsedURL {
		String getConnectionName();
		String getCatalog();
		String getSchema();
		String getObjectType();
		String getObjectName();
		ParsedURL getEnclosingURL();
		URL getURL();
		String getChildType();
		String getChildName();

		URL getTypeURL();
	}

	private static final class ParsedURLImpl implements ParsedURL {
		private static int CNAME_PART = 0;
		private static int CATALOG_PART = CNAME_PART + 1;
		private static int SCHEMA_PART = CATALOG_PART + 1;
		private static int BASETYPE_PART = SCHEMA_PART + 1;
		private static int NAME_PART = BASETYPE_PART + 1;
		private static int CHILDTYPE_PART = NAME_PART + 1;
		private static int CHILDNAME_PART = CHILDTYPE_PART + 1;
		/**
		 * Seven slots indexed by the constants above; extra parts passed in are dropped, and
		 * missing ones stay null.
		 */
		private final String[] m_parts = new String[CHILDNAME_PART + 1];
		private final URL m_url;

		ParsedURLImpl(URL url, String... parts) {
			m_url = url;
			System.arraycopy(parts, 0, m_parts, 0, Math.min(parts.length,
					m_parts.length));
		}

		@Override
		public String getConnectionName() {
			return m_parts[CNAME_PART];
		}

		@Override
		public String getCatalog() {
			return m_parts[CATALOG_PART];
		}

		@Override
		public String getSchema() {
			return m_parts[SCHEMA_PART];
		}

		@Override
		public String getObjectType() {
			return m_parts[BASETYPE_PART];
		}

		@Override
		public String getObjectName() {
			return m_parts[NAME_PART];
		}

		@Override
		public ParsedURL getEnclosingURL() {
			return null;
		}

		@Override
		public URL getURL() {
			return m_url;
		}

		@Override
		public String getChildType() {
			return m_parts[CHILDTYPE_PART];
		}

		@Override
		public String getChildName() {
			return m_parts[CHILDNAME_PART];
		}

		@Override
		public URL getTypeURL() {
			// Without a type there is no type URL; without a name the URL already names a type, so
			// it is returned itself; otherwise a URL is built from the connection, catalog, schema
			// and type.
			return m_parts[BASETYPE_PART] != null ? (m_parts[NAME_PART] == null ? m_url
					: DBURLFormatHelper.getURL(m_url.getProtocol(),
							m_parts[CNAME_PART], m_parts[CATALOG_PART],
							m_parts[SCHEMA_PART], m_parts[BASETYPE_PART]))
					: null;
		}
	}

	/**
	 * Connection, catalog and schema are read from the enclosing level; only type, name, child
	 * type and child name are held here.
	 */
	private static final class EnclosedURL implements ParsedURL {
		private static int BASETYPE_PART = 0;
		private static int NAME_PART = BASETYPE_PART + 1;
		private static int CHILDTYPE_PART = NAME_PART + 1;
		private static int CHILDNAME_PART = CHILDTYPE_PART + 1;
		private final ParsedURL m_enclosingURL;
		private final URL m_url;
		private final String[] m_parts = new String[CHILDNAME_PART + 1];

		EnclosedURL(URL url, ParsedURL enclosingURL, String... parts) {
			m_url = url;
			m_enclosingURL = enclosingURL;
			System.arraycopy(parts, 0, m_parts, 0, Math.min(parts.length,
					m_parts.length));
		}

		@Override
		public String getConnectionName() {
			return m_enclosingURL.getConnectionName();
		}

		@Override
		public String getCatalog() {
			return m_enclosingURL.getCatalog();
		}

		@Override
		public String getSchema() {
			return m_enclosingURL.getSchema();
		}

		@Override
		public String getObjectType() {
			return m_parts[BASETYPE_PART];
		}

		@Override
		public String getObjectName() {
			return m_parts[NAME_PART];
		}

		@Override
		public ParsedURL getEnclosingURL() {
			return m_enclosingURL;
		}

		@Override
		public URL getURL() {
			return m_url;
		}

		@Override
		public String getChildType() {
			return m_parts[CHILDTYPE_PART];
		}

		@Override
		public String getChildName() {
			return m_parts[CHILDNAME_PART];
		}

		@Override
		public URL getTypeURL() {
			// The type URL is made from the enclosing object's URL and this level's type.
			return DBURLFormatHelper.getURL(m_enclosingURL.getURL(),
					m_parts[BASETYPE_PART]);
		}
	}

	/**
	 * Entries drop out once their key URL is not reachable elsewhere; all access goes through the
	 * synchronized getParsedURL.
	 */
	private static final Map<URL, ParsedURL> s_parsedURLs = new WeakHashMap<URL, ParsedURL>();

	/**
	 * Example: path "c/k/s/PACKAGE/P/PROCEDURE/X" fills c,k,s,PACKAGE,P, then wraps
	 * "c/k/s/PACKAGE/P" as the enclosing record and parses PROCEDURE and X as a nested level.
	 */
	private static synchronized ParsedURL getParsedURL(URL url) {
		ParsedURL parsedURL = s_parsedURLs.get(url);
		if (parsedURL == null) {
			ParsedURL enclosingURL = null;
			int idx0 = -1;
			String path = URLFileSystem.getPath(url);
			// connection, catalog, schema, type and name
			int partCount = 5;
			String[] parts = new String[partCount];
			int partIdx = 0;
			int idx = -1;
			while (true) {
				// Reaching the part count means more path follows, so the path read so far becomes
				// the next enclosing level.
				if (partIdx >= partCount) {
					URL enclosingingURLImpl = URLFactory.replacePathPart(url, path.substring(0, idx0));
					if (enclosingURL == null) {
						enclosingURL = new ParsedURLImpl(enclosingingURLImpl,
								parts);
					} else {
						enclosingURL = new EnclosedURL(enclosingingURLImpl,
								enclosingURL, parts);
					}
					partIdx = 0;
					// enclosed objects only have type and name
					partCount = 2;
					parts = new String[partCount];
				}
				if ((idx = path.indexOf('/', idx0 + 1)) < 0) {
					break;
				}
				String part = path.substring(idx0 + 1, idx);
				parts[partIdx++] = decode(part);
				idx0 = idx;
			}
			// The last segment has no trailing slash, so it is added after the loop ends.
			parts[partIdx++] = decode(path.substring(idx0 + 1));
			// Example: "c/k/s" yields three parts, so type and name stay null and any fragment is
			// ignored.
			if (partIdx < partCount) {
				String[] parts1 = parts;
				parts = new String[partIdx];
				System.arraycopy(parts1, 0, parts, 0, partIdx);
			} else {
				// Example: fragment "COLUMN/ID" adds child type COLUMN and child name ID; a
				// fragment without a slash adds only the child type.
				String ref = url.getRef();
				if (ModelUtil.hasLength(ref)) {
					int idx1 = ref.indexOf('/');
					if (idx1 < 0) {
						String[] parts1 = parts;
						parts = new String[partIdx + 1];
						System.arraycopy(parts1, 0, parts, 0, partIdx);
						parts[partIdx++] = decode(ref);
					} else {
						String[] parts1 = parts;
						parts = new String[partIdx + 2];
						System.arraycopy(parts1, 0, parts, 0, partIdx);
						parts[partIdx++] = decode(ref.substring(0, idx1));
						parts[partIdx++] = decode(ref.substring(idx1 + 1));
					}
				}
			}
			// The cached value holds an equal copy of the URL, so it does not keep the weak key alive.
			URL valueURL = URLFactory.replacePathPart(url, path);
			if (enclosingURL == null) {
				parsedURL = new ParsedURLImpl(valueURL, parts);
			} else {
				parsedURL = new EnclosedURL(valueURL, enclosingURL, parts);
			}
			if (parsedURL != null) {
				s_parsedURLs.put(url, parsedURL);
			}
		}
		return parsedURL;
	}

	protected DefaultFormatHelper(String protocol) {
		super(protocol);
	}

	@Override
	protected String getConnectionNameImpl(URL url) {
		// These assertions only run when assertions are enabled.
		assert url != null;
		assert getProtocol().equals(url.getProtocol());
		return getParsedURL(url).getConnectionName();
	}

	@Override
	protected String getCatalogImpl(URL url) {
		assert url != null;
		assert getProtocol().equals(url.getProtocol());
		return getParsedURL(url).getCatalog();
	}

	@Override
	protected String getSchemaImpl(URL url) {
		assert url != null;
		assert getProtocol().equals(url.getProtocol());
		return getParsedURL(url).getSchema();
	}

	@Override
	protected String getBaseTypeImpl(URL url) {
		assert url != null;
		assert getProtocol().equals(url.getProtocol());
		return getParsedURL(url).getObjectType();
	}

	@Override
	protected String getNameImpl(URL url) {
		assert url != null;
		assert getProtocol().equals(url.getProtocol());
		return getParsedURL(url).getObjectName();
	}

	@Override
	protected Icon getIconImpl(URL url) {
		// The icon comes from the object descriptor for the URL's base type; it is null if there
		// is no descriptor or a DBException occurs, which is logged with its first stack frame.
		Icon result = null;
        try {
        	String cname=getConnectionNameImpl(url);
            ObjectFactory objectFactory = ObjectFactory.getFactory(cname, Connections.getInstance().getConnection(cname));
			DatabaseObject objDesc = objectFactory.getObjectDescriptor(getBaseTypeImpl(url));
            if (objDesc != null) {
                result = objDesc.getIcon();
            }
        } catch (DBException ex) {
			Logger.
			getLogger(getClass().getName()).
			log(
				Level.WARNING,
				ex.getStackTrace()[0].toString(), ex);
		}
        return result;
	}

	@Override
	protected String getChildTypeImpl(URL url) {
		assert url != null;
		assert getProtocol().equals(url.getProtocol());
		return getParsedURL(url).getChildType();
	}

	@Override
	protected String getChildNameImpl(URL url) {
		assert url != null;
		assert getProtocol().equals(url.getProtocol());
		return getParsedURL(url).getChildName();
	}

	@Override
	protected URL getEnclosingURLImpl(URL url) {
		assert url != null;
		assert getProtocol().equals(url.getProtocol());
		// Top-level records have no enclosing level, so the result is null for them.
		ParsedURL parsedURL = getParsedURL(url).getEnclosingURL();
		return parsedURL != null ? parsedURL.getURL() : null;
	}

	@Override
	protected URL getTypeURLImpl(URL url) {
		assert url != null;
		assert getProtocol().equals(url.getProtocol());
		return getParsedURL(url).getTypeURL();
	}
}
