/*
 * Reads connection definitions from an import file and exposes them by name as Properties.
 * createSource picks a subclass from the file type: .properties and legacy-format XML go through a
 * CM reader, JSON through a private DatabaseConnections store, and other XML through a
 * ConnectionsReader whose worker depends on mode and key. Connections load lazily on the first
 * listAllConnections, getConnectionProperties or isKeyValid call and are cached in m_conns;
 * setMode and setKey drop that cache, so the next call reloads with the new settings. For the two
 * encrypted formats, loading also removes the export flags and records whether the key matched,
 * which isKeyValid reports.
 */
package oracle.dbtools.raptor.connections.impexp;

import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.Icon;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.connections.ConnectionReferenceable;
import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.connections.security.ReferenceWorker;
import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.util.Pair;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.icons.OracleIcons;
import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.db.DatabaseConnections;
import oracle.jdeveloper.db.migration.CMConnectionsReader;
import oracle.jdeveloper.db.migration.ConnectionsInfo;
import oracle.jdeveloper.db.migration.ConnectionsReader;
import oracle.jdevimpl.db.adapter.LegacyWorker;

abstract class ImportSource implements ImpExpFile, Source {
	
    private URL m_url;
    
    protected ImpExpEngine.PasswordMode m_mode;
    
    protected String m_key;
    
    // the list of connections, fetched from the source file
	private Map<String, Properties> m_conns;

    
    static class LegacySource extends ImportSource {
    	
    	/**
    	 * True when the URL passes the properties filter; it only affects the icon.
    	 */
    	private boolean m_properties = false;
    	
        protected LegacySource(URL url) {
            super(url);
            // LEGACY mode makes the filename page skip the password page and go straight to
            // connection selection.
            setMode(ImpExpEngine.PasswordMode.LEGACY);
            m_properties = FilenamePanel.PROPS_FILTER.accept(url);
        }
        
        @Override
        public Icon getIcon(){
        	return m_properties?OracleIcons.getIcon("properties.png"):super.getIcon();
        }
        
        protected Map<String, Properties> loadConnections() {
            URL url = getURL();

            Map<String, Properties> conns = new HashMap<String, Properties>();
            
            CMConnectionsReader reader = new CMConnectionsReader(URLFileSystem.getPath(url), true);
            List<Properties> cms = reader.read();

            for (Properties cm : cms) {
				String name = cm.getProperty("ConnectionName");
				// Entries without a ConnectionName are dropped; a later entry with the same name
				// replaces an earlier one in the map.
				if(name!=null){				
					conns.put(name, cm);
				}
			}
            
            return conns;
        }
    }
    
    private static abstract class EncryptedImportSource extends ImportSource {
    	
    	/**
    	 * Starts true and is reset at each load, so isKeyValid passes until a load finds a
    	 * mismatch.
    	 */
    	private boolean mValidKey=true;
    	
        protected EncryptedImportSource(URL url) {
            super(url);
        }
        
        protected abstract Map<String, Properties> loadConnectionsImpl() throws ConnectionException;
        
        @Override
        protected final Map<String, Properties> loadConnections() throws ConnectionException {
            Map<String, Properties> conns = loadConnectionsImpl();
            
            // In STRIP mode each connection gets SavePassword false so restore treats its password
            // as stripped, and the key check is skipped, leaving mValidKey true.
            boolean strip = getMode()==ImpExpEngine.PasswordMode.STRIP;
            
            mValidKey = true;
            
            // The first entry exported in Key mode whose checksum is not "ValidKey" sets mValidKey
            // false; e.g. three entries with one foreign checksum give false.
            for (Map.Entry<String, Properties> me : conns.entrySet()) {
            	Properties p = me.getValue();
            	if(p!=null){
            		if(strip){
            			// overwrite flag to interpret passwords on restore as stripped
            			p.put("SavePassword", Boolean.FALSE);
            		} else if(mValidKey && "Key".equals(p.getProperty("ExportPasswordMode")) && !"ValidKey".equals(p.getProperty("ExportKeyChecksum"))){
                    	// export file written with another key
                    	mValidKey = false;
                    }
            		// always strip the export flags
            		p.remove("ExportPasswordMode");
            		// Both export flags are removed in every mode, so they never reach the
            		// imported connection.
            		p.remove("ExportKeyChecksum");
            	}
            }
            
            return conns;
        }
        
        @Override
        protected boolean checkKey(){
        	return mValidKey;
        }
    }
    
	private static class XmlStoreSource extends EncryptedImportSource {
    	
        protected XmlStoreSource(URL url) {
            super(url);
        }
        
