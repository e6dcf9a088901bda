package oracle.dbtools.raptor.dbdiff.net;

import java.net.URL;

import oracle.ide.net.URLFileSystemHelper;

public class DbDiffURLFileSystemHelper extends URLFileSystemHelper {
	/**
	 * Scheme name; DbDiffUrlStreamHandlerFactory compares against it to decide which URLs it
	 * handles.
	 */
	public final static String PROTOCOL="sqldev.diff";
	@Override
	  public long lastModified(URL url) {
	    // always new - so we don't reuse old values
	    return Long.MAX_VALUE;
	  }
}
