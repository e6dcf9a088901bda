// Stand-in for the IDE host API (not rebuilt here): something with unsaved changes.
package oracle.ide.model;

public interface Dirtyable
{
  boolean isDirty();

  void markDirty(boolean dirty);
}
