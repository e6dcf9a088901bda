package oracle.dbtools.raptor.phighlight;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import oracle.ide.hover.Hover;
import oracle.ide.hover.HoverFlavor;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.ui.infotip.InfoTipHover;
import oracle.javatools.ui.infotip.InfoTipStyles;
import oracle.javatools.ui.infotip.templates.MultiItemTemplate;
import oracle.javatools.ui.infotip.templates.Template;

/** Display all the advisory/error information
 * in a single, compact popup window.
 */
public class AdvisoryHoverBuilder {

	/** Hover flavor under which the popup is offered.
	 */
	private static HoverFlavor errorFlavor = HoverFlavor.getFlavor("errors");

	/** Hover built by the constructor; null if no issue applies.
	 * Retrieve it via <b>getHover()</b>.
	 */
	private InfoTipHover hover = null;

	/** Builds a "tooltip" listing the fixable issues under the mouse.
	 * @param c - component the mouse location is converted to
	 * @param mouseLocation - screen location of the mouse
	 * @param readyFlavors - available hover flavors
	 * @param pane - editor pane
	 * @param advisory - issues to be displayed in the window tooltip.
	 * @param styles - info tip styles
	 */
	public AdvisoryHoverBuilder(JComponent c, Point mouseLocation,
			List<HoverFlavor> readyFlavors, BasicEditorPane pane, Set<Issue> advisory,
			InfoTipStyles styles) {
		// With no issues, or without the "errors" flavor among the ready ones, the constructor
		// leaves hover null.
		if (null == advisory)
			return;

		if (! readyFlavors.contains(errorFlavor))
			return;

		// Converts mouseLocation in place, so from here on it is in c's coordinates.
		SwingUtilities.convertPointFromScreen(mouseLocation, c);

		int pos = pane.viewToModel(mouseLocation);

		// Here: the pos is visible?
		try {
			// viewToModel maps a point past the line end to the nearest position, so leave unless
			// that position's rectangle holds the mouse.
			Rectangle rect = pane.modelToView(pos);
			if (!rect.contains(mouseLocation))
				return;
		} catch (BadLocationException e) {
			return;
		}

		List<Issue> hotspot = new LinkedList<Issue>();

		for (Issue issue : advisory) {
			// The range is half-open: an issue with from 10 and to 12 covers positions 10 and 11.
			// Only fixable issues are listed.
			if (issue.from <= pos && pos < issue.to && issue.isFixable())
				hotspot.add(issue);
		}
		if( hotspot.isEmpty() )
			return;

		try {
			Rectangle visibleRect = pane.modelToView(pos);
			// Adds one pixel of slack on every side of the character's rectangle.
			visibleRect.grow(1, 1);

			hover = new InfoTipHover(null, styles, pane, visibleRect, errorFlavor);

			Template t = createTipContent(hover, pane, hotspot, styles);
			// A null template leaves no hover, so getHover() returns null instead of an empty
			// popup.
			if( t == null ){
				hover = null;
				return;
			}

			hover.setContent(t);
		} catch (BadLocationException e) {
			// Any failure leaves no hover rather than a half-built one.
			Logger.getLogger("global").log(Level.SEVERE, e.getMessage());
			hover = null;
		}
	}

	/**
	 * @return Hover
	 */
	Hover getHover() {
		return hover;
	}

	/**
	 * @param pane
	 * @param hotspot
	 * @return Content for infohover
	 */
	static Template createTipContent(InfoTipHover hoverTip,BasicEditorPane pane, List<Issue> hotspot, InfoTipStyles styles) {
		// Returns null for an empty list. Otherwise it always returns a MultiItemTemplate, which
		// holds no items if every message is null or empty.
		if( hotspot.isEmpty() )
			return null;

		List<Template> tipContent = new ArrayList<Template>();

		Set<String> uniqueMsg = new HashSet<String>();
		for (Issue ade : hotspot) {

			String msg = ade.msg;

			if (null == msg || "".equals(msg))
				continue;

			// Trimmed before the duplicate check, so " x" and "x " show once, as "x". Items keep
			// the order of hotspot.
			msg = msg.trim();

			if (!uniqueMsg.add(msg))
				continue;

			tipContent.add(ade.getItemTemplate(hoverTip,styles, pane, msg));
		}

		return new MultiItemTemplate(tipContent);
	}
}
