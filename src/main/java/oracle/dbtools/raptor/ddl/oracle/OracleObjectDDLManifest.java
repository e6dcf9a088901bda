/*
 * Base for the DDL classes here; it lazily loads the shared metadata manifest from the class path.
 */
package oracle.dbtools.raptor.ddl.oracle;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import oracle.dbtools.raptor.ddl.oracle.OracleObjectDDL;
import oracle.dbtools.raptor.oviewer.base.ViewerAddin;
import oracle.dbtools.xml.MetadataManifest;

public class OracleObjectDDLManifest extends OracleObjectDDL
{
	static private MetadataManifest manifest = null;
	/**
	 * Returns null when META-INF/metadata.json is missing or unreadable. A null is not cached, so
	 * later calls try to load it again.
	 */
	static public MetadataManifest getManifest() {
		if (manifest==null) {
			URL is = ViewerAddin.class.getClassLoader().getResource("META-INF/metadata.json");
			if (is!=null) {
				try (InputStream istream = is.openStream()){
					manifest = MetadataManifest.createManifest(istream);
				} catch (IOException e) {
					return null;
				}
			}
		}
		return manifest;
	}

}
