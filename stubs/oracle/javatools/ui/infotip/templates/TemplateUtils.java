// Stand-in for the IDE host API (not rebuilt here): parts for templates.
package oracle.javatools.ui.infotip.templates;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.javatools.ui.infotip.InfoTipStyles;

public final class TemplateUtils
{
  private TemplateUtils()
  {
  }

  public static JScrollPane createScrollPane()
  {
    JScrollPane sp = new JScrollPane();
    sp.setBorder(BorderFactory.createEmptyBorder());
    sp.setOpaque(false);
    sp.getViewport().setOpaque(false);
    return sp;
  }

  /** A read-only wrapping text area in the styles' description font. */
  public static JTextArea createDescriptionArea(InfoTipStyles styles)
  {
    JTextArea area = new JTextArea();
    area.setEditable(false);
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    area.setOpaque(false);
    area.setFont(styles.getDescriptionFont());
    return area;
  }
}
