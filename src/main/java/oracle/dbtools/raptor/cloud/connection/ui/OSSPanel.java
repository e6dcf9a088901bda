package oracle.dbtools.raptor.cloud.connection.ui;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.dbtools.raptor.ui.dialogs.DialogTraversable;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.Namespace;
import oracle.ide.util.ResourceUtils;

/**
 * Edits the OSS settings kept under SUPPORTED_KEYS. Every value, including the enabled flag, is
 * stored as a String.
 */
public class OSSPanel extends DialogTraversable
{
    /**
     * "oss.enabled" is held as the text "true" or "false". Anything else, or a missing value,
     * reads as disabled.
     */
    public static final String[] SUPPORTED_KEYS = {
        "oss.enabled",          // Boolean
        "oss.identity_domain",  // String
        "oss.service_name",     // String
        "oss.username",         // String
        "oss.password",         // String
        "oss.service_url"       // String
    };
    
    /**
     * Creates a namespace initialized with supported keys found in the property bundle
     * @param properties the bundle to read
     * @return a namespace initialized with supported keys found in the properties
     */
    public static Namespace createNamespace(Properties properties)
    {
        Namespace result = new Namespace();
        // Keys that are absent are skipped, so the namespace holds only keys that have values.
        for (String key : SUPPORTED_KEYS)
        {
            String value = properties.getProperty(key);
            if (value != null)
            {
                result.put(key, value);
            }
        }
        return result;
    }
    
    /**
     * Creates a property bundle from the namespace entries corresponding to supported keys
     * @param namespace the namespace to read
     * @return a bundle initialized with the namespace entries corresponding to the supported keys
     */
    public static Properties createProperties(Namespace namespace)
    {
        Properties result = new Properties();
        for (String key : SUPPORTED_KEYS)
        {
            // Values are cast to String, so a non-String value under a supported key throws
            // ClassCastException.
            String value = (String)namespace.get(key);
            if (value != null)
            {
                result.setProperty(key, value);
            }
        }
        return result;
    }
    
    
    @Override
    public String getHelpID()
    {
        return "f1_osspanel_html";
    }
    
