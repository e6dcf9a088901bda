/*
 * Leaf navigator node for a single cloud object. Its connection name and object name are parsed
 * from the navigator URL whenever one is set, and the setters can override them afterwards. Its
 * type, icon and details path come from a CloudObjectType. getViewers supplies the map that
 * CloudDatabaseSupport.registerViewers turns into editor tabs.
 */
package oracle.dbtools.raptor.cloud.navigator;

import java.net.URI;
import java.net.URL;
import java.util.LinkedHashMap;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.ObjectElement;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.ide.model.Node;
import oracle.javatools.icons.OracleIcons;

public class CloudObject extends Node implements CloudResource, ObjectElement {

	private String m_name;
	private String m_cName;
	private CloudObjectType m_type;
	private LinkedHashMap<String, CloudViewerDetail> m_viewers;
	private URI m_uri;
	
    public LinkedHashMap<String, CloudViewerDetail> getViewers() {
		return m_viewers;
	}

	public void setViewers(LinkedHashMap<String, CloudViewerDetail> viewers) {
		m_viewers = viewers;
	}

	public CloudObject() {
    }
	
	public CloudObject(URL url) {
		setURL(url);
	}

	/**
	 * Appends the name to the type's path with no separator, so a path of "tables/" and a name of
	 * EMP give "tables/EMP".
	 */
	public String getDetailsPath() {
		return m_type.getPath()+ m_name;
	}

	public void setURL(URL url) {
        super.setURL(url);
        // Both values are derived again on every setURL call, replacing anything set earlier
        // through setConnectionName or setName.
        m_cName = DBURLFormatHelper.getConnectionName(url);
        m_name = DBURLFormatHelper.getName(url);
    }
	
	public void setConnectionName(String cName) {
		m_cName = cName;
	}
	
	public void setName(String name) {
		m_name = name;
	}

	void setCloudObjectType(CloudObjectType type) {
    	m_type = type;
    }
	
	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public String getConnectionName() {
		return m_cName;
	}

	public String getObjectType() {
		return m_type.getType();
	}

	@Override
	public String getToolTipText() {
        return getLongLabel();
	}

	@Override
	public String getShortLabel() {
		 return getLongLabel();
	}

	@Override
	public String getLongLabel() {
		return m_name;
	}

	@Override
	public Icon getIcon() {
		// Falls back to a generic icon when no type has been set.
		return m_type != null? m_type.getNodeIcon(): OracleIcons.getIcon("unknownstatus.png");
	}

    public boolean mayHaveChildren() {
    	return false;
    }


	@Override
	public void setRemoteURI(URI uri) {
		m_uri = uri;
	}


	@Override
	public URI getRemoteURI() {
		return m_uri;
	}

	@Override
	public String getTypeName() {
		return getObjectType();
	}
}
