// Stand-in for the IDE host API (not rebuilt here): names one undoable edit.
package oracle.javatools.editor;

public class EditDescriptor
{
  private final String _name;

  public EditDescriptor(String name)
  {
    _name = name;
  }

  public String getName()
  {
    return _name;
  }
}
