/*
 * Navigator folder for one group of cloud objects, tied to a connection name and a remote URI. Its
 * label, icon, type and path all come from the CloudObjectType given to setObjectType, so that
 * type must be set before any of them is read.
 */
package oracle.dbtools.raptor.cloud.navigator;

import java.net.URI;
import java.net.URL;

import javax.swing.Icon;

import oracle.ide.model.DefaultContainer;

public class CloudFolder extends DefaultContainer implements CloudResource  {

	private String m_cName;
	private CloudObjectType m_type;
	private URI m_uri;
	
	public CloudFolder(URL url) {
		super();
		setURL(url);
	}
	
    void setObjectType(CloudObjectType type) {
    	m_type = type;
    }

    CloudObjectType getObjectType() {
    	return m_type;
    }
    public void setURL(URL url) {
        super.setURL(url);
    }
    
	public void setConnectionName(String cName) {
		m_cName = cName;
	}

	public String getType() {
		return m_type.getType();
	}

	@Override
	public String getShortLabel() {
		return m_type.getLabel();
	}

	@Override
	public String getLongLabel() {
		return getShortLabel();
	}

	@Override
	public String getConnectionName() {
		return m_cName;
	}


	@Override
	public Icon getIcon() {
		return m_type.getFolderIcon();
	}


	public String getPath() {
		return m_type.getPath(); 
	}
	
	/**
	 * Stores the remote service URI separately from the navigator URL passed to the constructor.
	 */
	public void setRemoteURI(URI uri) {
		m_uri = uri;
	}

	public URI getRemoteURI() {
		return m_uri;
	}
}
