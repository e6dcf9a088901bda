// Stand-in for the IDE host API (not rebuilt here): hears a breadcrumbs model change.
package oracle.javatools.ui.breadcrumbs;

public interface BreadcrumbsModelListener
{
  void breadcrumbsUpdated();
}
