/*
 * Lets the user pick an LDAP server, a directory context under it and a database service name
 * found there, then turns that choice into connection properties. getPanel builds the widgets
 * lazily through jbInit, so it must run before generateProperties or updatePrompts touch them.
 * Choosing a server reloads the context list, the load button fetches service names for the
 * current server and context, and setDbServiceText swaps the completion list behind the service
 * field. generateProperties resolves the typed name to a single entry and copies its host, port,
 * SID or service name and JDBC URL into the properties; updatePrompts restores the fields from
 * saved properties.
 */
package oracle.dbtools.raptor.connections;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.directory.SearchControls;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.explorer.dt.dialog.ConnectionDialogArb;
import oracle.dbtools.raptor.utils.LDAPHelper;
import oracle.dbtools.raptor.utils.TCPTNSEntry;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.ui.completion.CompletionTextField;
import oracle.javatools.ui.completion.CompletionTextFieldWithDrop;
import oracle.javatools.ui.completion.StringCompletionProvider;

public class LDAPConnectionPanel extends JPanel implements OracleConnectionTypePanel {
    private static final long serialVersionUID = 671332892390943229L;
     /**
      * Owning connection panel, set through setOwner; the listeners report status and errors to
      * it, so it must be set before any server or load event fires.
      */
     private OracleConnectionPanel _panel;
    private JLabel ldapServerLbl = new JLabel();
    private JComboBox ldapServerCbx;
    private DataModel _model;
    private JLabel userLbl = new JLabel();
    private JTextField userTxt;
    private JLabel passwdLbl = new JLabel();
    private JPasswordField passwdTxt;
    private static final String LDAP_SERVER = "LDAP_SERVER";
    private static final String LDAP_USER = "LDAP_USER";
    private static final String LDAP_NETWORK_ALIAS = "LDAP_NETWORK_ALIAS";
    private static final String LDAP_CONTEXT = "LDAP_CONTEXT";
    private JButton loadBtn; 
    private JLabel dbServiceLbl = new JLabel();
    private JLabel ldapContextLbl = new JLabel();
    private JComboBox ldapContext;
    private DataModel contextModel;
    /**
     * Empty when jbInit runs, so the completion field starts with no suggestions until a list is
     * loaded.
     */
    private Set<String> values = new TreeSet<String>();
    private CompletionTextFieldWithDrop dbServiceCbx = null;
    private CompletionTextField ctfDrop = null;
    private StringCompletionProvider completionProvider = null;
    /**
     * Names the service field can complete to; generateProperties matches typed text against it,
     * and setDbServiceText replaces it whenever a new list arrives.
     */
    private List<String> completionProviderList = new ArrayList<String>();
   
