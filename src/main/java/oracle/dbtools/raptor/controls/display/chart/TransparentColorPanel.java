/*
 * Supplies the editing content for a TransparentColor: an optional titled panel holding a
 * transparency check box, above a color chooser that stretches to fill. setValue loads a value
 * into the controls and value() builds a new one from them.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

class TransparentColorPanel extends AbstractActionPanel<TransparentColor> {

  private JCheckBox transparentCheck;
  private JColorChooser colorChooser;
 
  TransparentColorPanel(boolean withTransparentCheck) {
    super(1);
    // The check panel exists only when requested; it takes row 0 and pushes the chooser down to
    // row 1.
    JPanel checkPanel = null;
    if (withTransparentCheck) {
      checkPanel = new JPanel(new FlowLayout());
      checkPanel.setBorder(new TitledBorder(ChartArb.getString("TEXT_STYLE_LABEL"))); 
      transparentCheck = new JCheckBox(ChartArb.getString("TRANSPARENT_LABEL"));
      checkPanel.add(transparentCheck);
    }
    colorChooser = new JColorChooser();
    int row = 0;
    if (checkPanel != null) addComponent(checkPanel, row++, 0, 0, 
                                         AbstractLayoutPanel.SizeToFit.NEITHER, AbstractLayoutPanel.Align.LEFT);
    addComponent(colorChooser, row++, 0, 0, 
                 AbstractLayoutPanel.SizeToFit.BOTH, AbstractLayoutPanel.Align.LEFT);
  }
  
  void setValue(TransparentColor value) {
    // value must not be null; the transparent flag is unboxed into setSelected.
    if (transparentCheck != null) transparentCheck.setSelected(value.transparent());
    colorChooser.setColor(value.color());
  }
  
  TransparentColor value() {
    // Without the check box, the result is always non-transparent with the chosen color.
    return new TransparentColor(transparentCheck != null ? transparentCheck.isSelected(): false, 
                                colorChooser.getColor());
  }
  
  String title() { return ChartArb.getString("EDIT_COLOR"); }
  
}
