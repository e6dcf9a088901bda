/*
 * A non-interactive control that draws a one-pixel horizontal line across the top of its panel,
 * black by default or in a caller-given color; it yields no value and ignores editable and enable
 * changes.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JPanel;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public class SeperatorActionControl extends ActionControl {
    private JPanel _ui;
    
    public SeperatorActionControl() {
        super(null, null);

        _ui = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                // The line runs from x 0 to the panel's current width at y 0, so it stretches with
                // the panel on every repaint.
                g.setColor(Color.black);
                g.drawLine(0,0,_ui.getWidth(),0);
            }
        };
    }    
    
    public SeperatorActionControl(final Color color) {
        super(null, null);

        _ui = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                g.setColor(color);
                g.drawLine(0,0,_ui.getWidth(),0);
            }
        };
    }

    @Override
    public Value getValue() {
        return null;
    }

    @Override
    public Component getUI() {
        return _ui;
    }

    @Override
    public void setEditable(boolean editable) {
    }

    @Override
    public void enableUI(boolean enabled) {
    }
}
