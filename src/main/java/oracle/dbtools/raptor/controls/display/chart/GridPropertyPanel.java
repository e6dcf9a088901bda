package oracle.dbtools.raptor.controls.display.chart;

/**
 * Groups a grid's visibility checkbox, color button and an optional line-width combo on one row.
 * The color and width controls are enabled only while the visibility property is true.
 */
class GridPropertyPanel extends AbstractPropertyPanel {

	GridPropertyPanel(ChartPropertyManager manager, final PropertyType visibleType, final PropertyType colorType, final PropertyType widthType) {
		super(manager, 4);

		addCheckBox(visibleType, 0, 0, 0, Align.LEFT, null);
		addButton(colorType, 0, 1, 1, Align.LEFT, ChartArb.getString("COLOR_BUTTON_LABEL"), new TransparentColorPanel(false));
		// A null widthType leaves out both the width label and its combo. The enablement code also
		// checks for null before touching it.
		if (widthType != null) {
			addLabel(widthType, 0, 2, 2, ChartArb.getString("LINE_WIDTH_LABEL"));
			addComboBox(widthType, 0, 3, 3, Align.LEFT, LineWidth.values());
		}
		// Called once at build time so the controls match the stored value, and again from the
		// listener only when the visibility property changes.
		updateEnablement(visibleType, colorType, widthType);

		manager.addPropertyListener(new PropertyListener() {
			public void onChange(PropertyEvent evt) {
				if (evt.changed(visibleType))
					updateEnablement(visibleType, colorType, widthType);
			}
		});
	}

	private void updateEnablement(PropertyType visibleType, PropertyType colorType, PropertyType widthType) {
		// A null visibility value leaves the current enablement unchanged.
		Boolean visible = propertyManager.get(visibleType, Boolean.class);
		if (visible != null) {
			enableProperty(colorType, visible.booleanValue());
			if (widthType != null)
				enableProperty(widthType, visible.booleanValue());
		}
	}
}
