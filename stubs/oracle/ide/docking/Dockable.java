// Stand-in for the IDE host API (not rebuilt here): something the dock station can hold.
package oracle.ide.docking;

public interface Dockable
{
  String getId();
}
