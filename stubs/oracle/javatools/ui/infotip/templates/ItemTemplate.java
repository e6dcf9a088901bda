// Stand-in for the IDE host API (not rebuilt here): one item of an info tip.
package oracle.javatools.ui.infotip.templates;

import oracle.javatools.ui.infotip.InfoTipHover;

public interface ItemTemplate extends Template
{
  void setHover(InfoTipHover hover);

  int getPreferredWidth();

  void setPreferredWidth(int width);
}
