/*
 * Builds a four-row property panel for an axis scale. Minimum, maximum and increment each get a
 * label, a numeric spinner and an auto check box, and the last row holds a logarithmic check box
 * plus a base combo box. After placing the controls it sets each dependent control's enablement
 * from the current check-box values. It then listens on the property manager so that toggling a
 * check box enables or disables its dependent control.
 */
package oracle.dbtools.raptor.controls.display.chart;

import javax.swing.SpinnerNumberModel;

class ScalePanel extends AbstractPropertyPanel {

    ScalePanel(
            final ChartPropertyManager propertyManager,
            PropertyType minAutoType,
            PropertyType minType,
            final PropertyType maxAutoType,
            PropertyType maxType,
            PropertyType incrementAutoType,
            PropertyType incrementType,
            PropertyType logScaleType,
            PropertyType logBaseType) {

        super(propertyManager, 4);

        addLabel(minType, 0, 0, 0, ChartArb.getString("SCALE_MIN_LABEL"));
        // Each spinner model starts at 0.0 and steps by 1 within 0 to 1000.
        addSpinner(minType, 0, 1, 1, new SpinnerNumberModel(0D, 0, 1000, 1));
        addCheckBox(minAutoType, 0, 2, 2, Align.LEFT, ChartArb.getString("SCALE_MIN_AUTO_LABEL"));

        addLabel(maxType, 1, 0, 0, ChartArb.getString("SCALE_MAX_LABEL"));
        addSpinner(maxType, 1, 1, 1, new SpinnerNumberModel(0D, 0, 1000, 1));
        addCheckBox(maxAutoType, 1, 2, 2, Align.LEFT, ChartArb.getString("SCALE_MAX_AUTO_LABEL"));

        addLabel(incrementType, 2, 0, 0, ChartArb.getString("SCALE_INCREMENT_LABEL"));
        addSpinner(incrementType, 2, 1, 1, new SpinnerNumberModel(0D, 0, 1000, 1));
        addCheckBox(incrementAutoType, 2, 2, 2, Align.LEFT, ChartArb.getString("SCALE_INCREMENT_AUTO_LABEL"));

        addCheckBox(logScaleType, 3, 0, 0, Align.LEFT, ChartArb.getString("SCALE_LOG_LABEL"));
        addLabel(logBaseType, 3, 1, 1, ChartArb.getString("SCALE_LOG_BASE_LABEL"));
        addComboBox(logBaseType, 3, 2, 2, Align.LEFT, LogarithmicBase.values());

        // Auto flags use expected false, so a spinner is enabled only while its auto box is
        // unchecked, while the log base is enabled only while log scale is checked; running this
        // once here makes the initial state match stored values before any change event arrives.
        updateEnablement(minAutoType, false, minType);
        updateEnablement(maxAutoType, false, maxType);
        updateEnablement(incrementAutoType, false, incrementType);
        updateEnablement(logScaleType, true, logBaseType);

        propertyManager.addPropertyListener(new PropertyListener() {
            @Override
            public void onChange(PropertyEvent event) {
                if (event.changed(minAutoType)) {
                    updateEnablement(minAutoType, false, minType);
                }
                if (event.changed(maxAutoType)) {
                    updateEnablement(maxAutoType, false, maxType);
                }
                if (event.changed(incrementAutoType)) {
                    updateEnablement(incrementAutoType, false, incrementType);
                }
                if (event.changed(logScaleType)) {
                    updateEnablement(logScaleType, true, logBaseType);
                }
            }
        });

    }

    /**
     * Leaves enablement untouched when no controlling type was given or the manager holds no
     * Boolean for it; otherwise enables dependentType exactly when the flag equals expected, e.g.
     * min auto true with expected false gives true == false, so the min spinner is disabled.
     */
    private void updateEnablement(PropertyType autoType, boolean expected, PropertyType dependentType) {
        if (autoType == null) {
            return;
        }
        Boolean b = propertyManager.get(autoType, Boolean.class);
        if (b == null) {
            return;
        }
        enableProperty(dependentType, b == expected);
    }

}
