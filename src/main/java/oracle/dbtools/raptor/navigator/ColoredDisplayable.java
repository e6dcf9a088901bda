package oracle.dbtools.raptor.navigator;

import java.awt.Color;

import oracle.ide.model.Displayable;

/**
 * Displayable that also supplies a color.
 */
public interface ColoredDisplayable extends Displayable {
	/**
	 * Color the displayable is drawn with.
	 */
	public Color getColor();
}
