/*
 * Builds the create, create-like and edit dialog for a database user on top of SubjectDialog.
 * initialize creates a UserObject, which reads the user's current settings from the connection,
 * then copies them into a UserPanel and a QuotaPanel. getPanels and getTabNames supply five tabs
 * whose entries must stay in matching positions. updateUI copies the widget state back into that
 * UserObject before handing off to the base class, and onApply locks the name field and closes the
 * window.
 */
package oracle.dbtools.raptor.dialogs.security;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;

public class UserDialog extends SubjectDialog {
   
  private UserObject user;
  private UserPanel userPanel;
  private QuotaPanel quotaPanel;
 
    protected boolean subjectIsUser(){
        return true;
    }
  
    protected void onApply(){
        super.onApply();  
        userPanel.userName.setEnabled(false);    
        JEWTDialog dlg = null;
        Component c = userPanel;
        // Walks up the parent chain from the user panel to the enclosing JEWTDialog so that dialog
        // can be disposed after the apply.
        while(!(c instanceof JEWTDialog)){
            c = c.getParent();
        }
        dlg = (JEWTDialog) c;
        dlg.dispose();
        
        
    }
    
    /**
     * Only EDIT gets the edit title; CREATE, CREATE_LIKE and any other operation fall through to
     * the create title.
     */
    protected String getTitle(Operation operationType){  
        
        if(operationType == Operation.EDIT)
            return SecurityArb.getString("EDIT_USER_TITLE");
        else
            return SecurityArb.getString("CREATE_USER_TITLE");            
        
     }
    
    protected void initialize(Operation operationType, String name){                   
       
        // The alter flag is true only for EDIT, but the name is still passed, so UserObject loads
        // that user's data whenever the name is non-null.
        user = new UserObject(connection,name, operationType == Operation.EDIT ? true : false);
        userPanel = new UserPanel(connection, operationType == Operation.CREATE_LIKE ? true : false, operationType== Operation.EDIT ? true : false, user.isShardingCatalog(), user.isShardedUser());
        userPanel.setPreferredSize(new Dimension(600, 400));
        quotaPanel = new QuotaPanel();
        userPanel.userName.setText(operation == Operation.EDIT ? user.getSubjectName() : null );
        userPanel.userName.setEnabled(user.isAlter() ? false : true );
        userPanel.userPass1.setText(user.getPassword());
        userPanel.userPass2.setText(user.getPassword());
        userPanel.accountLocked.setSelected(user.isLocked());
        userPanel.editionEnabled.setSelected(user.getEdition());
        userPanel.passExpired.setSelected(user.isExpired());
        userPanel.osUser.setSelected(user.isExternalUser());
        QuotaPanel.QuotaTableTableModel model = quotaPanel.getTableModel();
        // Copying into a TreeMap sorts by tablespace name, so the combo boxes and quota rows
        // appear alphabetically.
        Map<String, QuotaObject> quotaMap = new TreeMap<String,QuotaObject> (user.getQuotas());       
        for(Iterator<String> i = quotaMap.keySet().iterator(); i.hasNext();){
            String name1 = i.next();
            QuotaObject quotaLocal =  user.getQuotas().get(name1);
            // Example with USERS (PERMANENT) and TEMP (TEMPORARY): the temporary combo gets TEMP,
            // the default combo gets TEMP then USERS, and only USERS gets a quota row.
            if(quotaLocal.getContents().equals("TEMPORARY")){
                userPanel.tempTablespace.addItem(name1);
            }
            userPanel.defTablespace.addItem(name1);
            
            QuotaObject quotaObject = quotaMap.get(name1);  
            if(quotaObject.getContents().equals("PERMANENT")){
                 model.addRow(name1,
                              quotaObject.isUnlimited(),
                             quotaObject.getQuota(),
                             quotaObject.getUnit());
            }
          
        }
        
        // Tablespace groups are added after the tablespaces, and only to the temporary combo, so a
        // group can be chosen as the temporary tablespace.
        for(Iterator<String> i = user.getTablespaceGroups().iterator(); i.hasNext();){
            String name1 = i.next();
            userPanel.tempTablespace.addItem(name1);
        } 
        
        userPanel.tempTablespace.setSelectedItem(user.getTempTableSpace());
       
        userPanel.defTablespace.setSelectedItem(user.getDefTableSpace());
        
    
   }
   
   protected SubjectObject getSubject() {
   
                    
        return user;
        
    }
    
    
    protected JPanel[] getPanels() {
        // The order here must match getTabNames index for index, since position i pairs each panel
        // with its tab name.
        JPanel[] tabPanels = new JPanel[5];        
        tabPanels[0] = userPanel;
        tabPanels[1] = grantedRolePanel;
        tabPanels[2] = sysPrivPanel;   
        tabPanels[3] = quotaPanel;
        tabPanels[4] = sqlPanel;
        return tabPanels;
    }

    protected String[] getTabNames() { 
        String[] tabNames = new String[5];
        tabNames[0] = SecurityArb.getString("USER_TAB");
        tabNames[1] = SecurityArb.getString("ROLES_TAB");
        tabNames[2] = SecurityArb.getString("SYS_PRIV_TAB");  
        tabNames[3] = SecurityArb.getString("QUOTAS_TAB");
        tabNames[4] = SecurityArb.getString("SQL_LABEL");        
        return tabNames;
    }
     
    protected boolean updateUI() {
       user.setSubjectName(userPanel.userName.getText());
       user.setLocked(userPanel.accountLocked.isSelected());
       user.setExpired(userPanel.passExpired.isSelected());
       // The copy-object-privileges checkbox can be null, so it is read only when the panel
       // created it.
       if (userPanel.copyObjectPrivs != null){
    	   user.setCopyObjectPrivs(userPanel.copyObjectPrivs.isSelected());
       }
       user.setExternalUser(userPanel.osUser.isSelected());
       
       String pass1= new String(userPanel.userPass1.getPassword());
       String pass2= new String(userPanel.userPass2.getPassword());
       
       // The password changes only when both fields match and are non-empty; with "a" and "b", or
       // with both blank, the user keeps its previous password, which is null unless one was set.
       if(pass1.equals(pass2) && !(pass1.equals("")))
        user.setPassword(pass1);
       
       user.setDefTableSpace((String) userPanel.defTablespace.getSelectedItem());
       user.setTempTableSpace((String) userPanel.tempTablespace.getSelectedItem());  
       
       if(userPanel.accountLocked.isSelected())
           user.setLocked(true);
       else 
           user.setLocked(false);
       
        if(userPanel.editionEnabled.isSelected())
           user.setEdition(true);
       else 
           user.setEdition(false);
       
        // The sharded-user checkbox can be null, and then the flag loaded from the database is
        // left as it was.
        if( userPanel.shardedUser != null ) {
        	if( userPanel.shardedUser.isSelected() ) {
        		user.setShardedUser(true);
        	} else {
        		user.setShardedUser(false);        		
        	}
        }
       
        QuotaPanel.QuotaTableTableModel model = quotaPanel.getTableModel();
        List<QuotaObject> data = model.getData();
        
        // Each quota row is written back by tablespace name, and UserObject.updateQuota requires
        // that name to be in its map.
        for(Iterator<QuotaObject> i = data.iterator(); i.hasNext();){
            QuotaObject quotaObject = i.next();
            user.updateQuota(quotaObject);            
        }
        
         return super.updateUI();
       
    }
   
   
    
}
