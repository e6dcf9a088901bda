// Stand-in for the IDE host API (not rebuilt here): names used by the code editor.
package oracle.ide.ceditor;

public interface CodeEditorConstants
{
  /** The node type of PL/SQL sources. */
  String TYPE_PLSQL = "plsql";
  /** The context-menu category of source actions. */
  String CATEGORY_SOURCE_MENU = "Source";
}
