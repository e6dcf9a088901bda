/*
 * Builds the Oracle connection form: a connection-type combo box on top and, below it, tabs whose
 * first tab is a CardLayout with one details panel per connection type, followed by an
 * advanced-options tab and any extra option tabs that the selected type supplies. getComponent
 * calls initUI, which builds everything once (guarded by layDetails), so the UI is created lazily
 * on first display. Selecting a type swaps the card and replaces the extra tabs through
 * togglePanels. getInput writes fixed driver properties, then lets the selected type panel and
 * every options panel add theirs. updatePrompts goes the other way: it picks the type from stored
 * properties with getOracleType and feeds those properties to the panels.
 */
package oracle.dbtools.raptor.connections;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.explorer.dt.dialog.ConnectionDialogArb;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.controls.tabbedpane.CustomTabbedPaneUI;
import oracle.ide.util.ResourceUtils;
import oracle.jdeveloper.db.ConnectionException;

public final class OracleConnectionPanel extends IConnectionPanel {
    private static final long serialVersionUID = 530419491097270959L;
    private static final String   DRIVER_CLASS_NAME = "oracle.jdbc.OracleDriver";
    public static String OCI_URL = "jdbc:oracle:oci8:@";
    public static final String OS_AUTHENTICATION = "OS_AUTHENTICATION";
    public static final String KERBEROS_AUTHENTICATION = "KERBEROS_AUTHENTICATION";
    private JPanel mPnlDetails;
    private JTabbedPane mPnlTabs;
    private CardLayout layDetails;
    public static final String ORACLE_CONNECTION_PANEL_TYPE = "OracleConnectionType";
    public static final String              THIN_URL  = "jdbc:oracle:thin:@";

    private JComboBox<OracleConnectionType> cbxAuthType = new JComboBox<OracleConnectionType>();
    private JLabel                          lblAuthType   = new JLabel();
    
    /**
     * Filled once in initUI with one entry per panel from getConnectionPanels; togglePanels,
     * getPanel and updatePrompts look panels up by the selected type.
     */
    private Map<OracleConnectionType, OracleConnectionTypePanel> mPanels = new HashMap<OracleConnectionType, OracleConnectionTypePanel>();
    /**
     * Index 0 is the advanced-options panel; any later entries are the extra panels of the
     * currently selected type, and togglePanels replaces them on every change.
     */
    private List<OracleOptionsPanel> optionPanels = new ArrayList<OracleOptionsPanel>();
        
    @Override
    public Component getComponent() {
        initUI();
        return this;
    }

