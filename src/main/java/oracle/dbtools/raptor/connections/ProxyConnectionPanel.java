/*
 * Provides the proxy-authentication part of a connection dialog: a check box switches proxy on or
 * off, two radio buttons pick user-name or distinguished-name mode, and text fields hold the proxy
 * user, password or DN. createProxyPanel builds the panel and wires the check box to
 * enableProxyUI, while createUI lays out the controls and registers the radio listeners that swap
 * the second detail row between the password field and the DN field. setConnectionDetails fills
 * the controls from Properties, and getConnectionDetails reads them back into a new Properties
 * object. clear and initializeToDefaults reset every field and return to user-name mode with proxy
 * off.
 */
package oracle.dbtools.raptor.connections;

import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import oracle.dbtools.raptor.dialogs.CreateDialogArb;
import oracle.dbtools.raptor.explorer.dt.dialog.ConnectionDialogArb;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.util.ResourceUtils;

public class ProxyConnectionPanel extends ConnectionSubPanel
{
    /**
     * Returns the extra width the left label needs to be as wide as the right one, so the field
     * column stays put when the row swaps labels. Example: password label 60px and DN label 100px
     * gives 40 for the password label and 0 the other way round.
     */
    private static int getPadding( JLabel lblLeft, JLabel lblRight )
    {
        int iWidthLeft = stringWidth( lblLeft, lblLeft.getText() );
        int iWidthRight = stringWidth( lblRight, lblRight.getText() );
        if ( iWidthRight > iWidthLeft )
            return iWidthRight - iWidthLeft;
        return 0;
    }
    private static int stringWidth( JComponent cmpt, String sValue )
    {
        FontMetrics oMetrics = cmpt.getFontMetrics( cmpt.getFont() );
        return oMetrics.stringWidth( sValue );
    }
    public static final String PROXY_TYPE_USER_NAME = "USER NAME";
    public static final String PROXY_TYPE_DISTINGUISHED_NAME = "DISTINGUISHED NAME";

    /**
     * Used both as a Properties key and as the resource key for the type label's text.
     */
    public static final String PROXY_TYPE             = "PROXY_TYPE";
    public static final String IS_PROXY               = "IS_PROXY";

    public static final String PROXY_CANCELLED        = "Proxy Cancelled";
    /**
     * The constructor is private, so this factory is how a panel is made; it runs initialize so
     * the check box listener is in place before use.
     */
    public static ProxyConnectionPanel createProxyPanel()
    {
        ProxyConnectionPanel oPanel = new ProxyConnectionPanel();
        oPanel.initialize();
        return oPanel;
    }
    private JCheckBox                       mEnableProxy = new JCheckBox();
    private JLabel                         mLblType = new JLabel( ConnectionDialogArb.getString( PROXY_TYPE ) );
    private ButtonGroup                     mGroupType;

    private JRadioButton                    mBtnUser = new JRadioButton();
    private JRadioButton                    mBtnDN = new JRadioButton();

    private JLabel                          mLblUser = new JLabel();
    private JTextField                      mFldUser = new JTextField();
    private JLabel                          mLblProxyPwd = new JLabel();
    private JPasswordField                  mFldProxyPwd = new JPasswordField();
    private JLabel                          mLblDName = new JLabel();
    private JTextField                      mFldDName = new JTextField();
    
