// Stand-in for the IDE host API (not rebuilt here): what to open in EditorManager.openEditor: a context and, optionally, the editor class.
package oracle.ide.editor;

import oracle.ide.Context;

public class OpenEditorOptions
{
  private Context _context;
  private Class<?> _editorClass;
  private int _flags;

  public OpenEditorOptions(Context context)
  {
    _context = context;
  }

  public OpenEditorOptions(Context context, Class<?> editorClass)
  {
    _context = context;
    _editorClass = editorClass;
  }

  public Context getContext()
  {
    return _context;
  }

  public void setContext(Context context)
  {
    _context = context;
  }

  public Class<?> getEditorClass()
  {
    return _editorClass;
  }

  public void setEditorClass(Class<?> editorClass)
  {
    _editorClass = editorClass;
  }

  public int getFlags()
  {
    return _flags;
  }

  public void setFlags(int flags)
  {
    _flags = flags;
  }
}
