// Stand-in for the IDE host API (not rebuilt here): listens to a view being activated, deactivated or closed.
package oracle.ide.view;

public interface ViewListener
{
  void viewActivated(ViewEvent event);

  void viewDeactivated(ViewEvent event);

  void viewClosed(ViewEvent event);
}
