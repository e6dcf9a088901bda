package oracle.dbtools.raptor.status;

import oracle.ide.editor.EditorAddin;
import oracle.ide.model.Element;

/**
 * Registers the database status editor for status nodes.
 */
public class StatusEditorAddin extends EditorAddin
{
  public StatusEditorAddin()
  {
  }

  @Override
  public Class<?> getEditorClass()
  {
    return StatusEditor.class;
  }

  /**
   * @return full weight for a status node; NaN (does not apply) for anything else
   */
  @Override
  public float getEditorWeight(Element element)
  {
    return element instanceof StatusNode ? 1.0f : Float.NaN;
  }

  @Override
  public boolean isDefault()
  {
    return true;
  }
}
