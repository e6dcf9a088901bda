// Stand-in for the IDE host API (not rebuilt here): a unit of work run by the CommandProcessor.
package oracle.ide.controller;

import oracle.ide.Context;

public abstract class Command
{
  /** Kinds. */
  public static final int NORMAL = 0;
  public static final int NO_CHANGE = 1;
  /** Results of doit/undo. */
  public static final int OK = 0;
  public static final int CANCEL = 1;
  public static final int FAILURE = 2;

  private final int _id;
  private final int _type;
  private final String _name;
  /** What the command works on. */
  protected Context context;

  protected Command(int id, int type)
  {
    this(id, type, null);
  }

  protected Command(int id, int type, String name)
  {
    _id = id;
    _type = type;
    _name = name;
  }

  public abstract int doit() throws Exception;

  public int undo() throws Exception
  {
    return OK;
  }

  public int getId()
  {
    return _id;
  }

  public int getType()
  {
    return _type;
  }

  public String getName()
  {
    return _name;
  }

  public Context getContext()
  {
    return context;
  }

  public void setContext(Context context)
  {
    this.context = context;
  }
}
