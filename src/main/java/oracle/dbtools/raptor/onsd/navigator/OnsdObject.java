/*
 * Models a single named ONSD object in the navigator, identified by a connection name and an
 * object name taken from its URL. Its OnsdObjectType supplies the icon, type name and details
 * path. register adds the object's viewer tabs to OnsdEditorUtils once per instance.
 */
package oracle.dbtools.raptor.onsd.navigator;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.ObjectElement;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.onsd.oviewer.OnsdEditorUtils;
import oracle.dbtools.raptor.oviewer.base.NavSelectionListener;
import oracle.dbtools.util.Logger;
import oracle.ide.model.DefaultContainer;
import oracle.javatools.icons.OracleIcons;

public class OnsdObject extends DefaultContainer implements ObjectElement {
    private String m_name;
    private String m_cName;
    private OnsdObjectType m_type;
    private LinkedHashMap<String, OnsdViewerDetail> m_viewers;
    private boolean m_registered = false;

    public LinkedHashMap<String, OnsdViewerDetail> getViewers() {
        return m_viewers;
    }

    public void setViewers(LinkedHashMap<String, OnsdViewerDetail> m_viewers) {
        this.m_viewers = m_viewers;
    }

    public OnsdObject() {

    }

    public OnsdObject(URL url) {
        this();
        setURL(url);
    }

    /**
     * Joins the type's path and the object name with no separator, e.g. path "TABLES/" and name
     * "EMP" give "TABLES/EMP"; the type must be set first.
     */
    public String getDetailsPath() {
        return m_type.getPath() + m_name;
    }

    /**
     * Both names are parsed from the URL, so values given earlier through setConnectionName or
     * setName are overwritten; call those after setURL to override.
     */
    @Override
    public void setURL(URL url) {
        super.setURL(url);
        m_cName = DBURLFormatHelper.getConnectionName(url);
        m_name = DBURLFormatHelper.getName(url);
    }

    public void setConnectionName(String cname) {
        m_cName = cname;
    }

    public void setName(String name) {
        m_name = name;
    }

    void setOnsdObjectType(OnsdObjectType type) {
        m_type = type;
    }

    public String getName() {
        return m_name;
    }

    public String getTypeName() {
        return m_type.getType();
    }

    public String getConnectionName() {
        return m_cName;
    }

    public OnsdObjectType getObjectType() {
        return m_type;
    }

    public String getToolTipText() {
        return getLongLabel();
    }

    /**
     * Keeps only the text after the last dot of the name, e.g. "APP.EMP" gives "EMP"; a name
     * without a dot, or a null name, is returned as is.
     */
    @Override
    public String getShortLabel() {
        String longLabel = getLongLabel();
        if (longLabel != null) {
            int ind = longLabel.lastIndexOf('.');
            if (ind != -1) {
                longLabel = longLabel.substring(ind + 1);
            }
        }
        return longLabel;
    }

    @Override
    public String getLongLabel() {
        return m_name;
    }

    public Icon getIcon() {
        return m_type != null ? m_type.getNodeIcon() : OracleIcons.getIcon("unknownstatus.png");
    }

    public boolean mayHaveChildren() {
        return false;
    }

    /**
     * The flag is set before any tab is added, so a later call does nothing even if every addTab
     * failed.
     */
    public void register() {
        if(!m_registered) {
            m_registered = true;
        LinkedHashMap<String, OnsdViewerDetail> viewers = getViewers();
        OnsdEditorUtils utils = OnsdEditorUtils.getInstance();
        String typeName = getTypeName();
        // Tab priority starts at 10000 and drops by one per added viewer in the map's insertion
        // order, e.g. three viewers get 10000, 9999 and 9998. A viewer whose addTab throws is
        // logged and skipped without using up a number.
        float first = 10000;
        if (viewers != null) {
            Set<Map.Entry<String, OnsdViewerDetail>> set = viewers.entrySet();
            for (Map.Entry<String, OnsdViewerDetail> entry : set) {
                try {
                    OnsdViewerDetail viewer = entry.getValue();
                    utils.addTab(entry.getKey(), typeName, null, viewer.getDisplayAdapterClass(), first, viewer.getUriString(),
                                 viewer.getStyle());
                    first--;
                } catch (Exception e) {
                    Logger.severe(NavSelectionListener.class, e);
                }
            }
        }
        }
    }
}