    private ProxyConnectionPanel()
    {
    }
    private void initialize()
    {
        // Checks the event source before reacting, so only the proxy check box drives enabling.
        mEnableProxy.addItemListener(event -> {
            if ( event.getSource() == mEnableProxy )
            {
                enableProxyUI( mEnableProxy.isSelected() );
            }
            });
        // Brings the controls in line with the box's initial unchecked state, so they start
        // disabled.
        enableProxyUI( mEnableProxy.isSelected() );
    }
    @Override
    protected JComponent createUI()
    {
        JPanel oPane = new JPanel( new GridBagLayout() );

        ResourceUtils.resButton( mEnableProxy, ConnectionDialogArb.getString( "PROXY_ENABLE" ) );
        oPane.add( mEnableProxy, LayoutControl.GBC.gbc( 0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP ) );

        JPanel oDetail = new JPanel( new GridBagLayout() );
        oDetail.add( mLblType, LayoutControl.GBC.gbc( 0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP ) );

        mGroupType = new ButtonGroup();
        ResourceUtils.resButton( mBtnUser, CreateDialogArb.getString( "PROXY_TYPE_USER" ) );
        mGroupType.add( mBtnUser );
        mBtnUser.setActionCommand( PROXY_TYPE_USER_NAME );
        // User name is the default mode, which is why row 2 is first laid out with the password
        // field.
        mBtnUser.setSelected( true );
        ResourceUtils.resButton( mBtnDN, CreateDialogArb.getString( "PROXY_LABEL_DN" ) );
        mGroupType.add( mBtnDN );
        mBtnDN.setActionCommand( PROXY_TYPE_DISTINGUISHED_NAME );
        
        oDetail.add( mBtnUser, LayoutControl.GBC.gbc( 1, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP ) );
        oDetail.add( mBtnDN, LayoutControl.GBC.gbc( 2, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_CONTROL2CONTROL_COMP,
                LayoutControl.GBC.Fill.NONE, LayoutControl.GBC.Spring.NONE, LayoutControl.GBC.Anchor.LINE_START ) );


        ResourceUtils.resLabel( mLblUser, mFldUser, CreateDialogArb.getString( "PROXY_LABEL_USER" ) );
        oDetail.add( mLblUser, LayoutControl.GBC.gbc( 0, 1, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP ) );
        oDetail.add( mFldUser, LayoutControl.GBC.gbc( 1, 1, 2, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X ) );

        ResourceUtils.resLabel( mLblProxyPwd, mFldProxyPwd, CreateDialogArb.getString( "PROXY_LABEL_PASSWORD" ) );
        ResourceUtils.resLabel( mLblDName, mFldDName, CreateDialogArb.getString( "PROXY_LABEL_DN" ) );

        // Row 2 holds either the password pair or the DN pair; the padding makes the password
        // label as wide as the DN label.
        layoutField( oDetail, mLblProxyPwd, mFldProxyPwd, 2, getPadding(mLblProxyPwd, mLblDName ) );
        mBtnUser.addItemListener(event -> {
            if ( mBtnUser.isSelected() )
            {
                // The other pair is removed before the new one is added, so the two never share
                // row 2; revalidate and repaint make the swap show on an already visible panel.
                oDetail.remove( mLblDName );
                oDetail.remove( mFldDName );
                layoutField( oDetail, mLblProxyPwd, mFldProxyPwd, 2, getPadding(mLblProxyPwd, mLblDName ) );
                oDetail.revalidate();
                oDetail.repaint();
            }});
        mBtnDN.addItemListener(event -> {
            if ( mBtnDN.isSelected() )
            {
                oDetail.remove( mLblProxyPwd );
                oDetail.remove( mFldProxyPwd );
                layoutField( oDetail, mLblDName, mFldDName, 2, getPadding(mLblDName, mLblProxyPwd ) );
                oDetail.revalidate();
                oDetail.repaint();
            }});
        
        oPane.add( LayoutControl.GBC.createSubPanel( oDetail ), LayoutControl.GBC.gbc( 0, 1, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP,
                LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY ) );
        
        return oPane;
    }
    private static void layoutField( JPanel oPane, JLabel lbl, JTextField fld, int iRow, int iPaddingX )
    {
        GridBagConstraints oGBC;
        oGBC = LayoutControl.GBC.gbc( 0, iRow, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP );
        oGBC.ipadx = iPaddingX;
        oPane.add( lbl, oGBC );
        oPane.add( fld, LayoutControl.GBC.gbc( 1, iRow, 2, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X ) );
    }
    
