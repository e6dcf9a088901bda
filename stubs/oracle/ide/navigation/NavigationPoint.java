// Stand-in for the IDE host API (not rebuilt here): a place the user can go back to: a context shown in an editor.
package oracle.ide.navigation;

public interface NavigationPoint
{
  /** Brings the place into view. */
  void navigate() throws Exception;
}
