/*
 * Edits one chart font in a dialog panel: a family list, a size spinner, bold, italic and
 * underline boxes, and a color chooser, with a live sample field below them. setValue loads a
 * ChartFont into the controls, and value() builds a new ChartFont from whatever they show. Every
 * control's listener calls updateSampleFont, so the sample text follows each edit as it happens.
 * The sample is sized to the color chooser, so the two panels line up in width.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextAttribute;
import java.util.HashMap;

import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class FontPanel extends AbstractActionPanel<ChartFont> {

	/**
	 * Lists the family names of the local graphics environment, so a saved name the machine lacks
	 * is not one of the choices.
	 */
	private JComboBox familyCombo = new JComboBox(fontNames());
	/**
	 * Starts at 0 and is bounded 0 to 500 in steps of 1. The int arguments make the model's values
	 * Integers, which value() casts.
	 */
	private JSpinner sizeSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 500, 1));
	private JCheckBox boldCheck = new JCheckBox(ChartArb.getString("BOLD_LABEL"));
	private JCheckBox italicCheck = new JCheckBox(ChartArb.getString("ITALIC_LABEL"));
	private JCheckBox underlineCheck = new JCheckBox(ChartArb.getString("UNDERLINE_LABEL"));
	private JTextField sampleField;
	private JColorChooser colorChooser = new JColorChooser();

	FontPanel() {
		super(4);

		// Swaps the chooser's own preview area for an empty panel, because the sample field below
		// serves as the preview.
		colorChooser.setPreviewPanel(new JPanel());
		sampleField = new JTextField(ChartArb.getString("SAMPLE_TEXT"));
		// The sample field takes the chooser's preferred size, so the preview panel matches the
		// width of the color panel above it.
		Dimension size = colorChooser.getPreferredSize();
		sampleField.setPreferredSize(size);
		sampleField.setSize(size);

		JPanel stylePanel = new JPanel(new FlowLayout());
		stylePanel.setBorder(new TitledBorder(ChartArb.getString("TEXT_STYLE_LABEL")));
		stylePanel.add(boldCheck);
		stylePanel.add(italicCheck);
		stylePanel.add(underlineCheck);

		JPanel colorPanel = new JPanel(new FlowLayout());
		colorPanel.setBorder(new TitledBorder(ChartArb.getString("COLOR_LABEL")));
		colorPanel.add(colorChooser);

		JPanel samplePanel = new JPanel(new FlowLayout());
		samplePanel.setBorder(new TitledBorder(ChartArb.getString("PREVIEW_LABEL")));
		samplePanel.add(sampleField);

		// Each of the six listeners below only redraws the sample, so the order of user edits does
		// not matter.
		familyCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateSampleFont();
			}
		});
		sizeSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				updateSampleFont();
			}
		});
		boldCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateSampleFont();
			}
		});
		italicCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateSampleFont();
			}
		});
		underlineCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateSampleFont();
			}
		});
		colorChooser.getSelectionModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				updateSampleFont();
			}
		});

		// Labels and their controls share a row in separate columns, while the style, color and
		// preview panels each take a row of their own.
		addComponent(new JLabel(ChartArb.getString("FONT_LABEL")), 0, 0, 0, SizeToFit.NEITHER, Align.RIGHT);
		addComponent(familyCombo, 0, 1, 1, SizeToFit.NEITHER, Align.RIGHT);
		addComponent(new JLabel(ChartArb.getString("SIZE_LABEL")), 1, 0, 0, SizeToFit.NEITHER, Align.RIGHT);
		addComponent(sizeSpinner, 1, 1, 1, SizeToFit.NEITHER, Align.LEFT);
		addComponent(stylePanel, 2, 0, 3, SizeToFit.NEITHER, Align.LEFT);
		addComponent(colorPanel, 3, 0, 3, SizeToFit.NEITHER, Align.RIGHT);
		addComponent(samplePanel, 4, 0, 3, SizeToFit.NEITHER, Align.RIGHT);
	}

	/**
	 * Setting each control can fire its listener, so the sample may redraw several times here. The
	 * last call refreshes it once more after all the fields are set. A non-editable JComboBox
	 * keeps its old selection when the name is not in its list.
	 */
	void setValue(ChartFont font) {
		familyCombo.setSelectedItem(font.name());
		boldCheck.setSelected(font.bold());
		italicCheck.setSelected(font.italic());
		underlineCheck.setSelected(font.underline());
		sizeSpinner.setValue(font.size());
		colorChooser.setColor(font.color());
		updateSampleFont();
	}

	/**
	 * The values are read straight from the controls, so the result reflects any edits not yet
	 * saved anywhere else.
	 */
	ChartFont value() {
		return new ChartFont((String)familyCombo.getSelectedItem(), (Integer)sizeSpinner.getValue(),
			 boldCheck.isSelected(), italicCheck.isSelected(), underlineCheck.isSelected(), colorChooser.getColor());
	}

	String title() {
		return ChartArb.getString("EDIT_FONT");
	}

	/**
	 * Rebuilds the sample font from an attribute map each time, rather than deriving it from the
	 * previous font. Bold and italic pick between the regular and bold or oblique TextAttribute
	 * constants. Underline is set to -1 when the box is off, which means no underline. The
	 * foreground entry carries the chosen color.
	 */
	private void updateSampleFont() {
		HashMap attrs = new HashMap();
		attrs.put(TextAttribute.FAMILY, familyCombo.getSelectedItem());
		attrs.put(TextAttribute.SIZE, sizeSpinner.getValue());
		attrs.put(TextAttribute.WEIGHT, new Float((boldCheck.isSelected() ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR).floatValue()));
		attrs.put(TextAttribute.POSTURE, new Float((italicCheck.isSelected() ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR).floatValue()));
		attrs.put(TextAttribute.UNDERLINE, new Integer(underlineCheck.isSelected() ? TextAttribute.UNDERLINE_ON.intValue() : -1));
		attrs.put(TextAttribute.FOREGROUND, colorChooser.getColor());
		Font sampleFont = new Font(attrs);
		sampleField.setFont(sampleFont);
		// Revalidates so the layout can respond to the new font's size.
		revalidate();
	}

	private String[] fontNames() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
	}
}
