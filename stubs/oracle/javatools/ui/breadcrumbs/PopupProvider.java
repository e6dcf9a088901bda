// Stand-in for the IDE host API (not rebuilt here): gives the popup items of a crumb.
package oracle.javatools.ui.breadcrumbs;

import java.util.List;

public interface PopupProvider<T>
{
  List<PopupItem<T>> getPopupItems(Breadcrumb<T> breadcrumb);

  void itemSelected(PopupItem<T> item);
}
