/*
 * Builds the hover info-tip body for a StarAdvice: an incomplete-status icon with a wrapped
 * "ExpandColumns" title, a refresh button and, when the advice has replacement text, a
 * hyperlink-style label that applies the fix. The refresh button clears and refreshes the advice,
 * then asks the host to close the tip. Clicking the link calls advice.doFix on the editor. The
 * expand button flips the expanded flag, shows or hides the registered expansion components and
 * fires a size-change command. getPreferredWidth and setPreferredWidth let the host size the title
 * and the description scroll pane.
 */
package oracle.dbtools.raptor.phighlight;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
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

import net.miginfocom.swing.MigLayout;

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

public class StarTemplate extends BasicTemplate implements ItemTemplate {
  /**
   * Caps the description scroll pane's preferred height, in text rows, in setPreferredWidth.
   */
  private static int MAX_VISIBLE_ROWS = 32;
  public static final String CONFIGURE = "Configure"; 

  private SuperLabel title  =new SuperLabel();
  private JTextArea desc;
  /**
   * Scroll pane that wraps the description area; it starts hidden because expanded starts false.
   */
  private JScrollPane sp=TemplateUtils.createScrollPane();
  private JButton expandButton = new JButton();
  
  private static int PREFERRED_WIDTH = 400;
  private boolean expanded = false;
  /**
   * Components whose visibility follows the expanded flag each time toggleExpansion runs.
   */
  private List<JComponent> expansionComponenets = new ArrayList<JComponent>();
  
