// Stand-in for the IDE host API (not rebuilt here): hears the user act on a breadcrumbs bar.
package oracle.javatools.ui.breadcrumbs;

import java.awt.Point;
import java.awt.Rectangle;

public interface BreadcrumbsListener<T>
{
  void breadcrumbClicked(Breadcrumb<T> breadcrumb);

  void breadcrumbContextClicked(Breadcrumb breadcrumb, Point point);

  void showBreadcrumbPeek(Breadcrumb breadcrumb, Rectangle rect);

  void hideBreadcrumbPeek();

  void separatorClicked(Breadcrumb crumb, Rectangle rect);
}
