/*
 * Models a status view as an IDE node whose URL identifies the connection it belongs to. createURL
 * encodes the store name and the connection's display name as two path segments under a fixed root
 * that uses the status protocol. setURL decodes those segments back: it keeps the last one as the
 * label and rebuilds the qualified connection name from both. getConnection, the editor and the
 * panel all work from that rebuilt name.
 */
package oracle.dbtools.raptor.status;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;

import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.model.Node;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.db.DBException;

public class StatusNode extends Node {

	private final static String PATH_ROOT = "StatusNode";
	private final static URL PATH_ROOT_URL = URLFactory.newDirURL(StatusUrlFileSystemHelper.PROTOCOL, PATH_ROOT);
	String mDisplayName;
	String mConnName;

    /**
     * URL-encoding keeps each name a single path segment. For example, "a b/c" becomes "a+b%2Fc",
     * and decode turns it back into "a b/c". Every Java platform must support UTF-8, so the branch
     * that returns the raw string is not reached in practice.
     */
    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
    
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

	/**
	 * Builds root/<encoded store name>/<encoded display name>. setURL reads the same two segments back to
	 * rebuild the qualified connection name.
	 */
	static URL createURL(String qualifiedName) {
		String cxname = Connections.getStoreName(qualifiedName);
		String dispname = Connections.getConnectionName(qualifiedName);
		return URLFactory.newURL(URLFactory.newDirURL(PATH_ROOT_URL, encode(cxname)), encode(dispname));
	}

	@Override
	public void setURL(URL url) {
		super.setURL(url);
	    // The last segment is the display name. The last segment of the parent URL is the store
	    // name that createURL put one level up.
	    mDisplayName = decode(URLFileSystem.getFileName(url));
		mConnName = Connections.ConnectionKey.createConnectionKey(decode(URLFileSystem.getFileName(URLFileSystem.getParent(url))), mDisplayName).getQualifiedName();
	}

	/**
	 * Returns null when the connection lookup throws DBException.
	 */
	public Connection getConnection() {
		Connection conn = null;
		try {
			conn = Connections.getInstance().getConnection(mConnName, false);
		} catch ( DBException e ) {
			
		}
		return( conn );
	}
	
	@Override
	public String getLongLabel() {
		return( mDisplayName );
	}

	@Override
	public String getShortLabel() {
		return( mDisplayName );
	}

	@Override
	protected void openImpl() throws IOException {
		
		super.openImpl();
	}

	@Override
	protected void closeImpl() throws IOException {
		super.closeImpl();
	}

	public String getConnName() {
		return mConnName;
	}

}