  public StarTemplate(final StarAdvice advice, final InfoTipStyles infoTipStyle, final BasicEditorPane editor, final int line, final int col) {
    // "hidemode 3" makes invisible components take no space, so the hidden scroll pane leaves no
    // gap; "nogrid" lays each row out independently.
    super(new JPanel(new MigLayout("ins 0, gapx 2, gapy 0, hidemode 3, fill, nogrid")));
    title.setLabelOverride(true);
    content.setOpaque(false);

    sp.setVisible(expanded);

    expandButton.setFocusable(false);
    expandButton.setOpaque(false);
    expandButton.setContentAreaFilled(false);
    expandButton.setIcon(null);
    expandButton.setText(UIBundle.get("INFO_TIP_MORE"));
    expandButton.setFont(expandButton.getFont().deriveFont(9.0f));
    expandButton.setBorder(null);
    expandButton.setVerticalAlignment(SwingConstants.BOTTOM);
    expandButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // The button removes itself from its parent before toggling, so it can be clicked only
            // once per tip.
            StarTemplate.this.expandButton.getParent().remove(StarTemplate.this.expandButton);
            toggleExpansion();
        }
    });

    final int visibleWidth = (int)editor.getVisibleRect().getWidth();
    // Wraps at 400 px or at the editor's visible width if that is wider: 300 gives 400, and 900
    // gives 900.
    title.setPreferredWrapWidth(Math.max(PREFERRED_WIDTH,visibleWidth));
    expandButton.setForeground(infoTipStyle.getMoreTextColor());
    

    desc=TemplateUtils.createDescriptionArea(infoTipStyle);
    sp.setViewportView(desc);

    Icon icoIncomplete = infoTipStyle.scaleIcon(OracleIcons.getIcon("incompletestatus.png"));
    Icon icoRefactor = infoTipStyle.scaleIcon(OracleIcons.getIcon("fix.png"));
    title.setForeground(infoTipStyle.getItemTextColor());
    title.setFont(infoTipStyle.getItemTitleFont());
    title.setText(Messages.getString("ExpandColumns"));
    JLabel icon = new JLabel();
    icon.setVerticalAlignment(SwingConstants.TOP);
    icon.setIcon(icoIncomplete);
    content.add(icon, "alignx left, grow 0, aligny baseline");
    content.add(title, "alignx left, w 100%, growy, aligny baseline");
    // Vertical strut as tall as the style's title bottom inset, starting a new row below the
    // title.
    content.add(Box.createVerticalStrut(infoTipStyle.getItemTitleInsets().bottom), "newline");
    // Icon width plus two; with a 16 px icon this is 18, and the link row below uses 17 as its
    // left gap so its text lines up under the title text.
    int iconWidth=icon.getIcon().getIconWidth()+2;
    // add fix ... link
    final SuperLabel lbl = new SuperLabel(advice.replacement);
    JButton lblRefresh = new JButton();
    lblRefresh.setToolTipText(UIBundle.get("INFO_TIP_CONFIGURE"));
    lblRefresh.setIcon(OracleIcons.getIcon("refresh.png"));
    IconicButtonUI.install(lblRefresh);
    lblRefresh.setVisible(true);
    lblRefresh.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    lblRefresh.setOpaque(false);
    // The taller of the link label and the refresh button, so both sit in a row of the same
    // height.
    int height = Math.max(lbl.getPreferredSize().height, lblRefresh.getPreferredSize().height);
    content.add(lblRefresh, "grow 0, align right, gapleft 0, height "+height);
    lblRefresh.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(final MouseEvent me) {
          // Cache is cleared before refresh; an exception from refresh is swallowed so the tip is
          // still closed afterwards.
          advice.clearCache();
          try{
        	advice.refresh();  
          } catch (Exception e) {
          }
          StarTemplate.this.fireActionPerformed("closeInfotipCommand");
        }
    });

    // The link row is built only for non-null, non-empty replacement text; otherwise the tip shows
    // just the icon, title and refresh button.
    if (advice.replacement != null && 0<advice.replacement.length()) {
      lbl.setLabelOverride(true);
      lbl.setPreferredWrapWidth(Math.max(PREFERRED_WIDTH,visibleWidth));
      final Font plain=lbl.getFont();
      Map attributes=plain.getAttributes();
      // Copies the label font's attributes with underline switched on, giving the font used while
      // the pointer hovers over the link.
      attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
      final Font underline=plain.deriveFont(attributes);
      lbl.setBackground(null);
      lbl.setOpaque(false);
      lbl.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      lbl.setForeground(infoTipStyle.getHyperLinkTextColor(false));
      lbl.setEnabled(true);
      final JLabel fixIconLabel = new JLabel(icoRefactor);
      content.add(lbl, "grow, gapbottom 2, gapleft "+(iconWidth-1)+", height "+height);
      // One adapter serves both labels: entering underlines and switches to the hover link color,
      // exiting restores both, and a click applies the fix to the editor.
      MouseAdapter ma = new MouseAdapter() {
            @Override
            public void mouseEntered(final MouseEvent evt) {
                lbl.setFont(underline);
                lbl.setForeground(infoTipStyle.getHyperLinkTextColor(true));
            }

            @Override
            public void mouseExited(final MouseEvent evt) {
                lbl.setFont(plain);
                lbl.setForeground(infoTipStyle.getHyperLinkTextColor(false));
            }

            @Override
            public void mouseClicked(final MouseEvent evt) {
                advice.doFix(editor);
            }
};
      fixIconLabel.addMouseListener(ma);
      lbl.addMouseListener(ma);
    }
  }

  private void toggleExpansion() {
    expanded=!expanded;
    for (JComponent cmp : expansionComponenets) {
      cmp.setVisible(expanded);
    }
    // Tells the host that the tip's size changed so it can lay the tip out again.
    fireActionPerformed("sizeChangedCommand");
  }

  public void setHover(InfoTipHover hover) {
  }

  /**
   * The tip's preferred width is the title's, which depends on the wrap width set in the
   * constructor.
   */
  public int getPreferredWidth() {
      return title.getPreferredSize().width;
  }

  public void setPreferredWidth(int width) {
    // Fixing the width and giving an effectively unlimited height lets the text area work out its
    // wrapped preferred height for that width, which is then pinned.
    desc.setSize(width, 99999999);
    Dimension pref=desc.getPreferredSize();
    desc.setPreferredSize(pref);
    // With a 15 px line height the cap is 15 × 32 = 480; a 200 px description stays 200, and with
    // insets of 1 and 1 the scroll pane asks for 202.
    int height = Math.min(desc.getFontMetrics(desc.getFont()).getHeight() * MAX_VISIBLE_ROWS, desc.getPreferredSize().height);
    Insets inset=sp.getInsets();
    sp.setPreferredSize(new Dimension(width, height + inset.top + inset.bottom));
  }
}
