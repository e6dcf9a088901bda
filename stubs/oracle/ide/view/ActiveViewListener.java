// Stand-in for the IDE host API (not rebuilt here): listens to the main window's active view.
package oracle.ide.view;

public interface ActiveViewListener
{
  void activeViewChanged(ActiveViewEvent event);
}
