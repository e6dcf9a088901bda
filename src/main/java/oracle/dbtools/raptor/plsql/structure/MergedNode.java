/*
 * Groups a consecutive run of a parse node's children into one synthetic tree node for display.
 * The constructor walks the parent's children and keeps those in the chosen index range. For each
 * kept child it records the source text as a label and appends the child, so the node's span runs
 * from the first kept child's start to the last appended child's end. htmlLabel turns the labels
 * into a coloured HTML string of limited length. getIcon prefers a member icon chosen by the first
 * label and otherwise uses a darkened merge image that is built once and cached.
 */
package oracle.dbtools.raptor.plsql.structure;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.navigator.plsql.Member;

public class MergedNode extends ParseNode {

	//parent is parsenode parent, the other 2 indexes are child indexes (0..)
	public MergedNode(ParseNode parent, int startIndex, int excludeEndIndex, List<LexerToken> srcArray) {
		// The span starts as -1 and the loop fills it in: from is taken at startIndex, and to is
		// set by each append.
		super(-1, -1, -1, -1, null);
		this.parent = parent;
		
		// Starting at -1 makes the first increment yield 0, which matches the 0-based startIndex
		// and excludeEndIndex.
		int childi = -1;
		for (ParseNode child: parent.children()) {
			childi++;
			
			String content = child.content(srcArray);
			if (startIndex <= childi && childi < excludeEndIndex)
				labels.add(content);

			// Example: with four children, startIndex 1 and excludeEndIndex 3 merge children 1 and
			// 2, giving two labels, from = child1.from and to = child2.to; if startIndex is past
			// the last child, from stays -1 and nothing is added.
			if (childi == startIndex) 
				from = child.from;

			// Only children in [startIndex, excludeEndIndex) are appended, so children and from
			// both start at startIndex.
			if (startIndex <= childi && childi < excludeEndIndex) 
				append(child);
			
		}
	}

	public void append(ParseNode child) {
		// In the constructor, children arrive in the parent's iteration order, so to ends up as
		// the end of the last child before excludeEndIndex.
		to = child.to;  //recompute the real length - presumably child is to the right of the others
		children.add(child);
	}
	
	/**
	 * This is a TreeSet without a comparator, so children are ordered by ParseNode's natural
	 * ordering, and two children that compare equal keep only one entry.
	 */
	TreeSet<ParseNode> children  = new TreeSet<ParseNode>();
	/**
	 * Labels are kept in insertion order; the first one is drawn bold and also picks the icon in
	 * getIcon.
	 */
	List<String> labels = new LinkedList<String>();
	
	public String htmlLabel(String schemaFilter) {
		StringBuilder sb = new StringBuilder("<html>");

		int labeli = -1;
		for (String label: labels) {
			String bgColor = " ";
			// The check counts the markup already written as well as the text. Example: a
			// 140-character builder plus a 12-character label gives 152 > 150, so "..." is
			// appended and the remaining labels are dropped.
			if (150 < sb.length() + label.length()) {
				sb.append("...");
				break;
			}
			labeli++;
			// A label equal to the schema filter, ignoring case, gets a light green background.
			if (label.equalsIgnoreCase(schemaFilter))
				bgColor = " bgcolor=#bbffbb";
			sb.append(" ");
			sb.append(labeli==0?"<b><font color=#882244 ":"<font color=#000000 ");
			sb.append(bgColor + ">");
			sb.append(label);
			sb.append("</font></b>");
		}		
		return sb.toString();
	}
	
	 @Override
	    public SortedSet<ParseNode> children() {
	        return children;
	    }

	 Icon cached = null;
	 
	@Override
	public Icon getIcon() {		
		if (cached == null) {
			BufferedImage bm = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
			Icon merge = RaptorImagesArb.getIcon("MERGE");
			try {
				// The cast fails for icons that are not ImageIcons; the catch then paints the icon
				// through Icon.paintIcon instead.
				bm.getGraphics().drawImage(((ImageIcon)merge).getImage(), 0, 0, 16, 16, 0, 0, 16, 16, null);
			}
			catch (Throwable t) {
				// fall back to painting the icon directly
				merge.paintIcon(new JButton(), bm.getGraphics(), 0, 0); 
			}

			Graphics2D g2d = bm.createGraphics();
			// An alpha of 100 out of 255 lays a translucent dark wash over the merge image.
			g2d.setColor(new Color(10, 20, 10, 100)); //alpha
			g2d.fillRect(0, 0, 16, 16);
			g2d.dispose();
			cached = new ImageIcon(bm);
		}
		// labels must be non-empty here, or get(0) throws. The cached image is built even when a
		// member icon is returned instead.
		Icon icon = Member.getIcon(labels.get(0).toUpperCase(), false);
		if (icon != null) {
			return icon;
		}
		else 
			return cached;		
	}

}
