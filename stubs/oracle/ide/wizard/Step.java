// Stand-in for the IDE host API (not rebuilt here): one page of a wizard: its title, its page class and its help topic.
package oracle.ide.wizard;

import oracle.ide.panels.Traversable;

public class Step
{
  private final String _title;
  private final Class<?> _traversableClass;
  private String _helpID;

  public Step(String title, Class<?> traversableClass)
  {
    this(title, traversableClass, null);
  }

  public Step(String title, Class<?> traversableClass, String helpID)
  {
    _title = title;
    _traversableClass = traversableClass;
    _helpID = helpID;
  }

  public String getTitle()
  {
    return _title;
  }

  public Class<?> getTraversableClass()
  {
    return _traversableClass;
  }

  public String getHelpID()
  {
    return _helpID;
  }

  public void setHelpID(String helpID)
  {
    _helpID = helpID;
  }

  /** A new page of the step's class. */
  public Traversable createTraversable()
  {
    try
    {
      java.lang.reflect.Constructor<?> c = _traversableClass.getDeclaredConstructor();
      c.setAccessible(true);
      return (Traversable) c.newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException("cannot create wizard page " + _traversableClass.getName(), e);
    }
  }
}
