package oracle.dbtools.raptor.data.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;

import oracle.bali.ewt.spinBox.NumericSpinBox;
import oracle.bali.ewt.spinBox.NumericSpinBoxModel;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

/**
 * Creates a panel with a checkbox and a spin box that
 * contains the @ValidateLimit value.
 * @ValidateLimitSpinBox: The amount of @ValidateLimit.
 * @ValidateLimitCheckBox: The option of @ValidateLimit.
 * @checkBoxControlled: Indicate if we have the check box controlled active 
 * for enabling the spin box or not.
 */
public class ValidateLimitPanel {
    private JCheckBox validateLimitCheckBox;
    private NumericSpinBox validateLimitSpinBox;
    /**
     * When true, clicking the checkbox enables or disables the spin box. When false, the spin
     * box's enabled state is left to the caller.
     */
    private boolean checkBoxControlled;
    
    private static final long serialVersionUID = -2739487292165944123L;

    public ValidateLimitPanel() {
        // Defaults to the checkbox-controlled behaviour.
        this(true);
    }
    
    public ValidateLimitPanel(boolean checkBoxControlled) {
        super();
        try {
            this.checkBoxControlled = checkBoxControlled;
            jbInit();
        } catch (Exception e) {
        	Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }

    private void jbInit() throws Exception {
        initValidateLimit();
    }

    public JCheckBox getValidateLimitCheckBox() {
        return validateLimitCheckBox;
    }

    public NumericSpinBox getValidateLimitSpinBox() {
        return validateLimitSpinBox;
    }
    
    /**
     * Create the @ValidateLimit check box with an action listener to 
     * enable or disable the validate limit spin box. Also set the 
     * default value
     */
    void initValidateLimit() {
        // Create and instance the VALIDATE_LIMIT checkbox 
        validateLimitCheckBox = new JCheckBox();
        // Unchecked by default. setOptions resets it to this on every entry.
        validateLimitCheckBox.setSelected(false);
        // Set the VALIDATE_LIMIT description
        ResourceUtils.resButton(validateLimitCheckBox, DataImportArb.getString("VALIDATE_LIMIT"));
        // Check if we have the listener for the check box
        if(checkBoxControlled) {
            // If this is true we add the listener
            validateLimitCheckBox.addActionListener(new ActionListener() {
                // Only user clicks fire this. setSelected calls, such as the one in setOptions,
                // send no ActionEvent and leave the spin box's enabled state unchanged.
                public void actionPerformed(ActionEvent aActionEvent) {
                    // The source is always validateLimitCheckBox, since the listener is added only
                    // to it.
                    JCheckBox checkBox = ((JCheckBox)(aActionEvent.getSource()));
                    // Enable or disable the validate limit spin box if the check box 
                    // is selected or not
                    validateLimitSpinBox.setEnabled(checkBox.isSelected());                     
                    }
               });
        }
        // Create instance of the spin box
        validateLimitSpinBox = new NumericSpinBox(0, Integer.MAX_VALUE);
        // Add 100 step value to change  
        ((NumericSpinBoxModel) validateLimitSpinBox.getModel()).skip(100);
        // Set default value 100
        ((NumericSpinBoxModel) validateLimitSpinBox.getModel()).setValue(100);
    }
    
    /**
     * Defines the @ValidateLimit options and his default values
     */  
    public void onEntry() {
        // Both entry variants call setOptions, so earlier choices are never reloaded. Every entry
        // resets to unchecked with a limit of 100.
        setOptions();
    }

    /**
     * Defines the @ValidateLimit options and his default values
     * @param traversableContext
     */  
    public void onEntry(TraversableContext traversableContext)   {
        setOptions();
    }
    
    private void setOptions() {
        validateLimitCheckBox.setSelected(false);
        if(checkBoxControlled) {
            validateLimitSpinBox.setEnabled(false);
        }
        // Matches the default value set in initValidateLimit.
        validateLimitSpinBox.setIntValue(100);
    }
    
    /**
     * Add to the import properties of the context the @ValidateLimit option value    
     * @param traversableContext
     * @throws TraversalException
     */    
    public void onExit(TraversableContext traversableContext) throws TraversalException {
        // The context must hold an ImportProperties under IMPORT_PROPERTIES. If it is missing, the
        // puts throw NullPointerException, and any other type throws ClassCastException.
        ImportProperties props  = (ImportProperties)traversableContext.get("IMPORT_PROPERTIES");
        props.put(ImportKeys.USE_VALIDATE_LIMIT, this.validateLimitCheckBox.isSelected());
        // The limit is written even when the checkbox is off. USE_VALIDATE_LIMIT records whether
        // it applies.
        props.put(ImportKeys.VALIDATE_LIMIT, this.validateLimitSpinBox.getIntValue());
    }
}
