/*
 * Category descriptor built from a category element. It keeps the category key as its type, uses
 * its first folder, if there is one, for label and icon, and records the version range and the
 * required objects and features that the element declares.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.db.model.ObjectCategory;
import oracle.dbtools.xml.navigator.CategoryElement;
import oracle.ide.model.Element;

class XmlCategoryType extends XmlFolderOwner implements ObjectCategory
{
    private final String m_category;
    private final DatabaseFolder m_folder;
    private final Version m_minVer;
    private final Version m_maxVer;
    private final Set<String> m_reqObjects;
    private final Set<String> m_reqFeatures;
    private final boolean m_ignoreComparator;

    XmlCategoryType(String dbType, String category, NavigatorDescriptor desc, CategoryElement descriptor)
    {
        super(dbType, desc, descriptor);
        m_category = category;
        DatabaseFolder[] folders = getFoldersImpl();
        // With no folders, getLabel returns an empty string and getIcon returns null.
        m_folder = (folders.length > 0) ? folders[0] : null;
        m_minVer = descriptor.getMinimumVersion();
        m_maxVer = descriptor.getMaximumVersion();
        // The values are copied into private sets so the getters can hand out unmodifiable views
        // that callers cannot change.
        m_reqObjects = new HashSet<String>(descriptor.getRequiredObjects());
        m_reqFeatures = new HashSet<String>(descriptor.getRequiredFeatures());
        m_ignoreComparator = descriptor.isIgnoreComparator();
    }

    @Override
    public Class<? extends Element> getImplementationClass()
    {
        return null;
    }

    @Override
    public String getType()
    {
        return m_category;
    }

    @Override
    public String getLabel()
    {
        return (m_folder != null) ? m_folder.getLabel() : "";
    }

    @Override
    public Icon getIcon()
    {
        return (m_folder != null) ? m_folder.getIcon() : null;
    }

    
    /**
     * Categories never report that they include synonyms.
     */
    boolean isIncludesSynonyms()
    {
        return false;
    }

    /**
     * The version bounds are returned exactly as the descriptor element gave them; no range check
     * is made here.
     */
    Version getMinimumVersion()
    {
        return m_minVer;
    }

    Version getMaximumVersion()
    {
        return m_maxVer;
    }

    Set<String> getRequiredObjects()
    {
        return Collections.unmodifiableSet(m_reqObjects);
    }

    Set<String> getRequiredFeatures()
    {
        return Collections.unmodifiableSet(m_reqFeatures);
    }


}
