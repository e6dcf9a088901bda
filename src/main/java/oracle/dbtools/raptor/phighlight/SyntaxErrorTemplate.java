/*
 * Builds the info-tip panel shown for a syntax error. It has a warning icon and title, then one
 * row for each recognized grammar rule: a documentation button and link, ":=", the symbols already
 * parsed, the highlighted expected symbol, and the symbols after it. Documentation comes from the
 * HarvestDoc railroad map, looked up by the rule's head symbol or, failing that, its first symbol,
 * and opens in the desktop browser. Expected symbols that are quoted literals are clickable: a
 * click closes the tip and writes the literal into the editor near the error. Width is reported
 * from the title, while setPreferredWidth sizes the description area and its scroll pane.
 */
package oracle.dbtools.raptor.phighlight;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;

import net.miginfocom.swing.MigLayout;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.RecognizedRule;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.doc.DocURL;
import oracle.dbtools.parser.plsql.doc.HarvestDoc;
import oracle.dbtools.raptor.plsql.Messages;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.ui.SuperLabel;
import oracle.javatools.ui.UIBundle;
import oracle.javatools.ui.infotip.InfoTipHover;
import oracle.javatools.ui.infotip.InfoTipStyles;
import oracle.javatools.ui.infotip.templates.BasicTemplate;
import oracle.javatools.ui.infotip.templates.ItemTemplate;
import oracle.javatools.ui.infotip.templates.TemplateUtils;
import oracle.javatools.ui.plaf.IconicButtonUI;
import oracle.javatools.util.Log;

public final class SyntaxErrorTemplate extends BasicTemplate implements ItemTemplate {
	/**
	 * Caps how many description lines the scroll pane shows before it scrolls; setPreferredWidth
	 * multiplies it by the line height.
	 */
	private static int MAX_VISIBLE_ROWS = 16;
	public static final String CONFIGURE = "Configure";
	private SuperLabel title = new SuperLabel();
	private JTextArea desc;
	private JScrollPane sp;
	private static int PREFERRED_WIDTH = 400;
	private boolean expanded;
	private List<JComponent> expansionComponenets;

