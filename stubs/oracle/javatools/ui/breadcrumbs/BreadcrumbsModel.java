// Stand-in for the IDE host API (not rebuilt here): the crumbs of a breadcrumbs bar.
package oracle.javatools.ui.breadcrumbs;

public interface BreadcrumbsModel
{
  int getBreadcrumbCount();

  Breadcrumb getBreadcrumb(int rank);

  boolean hasChildren(Breadcrumb crumb);

  void addBreadcrumbsModelListener(BreadcrumbsModelListener listener);

  void removeBreadcrumbsModelListener(BreadcrumbsModelListener listener);

  /** Lets go of what the model holds. */
  void dispose();
}
