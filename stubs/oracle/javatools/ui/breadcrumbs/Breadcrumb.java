// Stand-in for the IDE host API (not rebuilt here): one crumb of a breadcrumbs bar.
package oracle.javatools.ui.breadcrumbs;

import oracle.javatools.ui.simplestyle.StyledTextModel;

public interface Breadcrumb<T>
{
  StyledTextModel getShortName();

  StyledTextModel getLongName();

  T getUserObject();

  boolean canHavePopupItems();
}