    @Override
    public void initUI() {
        // layDetails is set only inside this block, so repeated getComponent calls reuse the
        // existing components.
        if (layDetails == null) {
            // first panel
            setLayout(new GridBagLayout());
            
            
            JPanel pnlTop = LayoutControl.GBC.createPanel();
            ResourceUtils.resLabel(lblAuthType, cbxAuthType, ConnectionDialogArb.getString("CONNECTION_TYPE"));
            pnlTop.add(lblAuthType, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
            pnlTop.add(cbxAuthType, LayoutControl.GBC.gbc(1, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X));
            pnlTop.add(Box.createGlue(), LayoutControl.GBC.gbc(2, 0, 1, 1, LayoutControl.GBC.Inset.NONE, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
            add(pnlTop, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.NONE,
                                              LayoutControl.GBC.Fill.X));
            // end first panel
            mPnlTabs = new JTabbedPane();
            mPnlTabs.setUI(new CustomTabbedPaneUI());
            add(mPnlTabs, LayoutControl.GBC.gbc(0, 1, 1, 1, LayoutControl.GBC.Inset.NONE, 
                                                LayoutControl.GBC.Fill.XY,
                                                LayoutControl.GBC.Spring.XY));


            // oracle
            layDetails = new CardLayout(0, 0);
            mPnlDetails = new JPanel(layDetails);
                    
            // Each type's name is its card key, and the combo gets the types in the order
            // returned; with the default combo model the first added type becomes selected, which
            // gives the togglePanels call below a selection.
            for(OracleConnectionTypePanel panel:OracleConnectionType.getConnectionPanels()){
                
                panel.setOwner(this);
                panel.setDefaultPrompts();
                OracleConnectionType type = panel.getConnectionType();
                mPanels.put(type, panel);                
                mPnlDetails.add(panel.getPanel(),type.name());
                
                cbxAuthType.addItem(type);
            }
            
            mPnlTabs.addTab(ConnectionDialogArb.getString("ORACLE_DETAILS_TAB"),
                            LayoutControl.GBC.createTabPanel(mPnlDetails));

            OracleOptionsPanel pnlAdvanced = new OracleAdvancedOptions();
            optionPanels.add(pnlAdvanced);
            
            mPnlTabs.addTab(pnlAdvanced.getLabel(), LayoutControl.GBC.createTabPanel(pnlAdvanced.getPanel()));
            
            // Registered after the items are added, so adding them never calls togglePanels; the
            // initial selection's extra tabs are added by the call below, later changes swap them.
            cbxAuthType.addItemListener((ItemEvent event) -> {
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    togglePanels();
                }
            });            
            togglePanels();
        }
    }
    
    private void togglePanels() {
        OracleConnectionType type = (OracleConnectionType)cbxAuthType.getSelectedItem();
        if(type != null){
            layDetails.show(mPnlDetails, type.name());            
            // The iterator starts at index 1, so the advanced panel is kept: a list of advanced,
            // A, B becomes just advanced, and the tabs for A and B are removed.
            if(optionPanels.size() > 1){
                for(ListIterator<OracleOptionsPanel> iter = optionPanels.listIterator(1); iter.hasNext();){
                    OracleOptionsPanel panel = iter.next();
                    mPnlTabs.remove(panel.getPanel());
                    iter.remove();
                }           
            }
                        
            // The new type's panels are appended to both the list and the tabs, so list order
            // matches tab order after the details tab.
            OracleOptionsPanel[] panels = mPanels.get(type).getAdditionalOptionsPanels();
            
            if(optionPanels != null){
                for(OracleOptionsPanel panel:panels){
                    optionPanels.add(panel);
                    mPnlTabs.addTab(panel.getLabel(), panel.getPanel());
                }
            }            
        }
    }
    
    @Override
    protected Properties getInput(Properties props){
        // The fixed values are written before the panels run, so a panel that sets one of these
        // keys overrides it.
        props.setProperty("subtype", "oraJDBC");
        props.setProperty("driver", DRIVER_CLASS_NAME);
        props.setProperty("oraDriverType", "thin");
        props.setProperty("RaptorConnectionType", "Oracle");
        getPanel().generateProperties(props);
        optionPanels.stream().forEach((panel) -> {
            panel.generateProperties(props);
        });
        return props;
    }
    
    /**
     * Returns the details panel for the current selection, looked up in mPanels; with no selection
     * the lookup yields null.
     */
    private CDComponentView getPanel(){
        Object selectedItem = cbxAuthType.getSelectedItem();
        return mPanels.get(selectedItem);
    }
    
    @Override
    protected void testConnection(Properties props) throws ConnectionException{
        
        String customUrl = props.getProperty("customUrl");
        
        
        super.testConnection(props);
    }
        
    @Override
    public void clear(){
        Iterator<OracleConnectionTypePanel> iter = mPanels.values().iterator();
        while(iter.hasNext()){
            OracleConnectionTypePanel panel = iter.next();
            panel.clear();
        }

        optionPanels.stream().forEach((panel) -> {
            panel.clear();
        });
    }
    

    /**
     * Resolution order: an explicit type name wins; if findType rejects it with
     * IllegalArgumentException, the type is inferred instead. A hostname plus a sid or service
     * name gives BASIC, for example hostname "db1" with serviceName "orcl". Otherwise a customUrl
     * not starting with "jdbc:" gives TNS, and everything else, including having no customUrl,
     * gives ADVANCED.
     */
    public static OracleConnectionType getOracleType(Properties props){
        String oracleType = props.getProperty(ORACLE_CONNECTION_PANEL_TYPE);
        if(oracleType != null){
            try{
                return OracleConnectionType.findType(oracleType);
            }catch(IllegalArgumentException e){}
        }
        
        String hostname = props.getProperty("hostname");
        
        String sid = props.getProperty("sid");
        String servicename = props.getProperty("serviceName");

        if(ModelUtil.hasLength(hostname) && 
           (ModelUtil.hasLength(sid) || ModelUtil.hasLength(servicename))){
            return OracleConnectionType.BASIC;
        }
        
        String customUrl = props.getProperty("customUrl");
        if(customUrl != null && !customUrl.startsWith("jdbc:")){
            return OracleConnectionType.TNS;
        }
        
        return OracleConnectionType.ADVANCED;
    }
    
    @Override
    public void updatePrompts(Properties props){
        String hostname = props.getProperty("hostname");        
        OracleConnectionType oracleType = getOracleType(props);
        if(oracleType == null){
            oracleType = OracleConnectionType.ADVANCED;
        }
        // When the selection changes, this fires the item listener and togglePanels, so the new
        // type's extra option panels are in optionPanels before the loop below passes them the
        // properties.
        cbxAuthType.setSelectedItem(oracleType);
        mPanels.get(oracleType).updatePrompts(props);
        
        optionPanels.stream().forEach((panel) -> {
            panel.updatePrompts(props);
        });
        
        // The properties passed in are modified: the current connection name is stored under
        // "ConnName".
        props.put("ConnName", getConnectionName());
    }

    @Override
    public String getDriver (){
        return DRIVER_CLASS_NAME;
    }
    
    @Override
    public void setDefaultPrompts(){
        // Every type panel is reset, not only the selected one; optionPanels holds only the
        // current type's extras.
        mPanels.values().stream().forEach((panel) -> {
            panel.setDefaultPrompts();
        });
        
        optionPanels.stream().forEach((panel) -> {
            panel.setDefaultPrompts();
        });      
    }
    
    @Override
    protected AuthenticationPanel createAuthenticationPanel(){
        return new OracleAuthenticationPanel();
    }
    
    @Override
    public String getConnectionType(){
        return "Oracle";
    }
}
