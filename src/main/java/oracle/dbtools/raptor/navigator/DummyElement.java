package oracle.dbtools.raptor.navigator;

import oracle.ide.model.DefaultElement;

/**
 * The placeholder child that a navigator node shows while its real children load in the
 * background ("Loading..."). There is one shared instance; the loading task removes it.
 */
public final class DummyElement extends DefaultElement
{
  public static final DummyElement INSTANCE = new DummyElement();

  private DummyElement()
  {
  }

  @Override
  public String getShortLabel()
  {
    return DatabaseNavigatorResources.getString(DatabaseNavigatorResources.LOADING_OBJECTS);
  }

  @Override
  public String toString()
  {
    return getShortLabel();
  }
}
