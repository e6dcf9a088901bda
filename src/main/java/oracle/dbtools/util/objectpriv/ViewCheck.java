/*
 * Alter check for views: PrivCheck tests for CREATE ANY VIEW, and editioning views, marked Y in
 * the object's dictionary, are always refused.
 */
package oracle.dbtools.util.objectpriv;

import oracle.dbtools.raptor.utils.DBObject;

class ViewCheck extends PrivCheck {

    static boolean isEditioningView(DBObject dbObject) {

        return "Y".equals(dbObject.getDictionary().get("EDITIONING_VIEW"));
    }
 
    @Override
    public boolean canAlter(DBObject dbObject)
    {
        return !isEditioningView(dbObject) && super.canAlter(dbObject);
    }

    @Override
    protected String getPrimaryPrivilegeName() {
        return "CREATE ANY VIEW";
    }

 }
