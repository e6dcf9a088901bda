/*
 * Holds one database user's settings and renders them as CREATE USER or ALTER USER script plus
 * quota statements. The constructor runs its loaders in a fixed order: an edition version check,
 * the sharding state, the user row, quotas, then tablespace groups. loadSharding must come before
 * loadUser, because loadUser reads the sharded column only when a sharding catalog was found. Each
 * loader swallows exceptions and closes its statement, so a failed query leaves its fields at
 * their defaults. The dialog edits the fields through the setters. appendPreSql and appendPostSql
 * switch the session's shard DDL setting to the chosen value and then back.
 */
package oracle.dbtools.raptor.dialogs.security;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;

public class UserObject extends SubjectObject {
  private boolean externalUser = false;
  private String externalName;
  private String password;
  private boolean expired = false;
  private boolean edition = false;
  private boolean locked = false;
  /**
   * Set once a user row is read, so that ALTER can state ACCOUNT UNLOCK only for a user whose lock
   * state was loaded.
   */
  private boolean lockKnown = false;
    private boolean shardingCatalog = false;
    /**
     * The session's shard DDL setting as read from the database; shardedUser starts equal to it,
     * and the pre/post SQL compares the two.
     */
    private boolean shardDDLEnabled = false;
    private boolean shardedUser = false;

    
    
    private String defTableSpace;
  private String tempTableSpace;
  /**
   * Keyed by tablespace name; the dialog edits these QuotaObject instances in place.
   */
  private Map<String,QuotaObject> quotas = new HashMap<String,QuotaObject>();  
  private List<String> tablespaceGroups = new ArrayList<String>();
  /**
   * True when checkVersion accepts version 11.2 for the connection; it gates both reading the
   * edition column and writing ENABLE EDITIONS.
   */
  private boolean enableEdition = false;
   
  public UserObject(Connection conn,String name, boolean alter)  {
    super(conn,name,alter);
      enableEdition = RaptorVersionTracker.checkVersion(conn, null, new Version("11.2"));
      loadSharding(conn);
      loadUser(conn, name);   
      loadQuotas(conn, name);
      loadTablespaceGroups(conn);
            
}
  
  private void loadUser(Connection conn, String name){
    PreparedStatement callStatement = null;
    ResultSet rs = null;
    // A null name skips the query, so every field keeps its default.
    if( name != null ) {
      try{
            
        callStatement = conn.prepareCall(getQuery("get_user"));
               callStatement.setString(1,name);
                    
        rs = callStatement.executeQuery();
        // Only the first row is read.
        if(rs.next()){
            String temp = rs.getString(1);
            // These are substring checks on the status text, so a status containing both words
            // sets both locked and expired.
            if(temp.indexOf("LOCKED") != -1)
                locked = true; 
            if(temp.indexOf("EXPIRED") != -1)
                expired = true;
            lockKnown = true;
                      
            defTableSpace = rs.getString(2);
            tempTableSpace = rs.getString(3);
            if("EXTERNAL".equals(rs.getString(4))){
                externalUser = true;
            }
            externalName = rs.getString(5);
            
            // Column 6 is read only when editions are enabled, and only "Y" turns the edition flag
            // on.
            if(enableEdition)
              if(rs.getString(6).equals("Y"))
                edition = true;
            
            if (shardingCatalog) {
              shardedUser = rs.getString(7).equals("YES");
            }
        }  
        
      } catch (Exception e){
        
      } finally {
          try{rs.close();} catch(Exception e){};
          try{callStatement.close();} catch(Exception e){};
      }
    }
                   
  }
  
  private void loadQuotas(Connection conn, String name){
      PreparedStatement callStatement = null;
    
      ResultSet rs = null;
        
      try{
      
          callStatement = conn.prepareCall(getQuery("get_quotas"));       
          // The same user name is bound to both query parameters.
          callStatement.setString(1, name);
          callStatement.setString(2, name);    
        
          rs = callStatement.executeQuery();   
          
          while(rs.next()){
              String tableSpaceName = rs.getString(1);
              String contents = rs.getString(2);
              String max = rs.getString(3);
              String unit = rs.getString(4);
              String unlimited = rs.getString(5);
              QuotaObject quota = new QuotaObject(tableSpaceName, unlimited, max, unit, contents);
              
              // If a tablespace name repeats, the later row replaces the earlier one.
              quotas.put(tableSpaceName,quota);  
            
        }
      
      } catch (Exception e){
        
      } finally {
        try{rs.close();} catch(Exception e){};
        try{callStatement.close();} catch(Exception e){};
      }
  }
  
