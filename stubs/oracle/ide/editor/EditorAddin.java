// Stand-in for the IDE host API (not rebuilt here): registers one kind of editor with the EditorManager.
package oracle.ide.editor;

import oracle.ide.Addin;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public abstract class EditorAddin implements Addin
{
  public abstract Class<?> getEditorClass();

  public MenuSpec getMenuSpecification()
  {
    return null;
  }

  /** How well the editor suits the element; NaN when it does not apply. */
  public float getEditorWeight(Element element)
  {
    return 0.5f;
  }

  public boolean isDefault()
  {
    return false;
  }

  public void initialize()
  {
  }
}
