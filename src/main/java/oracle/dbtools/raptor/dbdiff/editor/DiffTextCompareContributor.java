package oracle.dbtools.raptor.dbdiff.editor;

import oracle.javatools.compare.CompareContributor;

/**
 * One side of a text comparison: a given text (null counts as empty).
 */
public class DiffTextCompareContributor implements CompareContributor
{
  private final String _text;

  public DiffTextCompareContributor(String text)
  {
    _text = text == null ? "" : text; //$NON-NLS-1$
  }

  @Override
  public String getText()
  {
    return _text;
  }
}