	/**
	 * Each rule's pos indexes its rhs at the symbol the parser expected next. from picks the
	 * editor line, to is the fallback insertion point, and jsqlToPlace is compared with token ends
	 * measured from that line's start.
	 */
	public SyntaxErrorTemplate(RecognizedRule[] rule, final InfoTipStyles params, final BasicEditorPane pane, final int from, final int to, 
			final int jsqlToPlace) {
		// In MigLayout, "nogrid" lets each row flow on its own and "hidemode 3" makes hidden
		// components take no space.
		super(new JPanel(new MigLayout("ins 0, gapx 2, gapy 0, hidemode 3, filly, nogrid")));
		expanded = false;
		expansionComponenets = new ArrayList<>();
		this.sp = TemplateUtils.createScrollPane();

		this.title.setLabelOverride(true);
		this.content.setOpaque(false);

		// The scroll pane starts hidden because expanded is false.
		this.sp.setVisible(this.expanded);
		int visibleRectWidth = (int) pane.getVisibleRect().getWidth();
		// The wrap width is never below 400 and widens with the editor's visible area; for
		// example, a 320px-wide view still wraps at 400.
		this.title.setPreferredWrapWidth(Math.max(PREFERRED_WIDTH, visibleRectWidth));
		this.desc = TemplateUtils.createDescriptionArea(params);
		this.sp.setViewportView(this.desc);
		final Color bg = null;
		final Icon msgs = params.scaleIcon(OracleIcons.getIcon("incompletestatus.png"));
		params.scaleIcon(OracleIcons.getIcon("fix.png"));

		this.title.setForeground(params.getItemTextColor());
		this.title.setFont(params.getItemTitleFont());
		this.title.setText(Messages.getString("SyntaxError"));
		JLabel warningLabel = new JLabel();
		warningLabel.setVerticalAlignment(SwingConstants.TOP);
		warningLabel.setIcon(msgs);
		this.content.add(warningLabel, "alignx left, grow 0, aligny baseline");
		this.content.add(this.title, "alignx left, w 100%, growy, aligny baseline");
		this.content.add(Box.createVerticalStrut(params.getItemTitleInsets().bottom), "newline");
		// j is the icon width plus 2, and rows use gapleft j-1 so they indent past the icon; a
		// 16px icon gives a gap of 17.
		int j= warningLabel.getIcon().getIconWidth() + 2;
		for (RecognizedRule gs : rule) {
			boolean btn = false;
			// A leading quote marks a literal keyword. The first and last characters are stripped
			// (for example 'SELECT' becomes SELECT), and btn marks it as insertable.
			String head = gs.rhs[gs.pos];
			if (head.charAt(0) == '\'') {
				head = head.substring(1,head.length()-1); // unquote
				btn = true;
			}
			final String msg = head;
			Map railroads = HarvestDoc.getRailroads();
			// The railroad map is raw, so each lookup is cast to DocURL, and the key is the
			// grammar symbol's name.
			DocURL docURL = (DocURL) railroads.get(SqlEarley.getInstance().getSymbol(gs.head));
			if (docURL==null) {// fall back to the first part of the rule
				docURL = (DocURL) railroads.get(SqlEarley.getInstance().getSymbol(gs.rhs[0]));
			}
			final DocURL doc = docURL;
			final SuperLabel helpBtn = new SuperLabel(gs.head);
			helpBtn.setLabelOverride(true);
			helpBtn.setPreferredWrapWidth(Math.max(PREFERRED_WIDTH, visibleRectWidth));
			Font font = helpBtn.getFont();
			// Three fonts are derived from the label font: underlined for hovering the help link,
			// underlined bold for hovering the expected symbol, and bold for its normal state.
			Map<TextAttribute, Object> attributes = (Map<TextAttribute, Object>) font.getAttributes();
			attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
			Font newFont = font.deriveFont(attributes);
			Map<TextAttribute, Object> attributes2 = (Map<TextAttribute, Object>) font.getAttributes();
			attributes2.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
			attributes2.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
			Font newFont1 = font.deriveFont(attributes2);
			Map<TextAttribute, Object> attributes3 = (Map<TextAttribute, Object>) font.getAttributes();
			attributes3.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD );
			final Font bold = font.deriveFont(attributes3);
			helpBtn.setBackground(bg);
			helpBtn.setOpaque(false);
			helpBtn.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			helpBtn.setForeground(params.getHyperLinkTextColor(false));
			// With no documentation URL, both the link and the button are disabled and get no
			// listener, so mouseClicked never runs with a null doc.
			helpBtn.setEnabled(doc != null);

			final JLabel msgLabel = new JLabel("  "+head+"  ");
			// The expected symbol and the trailing symbols share this pink, which mouseExited
			// restores.
			final Color msgClr = new Color(231, 200, 231);
			msgLabel.setBackground(msgClr);
			msgLabel.setOpaque(true);
			msgLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			msgLabel.setFont(bold);
			if(btn) {
				msgLabel.setForeground(params.getHyperLinkTextColor(true));
				msgLabel.setToolTipText(Messages.getString("SyntaxErrorTemplate.fix"));
			}			
			JButton button = new JButton();
			button.setToolTipText(UIBundle.get("INFO_TIP_CONFIGURE"));
			button.setIcon(OracleIcons.getIcon("library.png"));
			IconicButtonUI.install(button);
			button.setVisible(true);
			button.setEnabled(doc != null);
			button.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			button.setOpaque(false);
			// One adapter is shared by the button and the link, so hovering either underlines the
			// link. Any failure to browse, such as an unsupported desktop or a bad URI, is only
			// logged.
			MouseAdapter mouseAdapter = new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					helpBtn.setFont(newFont);
				}

				@Override
				public void mouseExited(MouseEvent e) {
					helpBtn.setFont(font);
				}