    /**
     * Returns the panel to be displayed to the user.
     * @return a valid component
     */
    @Override
    protected Component createComponent()
    {
        JPanel panel = GBC.createPanel();

        ResourceUtils.resButton(mConfigEnabled, CloudBrowserResources.getString("LABEL_OSS_INCLUDE"));
        mConfigEnabled.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                OSSPanel.this.enableControls(e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        // Brings the fields in line with the checkbox's current state. Later toggles go through
        // the item listener above.
        enableControls(mConfigEnabled.isSelected());
        panel.add(mConfigEnabled, GBC.gbc(0, 0, 1, 1, GBC.Inset.FIRST_LINE_START_COMP, GBC.Fill.NONE, GBC.Spring.NONE, GBC.Anchor.FIRST_LINE_START));
        
        JPanel settingsPanel = GBC.createPanel();
        
        JLabel label = new JLabel();
        ResourceUtils.resLabel(label, mDomain, labelOssIdentityDomain);
        settingsPanel.add(label, GBC.gbc(0, 0, 1, 1, GBC.Inset.FIRST_LINE_START_COMP));
        settingsPanel.add(mDomain, GBC.gbc(1, 0, 1, 1, GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP, GBC.Fill.X, GBC.Spring.X));
        // Typing in the domain or service field regenerates the URL, unless the URL counts as
        // user-modified.
        mDomain.getDocument().addDocumentListener(serviceAndDomainListener);
        
        label = new JLabel();
        ResourceUtils.resLabel(label, mService, labelOssServiceName);
        settingsPanel.add(label, GBC.gbc(0, 1, 1, 1, GBC.Inset.LINE_START_COMP));
        settingsPanel.add(mService, GBC.gbc(1, 1, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP, GBC.Fill.X, GBC.Spring.X));
        mService.getDocument().addDocumentListener(serviceAndDomainListener);
        
        label = new JLabel();
        ResourceUtils.resLabel(label, mUser, CloudBrowserResources.getString("LABEL_OSS_USERNAME"));
        settingsPanel.add(label, GBC.gbc(0, 2, 1, 1, GBC.Inset.LINE_START_COMP));
        settingsPanel.add(mUser, GBC.gbc(1, 2, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP, GBC.Fill.X, GBC.Spring.X));
        
        label = new JLabel();
        ResourceUtils.resLabel(label, mPwd, CloudBrowserResources.getString("LABEL_OSS_PASSWORD"));
        settingsPanel.add(label, GBC.gbc(0, 3, 1, 1, GBC.Inset.LINE_START_COMP));
        settingsPanel.add(mPwd, GBC.gbc(1, 3, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP, GBC.Fill.X, GBC.Spring.X));

        label = new JLabel();
        ResourceUtils.resLabel(label, mUrl, CloudBrowserResources.getString("LABEL_OSS_SERVICE_URL"));
        settingsPanel.add(label, GBC.gbc(0, 4, 1, 1, GBC.Inset.LINE_START_COMP));
        settingsPanel.add(mUrl, GBC.gbc(1, 4, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP, GBC.Fill.X, GBC.Spring.X));
        mUrl.setToolTipText(CloudBrowserResources.getString("TOOLTIP_OSS_SERVICE_URL"));
        // Any change to the URL text sets the user-modified flag, including changes made by
        // setText in this class. updateServiceUrl and initServiceUrl therefore correct the flag
        // after their own setText calls.
        mUrl.getDocument().addDocumentListener(urlListener);
        
        
        panel.add(GBC.createSubPanel(settingsPanel),
        		GBC.gbc(0, 1, 1, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.XY, GBC.Spring.XY));
        return panel;
    }
    
    /**
     * Returns the component that should gain focus when the dialog is initially displayed.
     * @return a potentially null component to give focus to
     */
    @Override
    public Component getInitialFocusComponent()
    {
        return mDomain;
    }

    /**
     * Validation logic for when the dialog's "OK" button is to be pressed.
     * @param context where to store values for later use
     */
    @Override
    public void onExit(TraversableContext context) throws TraversalException
    {
        // Fields are checked only when the panel is enabled. The values are saved either way. The
        // password is never required.
        boolean enabled = mConfigEnabled.isSelected();
        String domain = mDomain.getText();
        String service = mService.getText();
        String user = mUser.getText();
        String urlTxt = mUrl.getText();
        
        
        // Check for presence of required content
        if (enabled)
        {
            // isValid trims, so text made only of whitespace counts as missing. The first failing
            // field gets the focus.
            if (!isValid(domain))
            {
                mDomain.requestFocusInWindow();
                throw new TraversalException(
                    CloudBrowserResources.format("ERROR_INVALID_OSS_CONFIG", CloudBrowserResources.getString("ERROR_MISSING_IDENTITY_DOMAIN")));
            }
            if (!isValid(service))
            {
                mService.requestFocusInWindow();
                throw new TraversalException(
                    CloudBrowserResources.format("ERROR_INVALID_OSS_CONFIG", CloudBrowserResources.getString("ERROR_MISSING_SERVICE_NAME")));
            }
            if (!isValid(user))
            {
                mUser.requestFocusInWindow();
                throw new TraversalException(
                    CloudBrowserResources.format("ERROR_INVALID_OSS_CONFIG", CloudBrowserResources.getString("ERROR_MISSING_USERNAME")));
            }
            if (!isValid(urlTxt))
            {
                mUrl.requestFocusInWindow();
                throw new TraversalException(
                        CloudBrowserResources.format("ERROR_INVALID_OSS_CONFIG", CloudBrowserResources.getString("ERROR_MISSING_SERVICE_URL")));
            }
        }
        
        // Save settings
        context.put("oss.enabled", Boolean.toString(enabled));  //$NON-NLS-1$
        context.put("oss.identity_domain", domain);             //$NON-NLS-1$
        context.put("oss.service_name", service);               //$NON-NLS-1$
        context.put("oss.username", user);                      //$NON-NLS-1$
        int pos0 = urlTxt.indexOf("/v1/");
        if (pos0 > 0)
        {
            // keep only the part of the URL before "/v1/"
            urlTxt= urlTxt.substring(0,pos0);
            mUrl.setText(urlTxt);
        }
        context.put("oss.service_url", urlTxt);                 //$NON-NLS-1$
        char[] password = mPwd.getPassword();
        // An empty password is saved as "" rather than null.
        context.put("oss.password", password != null ? new String(password) : new String());    //$NON-NLS-1$
    }
    
    /**
     * Initialize the state of the dialog
     * @param context where to read values for initial default values
     */
    @Override
    public void onEntry(TraversableContext context)
    {
        // A missing key leaves the field's current text unchanged.
        String domain = (String)context.get("oss.identity_domain"); //$NON-NLS-1$
        if (domain != null)
        {
            mDomain.setText(domain);
        }
        
        String service = (String)context.get("oss.service_name"); //$NON-NLS-1$
        if (service != null)
        {
            mService.setText(service);
        }
        
        String user = (String)context.get("oss.username");  //$NON-NLS-1$
        if (user != null)
        {
            mUser.setText(user);
        }
        
        String password = (String)context.get("oss.password"); //$NON-NLS-1$
        if (password != null)
        {
            mPwd.setText(password);
        }
        //init (and derive the URL if necessary)
        initServiceUrl((String)context.get("oss.service_url")); //$NON-NLS-1$
       
        // A missing value parses as false, so the panel then starts disabled.
        boolean enabled = Boolean.parseBoolean((String)context.get("oss.enabled")); //$NON-NLS-1$
        mConfigEnabled.setSelected(enabled);
    }
    
    /**
     * Adds a listener for when the enabled state has been toggled
     * @param listener how to respond
     */
    public void addEnabledItemListener(ItemListener listener)
    {
        mConfigEnabled.addItemListener(listener);
    }

    /**
     * Manages whether the controls can be edited
     * @param enabled the new state
     */
    private void enableControls(boolean enabled)
    {
        mDomain.setEnabled(enabled);
        mService.setEnabled(enabled);
        mUser.setEnabled(enabled);
        mPwd.setEnabled(enabled);
        mUrl.setEnabled(enabled);
    }
    
    /**
     * A useful routine that determines whether a string has useful content
     * @param str the string to inspect
     * @return true if the string has valid content and false otherwise
     */
    private static boolean isValid(String str)
    {
        return str != null && str.trim().length() > 0;
    }
    
    private JCheckBox mConfigEnabled = new JCheckBox();
    private JTextField mDomain       = new JTextField();
    private JTextField mService      = new JTextField();
    private JTextField mUser         = new JTextField();
    private JPasswordField mPwd      = new JPasswordField();    
    private JTextField mUrl          = new JTextField();    

    
    /**
     * OSS service URLs are in the following format: https://<service name>-<identity domain>.storage.oraclecloud.com
     */ 
    private String labelOssIdentityDomain = CloudBrowserResources.getString("LABEL_OSS_IDENTITY_DOMAIN");
    private String labelOssServiceName    = CloudBrowserResources.getString("LABEL_OSS_SERVICE_NAME");
    private DocumentListener serviceAndDomainListener = new DocumentListener()
    {
        @Override
        public void insertUpdate(DocumentEvent e)
        {
            updateServiceUrl();
        }

        @Override
        public void removeUpdate(DocumentEvent e)
        {
            updateServiceUrl();
        }

        @Override
        public void changedUpdate(DocumentEvent e)
        {
            // a config or styling event is not relevant here
        }
    };
    /**
     * The service name comes first, then the identity domain.
     */
    private String formatServiceUrl = "https://%s-%s.storage.oraclecloud.com";  //$NON-NLS-1$
    private boolean userModifiedServiceUrl;
    private DocumentListener urlListener = new DocumentListener()
    {
        @Override
        public void insertUpdate(DocumentEvent e)
        {
            userModifiedServiceUrl = true;
        }

        @Override
        public void removeUpdate(DocumentEvent e)
        {
            userModifiedServiceUrl = true;
        }

        @Override
        public void changedUpdate(DocumentEvent e)
        {
            // a config or styling event is not relevant here
        }
    };
    
    /**
     * Setup the URL field, compose a reasonable default, or use the passed in url
     *  
     * @param url what url to set.  If null, then a reasonable default is set
     */
    private void initServiceUrl(String url)
    {
        // Cleared so that a null URL is derived rather than blocked by a flag left over from
        // earlier edits.
        userModifiedServiceUrl = false;
        if(null == url)
        {
            updateServiceUrl();
            return;
        }
        
        // This setText sets the flag through urlListener. The comparison below then decides its
        // real value.
        mUrl.setText(url);
        
        // determine if the user has touched the url
        if(composeServiceUrl().equals(url))
        {
            userModifiedServiceUrl=false;
        }
        else
        {
            userModifiedServiceUrl = true;
        }
    }

    /**
     * Compose a URL such as: https://<service name>-<identity domain>.storage.oraclecloud.com
     * 
     * @return the derived url
     */
    private String composeServiceUrl()
    {
        String svcName = mService.getText();
        if(null == svcName || svcName.isEmpty())
        {
            svcName = "[" + StringUtils.stripMnemonic(labelOssServiceName) + "]";
        }
        
        String domainName = mDomain.getText();
        if(null == domainName || domainName.isEmpty())
        {
            domainName = "[" + StringUtils.stripMnemonic(labelOssIdentityDomain) + "]";
        }
        
        return String.format(formatServiceUrl, svcName, domainName);
    }

    /**
     * Deduce the URL based on the domain and service names, and set the URL field  
     */
    private void updateServiceUrl()
    {
        if(!userModifiedServiceUrl)
        {
            mUrl.setText(composeServiceUrl());
            // Needed because the setText above triggers urlListener, which would otherwise mark a
            // generated URL as user-modified.
            userModifiedServiceUrl = false;
        }
    }
}
