/*
 * Describes one kind of ONSD navigator node: its type name, path, and the resource keys for its
 * label and icons. Keys are resolved lazily against a resource bundle and the results are cached.
 * The type-only constructor loads the navigator resource bundle and chooses keys by type name. The
 * object also serves as the ResourceProvider handed to XmlNavigatorUtils when icons are looked up.
 */
package oracle.dbtools.raptor.onsd.navigator;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.OracleNavigatorResource;
import oracle.dbtools.raptor.navigator.db.xml.ResourceProvider;
import oracle.dbtools.raptor.navigator.db.xml.XmlNavigatorUtils;
import oracle.dbtools.util.Logger;

class OnsdObjectType implements ResourceProvider {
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
     * Leaves every field null, so the label and icon getters return null until keys and a bundle
     * are set.
     */
    OnsdObjectType() {
        super();
    }

    OnsdObjectType(String type) {
        ResourceBundle bundle = ResourceBundle.getBundle(OracleNavigatorResource.class.getName());
        setBundle(bundle);
        setType(type);
        if (type.equals("TABLE")) {
            setLabelKey("TABLE_LABEL");
            setFolderIconKey("TABLE_FOLDER_ICON");
            setNodeIconKey("OracleIcons.TABLE");
        } else {
            // Other types use their name as label key and a generic icon
            setLabelKey(type);
            setFolderIconKey(("OracleIcons.UNKNOWNSTATUS"));
            setNodeIconKey(("OracleIcons.UNKNOWNSTATUS"));
        }
    }

    public void setFolderIconKey(String folderIconKey) {
        m_folderIconKey = folderIconKey;
    }

    public void setNodeIconKey(String nodeIconKey) {
        m_nodeIconKey = nodeIconKey;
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
     * The label is looked up once and kept; with no label key it stays null.
     */
    public String getLabel() {
        if (m_label == null && m_labelKey != null) {
            m_label = getResource(m_labelKey);
        }
        return m_label;
    }

    /**
     * Icon lookups pass this object as the ResourceProvider and are cached once found; a null
     * result is looked up again on the next call.
     */
    public Icon getFolderIcon() {
        if (m_folderIcon == null && m_folderIconKey != null) {
            m_folderIcon = XmlNavigatorUtils.getIcon(m_folderIconKey, this);
        }
        return m_folderIcon;
    }

    public Icon getNodeIcon() {
        if (m_nodeIcon == null && m_nodeIconKey != null) {
            m_nodeIcon = XmlNavigatorUtils.getIcon(m_nodeIconKey, this);
        }
        return m_nodeIcon;
    }

    /**
     * Falls back to the key itself when there is no bundle or the bundle lacks the key, logging
     * the missing case. For example, a type named DEPLOYMENTS with no DEPLOYMENTS entry gets the
     * label DEPLOYMENTS.
     */
    public String getResource(String resourceKey) {
        String resourceValue;
        try {
            resourceValue = m_bundle == null ? resourceKey : m_bundle.getString(resourceKey);
        } catch (MissingResourceException e) {
            Logger.severe(OnsdObjectType.class, "No Value for key:" + resourceKey);
            resourceValue = resourceKey;
        }
        return resourceValue;
    }

    public ClassLoader getDescriptorClassLoader() {
        return getClass().getClassLoader();
    }

}
