/*
 * Category node instance whose children load only when the connection holds every license its
 * descriptor lists; an empty list lets loading proceed.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import oracle.dbtools.raptor.navigator.db.model.CategoryInstance;
import oracle.dbtools.raptor.utils.LicenseUtils;

public class XmlCategoryInstance extends XmlTypeOwnerInstance implements CategoryInstance
{
    XmlCategoryInstance(XmlObjectFactory factory, XmlCategoryType descriptor)
    {
        super(factory, descriptor);
    }


    @Override
    public boolean canLoadChildren()
    {
        XmlFolderOwner desc = (XmlFolderOwner)getDescriptor();
        String conn = getObjectFactory().getConnectionName();
        // Stops at the first license for which hasRequiredLicense returns false.
        for (String lic : desc.getRequiredLicenses())
        {
            if (!hasRequiredLicense(conn, lic))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    protected String getCategory()
    {
        return getDescriptor().getType();
    }
    
    /**
     * Returns whatever LicenseUtils.requiresLicense reports for this license on this connection,
     * with the flag set to true.
     */
    static boolean  hasRequiredLicense(String conn, String license)
    {
        return LicenseUtils.requiresLicense(license, conn, true);
    }

}