				@Override
				public void mouseClicked(MouseEvent e) {
					try {
						Desktop.getDesktop().browse(new URI(doc.getPublicURL()));
					} catch (Exception exception) {
						Log.error("Failed to go to URL, " + exception.getMessage());
					}
				}
			};
			if (doc != null) {
				button.addMouseListener(mouseAdapter);

				helpBtn.addMouseListener(mouseAdapter);
				button.setToolTipText(Messages.getString("SyntaxErrorTemplate.docRef"));
				button.setToolTipText(Messages.getString("SyntaxErrorTemplate.docRef"));
			}
			// Every cell in a row gets the taller of the two preferred heights so the row lines
			// up.
			final int max= Math.max(helpBtn.getPreferredSize().height,button.getPreferredSize().height);
			this.content.add(button, "newline, alignx left, gapleft 0, height "+max);

			this.content.add(helpBtn, "alignx left, grow 0, gapbottom 2, gapleft "+(j-1)+", height "+max);
			// ":=" sign
			JLabel mark = new JLabel(":=");
			Color markFont= new Color(25, 25, 112);
			mark.setForeground(markFont);
			this.content.add(mark, "alignx left, grow 0, gapbottom 2, gapleft "+(j-1)+", height "+max);
			// previously parsed signs
			for (int index = 0; index < gs.pos ; index++) {
				String prepart=gs.rhs[index];
				if (prepart.charAt(0) == '\'') { // remove quotes
					prepart = prepart.substring(1,prepart.length()-1);
				}
				JLabel preLabel = new JLabel("  "+prepart+"  ");
				preLabel.setOpaque(true);
				preLabel.setBackground(new Color(192, 251, 230));
				this.content.add(preLabel, "alignx left, grow 0, gapbottom 2, gapleft 2, height "+max);
			}
			this.content.add(msgLabel, "alignx left, grow 0, gapbottom 2, gapleft 2, height "+max);
			// Symbols after pos are still to come and are shown unquoted after the expected one.
			for (int index = gs.pos + 1; index < gs.rhs.length ; index++) {
				String postpart=gs.rhs[index];
				if (postpart.charAt(0) == '\'') { // remove quotes
					postpart = postpart.substring(1,postpart.length()-1);
				}
				JLabel postLabel = new JLabel(postpart);
				postLabel.setBackground(msgClr);
				this.content.add(postLabel, "alignx left, grow 0, gapbottom 2, gapleft "+(j-1)+", height "+max);
			}
			// Hovering brightens the expected literal. A click selects the token at jsqlToPlace
			// and either completes it or inserts the literal.
			MouseAdapter mouseAdapter2 = new MouseAdapter() {
				@Override
				public void mouseEntered(  MouseEvent e ) {
					msgLabel.setFont(newFont1);
					Color background = new Color(127,255,212);
					msgLabel.setBackground(background);
				}

				@Override
				public void mouseExited(  MouseEvent e ) {
					msgLabel.setFont(bold);
					msgLabel.setBackground(msgClr);
				}

				@Override
				public void mouseClicked(  MouseEvent e ) {
					// place item in editor
					fireActionPerformed("closeInfotipCommand");
					// The line holding from is re-lexed, and the first token ending after
					// jsqlToPlace becomes the selection. For example, with the line at 100, a
					// token spanning 4 to 8 and jsqlToPlace 5, offsets 104 to 108 are selected; if
					// no token matches, the whole line stays selected.
					int ln = pane.getLineFromOffset(from);
					int lineStart = pane.getLineStartOffset(ln);
					int end = pane.getLineEndOffset(ln);
					String selectedText="";
					try {
						Iterator<LexerToken> lt = LexerToken.parse(pane.getText(lineStart, end-lineStart)).iterator();
						while(lt.hasNext()) {
							LexerToken t= lt.next();
							if(jsqlToPlace< t.end) {
								lineStart+=t.begin;
								end=lineStart-t.begin+t.end;
								break;
							}
						}

					} catch (BadLocationException e1) {
						System.out.println(e1.getMessage());
					} 
					
					pane.setSelectionStart(lineStart);
					pane.setSelectionEnd(end);
					selectedText = pane.getSelectedText();
					// A null selection counts as empty, and an empty prefix always matches, so the
					// literal is inserted at the caret selection.
					final String cursugg = selectedText == null ? "" : selectedText;
					String replugg = msg.trim();
					String toUpperCase = cursugg.toUpperCase();
				    // The selection is upper-cased before the prefix test, so a selection "sel"
				    // for the literal SELECT is replaced, completing the word. Otherwise the one
				    // character at to is replaced by a space and the literal.
				    boolean startsWith = replugg.startsWith(toUpperCase);
					if(!startsWith) {
						pane.setSelectionStart(to);
						pane.setSelectionEnd(to+1);
						pane.replaceSelection(" "+replugg);
					} else {
						pane.replaceSelection(replugg);
					}
				}
			};
			
			// Only quoted literals get the insert handler; other expected symbols are
			// display-only.
			if(btn) {
				msgLabel.addMouseListener(mouseAdapter2);
			}
		}
	}

	/**
	 * Flips expanded, shows or hides each registered component, then fires sizeChangedCommand so
	 * the container can resize the tip.
	 */
	private void toggleExpansion() {
		this.expanded = !this.expanded;
		for(final JComponent comp : this.expansionComponenets) {
			comp.setVisible(this.expanded);
		}
		this.fireActionPerformed("sizeChangedCommand");
	}

	/**
	 * Does nothing; the template keeps no hover reference.
	 */
	public void setHover(final InfoTipHover hover) {
	}

	/**
	 * Width follows the title, whose wrap width was set in the constructor.
	 */
	public int getPreferredWidth() {
		return this.title.getPreferredSize().width;
	}

	/**
	 * Setting a very tall size lets the text area compute its wrapped height at this width. The
	 * scroll pane's height is the smaller of 16 lines and the full text, plus insets; with 15px
	 * lines the cap is 240px.
	 */
	public void setPreferredWidth(final int width) {
		this.desc.setSize(width, 99999999);
		final Dimension prefSize = this.desc.getPreferredSize();
		this.desc.setPreferredSize(prefSize);
		final int prefHeight = Math.min(this.desc.getFontMetrics(this.desc.getFont()).getHeight() * SyntaxErrorTemplate.MAX_VISIBLE_ROWS,
				this.desc.getPreferredSize().height);
		final Insets ins = this.sp.getInsets();
		this.sp.setPreferredSize(new Dimension(width, prefHeight + ins.top + ins.bottom));
	}
}