		protected Map<String, Properties> loadConnectionsImpl() throws ConnectionException {
			String password = getKey();

			Map<String, Properties> conns = new HashMap<String, Properties>();
			
			oracle.dbtools.connections.security.ReferenceWorker worker;
			
			// No-passphrase XML uses the legacy worker; otherwise a key that passes hasLength
			// builds a default worker over a secret, and a null or empty key gives a null worker.
			if(getMode()==ImpExpEngine.PasswordMode.LEGACY){
				worker = LegacyWorker.createLegacyWorker();
			} else {				
				worker = ModelUtil.hasLength(password)?ReferenceWorker.createDefaultWorker(Secrets.instance().of(password.toCharArray(), true)):ReferenceWorker.createNullWorker();
			}
			
			// Only "jdbc" connections are read, and of those only DatabaseProvider references are
			// kept.
			Collection<Pair<String, ConnectionReferenceable>> ps = ConnectionsReader.readConnections(getURL(), worker).getConnections("jdbc");
			
			for (Pair<String, ConnectionReferenceable> p : ps) {
				String name = p.first();
				ConnectionReferenceable refe = p.second();
				if(refe instanceof DatabaseProvider){
					conns.put(name, ((DatabaseProvider)refe).getProperties());
				}
			}
			return conns;
		}
    }
    
    private static class ConnectionStoreSource extends EncryptedImportSource {   	
        protected ConnectionStoreSource(URL url) {
            super(url);
        }
        
		protected Map<String, Properties> loadConnectionsImpl() throws ConnectionException {
			Map<String, Properties> conns = new HashMap<String, Properties>();
			String password = getKey();

			// The key is passed to the store as its password, and each listed name is mapped to
			// its properties.
			DatabaseConnections dc = DatabaseConnections.getPrivateInstance(getURL(), password);
			
			for (String name : dc.listConnections()) {
				conns.put(name, dc.getProperties(name));
			}
			return conns;
		}
		
		@Override
        public Icon getIcon(){
        	return OracleIcons.getIcon("jsonfile.png");
        }
		
    }

    /**
     * Checks run in order: properties filter, then JSON, else the file is taken as XML; e.g.
     * legacy CM-format XML gives a LegacySource, and passphrase-protected XML gives an
     * XmlStoreSource in KEY mode.
     */
    static ImportSource createSource(URL url) throws ConnectionException {
    	ImportSource is = null;
    	
        if(FilenamePanel.PROPS_FILTER.accept(url)) {
        	is = new LegacySource(url);
        } else if(FilenamePanel.JSON_FILTER.accept(url)) {
        	is = new ConnectionStoreSource(url);
        	is.setMode(ImpExpEngine.PasswordMode.KEY);
        } else {
        	assert FilenamePanel.XML_FILTER.accept(url);
        	ConnectionsInfo info = ConnectionsInfo.getConnectionsInfo(url);
        	if(info.isLegacyCMFormat()){
        		is = new LegacySource(url);
        	} else {
        		is = new XmlStoreSource(url);
        		if(!info.requiresPassphrase()){
        			is.setMode(ImpExpEngine.PasswordMode.LEGACY);
        		} else {
					is.setMode(ImpExpEngine.PasswordMode.KEY);
				}
        	}
        }
        
        return is;
    }
    
    protected ImportSource(URL url) {
        m_url = url;
    }

    /**
     * Null means the source offers no preferred connection name.
     */
    public String getName(){
    	return null;
    }
    
    public String getLabel(){
    	return URLFileSystem.getFileName(m_url);
    }
    
    /**
     * The URL is fixed at construction.
     */
    public void setURL(URL url) {
        throw new UnsupportedOperationException();
    }

    public URL getURL() {
        return m_url;
    }

    public void setMode(ImpExpEngine.PasswordMode mode){
    	clearConnections();
    	m_mode = mode;
    }
    
    public final ImpExpEngine.PasswordMode getMode(){
    	return m_mode;
    }

    public void setKey(String key){
    	clearConnections();
    	m_key = key;
    }
    
    public final String getKey(){
    	return m_key;
    }
    
    public Icon getIcon(){
    	return OracleIcons.getIcon("xmlfile.png");
    }

    /**
     * An empty file yields an empty collection, which the filename page rejects.
     */
    public Collection<String> listAllConnections() throws ConnectionException {
    	if(m_conns==null){
    		m_conns = loadConnections();
    	}
        return m_conns.keySet();
    }

    public Properties getConnectionProperties(String name) throws ConnectionException {
    	if(m_conns==null){
    		m_conns = loadConnections();
    	}
		return m_conns.get(name);
    }
    
    protected abstract Map<String, Properties> loadConnections() throws ConnectionException;
    
    protected void clearConnections() {
    	m_conns = null;
    }
    
    /**
     * Only encrypted sources override this; the base always reports a valid key.
     */
    protected boolean checkKey(){
		return true;
		
	}
    
    /**
     * Loading first makes the check reflect the current mode and key; a read failure surfaces as
     * ConnectionException.
     */
    public final boolean isKeyValid() throws ConnectionException {
		if(m_conns==null){
    		m_conns = loadConnections();
    	}
    	
		return checkKey();
	}
    
}
