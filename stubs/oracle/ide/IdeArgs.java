// Stand-in for the IDE host API (not rebuilt here): the command line the program started with.
package oracle.ide;

public class IdeArgs
{
  private final String[] _args;
  private final boolean _createUI;

  public IdeArgs(String[] args, boolean createUI)
  {
    _args = args != null ? args.clone() : new String[0];
    _createUI = createUI;
  }

  public String[] getArgs()
  {
    return _args.clone();
  }

  /** False when the program runs without a window. */
  public boolean getCreateUI()
  {
    return _createUI;
  }
}
