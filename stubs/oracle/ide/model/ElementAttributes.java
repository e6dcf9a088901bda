// Stand-in for the IDE host API (not rebuilt here): the flag bits of Attributes.
package oracle.ide.model;

public final class ElementAttributes
{
  public static final int DIRTY = 1;
  public static final int COMPOSITE = 1 << 1;
  public static final int DIRTY_COMPOSITE = 1 << 2;
  public static final int CLOSEABLE = 1 << 3;
  public static final int NAVIGABLE = 1 << 4;
  public static final int RENAMEABLE = 1 << 5;
  public static final int SAVEABLE = 1 << 6;
  public static final int SAVEABLE_AS = 1 << 7;
  public static final int NON_RELOADABLE = 1 << 8;
  public static final int HIDE_FILE_EXTENSION = 1 << 9;

  private ElementAttributes()
  {
  }
}
