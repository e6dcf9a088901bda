/*
 * Describes one kind of cloud object for the navigator: its type string, a path, and resource keys
 * for its label and for its folder and node icons. The type constructor maps known types to fixed
 * keys and reads text from the navigator resource bundle. Labels and icons are resolved from those
 * keys on first use and then cached. When loading icons, the object passes itself to
 * XmlNavigatorUtils as the ResourceProvider, together with its class loader.
 */
package oracle.dbtools.raptor.cloud.navigator;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.OracleNavigatorResource;
import oracle.dbtools.raptor.navigator.db.xml.ResourceProvider;
import oracle.dbtools.raptor.navigator.db.xml.XmlNavigatorUtils;
import oracle.dbtools.util.Logger;

class CloudObjectType implements ResourceProvider {

	
	private String m_type;
	private String m_path;
	private String m_label;
	private String m_folderIconKey;
	private String m_nodeIconKey;
	private String m_labelKey;	
	private ResourceBundle m_bundle;

	private Icon m_folderIcon;
	private Icon m_nodeIcon;

	
	/**
	 * Leaves the bundle unset, so getResource returns keys unchanged until setBundle is called.
	 */
	CloudObjectType() {
		
	}
	
	/**
	 * Sets up the label and icon keys for the given object type,
	 * resolved through the navigator resource bundle.
	 * @param type
	 */
	CloudObjectType(String type) {
		String labelKey;
		String folderIconKey;
		String nodeIconKey;
		m_bundle =  ResourceBundle.getBundle(OracleNavigatorResource.class.getName());
		setType(type);
		
		// Each known type picks its own label and icon keys; DEPLOYMENTS uses the same key for
		// both the folder and the node icon.
		if (type.equals("TABLE")) {
			labelKey = "TABLE_LABEL";
			folderIconKey = "TABLE_FOLDER_ICON";
			nodeIconKey = "OracleIcons.TABLE";
	
		} else if (type.equals("VIEW")) {
			labelKey = "VIEW_LABEL";
			folderIconKey = "VIEW_FOLDER_ICON";
			nodeIconKey = "OracleIcons.VIEW";
			
		} else if (type.equals("INDEX")) {
			labelKey = "INDEX_LABEL";
			folderIconKey = "INDEX_FOLDER_ICON";
			nodeIconKey = "OracleIcons.INDEX";
			
		} else if (type.equals("PACKAGE")) {
			labelKey = "PACKAGE_LABEL";
			folderIconKey = "PACKAGE_FOLDER_ICON";
			nodeIconKey = "OracleIcons.PACKAGE";
		} else if (type.equals("PROCEDURE")) {
			labelKey = "PROCEDURE_LABEL";
			folderIconKey = "PROCEDURE_FOLDER_ICON";
			nodeIconKey = "OracleIcons.PROCEDURE";
			
		} else if (type.equals("FUNCTION")) {
			labelKey = "FUNCTION_LABEL";
			folderIconKey = "FUNCTION_FOLDER_ICON";
			nodeIconKey = "OracleIcons.FUNCTION";
			
		} else if (type.equals("TRIGGER")) {
			labelKey = "TRIGGER_LABEL";
			folderIconKey = "TRIGGER_FOLDER_ICON";
			nodeIconKey = "OracleIcons.TRIGGER";

		} else if (type.equals("TYPE")) {
			labelKey = "TYPE_LABEL";
			folderIconKey = "TYPE_FOLDER_ICON";
			nodeIconKey = "OracleIcons.TYPE";

		} else if (type.equals("SEQUENCE")) {
			labelKey = "SEQUENCE_LABEL";
			folderIconKey = "SEQUENCE_FOLDER_ICON";
			nodeIconKey = "OracleIcons.SEQUENCE";

		} else if (type.equals("RECYCLE_BIN")) {
			labelKey = "RECYCLE_LABEL";
			folderIconKey = "RECYCLE_FOLDER_ICON";
			nodeIconKey = "OracleIcons.RECYCLE";
		
		} else if (type.equals("DEPLOYMENTS")) {
			labelKey = "DEPLOYMENTS_LABEL";
			folderIconKey = "DEPLOYMENTS_FOLDER_ICON";
			nodeIconKey = "DEPLOYMENTS_FOLDER_ICON";
		} else {
			labelKey = type;
			folderIconKey = "OracleIcons.UNKNOWNSTATUS";
			nodeIconKey = folderIconKey;
		}
		setFolderIconKey(folderIconKey);
		setNodeIconKey(nodeIconKey);		
		setLabelKey(labelKey);
	}

	
    public void setFolderIconKey(String folderIcon) {
    	m_folderIconKey = folderIcon;
    }
    
    public void setNodeIconKey(String nodeIcon) {
    	m_nodeIconKey = nodeIcon;
    }
    
	public void setBundle(ResourceBundle bundle) {
        m_bundle = bundle;
    }

    public void setType(String type) {
        m_type = type;
    }
    
   public void setPath(String path) {
        m_path = path;
    }
    
    public void setLabelKey(String labelKey) {
    	m_labelKey = labelKey; 
    }
	
    
    public ResourceBundle getBundle() {
        return m_bundle;
    }

    public String getType() {
        return m_type;
    }
    
    
    public String getPath() {
        return m_path; 
    }
    
   
    /**
     * The label is resolved once and cached, so changing the label key or the bundle after the
     * first call does not change later results.
     */
    public String getLabel() {
       	if (m_label == null && m_labelKey != null)    		 
       		m_label = getResource(m_labelKey);
        return m_label;
    }

    /**
     * Icons are loaded on first request and cached. A null result is retried on the next call,
     * because the null check runs again.
     */
    public Icon getFolderIcon() {
        if (m_folderIcon == null && m_folderIconKey != null) 
            m_folderIcon = XmlNavigatorUtils.getIcon(m_folderIconKey, this);
        return m_folderIcon;
    }

    public Icon getNodeIcon() {
        if (m_nodeIcon == null && m_nodeIconKey != null) 
            m_nodeIcon = XmlNavigatorUtils.getIcon(m_nodeIconKey, this);
        return m_nodeIcon;
    }

    /**
     * Returns the key itself when there is no bundle or the bundle lacks the key, logging only the
     * second case, so a missing resource shows its key instead of failing.
     */
    public String getResource(String key) {
        try {
            if (m_bundle == null) {
                return key;
            }
            return m_bundle.getString(key);
        } catch (final MissingResourceException ex) {
            Logger.severe(CloudObjectType.class, "No Value for key:" + key);
            return key;
        }
    }
    
	@Override
	public ClassLoader getDescriptorClassLoader() {
		return getClass().getClassLoader();
	}
	

}
