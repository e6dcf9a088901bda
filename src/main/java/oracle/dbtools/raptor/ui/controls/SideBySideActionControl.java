/*
 * Lays out two child controls in one row of a grid-bag panel, the left one in column 0 and the
 * right one in column 1, and reports them as its children. The layout is built lazily on the first
 * getUI call. There, each control's vertical fill and spring preferences and the chosen fill type
 * decide how much space each side takes. Later calls return the same panel unchanged.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.actions.ActionControl;

public class SideBySideActionControl extends PanelActionControl implements LayoutControl {
	private List<ActionControl> childControls;
	private ActionControl leftControl;
	private ActionControl rightControl;
	/**
	 * Set once getUI has added the children, so repeated getUI calls do not add the same
	 * components to the panel again.
	 */
	private boolean layedout = false;
	// the default behavior is that both controls will fill the space
	private int fillType = LEFT_RIGHT_CONTROLS_FILL;

	/** Creates a SideBySideActionControl with the given name and title */
	public SideBySideActionControl(String name, String title, ActionControl control1, ActionControl control2) {
		super(name, title, new JPanel(new GridBagLayout()));
		leftControl = control1;
		rightControl = control2;
		childControls = new ArrayList<ActionControl>();

		// Only non-null controls are kept, in left-then-right order, so the child list may hold
		// zero, one or two entries.
		if (control1 != null)
			childControls.add(control1);

		if (control2 != null)
			childControls.add(control2);
	}

	public SideBySideActionControl(String name, String title, ActionControl control1, ActionControl control2, int fillType) {
		this(name, title, control1, control2);
		
		this.fillType = fillType;
	}
	
	public SideBySideActionControl(ActionControl control1, ActionControl control2) {
		this(null, null, control1, control2);
	}
	
	public SideBySideActionControl(ActionControl control1, ActionControl control2, int fillType) {
		this(null, null, control1, control2, fillType);
	}

	@Override
	public JPanel getUI() {
		JPanel panel = super.getUI();

		if (!layedout) {
			GBC.Fill controlFill = ((leftControl != null && leftControl.fillVertical()) ? GBC.Fill.XY
					: GBC.Fill.X);
			GBC.Fill additionalControlFill = ((rightControl != null && rightControl.fillVertical()) ? GBC.Fill.XY
					: GBC.Fill.X);
			
			GBC.Inset controlInset = GBC.Inset.FIRST_LINE_START_COMP;

			// When there is no left control, the right one takes column 0 with the leading inset,
			// so the row starts flush instead of leaving an empty first column.
			GBC.Inset additionalControlInset = leftControl == null ? GBC.Inset.FIRST_LINE_START_COMP
					: GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP;

			GBC.Anchor controlAnchor = GBC.Anchor.FIRST_LINE_START;
			GBC.Anchor additionalControlAnchor = GBC.Anchor.FIRST_LINE_END;

			int controlColumn = 0;
			int additionalControlColumn = leftControl == null ? 0 : 1;

			GBC.Spring controlSpring = (leftControl != null && leftControl.springVertical() ? GBC.Spring.XY
					: GBC.Spring.X);
			GBC.Spring additionalControlSpring = (rightControl != null && rightControl.springVertical() ? GBC.Spring.XY
					: GBC.Spring.X);

			// Only exact constant values are matched; LEFT_RIGHT_CONTROLS_FILL or any other
			// number, such as 3, falls to default and both sides keep their horizontal fill. For
			// example, ONLY_LEFT_CONTROL_FILL with a right control that fills vertically turns
			// that control's fill from XY into Y and its spring likewise, so it keeps its height
			// share but gets no extra width.
			switch(fillType) {
			case ONLY_LEFT_CONTROL_FILL:
				
				// additional control shrink
				additionalControlFill = calculateFillHorizontalNone(rightControl);
				additionalControlSpring = calculateSpringHorizontalNone(rightControl);
				break;
			case ONLY_RIGHT_CONTROL_FILL:

				// control shrink
				controlFill = calculateFillHorizontalNone(leftControl);
				controlSpring = calculateSpringHorizontalNone(leftControl);
				break;
			case NO_CONTROLS_FILL:

				// additional control shrink
				additionalControlFill = calculateFillHorizontalNone(rightControl);
				additionalControlSpring = calculateSpringHorizontalNone(rightControl);

				// control shrink
				controlFill = calculateFillHorizontalNone(leftControl);
				controlSpring = calculateSpringHorizontalNone(leftControl);
				break;
			default:
				break;
			}		
			
			if (leftControl != null)
				panel.add(leftControl.getUI(), GBC.gbc(controlColumn, 0, 1, 1, controlInset, controlFill,
						controlSpring, controlAnchor));
			if (rightControl != null)
				panel.add(rightControl.getUI(), GBC.gbc(additionalControlColumn, 0, 1, 1, additionalControlInset,
						additionalControlFill, additionalControlSpring, additionalControlAnchor));
			layedout = true;
		}

		return panel;
	}
	
	/**
	 * Drops the horizontal part of a fill: Y when the control asks to fill vertically, otherwise
	 * NONE; a null control gives NONE.
	 */
	private GBC.Fill calculateFillHorizontalNone(ActionControl control) {
		return (control != null && control.fillVertical()) ? GBC.Fill.Y : GBC.Fill.NONE;
	}

	private GBC.Spring calculateSpringHorizontalNone(ActionControl control) {
		return (control != null && control.springVertical()) ? GBC.Spring.Y : GBC.Spring.NONE;
	}
	
	@Override
	public List<ActionControl> getChildControls() {
		return childControls;
	}
	
	public static final int NO_CONTROLS_FILL = 0;
	public static final int ONLY_LEFT_CONTROL_FILL = 1;
	public static final int ONLY_RIGHT_CONTROL_FILL = 2;
	public static final int LEFT_RIGHT_CONTROLS_FILL = 4;
}
