// Stand-in for the IDE host API (not rebuilt here): an item of a crumb's popup menu.
package oracle.javatools.ui.breadcrumbs;

public interface PopupItem<T>
{
  String getLabel();

  T getUserObject();
}
