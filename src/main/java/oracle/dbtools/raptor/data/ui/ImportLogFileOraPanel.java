/*
 * Shows a "use log" check box next to a directory field and carries both values between the import
 * properties or preferences and the screen. The field is a plain text field when no directory list
 * is given, and an editable combo seeded with that list otherwise. The choice is fixed at
 * construction, and setOptions and onExit cast the shared component using the same null test on
 * m_dirList. In check-box-controlled mode, the field's enabled state follows the check box, both
 * on user clicks and when values are loaded. onExit always writes the current values to the
 * context preferences.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.config.PreferencesArb;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

public class ImportLogFileOraPanel extends JPanel 
{
    private JCheckBox _importFileCheckBox;
    /**
     * Holds a JTextField when m_dirList is null and a JComboBox otherwise; every cast of this
     * field depends on that rule.
     */
    private Component m_directoryValue;
    /**
     * When true, the directory field is enabled only while the check box is selected.
     */
    private boolean m_checkBoxControlled;
    private Vector<String> m_dirList;
    private ImportProperties _iProps;
    private static final long serialVersionUID = -2739487292165944123L;

    public ImportLogFileOraPanel() {
        this(false, null);
    }
    
    public ImportLogFileOraPanel(boolean checkBoxControlled) {
        this(checkBoxControlled, null);
    }

    public ImportLogFileOraPanel(boolean checkBoxControlled, Vector<String> dirList) {
        try {
            // Both fields must be set before jbInit, because building the layout reads them;
            // construction errors are logged as warnings, not thrown.
            this.m_checkBoxControlled = checkBoxControlled;
            this.m_dirList = dirList;
            jbInit();
        } catch (Exception exc) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, exc.getStackTrace()[0].toString(), exc);
        }
    }

    private void jbInit() throws Exception {
        setLayout(new GridBagLayout());
        initFilePanel();
    }

    public JCheckBox getCheckBox() {
        return this._importFileCheckBox;
    }

    public boolean isUseFileEnabled() {
        return this._importFileCheckBox.isSelected();
    }

    void initFilePanel() {
        int row = 0;
        
        this._importFileCheckBox = new JCheckBox();
        // Starts selected; onEntry then replaces the value with the one loaded from properties or
        // preferences.
        this._importFileCheckBox.setSelected(true);
        ResourceUtils.resButton(this._importFileCheckBox, PreferencesArb.getString("IMPORT_USE_LOG"));
    
        if(m_checkBoxControlled) {
            // The listener is added only in controlled mode; otherwise the directory field stays
            // enabled whatever the check box shows.
            this._importFileCheckBox.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        JCheckBox source = (JCheckBox)e.getSource();
                        // m_directoryValue exists by the time of any click, because initFilePanel
                        // creates it through getDirectoryValue right after this listener is
                        // registered.
                        m_directoryValue.setEnabled(source.isSelected());
                    }
                });
        }
        
        add(this._importFileCheckBox, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8,0,0,0), 0, 0));
        // Column 1 is left empty and takes no width, so the field sits just right of the check
        // box, separated by the 8-pixel left inset.
        add(getDirectoryValue(), new GridBagConstraints(2, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6,8,6,0), 0, 0));
    }


    /**
     * Creates the component lazily on the first call and returns the same instance afterwards.
     */
    protected Component getDirectoryValue()
    {
        if (this.m_dirList == null) {
            if (this.m_directoryValue == null) {
                this.m_directoryValue = new JTextField("", 20);
                ((JTextField)this.m_directoryValue).setText("");
            }
            return this.m_directoryValue;
        }
        
        // The combo is made editable so that a directory missing from the list can still be typed.
        if (this.m_directoryValue == null) {
            this.m_directoryValue = new JComboBox(this.m_dirList);
            ((JComboBox)this.m_directoryValue).setEditable(true);
        }
        return this.m_directoryValue;
    }

    public void onEntry() {
        DBConfig config = DBConfig.getInstance();
        setOptions(config.getBoolean("IMPORT_ORA_USE_LOG_DIR"),
                   config.getString("IMPORT_ORA_LOG_DIR"));
    }
    
    public void onEntry(TraversableContext context)
    {
        _iProps = (ImportProperties) context.get("IMPORT_PROPERTIES");
        if(_iProps != null){
            // Values in the import properties take precedence; the context preferences are used
            // only when no ImportProperties entry exists.
            setOptions(_iProps.getValueBoolean(ImportKeys.USELOGFILE), (String)_iProps.get(ImportKeys.ORALOGDIRNAME));
        } else {
            DBConfig config = DBConfig.getInstance(context);
            setOptions(config.getBoolean("IMPORT_ORA_USE_LOG_DIR"),
                       config.getString("IMPORT_ORA_LOG_DIR"));            
        }
    } 


    /**
     * An editable combo accepts a directory that is not in the list as its selected item, so any
     * stored value can be shown.
     */
    private void setOptions(boolean enabled, String dirName) {
        if (this.m_dirList == null) {
            ((JTextField)this.m_directoryValue).setText(dirName);
        } else {
            ((JComboBox)this.m_directoryValue).setSelectedItem(dirName);
        }

        this._importFileCheckBox.setSelected(enabled);
        // Loading an unchecked value in controlled mode also disables the directory field,
        // matching what a click would do.
        if (m_checkBoxControlled)
            m_directoryValue.setEnabled(enabled);
    }
    
    
    public void onExit(TraversableContext context)
        throws TraversalException
    {
        DBConfig config = DBConfig.getInstance(context);
        // Writes to the preferences whatever the values came from, so on exit the import
        // properties' values become the new defaults.
        config.putBoolean("IMPORT_ORA_USE_LOG_DIR", this._importFileCheckBox.isSelected());
        if (this.m_dirList == null)
            config.putString("IMPORT_ORA_LOG_DIR",((JTextField)this.m_directoryValue).getText());
        else 
            config.putString("IMPORT_ORA_LOG_DIR", (String)((JComboBox)this.m_directoryValue).getSelectedItem());
    }
}
