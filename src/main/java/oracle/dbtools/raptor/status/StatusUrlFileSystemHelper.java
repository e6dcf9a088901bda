/*
 * Supplies file-system behaviour for the status protocol; every URL reports Long.MAX_VALUE as its
 * last-modified time.
 */
package oracle.dbtools.raptor.status;

import java.net.URL;

import oracle.ide.net.URLFileSystemHelper;

public class StatusUrlFileSystemHelper extends URLFileSystemHelper {
	public final static String PROTOCOL = "sqldev.status"; //$NON-NLS-1$

	@Override
	public long lastModified(URL url) {
		return(Long.MAX_VALUE);
	}

}