  private void loadSharding(Connection conn){
	  PreparedStatement callStatement = null;
	  ResultSet rs = null;
	  try {
		  callStatement = conn.prepareCall(getQuery("get_sharded_ddl"));
		  rs = callStatement.executeQuery();
		  // Any returned row marks this as a sharding catalog; if there are several rows, the last
		  // one sets the DDL flag.
		  while(rs.next()){
			  shardingCatalog = true;
			  shardDDLEnabled = rs.getString(1).equals("ENABLED");
			  shardedUser = shardDDLEnabled;
		  }        
	  } catch (Exception e){

	  } finally {
		  try{rs.close();} catch(Exception e){}
		  try{callStatement.close();} catch(Exception e){}
	  }
  }
  
  private void loadTablespaceGroups(Connection conn){
      PreparedStatement callStatement = null;
      ResultSet rs = null;
      
      try{
          callStatement = conn.prepareCall(getQuery("get_tablespace_groups"));
          rs = callStatement.executeQuery();
          
          while(rs.next()){
              String temp = rs.getString(1);
              tablespaceGroups.add(temp);
          }
          
        } catch (Exception e){
            
        } finally {
            try{rs.close();} catch(Exception e){}
            try{callStatement.close();} catch(Exception e){}
        }
  }
  
  protected void appendPreSql(StringBuffer sb) {
	  // Emitted only for a named new user whose sharded choice differs from the session. Example:
	  // the session is ENABLED and the user is unsharded, so this writes DISABLE and appendPostSql
	  // writes ENABLE.
	  if( !isAlter() && (getSubjectName() != null) && (shardDDLEnabled != shardedUser) ) {
		  sb.append( "ALTER SESSION ");
		  sb.append( shardedUser ? "ENABLE" : "DISABLE");
		  sb.append( " SHARD DDL;\n" );
	  } 
  }

  /**
   * Writes the session's original shard DDL setting, undoing the change from appendPreSql under
   * the same condition.
   */
  protected void appendPostSql(StringBuffer sb) {
	  if( !isAlter() && (getSubjectName() != null) && (shardDDLEnabled != shardedUser) ) {
		  sb.append( "ALTER SESSION ");
		  sb.append( shardDDLEnabled ? "ENABLE" : "DISABLE");
		  sb.append( " SHARD DDL;\n" );
	  } 
  }
  