    private String getProxyTypeSelected()
    {
        if ( mBtnUser.isSelected() )
            return PROXY_TYPE_USER_NAME;
        else
            return PROXY_TYPE_DISTINGUISHED_NAME;
    }
    /**
     * Only the type label, radio buttons and fields change state; the check box and the field
     * labels stay enabled.
     */
    private void enableProxyUI( boolean enable )
    {
        mLblType.setEnabled( enable );
        mBtnUser.setEnabled( enable );
        mBtnDN.setEnabled( enable );
        mFldProxyPwd.setEnabled( enable );
        mFldUser.setEnabled( enable );
        mFldDName.setEnabled( enable );
    }
    @Override
    public void setConnectionDetails(Properties props)
    {
        // Boolean.valueOf yields true only for "true" in any case, so a missing or other IS_PROXY
        // value leaves proxy off.
        boolean bIsProxy = Boolean.valueOf( props.getProperty( IS_PROXY ) );
        mEnableProxy.setSelected(bIsProxy);
        enableProxyUI(bIsProxy);
        String proxyType = props.getProperty(PROXY_TYPE);
        // Any type other than the DN constant, including a missing one, falls back to user-name
        // mode.
        if (PROXY_TYPE_DISTINGUISHED_NAME.equals(proxyType))
        {
            mBtnDN.setSelected(true);
            mFldDName.setText(props.getProperty("PROXY_DISTINGUISHED_NAME"));
            mFldUser.setText(props.getProperty("PROXY_USER_NAME"));
        }
        else
        {
            mBtnUser.setSelected( true );
            mFldUser.setText(props.getProperty("PROXY_USER_NAME"));
            // A missing password key leaves whatever the field already holds.
            if (props.getProperty("PROXY_USER_PASSWORD") != null)
            {
                mFldProxyPwd.setText(props.getProperty("PROXY_USER_PASSWORD"));
            }
        }
    }
    @Override
    public Properties getConnectionDetails()
    {
        Properties oProperties = new Properties();
        oProperties.setProperty( IS_PROXY,  Boolean.toString( mEnableProxy.isSelected() ) );
        String sProxyType = getProxyTypeSelected();
        if ( sProxyType != null )
        {
            oProperties.setProperty(PROXY_TYPE, sProxyType);
            String sUser = mFldUser.getText();
            if ( sUser != null )
            {
                sUser = sUser.trim();
            }
            // The trimmed user name is written in both modes.
            oProperties.setProperty("PROXY_USER_NAME", sUser);
            if (sProxyType.equals(PROXY_TYPE_USER_NAME))
            {
                String sPassword = null;
                char[] password = mFldProxyPwd.getPassword();
                if ( password != null )
                    sPassword = new String( password );
                else
                    sPassword = "";

                // The password is trimmed and stored only if something remains, so a blank entry
                // omits the key rather than storing an empty value.
                sPassword = sPassword.trim();
                if ( sPassword.length()>0)
                {
                    oProperties.setProperty("PROXY_USER_PASSWORD", sPassword);
                }
            }
            else if (sProxyType.equals(PROXY_TYPE_DISTINGUISHED_NAME))
            {
                // The DN is stored as typed, without trimming.
                oProperties.setProperty("PROXY_DISTINGUISHED_NAME", mFldDName.getText());
            }
        }
        return oProperties;
    }

    @Override
    public void initializeToDefaults()
    {
        clear();
    }
    @Override
    public void clear()
    {
        // Unchecking fires the check box listener only when the state actually changes, which then
        // disables the detail controls.
        mEnableProxy.setSelected(false);
        mFldDName.setText("");
        mFldProxyPwd.setText("");
        mFldUser.setText("");
        // Selecting the user button also swaps row 2 back to the password field once createUI has
        // registered its listener.
        mBtnUser.setSelected( true );
    }
}
