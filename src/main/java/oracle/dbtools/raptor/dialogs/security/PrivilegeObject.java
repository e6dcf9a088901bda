/*
 * Holds one privilege row for a grant editor, with the current granted and admin flags and their
 * originals oGranted and oAdmin. doGrant and doRevoke compare current and original values to work
 * out pending changes, and both can be true at once. Turning admin on also sets granted, and
 * clearing granted also clears admin.
 */
package oracle.dbtools.raptor.dialogs.security;

public class PrivilegeObject {
    private String name;
    private boolean granted;
    private boolean oGranted;
    private boolean admin;
    private boolean oAdmin;

    /**
     * Only the exact string "YES" counts as true. A null sGranted or sAdmin throws
     * NullPointerException. Each original flag is true only when its string is "YES" and original
     * is true.
     */
    public PrivilegeObject(String sName, String sGranted, String sAdmin, boolean original){
        name = sName;
        if(sGranted.equals("YES")){
            granted = true;
            oGranted = original;
        } else {
            granted = false;
            oGranted = false;
        }
        if(sAdmin.equals("YES")){
            admin=true;
            oAdmin=original;
        } else {
            admin = false;
            oAdmin = false;
        }
    }

    /**
     * Unboxes the Boolean arguments, so a null throws NullPointerException. With original=false
     * both originals are false.
     */
    public PrivilegeObject(String sName, Boolean bGranted, Boolean bAdmin, boolean original){
        this.name = sName;
        this.granted = bGranted;
        this.oGranted = original?bGranted:false;
        this.admin = bAdmin;
        this.oAdmin = original?bAdmin:false;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
        if(admin){
            this.granted=admin;
        }
    }

    public boolean isGranted() {
        return granted;
    }

    /**
     * True when granted and either not granted originally or the admin option changed. Example:
     * oGranted=true, oAdmin=false, with admin now true, gives granted=true and oAdmin!=admin, so
     * it returns true.
     */
    public boolean doGrant(){
        if(granted && (!oGranted || (oAdmin != admin) )){
            return true;
        }
        return false;
    }

    /**
     * True when the grant was removed, or when the privilege is still granted but the admin option
     * was removed. In the second case doGrant is also true, because oAdmin differs from admin.
     */
    public boolean doRevoke(){
        if((oGranted && !granted) || (granted && (oAdmin && !admin))){
            return true;
        }
        return false;
    }

    /**
     * Clearing granted also clears admin; setting it true leaves admin unchanged.
     */
    public void setGranted(boolean granted) {
        this.granted = granted;
        if(!granted){
            this.admin=granted;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }



}
