package oracle.dbtools.raptor.controls;

import java.awt.Dimension;

import oracle.javatools.ui.completion.CompletionTextField;

/**
 * A completion field with its drop-down button that keeps the width it is given on a toolbar
 * and disables both parts together.
 */
public class CompletionTextFieldWithDrop extends oracle.javatools.ui.completion.CompletionTextFieldWithDrop
{
  private static final long serialVersionUID = 1L;

  private final CompletionTextField _field;

  public CompletionTextFieldWithDrop(CompletionTextField field)
  {
    super(field);
    _field = field;
  }

  /**
   * A width above 0 becomes the preferred and maximum width; a height of 0 keeps the field's.
   */
  @Override
  public void setSize(int width, int height)
  {
    super.setSize(width, height);
    Dimension preferred = getPreferredSize();
    int w = width > 0 ? width : preferred.width;
    int h = height > 0 ? height : preferred.height;
    Dimension size = new Dimension(w, h);
    setPreferredSize(size);
    setMaximumSize(size);
    setMinimumSize(new Dimension(Math.min(w, 60), h));
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    _field.setEditable(enabled);
  }
}
