/*
 * Builds a small panel with a style combo box, gradient and 3D check boxes, and a reset button.
 * After the user confirms a dialog, the button passes the style, both effects and the four
 * data-map properties to the manager's reset in one call.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import oracle.dbtools.raptor.controls.display.DisplayConstants;
import oracle.javatools.dialogs.MessageDialog;

class StylePanel extends AbstractPropertyPanel {

    StylePanel(final ChartPropertyManager propertyManager) {
        super(propertyManager, 3);
        addComboBox(PropertyType.STYLE, 0, 0, 0, Align.LEFT, DisplayConstants.CHART_STYLES.values());
        addCheckBox(PropertyType.GRADIENT, 0, 1, 1, Align.LEFT, ChartArb.getString("GRADIENT_LABEL"));
        addCheckBox(PropertyType.THREED, 0, 2, 2, Align.LEFT, ChartArb.getString("THREED_LABEL"));
        addButton(1, 0, 0, Align.LEFT, ChartArb.getString("RESET_TO_STYLE_BUTTON_LABEL"),  new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Runs the reset only when confirm returns true; cancelling the dialog leaves
                // every property as it was.
                if (MessageDialog.confirm(StylePanel.this, ChartArb.getString("RESET_TO_STYLE_MESSAGE"), ChartArb.getString("RESET_TO_STYLE_TITLE"), null)) {
                    propertyManager.reset(PropertyType.STYLE, PropertyType.GRADIENT, PropertyType.THREED, PropertyType.DATA_MAP_COUNT,
                            PropertyType.DATA_MAP_SERIES, PropertyType.DATA_MAP_COLUMNS, PropertyType.DATA_MAP_VALUES);
                }
            }
        });
    }

}
