// Stand-in for the IDE host API (not rebuilt here): the editor key map.
package oracle.ide.ceditor.keymap;

public final class KeymapManager
{
  private static final KeymapManager INSTANCE = new KeymapManager();
  private final EditorKeyStrokes _keyStrokes = new EditorKeyStrokes();

  private KeymapManager()
  {
  }

  public static KeymapManager getInstance()
  {
    return INSTANCE;
  }

  public EditorKeyStrokes getEditorKeyStrokes()
  {
    return _keyStrokes;
  }
}
