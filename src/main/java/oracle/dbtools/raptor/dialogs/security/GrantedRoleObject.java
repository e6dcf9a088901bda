/*
 * Holds one role row for a role-grant editor. It keeps the current granted, admin and default
 * flags, plus oGranted, which records whether the grant already existed when the row was loaded.
 * doGrant and doRevoke compare granted with oGranted to tell whether a grant or a revoke is
 * pending. The setters keep the flags consistent: turning admin or default on also sets granted,
 * and clearing granted also clears admin and default.
 */
package oracle.dbtools.raptor.dialogs.security;

public class GrantedRoleObject {
    private String name;
    private boolean granted;
    private boolean oGranted;
    private boolean admin;
    private boolean def;

    /**
     * Only the exact string "YES" counts as true, so "yes" or "Y" give false, and a null argument
     * throws NullPointerException. oGranted is true only when sGranted is "YES" and original is
     * true.
     */
    public GrantedRoleObject(String sName, String sGranted, String sAdmin, String sDefault, boolean original){
        this.name = sName;
        if(sGranted.equals("YES")){
            granted = true;
            oGranted = original;
        } else {
            granted = false;
            oGranted = false;
        }
        if(sAdmin.equals("YES")){
            admin=true;
        } else {
            admin = false;
        }
        if(sDefault.equals("YES")){
            def = true;
        } else {
            def=false;
        }
    }

    /**
     * The Boolean arguments are unboxed, so a null throws NullPointerException. For example,
     * original=false with bGranted=TRUE gives oGranted=false, so doGrant() returns true.
     */
    public GrantedRoleObject(String sName, Boolean bGranted, Boolean bAdmin, Boolean bDefault, boolean original){
        this.name=sName;
        this.granted = bGranted;
        this.oGranted = original?bGranted:false;
        this.admin = bAdmin;
        this.def = bDefault;
    }

    public boolean isAdmin() {
        return admin;
    }

    /**
     * Setting admin true forces granted true. Setting it false leaves granted unchanged.
     */
    public void setAdmin(boolean admin) {
        this.admin = admin;
        if(admin){
            this.granted=admin;
        }
    }

    public boolean isDef() {
        return def;
    }

    /**
     * Setting def true forces granted true. Setting it false leaves granted unchanged.
     */
    public void setDef(boolean def) {
        this.def = def;
        if(def){
            this.granted=def;
        }
    }

    public boolean isGranted() {
        return granted;
    }

    /**
     * True only for a role that is granted now but was not granted originally.
     */
    public boolean doGrant(){
        if(!oGranted && granted){
            return true;
        }
        return false;
    }

    /**
     * True only for a role that was granted originally and is no longer granted.
     */
    public boolean doRevoke(){
        if(oGranted && !granted){
            return true;
        }
        return false;
    }

    /**
     * Clearing granted also clears admin and def, so a role can never keep either option without
     * the grant.
     */
    public void setGranted(boolean granted) {
        this.granted = granted;
        if(!granted){
            this.admin=granted;
            this.def = granted;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }



}