    /**
     * Called once from getPanel, which uses a null ldapServerCbx to tell that the widgets have not
     * been built yet.
     */
    private void jbInit() 
    {
   
        this.setLayout(new GridBagLayout());
        this._model = new DataModel();
        this.ldapServerCbx = new JComboBox(this._model);
        
        ResourceUtils.resLabel(this.ldapServerLbl, this.ldapServerCbx, ConnectionDialogArb.getString("LDAP_SERVER"));
       // The server list comes from LDAPHelper; the combo is editable so a host:port not in that
       // list can still be typed.
       _model.setData(LDAPHelper.getLDAPServers());
        ldapServerCbx.setEditable(true);
        ctfDrop = new CompletionTextField();
        completionProviderList = new ArrayList<String>(values);
        completionProvider = new StringCompletionProvider(values);
        ctfDrop.getPopupHandler().registerInsightProvider(completionProvider);
        dbServiceCbx = new CompletionTextFieldWithDrop(ctfDrop);
        userTxt = new JTextField();
        passwdTxt = new JPasswordField(); 

        ResourceUtils.resLabel(userLbl, userTxt, ConnectionDialogArb.getString("LDAP_USER"));
        ResourceUtils.resLabel(passwdLbl, passwdTxt,ConnectionDialogArb.getString("LDAP_PASSWORD"));
        this.ldapContextLbl.setText(ConnectionDialogArb.getString("LDAP_CONTEXT"));
        contextModel = new DataModel();
        ldapContext = new JComboBox(contextModel);
        // On each new server selection, reloads the contexts for it and empties the service list,
        // since names loaded for the old server no longer apply.
        ldapServerCbx.addItemListener(new ItemListener() {
            @SuppressWarnings("unchecked")
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    try {
                        List<String> ldapContexts = new ArrayList<String>();
                        ArrayList<String> items = new ArrayList<String>();
                        String currentServer = (String)ldapServerCbx.getSelectedItem();
                        // A server value without a colon has no port, so no lookup is tried and
                        // the context list is set to empty.
                        if (currentServer == null || currentServer.indexOf(":") == -1) {
                            _panel.setErrorStatus(ConnectionDialogArb.getString("CONNECTION_DIALOG_STATUS_FAILURE")+ConnectionDialogArb.getString("LDAP_HOST_AND_PORT"));
        
                        }
                        else {
                            _panel.setStatus("");

                            ldapContexts = LDAPHelper.getLDAPContexts((String)ldapServerCbx.getSelectedItem());
                        }
                        contextModel.setData(ldapContexts); 
                        // Selects the first context when there is one, so the load button has a
                        // context to search without the user picking one.
                        if (ldapContexts.size()>0) {
                            ldapContext.setSelectedIndex(0);
                        }
                        else {
                            ldapContext.setSelectedIndex(-1);
                        }
                        // With an empty list and no text, setDbServiceText clears the service
                        // field, because the current text can no longer be found in the list.
                        setDbServiceText(null, items);

                    }
                    catch (Exception ex){
                _panel.setErrorStatus(ConnectionDialogArb.getString("CONNECTION_DIALOG_STATUS_FAILURE")+ex.getMessage());
                    }
                }
            }
        });
        JPanel dbServicePanel = new JPanel();
        dbServicePanel.setLayout(new BorderLayout());
        dbServicePanel.add(dbServiceCbx, BorderLayout.CENTER);
        loadBtn = new JButton(Messages.getString("LDAPConnectionPanel.2")); //$NON-NLS-1$
        dbServicePanel.add(loadBtn,BorderLayout.EAST);
        dbServiceLbl.setText(Messages.getString("LDAPConnectionPanel.3")); //$NON-NLS-1$
        loadBtn.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                try {
                    // Service names are searched under the selected server and context, then
                    // sorted without regard to case so that "orcl" and "ORCL2" sit next to each
                    // other in the drop-down.
                    List<String> items = LDAPHelper.getOrclServiceEntries((String)ldapServerCbx.getSelectedItem(),(String)ldapContext.getSelectedItem());
                    Collections.sort(items, String.CASE_INSENSITIVE_ORDER);
                    setDbServiceText(null, items);
                    _panel.setStatus(ConnectionDialogArb.getString("CONNECTION_DIALOG_STATUS"));
                }
                catch (Exception ex){
                    _panel.setErrorStatus(ConnectionDialogArb.getString("CONNECTION_DIALOG_STATUS_FAILURE")+ex.getMessage());
                }
            }
            
        });
        
        this.add(ldapServerLbl, new GridBagConstraints(0, 0, 1, 1, 0.0,
                                                       0.0, GridBagConstraints.WEST,
                                                       GridBagConstraints.NONE,
                                                       new Insets(2, 5, 0, 0), 0,
                                                       0));
 
        this.add(ldapServerCbx, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                                                   GridBagConstraints.WEST,
                                                   GridBagConstraints.HORIZONTAL,
                                                   new Insets(2, 5, 0, 0), 0,
                                                   0));
        this.add(ldapContextLbl, new GridBagConstraints(0, 1, 1, 1, 0.0,
                                                       0.0, GridBagConstraints.WEST,
                                                       GridBagConstraints.NONE,
                                                       new Insets(2, 5, 0, 0), 0,
                                                       0));
 
        this.add(ldapContext, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                                                     GridBagConstraints.WEST,
                                                     GridBagConstraints.HORIZONTAL,
                                                     new Insets(2, 5, 0, 0), 0, 0));
 

        this.add(dbServiceLbl, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                                                      GridBagConstraints.WEST,
                                                      GridBagConstraints.NONE,
                                                      new Insets(5, 5, 0, 0),
                                                      0, 0));
        // The service row sits at grid row 3 and is the only cell with vertical weight 1.0, so it
        // takes up any extra height of the panel.
        this.add(dbServicePanel, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0,

                                                  GridBagConstraints.WEST,
                                                  GridBagConstraints.HORIZONTAL,
                                                  new Insets(2, 5, 0, 0), 0,
                                                  0));
 

              
    }
    public void clear() {
    }

 
    /**
     * LDAP_SERVER and LDAP_CONTEXT are written only when something is selected, while LDAP_USER is
     * always written, even as empty text.
     */
    public void generateProperties(Properties p) {
 
         String dbAlias = "";
         if (ldapServerCbx.getSelectedItem() != null) {
             p.setProperty(LDAP_SERVER, (String)ldapServerCbx.getSelectedItem());
         }
         p.setProperty(LDAP_USER, userTxt.getText());
         if (ldapContext.getSelectedItem() != null) {
             p.setProperty(LDAP_CONTEXT, (String)ldapContext.getSelectedItem());

         }

        
        if(ctfDrop.getText()!=null){
                    
            String enteredText = ctfDrop.getText();
             
            ArrayList<String> stringList = new ArrayList<String>();
            
            // Upper-cased with the US locale so the prefix match below ignores case the same way
            // on every platform.
            String maxCommonStr = enteredText.toUpperCase(Locale.US);
            TCPTNSEntry tcpTns = null;

            // When no list has been loaded but a context is chosen, the typed name is looked up
            // directly as one directory object instead of being matched against a list.
            if(completionProviderList.size() == 0 && ldapContext.getSelectedItem() != null) {
                // no list loaded: look the entered name up as a single entry
                try {
                    String context = (String)ldapContext.getSelectedItem();
                    // For a context "ou=db" and typed "ORCL" the query is "cn=ORCL, ou=db"; a
                    // blank context leaves just "cn=ORCL".
                    String contextStr = (context == null || context.trim().equals("") ? "" : ", "+context);
                    String query = "cn="+enteredText+contextStr;
                    String ldapServer= (String)ldapServerCbx.getSelectedItem();

                    // The search result is not kept here; the entry for the typed name is then
                    // fetched with getOneEntry.
                    LDAPHelper.getOrclServiceEntries(ldapServer, query, SearchControls.OBJECT_SCOPE);
                    tcpTns= LDAPHelper.getOneEntry(enteredText);
                }
                catch (Exception e) {
                   // A failed lookup is logged and skipped; tcpTns stays null, so the getEntry
                   // call below still gets a chance to resolve the name.
                   Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                }  
            }
            if (enteredText.length() > 0) {
                Iterator<String> iter = completionProviderList.iterator();
                while (iter.hasNext()){
                    String currentStr = iter.next();
                    
                    
                    // Keeps every loaded name that starts with the typed text. With list ORCL,
                    // orcl_dev and TEST, typing "te" matches only TEST, so the alias becomes
                    // "TEST"; typing "orcl" matches two, so the typed "orcl" is used as it stands.
                    if (currentStr.toUpperCase(Locale.US).startsWith(maxCommonStr))
                        stringList.add(currentStr);
                }
                if (stringList.size() == 1) {
                    dbAlias = stringList.get(0);
                }
                else {
                    dbAlias = enteredText;
                }

            } 
            else {
                dbAlias = enteredText;
            }
        
            p.setProperty(LDAP_NETWORK_ALIAS, dbAlias);
            // Falls back to getEntry with the chosen alias when the direct lookup did not run or
            // found nothing.
            if (tcpTns == null) {
                tcpTns = LDAPHelper.getEntry(dbAlias);
            } 
            if (tcpTns != null) {
                p.setProperty("customUrl", tcpTns.getJDBCUrl());
                p.setProperty("hostname", tcpTns.getHostname());
                p.setProperty("port", tcpTns.getPortno());
                if(tcpTns.getSid() != null) {
                    p.setProperty("sid", tcpTns.getSid());
                }
                if(tcpTns.getServicename() != null) {
                    p.setProperty("serviceName", tcpTns.getServicename());
                }
                // An entry with neither SID nor service name is still used for URL, host and port;
                // the thrown and caught exception only puts a stack trace into the warning log.
                if (tcpTns.getSid() == null && tcpTns.getServicename() == null) {
                    try {
                        throw new Exception();
                    }
                    catch (Exception e) {
                        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                    }
                }
            }
           
         }

        // Written last and on every call, so the connection type is set even when no service entry
        // was resolved.
        p.setProperty("OracleConnectionType", OracleConnectionType.LDAP.name());
    }
 
   public void setDefaultPrompts() {
    }

    public void updatePrompts(Properties props) {
        // Setting the model's selection notifies the combo box, which fires the server listener
        // and reloads the contexts; that has to happen before the context is chosen below.
        this._model.setSelectedItem(props.getProperty(LDAP_SERVER));
        this.userTxt.setText(props.getProperty(LDAP_USER));
        String ldapNetworkAlias = props.getProperty(LDAP_NETWORK_ALIAS);
        String ldapDefaultcontext = props.getProperty(LDAP_CONTEXT);
        if (ldapDefaultcontext != null && !ldapDefaultcontext.equals("")){
            // ldapContext is not editable, so JComboBox ignores a saved context that is not in the
            // list just reloaded for the server.
            this.ldapContext.setSelectedItem(ldapDefaultcontext);
        }
        if (ldapNetworkAlias != null && !ldapNetworkAlias.equals("")){
        // Passes an empty list, so completion is cleared and the saved alias is shown as plain
        // text until the user loads names again.
        setDbServiceText(ldapNetworkAlias, new ArrayList<String>());
        }
        else {
            // With no saved alias, the saved service name, if any, is shown instead; a null there
            // clears the field.
            setDbServiceText(props.getProperty("serviceName"), new ArrayList<String>());
        }
    }

 

 
    /**
     * Combo model that reads its elements straight from a list set with setData; setData fires no
     * change event, and the selected item is still held by DefaultComboBoxModel.
     */
    private class DataModel extends DefaultComboBoxModel {      
        public DataModel(){
            super();
        }
        List<String> data = null;

        public void setData(List<String> data) {
            this.data = data;
        }
        public List<String> getData() {
            return data;
        }
        public String getRowData(int i) {
            return data.get(i);
        }
        public Object getElementAt(int i) {
            return getRowData(i);
        }
        public int getSize() {
            // A null list counts as empty, so getElementAt is never asked for a row before data is
            // set.
            return data != null ? data.size() : 0;
        }
    }
 

 
    public Component getPanel() {
        if(this.ldapServerCbx == null) {
            try { 
                jbInit();
            } catch (Exception e) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
           }
        }
        return this;
    }
 
    public OracleConnectionType getConnectionType() {
        return OracleConnectionType.LDAP;
    }
 
    public void setOwner(OracleConnectionPanel panel) {
        _panel = panel;
    }

 
    /**
     * Replaces the completion provider with one built from defaultList and records that list for
     * generateProperties. Text comes from txt when it is non-null, else the current text is kept
     * if the new list contains it, else a one-item list fills the field with its only item, and
     * anything else clears it.
     */
    void setDbServiceText(String txt, List<String> defaultList) {
        String currentVal = ctfDrop.getText();
        // The old provider is unregistered first so the popup does not suggest names from both the
        // old and the new list.
        ctfDrop.getPopupHandler().unregisterInsightProvider(completionProvider);
        completionProviderList = defaultList;
        completionProvider = new StringCompletionProvider(defaultList);
        ctfDrop.getPopupHandler().registerInsightProvider(completionProvider);
        if (txt != null) {
            ctfDrop.setText(txt);
        }
        else if (currentVal != null && defaultList.contains(currentVal)) { 
            ctfDrop.setText(currentVal);
        }
        else {
            if (defaultList.size() == 1){
                ctfDrop.setText(defaultList.get(0));
            }
            else {
                ctfDrop.setText("");
            }
        }

    }


}
