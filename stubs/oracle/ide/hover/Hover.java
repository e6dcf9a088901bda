// Stand-in for the IDE host API (not rebuilt here): a hover popup over an editor.
package oracle.ide.hover;

public interface Hover
{
  void showHover();
}
