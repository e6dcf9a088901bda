/*
 * Holds one tablespace quota row: a name, an unlimited flag, an amount and a unit, plus a second
 * copy of the flag, amount and unit taken at construction. Setters change only the working fields,
 * so revUnlimited can compare them with the starting state and setUnlimited(false) can restore the
 * starting amount and unit.
 */
package oracle.dbtools.raptor.dialogs.security;

public class QuotaObject {
    private boolean unlimited;
    private String quota;
    private String unit;
    private String name;
    private String contents;
    /**
     * Assigned only in the constructors and never changed afterward, so these keep the starting
     * state.
     */
    private boolean oUnlimited;
    private String oQuota;
    private String oUnit;

    public String getContents() {
        return contents;
    }

    public QuotaObject(String inName, String inUnlimited, String inQuota,
                       String inUnit, String inContents) {
        this.name = inName;
        // The comparison is case-sensitive: only exactly YES marks the row unlimited, and any
        // other string gives false.
        if (inUnlimited.equals("YES")){
            this.unlimited = true;
            this.oUnlimited = true;
        }else{
            this.unlimited = false;
            this.oUnlimited = false;
        }
        this.quota = inQuota;
        this.oQuota = inQuota;
        this.unit = inUnit;
        this.oUnit = inUnit;
        this.contents = inContents;
    }
    
    /**
     * Leaves contents null; QuotaPanel.addRow builds its rows through this constructor.
     */
    public QuotaObject(String inName, boolean inUnlimited, String inQuota,
                       String inUnit) {
        this.name = inName;
        this.unlimited = inUnlimited;
        this.oUnlimited = inUnlimited;
        this.quota = inQuota;
        this.oQuota = inQuota;
        this.unit = inUnit;
        this.oUnit = inUnit;
    }

    public boolean isUnlimited() {
        return unlimited;
    }
    
    /**
     * True only when the row began unlimited, is now limited and has no amount. For example, a row
     * that started unlimited with a null amount gets that null back from setUnlimited(false), so
     * this returns true.
     */
    public boolean revUnlimited() {
        if (oUnlimited && !unlimited && getQuota()==null)
            return true;
        return false;
    }
    

    public void setUnlimited(boolean unlimited) {
        if (unlimited){
            this.unlimited = unlimited;
            this.quota = null;
            this.unit = null;
        }else{
            this.unlimited = unlimited;
            this.quota = this.oQuota;
            this.unit = this.oUnit;
        }
    }

    public String getQuotaString() {
        // Writes the defaults back into the fields, so later getUnit and getQuota return M and 0;
        // an amount of 10 with no unit gives 10M.
        if (unit==null) this.unit = "M";
        if (quota==null || quota.equals("")) this.quota = "0";
        return quota+unit;
    }

    public void setQuota(String quota) {
        this.quota = quota;
        // A null amount leaves the flag unchanged.
        if (quota!=null)
            this.unlimited=false;
    }

    public String getQuota() {
        return quota;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