  protected void appendSubjectSql(StringBuffer sb) {
    sb.append("-- USER SQL\n");    
    
    if(isAlter() ){
        sb.append("ALTER USER ");
        sb.append("\"" + getSubjectName()  + "\"");
        
        // For ALTER, external authentication uses the loaded external name, and IDENTIFIED BY is
        // written only when a password was set. The loaders never read a password, so it appears
        // only when a new one was entered.
        if(externalUser){
            sb.append(" IDENTIFIED EXTERNALLY AS '");
            sb.append(getExternalName());
            sb.append("'");
        } else if(password != null){
            sb.append(" IDENTIFIED BY \"");
            sb.append(password);
            sb.append("\" ");
        }        
        
        if(defTableSpace != null){
            sb.append("\nDEFAULT TABLESPACE ");
            sb.append("\"" + defTableSpace + "\"");
        }
        
        if(tempTableSpace != null){
            sb.append("\nTEMPORARY TABLESPACE ");
            sb.append("\"" + tempTableSpace + "\"");
        }
        
        if(expired)
            sb.append("\nPASSWORD EXPIRE ");
        
        // Alter states lock, or unlock once the lock state is known; create below writes only ACCOUNT LOCK.
        if(locked)
            sb.append("\nACCOUNT LOCK ");
        else if(lockKnown)
            sb.append("\nACCOUNT UNLOCK ");
        
        
       // Editions can only be enabled here, never disabled, and only on a server that passed the
       // version check.
       if(this.enableEdition)
            if(edition)
                sb.append("\nENABLE EDITIONS ");
        
       sb.append(";\n");
      
    } else {
        
        
        // CREATE is written only when a name is present; external authentication here has no AS
        // clause.
        if(getSubjectName() != null){
            sb.append("CREATE USER \"");
            sb.append(getSubjectName());
            sb.append("\""); 
            if(externalUser){
                sb.append(" IDENTIFIED EXTERNALLY");
            } else if(password != null){
                sb.append(" IDENTIFIED BY \"");
                sb.append(password);
                sb.append("\" ");
            }
            sb.append(" ");
            if(defTableSpace != null){
                sb.append("\nDEFAULT TABLESPACE ");
                sb.append("\"" + defTableSpace + "\"");
            }
            
            if(tempTableSpace != null){
                sb.append("\nTEMPORARY TABLESPACE ");
                sb.append("\"" + tempTableSpace + "\"");
            }
            
            if(expired)
                sb.append("\nPASSWORD EXPIRE ");
            
            if(locked)
                sb.append("\nACCOUNT LOCK ");
            
            if(this.enableEdition)
                if(edition)
                    sb.append("\nENABLE EDITIONS ");
            
            sb.append(";\n");
        }
    }
    sb.append("\n");
    sb.append("-- QUOTAS\n");
    // The quota section follows both branches and walks the HashMap in unspecified order.
    Set<String> keys = quotas.keySet();
    for(Iterator<String> i = keys.iterator(); i.hasNext();){
        String name = i.next();
        QuotaObject quota = quotas.get(name);
        // Unlimited gives QUOTA UNLIMITED, a true revUnlimited gives QUOTA 0, and otherwise a
        // non-null quota uses getQuotaString; a quota matching none of these writes nothing.
        if(quota.isUnlimited()){
            sb.append("ALTER USER ");
            sb.append("\"" + getSubjectName() + "\"");
            sb.append(" QUOTA UNLIMITED ON \"" + name + "\";\n");
        } else if(quota.revUnlimited()){
            sb.append("ALTER USER ");
            sb.append("\"" + getSubjectName() + "\"");
            sb.append(" QUOTA 0 ON \"" + name + "\";\n");
        } else if(quota.getQuota() != null){
            sb.append("ALTER USER ");
            sb.append("\"" + getSubjectName() + "\"");
            sb.append(" QUOTA " + quota.getQuotaString() + " ON \"" + name + "\";\n");
        }
    }
    sb.append("\n");    
  }
  
  
  public String getDefTableSpace() {
    return defTableSpace;
}

  public void setDefTableSpace(String defTableSpace) {
    this.defTableSpace = defTableSpace;
}

  public boolean isExpired() {
    return expired;
}

  public void setExpired(boolean expired) {
    this.expired = expired;
}
  
  public boolean isExternalUser() {
      return externalUser;
  }

  public void setExternalUser(boolean extent) {
      this.externalUser = extent;
  }
    public boolean getEdition() {
      return edition;
  }

  public void setEdition(boolean edition) {
      this.edition = edition;
  }
  
  public boolean isLocked() {
    return locked;
}

  public void setLocked(boolean locked) {
    this.locked = locked;
}
  
  public String getPassword() {
      return password;
  }
  
  public String getExternalName() {
    return externalName;
}
  
  public void setPassword(String password) {
    this.password = password;
  }
  
  public String getTempTableSpace() {
    return tempTableSpace;
  }

  public void setTempTableSpace(String tempTableSpace) {
    this.tempTableSpace = tempTableSpace;
  }
  
  /**
   * The name must already be a key in the map; these setters act on the stored QuotaObject.
   */
  public void updateQuota(String name, boolean unlimited, String quota, String unit){
        
        (quotas.get(name)).setUnlimited(unlimited);
        (quotas.get(name)).setQuota(quota);
        (quotas.get(name)).setUnit(unit);
        
  }
  
  /**
   * Copies only the unlimited flag, amount and unit onto the stored object with the same name, so
   * its contents field is kept.
   */
  public void updateQuota(QuotaObject quota){
      QuotaObject quotaLoc = quotas.get(quota.getName());
      quotaLoc.setUnlimited(quota.isUnlimited());
      quotaLoc.setQuota(quota.getQuota());
      quotaLoc.setUnit(quota.getUnit());
  }
  
  /**
   * Returns the live map, so changes made by callers change the quotas that appendSubjectSql
   * writes.
   */
  public Map<String,QuotaObject> getQuotas(){
      return quotas;
  }

public List<String> getTablespaceGroups() {
    return tablespaceGroups;
}

public boolean isShardingCatalog() {
    return shardingCatalog;
}

public boolean isShardedUser() {
	return shardedUser;
}

public void setShardedUser(boolean shardedUser) {
	this.shardedUser = shardedUser;
}
}
